package app.install2

import android.app.Service
import android.content.Context
import app.blocking.BlockPhase
import app.blocking.LockoutContinuation
import app.blocking.RefreshWorker
import app.blocking.ScreenState
import app.blocking.UsageEvent
import app.blocking3.DetectionInput
import app.di.ServiceComponentImpl
import app.di.SingletonComponentImpl
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.usage.UsageCalculator
import br.com.brasalix.kidsguardian.feature.monitoring.DeviceSyncContinuation
import br.com.brasalix.kidsguardian.feature.monitoring.RuleType
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.internal.Preconditions
import java.lang.reflect.Type
import java.time.Duration
import java.time.Instant
import java.util.Collections
import java.util.concurrent.Executor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Shared holder for several roles; what [first] and [second] contain depends on the constructor used.
 */
class WorkServiceBuilder : ServiceComponentBuilder, x2.f_2 {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * Keeps the context in first; second is built here from an empty LinkedHashSet and fixed flag
     * and limit values.
     */
    constructor(context: Context) {
        first = context
        val set = z1.q_2.L0(LinkedHashSet<Any?>())
        second = p0.e_2(2, false, false, false, false, -1L, -1L, set)
    }

    /**
     * Kind 7 is the only kind that contains, both remove overloads and tokenFor can use, because
     * they lock on first.
     */
    constructor(kind: Int) {
        when (kind) {
            5 -> {
                first = ArrayList<Any?>()
                second = ArrayList<Any?>()
            }
            6 -> {
                first = Collections.emptyList<Any?>()
                second = Collections.emptyList<Any?>()
            }
            7 -> {
                // lock object and the tokens keyed by work id
                first = Any()
                second = LinkedHashMap<WorkId, q0.o_2>()
            }
            else -> {
                // Any kind other than 5, 6 or 7 stores two tolerances: 5 seconds in first and 30
                // seconds in second.
                val blockTolerance = Duration.ofSeconds(5L)
                val budgetTolerance = Duration.ofSeconds(30L)
                first = blockTolerance
                second = budgetTolerance
            }
        }
    }

    /**
     * Both fields start null; build needs first set to the singleton component and second set
     * through service.
     */
    constructor()

    override fun a(): Type {
        return first as Type
    }

    override fun b(call: x2.z_2): Any {
        // With no executor in second, the call is returned unwrapped.
        val executor = second as Executor?
        return if (executor != null) x2.m_2(executor, call) else call
    }

    override fun build(): ServiceComponent {
        // Throws when service was never called, since second is still null.
        Preconditions.checkBuilderRequirement(second as Service?, Service::class.java)
        return ServiceComponentImpl(first as SingletonComponentImpl)
    }

    fun contains(id: WorkId): Boolean {
        // first!! throws unless the kind 7 constructor set the lock object.
        return synchronized(first!!) {
            (second as LinkedHashMap<*, *>).containsKey(id)
        }
    }

    fun currentValue(ruleType: RuleType, continuation: E1.c_2): Any? {
        val ordinal = ruleType.ordinal
        val repository = first as WallpaperRepository
        // Only ordinals 0 to 3 map to a stored value; any other ordinal throws.
        val values = when (ordinal) {
            0 -> repository.firstRuleValue
            1 -> repository.secondRuleValue
            2 -> repository.thirdRuleValue
            3 -> repository.fourthRuleValue
            else -> throw NoWhenBranchMatchedException()
        }
        return Y1.r.l(values, continuation)
    }

    @Suppress("UNCHECKED_CAST")
    fun remove(workSpecId: String): List<*> {
        return synchronized(first!!) {
            val tokens = second as LinkedHashMap<WorkId, q0.o_2>
            val matching = LinkedHashMap<WorkId, q0.o_2>()
            // Matches are gathered first and removed in a second pass; removing from tokens while
            // iterating its entries would throw ConcurrentModificationException.
            for (entry in tokens.entries) {
                if (entry.key.workSpecId == workSpecId) {
                    matching[entry.key] = entry.value
                }
            }
            for (id in matching.keys) {
                (second as LinkedHashMap<WorkId, q0.o_2>).remove(id)
            }
            z1.q_2.H0(matching.values)
        }
    }

    fun remove(id: WorkId): q0.o_2? {
        return synchronized(first!!) {
            (second as LinkedHashMap<*, *>).remove(id) as q0.o_2?
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun tokenFor(id: WorkId): q0.o_2 {
        return synchronized(first!!) {
            val tokens = second as LinkedHashMap<WorkId, Any?>
            // The check and the insert sit under one lock, so concurrent callers for the same id
            // get the same token.
            var token = tokens[id]
            if (token == null) {
                token = q0.o_2(id)
                tokens[id] = token
            }
            token as q0.o_2
        }
    }

    /** Returns [COROUTINE_SUSPENDED] while the save is pending, otherwise [Unit]. */
    fun setValue(ruleType: RuleType, value: String, continuation: DeviceSyncContinuation): Any {
        val ordinal = ruleType.ordinal
        val repository = first as WallpaperRepository
        return when (ordinal) {
            0 -> {
                val result = repository.save(continuation, PreferenceKeys.CACHED_RULES_JSON_KEY, value)
                // A finished save's own result is replaced by Unit.
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            1 -> {
                val result = repository.save(continuation, PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            2 -> {
                val result = repository.save(continuation, PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            3 -> {
                val result = repository.save(continuation, PreferenceKeys.SITE_RULES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun service(service: Service): ServiceComponentBuilder {
        // Stored in second, where build checks it.
        second = service
        return this
    }

    companion object {
        /**
         * Returns [from] if the package already has usage right at [from]; otherwise the earliest
         * RESUMED event of the package in [from, to), or null if there is none.
         */
        @JvmStatic
        fun firstResumeTime(events: List<UsageEvent>, packageName: String, from: Instant, to: Instant): Instant? {
            val justAfterFrom = from.plusMillis(1L)
            // A non-null entry means the package already has usage at from, so from itself is
            // returned.
            if (UsageCalculator.usageByPackage(events, from, p0.B_2.z(to, justAfterFrom) as Instant)[packageName] != null) {
                return from
            }
            val resumed = ArrayList<UsageEvent>()
            for (event in events) {
                if (event.type == ScreenState.RESUMED && event.packageName == packageName) {
                    val time = event.timestamp
                    // from is inclusive and to exclusive; an event exactly at to is ignored.
                    if (time >= from && time < to) {
                        resumed.add(event)
                    }
                }
            }
            val iterator = resumed.iterator()
            // No RESUMED event for the package in range gives null.
            if (!iterator.hasNext()) {
                return null
            }
            var earliest = iterator.next().timestamp
            while (iterator.hasNext()) {
                val time = iterator.next().timestamp
                // The events are not assumed sorted; with equal timestamps the first one seen is
                // kept.
                if (earliest > time) {
                    earliest = time
                }
            }
            return earliest
        }

        @JvmStatic
        fun createRefreshWorker(
            detectionInput: DetectionInput,
            continuation: LockoutContinuation,
            generation: String,
            now: Instant,
            window: Duration,
            entry: BlockPhase?,
            appName: String?
        ): RefreshWorker {
            val profile = detectionInput.snapshot.profile
            // Profile name and id come from the detection snapshot, not from the caller.
            return RefreshWorker(continuation, generation, now, window, entry, appName, profile.name, profile.id)
        }
    }
}
