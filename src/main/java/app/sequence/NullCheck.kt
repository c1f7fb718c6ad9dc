/*
 * Tests a value for null as a function object, for use as a predicate argument.
 */
package app.sequence

object NullCheck : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value == null
}
