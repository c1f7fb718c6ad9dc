package app.ui

import android.content.Context
import android.os.Bundle

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform

import app.install2.hierarchy

import java.util.concurrent.CancellationException

internal class MultiCaseLambda(
    private val captured: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Kind 2 invokes the action and returns its result.
     */
    constructor(action: () -> Any?) : this(action, 2)
    /**
     * The second argument only selects kind 5.
     */
    constructor(navigator: c0.H_2, unused: c0.E) : this(navigator, 5)

    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            // The element is read but discarded, so a bad index throws and anything else returns
            // null.
            val i = (input as Number).toInt()
            (captured as List<Any?>)[i]
            null
        }
        1 -> {
            val th = input as Throwable?
            val store = captured as M.Q_2
            // The error is forwarded only on failure. The close runs either way, but only if the
            // lazy value already exists, so it is never created just to be closed.
            if (th != null) store.j.v(M.S_2(th))
            if (store.l.isInitialized()) (store.l.value as O.i).close()
            Unit
        }
        2 -> {
            (captured as () -> Any?).invoke()
        }
        3 -> {
            val n = (input as Number).toInt()
            (captured as T1.g_2).e(n)
        }
        4 -> {
            captured as kotlin.jvm.internal.F_2
            val k = input as String
            // True when there is no bundle or the key is absent.
            val b = captured.d as Bundle?
            b == null || !b.containsKey(k)
        }
        5 -> {
            val entry = input as c0.h_2
            val destination = entry.e
            if (destination != null) {
                entry.d()
                val navigator = captured as c0.H_2
                val target = navigator.c(destination)
                if (target != null) {
                    // The same destination keeps the entry. Otherwise a new entry is built with
                    // arguments mapped by target.
                    if (target == destination) entry else {
                        val controller = navigator.b().h
                        val bundle = target.e(entry.d())
                        A1.d_2.e(controller.a, target, bundle, controller.h(), controller.p)
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
        6 -> {
            val bundle = input as Bundle?
            p0.B_2.c(captured as Context).apply {
                if (bundle != null) {
                    // The class loader must be set before parcelables are read.
                    bundle.classLoader = a.classLoader
                    d = bundle.getBundle("android-support-nav:controller:navigatorState")
                    e = bundle.getParcelableArray("android-support-nav:controller:backStack")
                    val map = n
                    map.clear()
                    val destIds = bundle.getIntArray("android-support-nav:controller:backStackDestIds")
                    val ids = bundle.getStringArrayList("android-support-nav:controller:backStackIds")
                    if (destIds != null && ids != null) {
                        // destIds and ids pair by index. If ids is shorter, this throws.
                        for (index in destIds.indices) {
                            m[destIds[index]] = ids[index]
                        }
                    }
                    val stateIds = bundle.getStringArrayList("android-support-nav:controller:backStackStates")
                    if (stateIds != null) {
                        val iterator = stateIds.iterator()
                        while (iterator.hasNext()) {
                            val id = iterator.next()
                            // Ids with no saved array are skipped.
                            bundle.getParcelableArray("android-support-nav:controller:backStackStates:$id")?.let {
                                val states = z1.o_2(it.size)
                                for (parcelable in it) states.addLast(parcelable as c0.i)
                                map[id] = states
                            }
                        }
                    }
                    f = bundle.getBoolean("android-support-nav:controller:deepLinkHandled")
                }
            }
        }
        7 -> {
            val animatedContentTransitionScope = input as AnimatedContentTransitionScope<Any?>
            val fn = captured as ((Any?) -> SizeTransform?)?
            // The nearest destination in the hierarchy that defines a size transform wins.
            ((animatedContentTransitionScope.targetState as c0.h_2).e as d0.h_2).hierarchy().firstNotNullOfOrNull {
                if (it is d0.h_2) (it.r as ((AnimatedContentTransitionScope<Any?>) -> SizeTransform?)?)?.invoke(animatedContentTransitionScope) else null
            } ?: fn?.invoke(animatedContentTransitionScope)
        }
        // Self-references print as "(this)" so toString does not recurse.
        8 -> if (input !== captured) input.toString() else "(this)"
        9 -> if (input !== captured) input.toString() else "(this)"
        10 -> {
            val th = input as Throwable?
            val completer = captured as p0.l_2
            // Null means normal completion, which requires the future to be done already.
            // Cancellation cancels it, and other failures complete it with the wrapped cause when
            // present.
            if (th == null) {
                require(completer.a.isDone())
            } else if (th is CancellationException) completer.a.cancel(true) else {
                val a = completer.a
                a.k(th.cause ?: th)
            }
            Unit
        }
        11 -> {
            if (input === captured) "(this Collection)" else input.toString()
        }
        else -> {
            val entry = input as Map.Entry<*, *>
            z1.g_2.`_access$toString`(captured as z1.g_2, entry)
        }
    }
}
