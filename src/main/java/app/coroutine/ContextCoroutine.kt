package app.coroutine

/**
 * Runs [block] once with [receiver] and this continuation in the given context,
 * then hands back the result it resumes with.
 */
class ContextCoroutine(
    completion: C1.d_2,
    context: C1.i,
    val block: L1.e_2,
    val receiver: C1.d_2,
) : E1.c_2(context, completion) {
    // 0: not started, 1: block started, 2: completed
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        return when (label) {
            0 -> {
                // Set before block runs so a later resume returns its result; any resume after
                // that reaches the error branch.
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
