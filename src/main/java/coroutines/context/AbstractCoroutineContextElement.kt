/*
 * Acts as a one-entry context for a single element: get and minusKey match only its own key, and
 * plus folds the added context's elements onto this element.
 */
package coroutines.context

import kotlin.coroutines.CoroutineContext

public abstract class AbstractCoroutineContextElement(
    override val key: CoroutineContext.Key<*>
) : CoroutineContext.Element {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)

    @Suppress("UNCHECKED_CAST")
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        if (this.key == key) this as E else null

    /**
     * Removing its own key gives EmptyContext, which plus checks for by identity.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (this.key == key) EmptyContext else this

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this
        else context.fold<Any?>(this, ContextFolder.plusFolder) as CoroutineContext
}
