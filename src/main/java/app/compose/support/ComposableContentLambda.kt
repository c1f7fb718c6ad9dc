/*
 * Packs the arguments of ComposeEffects.callbackEffect into a (Composer, Int) function, which
 * reruns that call with the stored mask's lowest bit set.
 */
package app.compose.support

import androidx.compose.runtime.Composer
import app.compose.effects.ComposeEffects

class ComposableContentLambda(
    private val enabled: Boolean,
    private val onBack: () -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        ComposeEffects.callbackEffect(enabled, onBack, composer, changed or 1, defaults)
    }
}
