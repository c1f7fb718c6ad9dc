package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking3.TripState
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import com.google.gson.Gson
import java.time.Duration
import java.time.LocalDate

/**
 * Stores, per package, the previous cumulative total ("last") and the offset ("base") that turns it
 * into the cumulative for the day: total = base + last. When a reported total drops below the stored
 * "last", that value is folded into "base", so the total never goes backwards.
 */
class UsageLedger(private val prefs: WallpaperRepository) {

    private val gson = Gson()
    private var state: TripState? = null

    /**
     * Folds the reported per-package totals for [day] into the persisted base+last state and returns
     * the non-zero totals per package.
     */
    suspend fun recordUsage(day: LocalDate, computed: LinkedHashMap<String, Duration>): Map<String, Duration> {
        val stored = state ?: loadState(day)
        // A stored state from another day is dropped, so base and last restart at zero each day.
        val current = if (stored.day != day) TripState(day, emptyMap(), emptyMap()) else stored

        val newBase = current.base.toMutableMap()
        val newLast = current.last.toMutableMap()
        // Packages missing from this report count as zero, so their stored last folds into base.
        for (pkg in newLast.keys.union(computed.keys)) {
            val reported = computed[pkg] ?: Duration.ZERO
            val prev = newLast[pkg]
            // Example: last 30m, report 5m gives base plus 30m, last 5m, total 35m.
            if (prev != null && reported < prev) {
                newBase.merge(pkg, prev, Duration::plus)
            }
            newLast[pkg] = reported
        }

        val final = newBase.keys.union(newLast.keys).associateWith { pkg ->
            (newBase[pkg] ?: Duration.ZERO) + (newLast[pkg] ?: Duration.ZERO)
        }.filterValues { !it.isZero }

        val next = TripState(day, newBase, newLast)
        // Writes only on change; the in-memory state is updated either way.
        if (next != stored) {
            prefs.writeKey(
                PreferenceKeys.USAGE_LEDGER_JSON_KEY,
                gson.toJson(
                    UsageLedgerStore.Dto(
                        next.day.toString(),
                        next.base.mapValues { it.value.toMillis() },
                        next.last.mapValues { it.value.toMillis() },
                    ),
                ),
            )
        }
        state = next
        return final
    }

    suspend fun loadState(day: LocalDate): TripState {
        // An unreadable stored value falls back to an empty state for day.
        prefs.readUsageLedger()?.let { persisted ->
            runCatching { gson.fromJson(persisted, UsageLedgerStore.Dto::class.java).toLedger() }
                .getOrNull()
                ?.let { return it }
        }
        return TripState(day, emptyMap(), emptyMap())
    }
}
