package app.compose.support

import androidx.activity.OnBackPressedCallback

class FlagUpdateLambda(
    private val owner: OnBackPressedCallback,
    private val enabled: Boolean,
) : () -> Unit {
    override fun invoke() {
        owner.isEnabled = enabled
    }
}
