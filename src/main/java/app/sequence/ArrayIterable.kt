package app.sequence

import app.regex.EventIterator
import app.regex.EventSource

class ArrayIterable(
    val source: Any,
    val kind: Int,
) : Iterable<Any?> {
    /**
     * Kind 0 wraps an EventSource and 1–4 pick an array type; any other kind is cast to
     * DoubleArray.
     */
    override fun iterator(): Iterator<Any?> =
        when (kind) {
            0 -> EventIterator(source as EventSource)
            1 -> (source as Array<*>).iterator()
            2 -> (source as IntArray).iterator()
            3 -> (source as LongArray).iterator()
            4 -> (source as FloatArray).iterator()
            else -> (source as DoubleArray).iterator()
        }
}
