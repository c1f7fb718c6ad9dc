/*
 * Supplies one shared function that always returns null for default factories.
 */
package app.compose.support

class NullProviderLambda : () -> Nothing? {
    override fun invoke(): Nothing? = null

    companion object {
        @JvmField
        val NULL_PROVIDER = NullProviderLambda()
    }
}
