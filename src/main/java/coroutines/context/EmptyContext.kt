/*
 * Is the identity for context operations: it finds nothing, folds to the initial value, returns
 * any added context as it is, and returns itself when a key is removed.
 */
package coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

/** The empty context; a singleton. */
public object EmptyContext : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"
}
