package app.sequence

/**
 * Function-object form of ElementCollection.iterator(), usable as a plain function value.
 */
object IteratorRef : (ElementCollection) -> Iterator<Any?> {
    override fun invoke(collection: ElementCollection): Iterator<Any?> = collection.iterator()
}
