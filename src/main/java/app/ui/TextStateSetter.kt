/*
 * Writes a value into a Compose state chosen by kind: 0 sets a String, 1 an IntSize, any other
 * kind appends a Char.
 */
package app.ui

internal class TextStateSetter<T>(private val state: androidx.compose.runtime.MutableState<T>, private val kind: Int) : (T) -> Unit {
    override fun invoke(value: T) {
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            0 -> state.value = value as String as T
            1 -> state.value = value as androidx.compose.ui.unit.IntSize as T
            else -> {
                val current = state.value as String
                val piece = value as Char
                // Stops at six: from five characters one more is added, from six it is ignored.
                if (current.length < 6) {
                    state.value = (current + piece) as T
                }
            }
        }
    }
}
