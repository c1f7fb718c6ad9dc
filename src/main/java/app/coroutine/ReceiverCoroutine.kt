@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.throwOnFailure
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Runs [block] once with [receiver] and this continuation, then hands back the
 * result it resumes with.
 */
class ReceiverCoroutine(
    completion: Continuation<Any?>,
    val receiver: Continuation<Any?>,
    val block: (Any?, Any?) -> Any?,
) : RestrictedContinuationImpl(completion) {
    // 0: not started, 1: block started, 2: completed
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                // Advance before running block so a later resume takes the completion branch
                // instead of starting block again.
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
