/*
 * Returns one of three composable lambdas, picked by kind, each casting the captured content to
 * the type its slot needs; a wrong pairing of content and kind fails with a ClassCastException
 * only when the slot runs.
 */
package app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable slot bodies chosen by kind: a grid item button, the update button label and a card's content.
private class ComposeSlotLambda(
    private val content: Any,
    private val kind: Int,
) {
    fun body(): Any = when (kind) {
        0 -> {
            // Kind 0: content must be a () -> Unit click handler, and the button's label comes
            // from HomeComposables.lambda1.
            val item: @Composable LazyGridItemScope.() -> Unit = {
                Button(onClick = content as () -> Unit, content = HomeComposables.lambda1 as @Composable RowScope.() -> Unit)
            }
            item
        }
        1 -> {
            // Kind 1: the label reads installing on each recomposition, so it shows the first text
            // while an update installs and the second otherwise.
            val label: @Composable RowScope.() -> Unit = {
                Text(text = if ((content as UpdateState).installing) "Atualizando…" else "Atualizar agora")
            }
            label
        }
        else -> {
            // Any kind other than 0 or 1 lands here, and content must be a composable taking no
            // arguments.
            val card: @Composable ColumnScope.() -> Unit = {
                (content as @Composable () -> Unit)()
            }
            card
        }
    }
}
