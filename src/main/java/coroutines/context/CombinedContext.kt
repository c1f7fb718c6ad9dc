/*
 * Stores a context as a left-leaning chain in which each node holds one element and the rest of
 * the context on its left, down to a single element. Lookups walk from the newest element
 * leftward, removal rebuilds only the nodes above the removed one, and equality compares sizes
 * first and then membership, regardless of order.
 */
package coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

/** A context made of a [left] context and one [element]. */
public class CombinedContext(
    public val left: CoroutineContext,
    public val element: CoroutineContext.Element
) : CoroutineContext, Serializable {

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            // The final left is not a CombinedContext, so it is asked directly; the loop walks
            // long chains without recursion.
            if (next is CombinedContext) cur = next else return next[key]
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // If this node's own element has the key, left is returned without searching it further.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Nothing was removed below, so this same instance is returned unchanged.
            newLeft === left -> this
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this
        else context.fold<Any?>(this, ContextFolder.plusFolder) as CoroutineContext

    /** True if every element of [other] is also in this context. */
    private fun containsAll(other: CombinedContext): Boolean {
        var cur: CombinedContext = other
        while (true) {
            if (get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) cur = next
            else {
                // This cast assumes the chain ends in a single element and throws otherwise.
                next as CoroutineContext.Element
                return get(next.key) == next
            }
        }
    }

    private fun size(): Int {
        // Starts at 2 for this node's element and the final non-combined left, then adds one per
        // nested node; ((A, B), C) gives 3.
        var size = 2
        var cur = left
        while (cur is CombinedContext) { size++; cur = cur.left }
        return size
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext &&
            other.size() == size() && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + (fold<Any?>("", ContextFolder.toStringFolder) as String) + "]"
}
