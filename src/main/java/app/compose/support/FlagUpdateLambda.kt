/*
 * Copies a stored enabled flag onto a back-press callback each time it is invoked.
 */
package app.compose.support

import androidx.activity.OnBackPressedCallback

class FlagUpdateLambda(
    private val callback: OnBackPressedCallback,
    private val enabled: Boolean,
) : () -> Unit {
    override fun invoke() {
        callback.isEnabled = enabled
    }
}
