package app.sequence

class ArrayIterable(
    val source: Any,
    val kind: Int,
) : Iterable<Any?> {
    /**
     * Kind 0 wraps a Sequence and 1–4 pick an array type; any other kind is cast to
     * DoubleArray.
     */
    override fun iterator(): Iterator<Any?> =
        when (kind) {
            0 -> (source as kotlin.sequences.Sequence<*>).iterator()
            1 -> (source as Array<*>).iterator()
            2 -> (source as IntArray).iterator()
            3 -> (source as LongArray).iterator()
            4 -> (source as FloatArray).iterator()
            else -> (source as DoubleArray).iterator()
        }
}
