package app.wallpaper.state

/**
 * Fails because the `LocalLifecycleOwner` composition local has no value.
 */
class MissingLifecycleOwner : () -> Nothing {
    override fun invoke(): Nothing = throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")

    companion object {
        // One shared instance is enough because the class holds no state.
        val instance = MissingLifecycleOwner()
    }
}
