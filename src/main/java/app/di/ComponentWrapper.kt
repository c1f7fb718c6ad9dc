/*
 * Holds an untyped target and an integer type code, and each method casts target to the one kind
 * it needs: a Hilt component supplier, a Gson object constructor, a ProfileInstaller result
 * logger, a string-keyed value map, a ControlState writer and a DataStore state flow. The
 * constructor used decides what target holds, so calling a method meant for a different kind of
 * target throws when it casts. Outside the constructors, only construct reads type, taking 12 as a
 * Class and any other code as a Constructor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import app.guardian.policy.DpmGateway
import app.blocking.ControlState
import app.settings.WallpaperRepository
import app.settings.PreferenceKeys
import android.util.Log
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State as StoreState
import androidx.datastore.core.UnInitialized
import androidx.profileinstaller.ProfileInstallReceiver
import br.com.brasalix.kidsguardian.KidsGuardianApp
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Unified wrapper for component type casting and delegation.
 * The [type] parameter indicates what kind of component this represents.
 */
class ComponentWrapper(@JvmField var target: Any?, @JvmField val type: Int) :
    ComponentSupplier,
    ObjectConstructor<Any?> {

    constructor(gw: DpmGateway) : this(gw, 1)

    /**
     * Type code 11 wraps the repository that updateBlockStatus later casts target to and writes
     * through.
     */
    constructor(prefs: WallpaperRepository) : this(prefs, 11)

    /**
     * The target is chosen from the code alone: 5 gives a flow starting at UnInitialized for
     * currentState and updateState, and 26 gives the map that putValue fills. Codes 14 and 20
     * leave target null, and any code not listed gets AtomicInteger(0).
     */
    constructor(type: Int) : this(null, type) {
        when (type) {
            5 -> target = MutableStateFlow<StoreState<*>>(UnInitialized)
            10 -> {
                target = CopyOnWriteArrayList<Any?>()
                HashMap<Any?, Any?>()
            }
            14 -> {}
            18 -> target = LinkedHashSet<Any?>()
            20 -> target = null
            26 -> target = HashMap<Any?, Any?>()
            else -> target = AtomicInteger(0)
        }
    }

    /**
     * The pool has no core threads, no upper bound and a 60-second idle timeout. Its
     * SynchronousQueue hands each task straight to a thread, so a task submitted while every
     * thread is busy starts a new one.
     */
    constructor(threadFactory: ThreadFactory) : this(
        ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory),
        17
    )

    /**
     * Each call builds a new SingletonComponentImpl around the application held in target.
     */
    override fun get(): Any {
        return SingletonComponentImpl(ApplicationContextModule(target as KidsGuardianApp))
    }

    override fun construct(): Any? {
        return when (type) {
            12 -> {
                val clazz = target as Class<*>
                try {
                    // Allocates the class without running any constructor, so its fields keep JVM
                    // defaults instead of their initializer values.
                    UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    val errorMessage = "Unable to create instance of $clazz. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."
                    throw RuntimeException(errorMessage, e)
                }
            }
            else -> {
                val constructor = target as Constructor<*>
                try {
                    // The constructor is invoked with no arguments, so target must be a
                    // Constructor that takes no parameters.
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(constructor)}' with no args", e)
                } catch (e: InvocationTargetException) {
                    // Passes the constructor's own exception as the cause rather than the
                    // reflection wrapper, so the trace shows where the constructor itself failed.
                    throw RuntimeException("Failed to invoke constructor '${ReflectionHelper.constructorToString(constructor)}' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
        }
    }

    internal fun currentState(): StoreState<*> {
        // Reads the current value without suspending; target must be the flow created for type 5.
        return (target as MutableStateFlow<*>).value as StoreState<*>
    }

    /**
     * Looks up the result name for the log, then sets the code on the receiver. Codes 6, 7 and 8
     * are logged as errors with serializable as the throwable, so for those codes it must be a
     * Throwable or null. An unlisted code such as 9 logs an empty message at debug level.
     */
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

        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", name)
        } else {
            Log.e("ProfileInstaller", name, serializable as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(i)
    }

    fun putValue(value: Any?, key: String) {
        val map = target as HashMap<String, Any?>
        // A null value is stored under its key rather than skipped.
        if (value == null) { map[key] = null; return }
        // The comparison uses the exact runtime class, so any type not matched below, such as a
        // List, ends in IllegalArgumentException.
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
            // Primitive arrays are copied into boxed arrays, so intArrayOf(1, 2) is stored as an
            // Array<Int> holding 1 and 2.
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
     * Entries go through putValue one at a time, so an unsupported value throws partway through
     * and the entries before it stay stored.
     */
    fun putAll(map: HashMap<String, Any?>) {
        for ((key, value) in map) {
            putValue(value, key)
        }
    }

    /**
     * The JSON text is written under CONTROL_STATE_KEY. Null optional fields are left out of the
     * object, but null task ids stay in the array as JSON null, so the array keeps its positions.
     */
    suspend fun updateBlockStatus(s: ControlState) {
        val storage = target as WallpaperRepository
        val json = JsonObject()
        json.addProperty("isBlockedNow", s.isBlockedNow)
        val instant = s.unlockExpiresAt
        if (instant != null) {
            json.addProperty("unlockExpiresAt", instant.toString())
        }
        val arr = JsonArray()
        for (tid in s.blockUntilTaskIds) {
            arr.add(if (tid != null) JsonPrimitive(tid) else JsonNull.INSTANCE)
        }
        json.add("blockUntilTaskIds", arr)
        s.blockUntilTaskMode?.let { json.addProperty("blockUntilTaskMode", it) }
        s.releaseRequestId?.let { json.addProperty("releaseRequestId", it) }
        storage.writeKey(PreferenceKeys.CONTROL_STATE_KEY, json.toString())
    }

    internal fun updateState(newState: StoreState<*>) {
        var stateFlow: MutableStateFlow<StoreState<*>>
        var current: Any?
        var updated: StoreState<*>
        // Compare-and-set loop: each pass rereads the current value and retries until compareAndSet
        // accepts it, so an update made by another thread in between is never overwritten.
        do {
            stateFlow = target as MutableStateFlow<StoreState<*>>
            current = stateFlow.value
            val cached = current as StoreState<*>
            // A final state or a cached one that is at least as new is kept
            updated = if (cached is ReadException<*> || cached == UnInitialized) {
                // ReadException and UnInitialized give way to any newState, even one with a lower
                // version.
                newState
            } else if (cached is Data<*>) {
                // For example, cached.version = 5 keeps the cached state for newState.version = 5
                // and gives way for newState.version = 6.
                if (newState.version <= cached.version) cached else newState
            } else if (cached is Final<*>) {
                cached
            } else {
                throw NoWhenBranchMatchedException()
            }
        } while (!stateFlow.compareAndSet(current, updated))
    }
}
