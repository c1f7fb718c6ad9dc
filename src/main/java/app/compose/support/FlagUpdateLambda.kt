package app.compose.support

class FlagUpdateLambda(
    private val owner: BackPressState,
    private val enabled: Boolean,
) : () -> Unit {
    override fun invoke() {
        owner.enabled = enabled
        owner.callback?.invoke()
    }
}
