/*
 * Lays out a phone-style keypad: three rows holding the digits 1 to 9, then a row with delete, 0
 * and an empty slot. Digit keys pass their character to onDigit and the delete key calls onDelete.
 * The keypad keeps no state, so the caller collects the entered digits.
 */
package app.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Side length of a key in dp; also used for the spacer that fills the last row. */
private const val KeySize = 72

@Composable
fun NumericKeypad(
    onDigit: (Char) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each character of a row string becomes one key: its string form is the label and the
        // Char itself goes to onDigit.
        listOf("123", "456", "789").forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { Key(it.toString()) { onDigit(it) } }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label is only a glyph, so the description gives screen readers a spoken name for
            // the key.
            Key("⌫", contentDescription = "Apagar", onClick = onDelete)
            Key("0") { onDigit('0') }
            // The spacer is key-sized, so the last row is as wide as the others: 3 × 72 + 2 × 8 =
            // 232 dp, because spacedBy also puts a gap before the spacer.
            Spacer(modifier = Modifier.size(KeySize.dp))
        }
    }
}

/** A fixed-size keypad key with an optional content description. */
@Composable
private fun Key(
    text: String,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Zero content padding lets the label use the full 72 dp square; the button's default padding
    // would leave less room inside it.
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier
            .size(KeySize.dp)
            .then(
                if (contentDescription != null) {
                    Modifier.semantics { this.contentDescription = contentDescription }
                } else {
                    Modifier
                },
            ),
        contentPadding = PaddingValues(0.dp),
    ) {
        Text(text)
    }
}
