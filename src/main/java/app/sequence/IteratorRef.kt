package app.sequence

/**
 * Function-object form of Sequence.iterator(), usable as a plain function value.
 */
object IteratorRef : (Sequence<Any?>) -> Iterator<Any?> {
    override fun invoke(collection: Sequence<Any?>): Iterator<Any?> = collection.iterator()
}
