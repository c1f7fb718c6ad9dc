/*
 * Gives one builder class several roles, each chosen by its constructor and stored in the two
 * untyped slots first and second. The slots can hold a context with network constraints, two
 * lists, or two durations. They can also hold a lock with a map from work ids to start/stop
 * tokens, or a singleton component with a service for Hilt. Each method casts the slots to the
 * types of one role. The token methods all synchronize on first before touching the map. The rule
 * methods read first as a WallpaperRepository. The companion finds when a package first comes to
 * the foreground.
 */
package app.install2

import android.app.Service
import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId as WorkId
import app.blocking.ScreenState
import app.blocking3.UsageEvent
import app.blocking3.DetectionInput
import app.di.ServiceComponentImpl
import app.di.SingletonComponentImpl
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.usage.UsageCalculator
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Shared holder for several roles; what [first] and [second] contain depends on the constructor used.
 */
class WorkServiceBuilder : ServiceComponentBuilder {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(context: Context) {
        first = context
        val set = LinkedHashSet<Constraints.ContentUriTrigger>().toSet()
        // Requires a connected network, sets all four boolean requirements to false, uses -1 for
        // both content-trigger delays and has no content URI triggers.
        second = Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, set)
    }

    /** The context kept by the context constructor. */
    val context: Context
        get() = first as Context

    /** The update work's constraints built by the context constructor. */
    val constraints: Constraints
        get() = second as Constraints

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
                second = LinkedHashMap<WorkId, StartStopToken>()
            }
            else -> {
                // Used for any kind other than 5, 6 or 7: the two slots hold tolerances of 5 and
                // 30 seconds.
                val blockTolerance = Duration.ofSeconds(5L)
                val budgetTolerance = Duration.ofSeconds(30L)
                first = blockTolerance
                second = budgetTolerance
            }
        }
    }

    constructor()

    override fun build(): ServiceComponent {
        // service must be called before build, or this throws IllegalStateException; first must
        // already hold the singleton component.
        checkNotNull(second as Service?) { "${Service::class.java.canonicalName} must be set" }
        return ServiceComponentImpl(first as SingletonComponentImpl)
    }

    fun contains(id: WorkId): Boolean {
        // Every token method locks on the same first object, so reads and changes of the map from
        // different threads never overlap.
        return synchronized(first!!) {
            (second as LinkedHashMap<*, *>).containsKey(id)
        }
    }

    suspend fun currentValue(ruleType: RuleType): Any? {
        val ordinal = ruleType.ordinal
        val repository = first as WallpaperRepository
        val values = when (ordinal) {
            // Each ordinal selects one preference key, and only the first emission of the change
            // flow is returned, which is null when that key is absent.
            0 -> repository.changes.map { it[PreferenceKeys.CACHED_RULES_JSON_KEY] }
            1 -> repository.changes.map { it[PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY] }
            2 -> repository.changes.map { it[PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY] }
            3 -> repository.changes.map { it[PreferenceKeys.SITE_RULES_JSON_KEY] }
            else -> throw NoWhenBranchMatchedException()
        }
        return values.first()
    }

    @Suppress("UNCHECKED_CAST")
    fun remove(workSpecId: String): List<*> {
        return synchronized(first!!) {
            val tokens = second as LinkedHashMap<WorkId, StartStopToken>
            // Matches are collected first and removed afterwards, because removing while iterating
            // tokens.entries would throw ConcurrentModificationException. With ids (a, gen 0), (a,
            // gen 1) and (b, gen 0), removing "a" returns two tokens and leaves b; an unknown spec
            // id returns an empty list.
            val matching = LinkedHashMap<WorkId, StartStopToken>()
            for (entry in tokens.entries) {
                if (entry.key.workSpecId == workSpecId) {
                    matching[entry.key] = entry.value
                }
            }
            for (id in matching.keys) {
                (second as LinkedHashMap<WorkId, StartStopToken>).remove(id)
            }
            matching.values.toList()
        }
    }

    fun remove(id: WorkId): StartStopToken? {
        return synchronized(first!!) {
            (second as LinkedHashMap<*, *>).remove(id) as StartStopToken?
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun tokenFor(id: WorkId): StartStopToken {
        return synchronized(first!!) {
            val tokens = second as LinkedHashMap<WorkId, Any?>
            var token = tokens[id]
            // A token is created and stored only on the first request for an id, so later calls
            // return that same token until it is removed.
            if (token == null) {
                token = StartStopToken(id)
                tokens[id] = token
            }
            token as StartStopToken
        }
    }

    /** Stores [value] in the rule slot of [ruleType]. */
    suspend fun setValue(ruleType: RuleType, value: String): Any {
        val ordinal = ruleType.ordinal
        val repository = first as WallpaperRepository
        // Each ordinal from 0 to 3 writes value under its own key; any other ordinal throws
        // NoWhenBranchMatchedException.
        return when (ordinal) {
            0 -> {
                val result = repository.writeKey(PreferenceKeys.CACHED_RULES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            1 -> {
                val result = repository.writeKey(PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            2 -> {
                val result = repository.writeKey(PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            3 -> {
                val result = repository.writeKey(PreferenceKeys.SITE_RULES_JSON_KEY, value)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun service(service: Service): ServiceComponentBuilder {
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
            // The window ends 1 ms after from, or at to if that comes sooner, and any usage the
            // calculator reports for the package in it counts as already running.
            if (UsageCalculator.usageByPackage(events, from, minOf(to, justAfterFrom))[packageName] != null) {
                return from
            }
            val resumed = ArrayList<UsageEvent>()
            for (event in events) {
                if (event.type == ScreenState.RESUMED && event.packageName == packageName) {
                    val time = event.timestamp
                    // The range is half-open, so an event exactly at to is skipped and one exactly
                    // at from is kept.
                    if (time >= from && time < to) {
                        resumed.add(event)
                    }
                }
            }
            val iterator = resumed.iterator()
            if (!iterator.hasNext()) {
                return null
            }
            // Picks the minimum, so RESUMED events at 10:05 and 10:02 yield 10:02.
            var earliest = iterator.next().timestamp
            while (iterator.hasNext()) {
                val time = iterator.next().timestamp
                if (earliest > time) {
                    earliest = time
                }
            }
            return earliest
        }
    }
}
