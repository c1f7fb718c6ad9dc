@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.throwOnFailure
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Runs [block] once with [receiver] and this continuation in the given context,
 * then hands back the result it resumes with.
 */
class ContextCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    val block: (Any?, Any?) -> Any?,
    val receiver: Continuation<Any?>,
) : ContinuationImpl(completion, context) {
    // 0: not started, 1: block started, 2: completed
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                // Set before block runs so a later resume returns its result; any resume after
                // that reaches the error branch.
                label = 1
                result.throwOnFailure()
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.throwOnFailure()
                result.value
            }
            else -> error("This coroutine had already completed")
        }
    }
}
