package app.ui

import app.install2.RestrictionChecker
import app.install2.hierarchy
import app.di.MultiLambda
import androidx.compose.runtime.State

import java.util.NoSuchElementException

private class MultiKindLambda(
    private val kind: Int,
    private val primary: Any,
    private val secondary: Any,
) : (Any?) -> Any? {
    override fun invoke(a: Any?): Any? = when (kind) {
        0 -> {
            // The input is an index into secondary. An out-of-range value throws.
            val i = (a as Number).toInt()
            val d = (secondary as List<Any?>)[i]
            (primary as MultiLambda).invoke(d)
        }
        1 -> {
            val ex = a as Throwable?
            (primary as MultiCaseLambda).invoke(ex)
            val x = secondary as RestrictionChecker
            // Closing first stops new sends, so the drain below ends once the queue is empty.
            x.channel.close(ex)
            // Hand every element still queued to the undelivered-element handler.
            while (true) {
                val e = x.channel.tryReceive().getOrNull() ?: break
                DataStoreErrorHandler.sendErrorThroughFlow(e, ex)
            }
            Unit
        }
        2 -> {
            val v = a as c0.F_2
            v.a.g = 0
            v.a.h = 0
            val nodeCoordinator = primary as c0.v_2
            if (nodeCoordinator is c0.y_2) {
                val controller = secondary as c0.B_2
                val iterator = nodeCoordinator.hierarchy().iterator()
                var found = false
                while (iterator.hasNext()) {
                    val it = iterator.next() as c0.v_2
                    val modifier = controller.g.j() as c0.h_2?
                    if (it == modifier?.e?.e) {
                        found = true
                        break
                    }
                }
                // Outside the current entry's graph: pop up to the last node of the start chain.
                if (!found) {
                    // generateSequence yields nothing when controller.g() is null, which throws
                    // below.
                    val it2 = generateSequence(controller.g(), c0.b_2.l).iterator()
                    if (!it2.hasNext()) throw NoSuchElementException("Sequence is empty.")
                    var d = it2.next()
                    // Only the last element of the chain is kept.
                    while (it2.hasNext()) d = it2.next()
                    v.d = (d as c0.v_2).i
                    v.f = false
                    v.g = true
                }
            }
            Unit
        }
        3 -> {
            val b = primary as c0.B_2
            val owner = secondary as X.t_2
            // Re-registers only when the owner changes, so mainScope stays attached to one
            // lifecycle.
            if (owner != b.o) {
                val previousOwner = b.o
                val mainScope = b.s
                // Detach from the old owner before attaching to the new one.
                previousOwner?.lifecycle?.b(mainScope)
                b.o = owner
                owner.lifecycle.a(mainScope)
            }
            d0.y_2()
        }
        else -> K0.c_2(2, primary as State<*>, secondary as d0.i)
    }
}
