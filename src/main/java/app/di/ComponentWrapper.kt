package app.di

import app.guardian.policy.DpmGateway
import app.blocking.ControlState
import M.S_2
import M.U_2
import M.b0_2
import M.d0_2
import app.settings.WallpaperRepository
import app.settings.PreferenceKeys
import Y1.o0_2
import android.os.SystemClock
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import androidx.core.view.Q_2
import androidx.profileinstaller.ProfileInstallReceiver
import br.com.brasalix.kidsguardian.KidsGuardianApp
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import f2.F_2
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Unified wrapper for component type casting and delegation.
 * The [type] parameter indicates what kind of component this represents.
 */
class ComponentWrapper(@JvmField var target: Any?, @JvmField val type: Int) :
    ComponentSupplier,
    M.c_2,
    M.i,
    c1.o_2,
    l.g0_2,
    k.n_2,
    l.B_2,
    f2.e_2 {

    constructor(gw: DpmGateway) : this(gw, 1)

    constructor(prefs: WallpaperRepository) : this(prefs, 11)

    /**
     * Type 14 leaves target null; any type without its own branch gets a counter starting at 0.
     */
    constructor(type: Int) : this(null, type) {
        when (type) {
            5 -> target = Y1.r.c(d0_2.b)
            10 -> {
                target = CopyOnWriteArrayList<Any?>()
                HashMap<Any?, Any?>()
            }
            14 -> {}
            16 -> target = R0.r(i2.d_2.i, TimeUnit.MINUTES)
            18 -> target = LinkedHashSet<Any?>()
            20 -> target = null
            26 -> target = HashMap<Any?, Any?>()
            else -> target = AtomicInteger(0)
        }
    }

    constructor(editText: l.E) : this(S.f_2(editText), 9)

    constructor(textView: l.n_2, type: Int) : this(
        when (type) {
            // Type 23 nests a wrapper of type 8 around the view instead of a y0.e_2.
            23 -> ComponentWrapper(textView, 8)
            else -> y0.e_2(textView)
        },
        type
    )

    constructor(threadFactory: g2.a_2) : this(
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory),
        17
    )

    override fun a(menuItem: k.i, isHover: Boolean) {
        if (menuItem is k.s_2) {
            menuItem.v.j().c(false)
        }

        val cascadingMenuPopup = target as l.j_2
        cascadingMenuPopup.h?.a(menuItem, isHover)
    }

    override fun b(menuItem: k.i, popupContentView: k.j_2) {
        val popup = target as k.f_2
        // A null token clears every pending callback, so at most one delayed submenu action is
        // queued at a time.
        popup.i.removeCallbacksAndMessages(null)
        val items = popup.k_3
        val size = items.size
        var itemIndex = -1

        for (i in 0 until size) {
            val itemInfo = items[i] as k.e_2
            if (menuItem === itemInfo.b) {
                itemIndex = i
                break
            }
        }

        // An item that is not in the popup's list posts nothing; the next item is null when the
        // match is the last one.
        if (itemIndex != -1) {
            val nextIndex = itemIndex + 1
            val nextItem = if (nextIndex < items.size) items[nextIndex] as k.e_2 else null
            val r = Q_2(this, nextItem, popupContentView, menuItem)
            // The item is the token, so g() can cancel this post alone; it runs 200 ms later
            // unless it is removed first.
            val postTime = SystemClock.uptimeMillis() + 200L
            popup.i.postAtTime(r, menuItem, postTime)
        }
    }

    override fun c(transform: L1.e_2, continuation: C1.d_2): Any? {
        return (target as M.i).c(Q.c_2(transform, null), continuation)
    }

    override fun d(newState: Int) {}

    override fun e(j: j2.j_2, e: IOException) {
        val dVar = target as p1.d_2
        dVar.a("error", e)
    }

    override fun f(b: M.b_2): Any? {
        return (target as (M.b_2) -> Any?).invoke(b)
    }

    override fun g(menuItem: k.i, popupContentView: k.j_2) {
        (target as k.f_2).i.removeCallbacksAndMessages(menuItem)
    }

    /**
     * A new component is built on every call.
     */
    override fun get(): Any {
        return SingletonComponentImpl(ApplicationContextModule(target as KidsGuardianApp))
    }

    override fun getData(): Y1.i {
        return (target as M.i).getData()
    }

    override fun h(menuItem: k.i): Boolean {
        val popup = target as l.j_2
        // The popup's own item f is never handled here.
        if (menuItem === popup.f) return false
        (menuItem as k.s_2).w!!
        return popup.h?.h(menuItem) ?: false
    }

    override fun i(j: j2.j_2, f: F_2) {
        val dVar = target as p1.d_2
        // f is stored before the body is read, because the body is reached through dVar.f.
        dVar.f = f
        dVar.a("responseHeaders", f.i.i())
        try {
            if (f.f()) {
                val tVar = dVar.f.j
                try {
                    dVar.a("data", tVar.k())
                    dVar.a("success")
                } catch (e3: IOException) {
                    dVar.a("error", e3)
                }
            } else {
                // A failed response is reported as an IOException whose message is f.g.
                dVar.a("error", IOException(f.g.toString()))
            }
        } finally {
            // The response is closed on every path, including when reading the body fails.
            f.close()
        }
    }

    override fun j(i: Int) {}

    /**
     * Type 12 holds a Class; every other type holds a no-args Constructor.
     */
    override fun k(): Any? {
        return when (type) {
            12 -> {
                val clazz = target as Class<*>
                try {
                    c1.w_2.a.a(clazz)
                } catch (e: Exception) {
                    val errorMessage = "Unable to create instance of $clazz. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."
                    throw RuntimeException(errorMessage, e)
                }
            }
            else -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${f1.c_2.b(constructor)}' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The cause is passed on, not the reflection wrapper.
                    throw RuntimeException("Failed to invoke constructor '${f1.c_2.b(constructor)}' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
        }
    }

    override fun l(pointerCount: Int, scaleFactor: Float) {}

    fun onReconnect(s: m1.s_2?) {
        val conn = target as J.b_2
        if (s != null) {
            m1.j_2.r.fine("reconnect attempt error")
            val j1 = (conn.e as m1.f_2).e as m1.j_2
            // d is cleared on both the failure and the success path before any event fires.
            j1.d = false
            j1.g()
            val j2 = (conn.e as m1.f_2).e as m1.j_2
            j2.a("reconnect_error", s)
            return
        }
        m1.j_2.r.fine("reconnect success")
        val k1 = (conn.e as m1.f_2).e as m1.j_2
        // g.d is read before it is reset to 0, so the "reconnect" event carries the old value.
        val d2 = k1.g.d
        k1.d = false
        k1.g.d = 0
        val k2 = (conn.e as m1.f_2).e as m1.j_2
        k2.a("reconnect", d2)
    }

    fun onPacket(b: q1.b_2): Boolean {
        val transport = target as p1.e_2
        // Only state 1 moves to 2 on "open"; "close" sets state 3 in any state, and returning
        // false tells the caller to stop.
        if (transport.k == 1 && "open" == b.a) {
            transport.k = 2
            transport.b = true
            transport.a("open")
        }

        if ("close" == b.a) {
            transport.k = 3
            transport.a("close")
            return false
        } else {
            transport.a("packet", b)
            return true
        }
    }

    fun currentState(): b0_2 {
        return (target as o0_2).value as b0_2
    }

    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        // NumberKeyListener and null come back unchanged, and an S.d_2 is never wrapped twice.
        return if (listener !is NumberKeyListener) {
            (target as ComponentWrapper).target as y0.e_2
            if (listener is S.d_2) {
                listener
            } else if (listener == null) {
                null
            } else if (listener !is NumberKeyListener) {
                S.d_2(listener)
            } else {
                listener
            }
        } else {
            listener
        }
    }

    fun logResultCode(i: Int, serializable: Serializable?) {
        val name = when (i) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Codes 6, 7 and 8 are logged as errors with the cause; the rest at debug level, unknown
        // codes as an empty string. The result code is set in every case.
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", name)
        } else {
            Log.e("ProfileInstaller", name, serializable as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(i)
    }

    fun putValue(value: Any?, key: String) {
        val map = target as HashMap<String, Any?>
        if (value == null) { map[key] = null; return }
        // Classes are matched exactly. Primitive arrays are copied into boxed arrays, so IntArray
        // [1, 2] is stored as Array<Int> [1, 2].
        val cls = value::class.java
        // Already supported types
        if (cls == java.lang.Boolean::class.java || cls == java.lang.Byte::class.java ||
            cls == java.lang.Integer::class.java || cls == java.lang.Long::class.java ||
            cls == java.lang.Float::class.java || cls == java.lang.Double::class.java ||
            cls == String::class.java || cls == Array<Boolean>::class.java ||
            cls == Array<Byte>::class.java || cls == Array<Int>::class.java ||
            cls == Array<Long>::class.java || cls == Array<Float>::class.java ||
            cls == Array<Double>::class.java || cls == Array<String>::class.java) {
            map[key] = value
        } else if (cls == BooleanArray::class.java) {
            val arr = value as BooleanArray; map[key] = Array<Boolean>(arr.size) { arr[it] }
        } else if (cls == ByteArray::class.java) {
            val arr = value as ByteArray; map[key] = Array<Byte>(arr.size) { arr[it] }
        } else if (cls == IntArray::class.java) {
            val arr = value as IntArray; map[key] = Array<Int>(arr.size) { arr[it] }
        } else if (cls == LongArray::class.java) {
            val arr = value as LongArray; map[key] = Array<Long>(arr.size) { arr[it] }
        } else if (cls == FloatArray::class.java) {
            val arr = value as FloatArray; map[key] = Array<Float>(arr.size) { arr[it] }
        } else if (cls == DoubleArray::class.java) {
            val arr = value as DoubleArray; map[key] = Array<Double>(arr.size) { arr[it] }
        } else { throw IllegalArgumentException("Key $key has invalid type $cls") }
    }

    /**
     * Stops at the first invalid value; entries stored before it stay in the map.
     */
    fun putAll(map: HashMap<String, Any?>) {
        for ((key, value) in map) {
            putValue(value, key)
        }
    }

    suspend fun updateBlockStatus(s: ControlState) {
        val storage = target as WallpaperRepository
        val bVar = a1.r()
        bVar.n("isBlockedNow", s.isBlockedNow)
        val instant = s.unlockExpiresAt
        // Null fields are left out of the JSON instead of written as null.
        if (instant != null) {
            bVar.p("unlockExpiresAt", instant.toString())
        }
        val arr = a1.n_2()
        for (tid in s.blockUntilTaskIds) {
            // Null ids become a placeholder element, so list positions are kept.
            arr.d.add(if (tid != null) a1.s_2(tid) else a1.q_2.d)
        }
        bVar.d.put("blockUntilTaskIds", arr)
        s.blockUntilTaskMode?.let { bVar.p("blockUntilTaskMode", it) }
        s.releaseRequestId?.let { bVar.p("releaseRequestId", it) }
        storage.writeKey(PreferenceKeys.CONTROL_STATE_KEY, bVar.toString())
    }

    fun setEnabled(enabled: Boolean) {
        val helper = ((target as ComponentWrapper).target as y0.e_2).f as S.g_2
        if (helper.e != enabled) {
            helper.e = enabled
            if (enabled) {
                R.a_2.a()
                throw NullPointerException()
            }
        }
    }

    fun updateState(newState: b0_2) {
        var stateFlow: o0_2
        var current: Any?
        var updated: b0_2
        // Compare-and-set loop: each pass rereads the current value and retries until stateFlow.i
        // accepts it, so an update made by another thread in between is never overwritten.
        do {
            stateFlow = target as o0_2
            current = stateFlow.value
            val cached = current as b0_2
            // A final state or a cached one that is at least as new is kept
            updated = if (cached is U_2 || cached == d0_2.b) {
                newState
            } else if (cached is M.d_2) {
                // For example, cached.a = 5 keeps the cached state for newState.a = 5 and gives
                // way for newState.a = 6.
                if (newState.a <= cached.a) cached else newState
            } else if (cached is S_2) {
                cached
            } else {
                throw V1.t_2()
            }
        } while (!stateFlow.i(current, updated))
    }
}
