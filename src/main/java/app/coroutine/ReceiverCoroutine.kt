package app.coroutine

/**
 * Runs [block] once with [receiver] and this continuation, then hands back the
 * result it resumes with.
 */
class ReceiverCoroutine(
    completion: C1.d_2,
    val receiver: C1.d_2,
    val block: L1.e_2,
) : E1.h_2(completion) {
    // 0: not started, 1: block started, 2: completed
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        return when (label) {
            0 -> {
                // Advance before running block so a later resume takes the completion branch
                // instead of starting block again.
                label = 1
                n2.l_2.t(result)
                block.invoke(receiver, this)
            }
            1 -> {
                label = 2
                n2.l_2.t(result)
                result
            }
            else -> error("This coroutine had already completed")
        }
    }
}
