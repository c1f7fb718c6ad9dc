/*
 * Supplies the two fold operations the context classes use: kind 0 joins element strings with
 * commas for toString, and any other kind adds one element to an accumulated context for plus.
 */
package coroutines.context

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class ContextFolder(val kind: Int) : (Any?, Any?) -> Any {
    override fun invoke(acc: Any?, element: Any?): Any = when (kind) {
        0 -> {
            val text = acc as String; val item = element as CoroutineContext.Element
            if (text.isEmpty()) item.toString() else "$text, $item"
        }
        else -> run {
            val context = acc as CoroutineContext
            val item = element as CoroutineContext.Element
            // An element with the same key is dropped first, so the new element replaces it.
            val removed = context.minusKey(item.key)
            if (removed === EmptyContext) item
            else {
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, item)
                else {
                    // The interceptor always stays the last element.
                    val left = removed.minusKey(ContinuationInterceptor)
                    // For example, if removed holds only interceptor I, adding A gives (A, I).
                    if (left === EmptyContext) CombinedContext(item, interceptor)
                    else CombinedContext(CombinedContext(left, item), interceptor)
                }
            }
        }
    }

    companion object {
        val toStringFolder = ContextFolder(0)
        val plusFolder = ContextFolder(1)
    }
}
