/*
 * Keeps the device's rule set in step with a server by fetching four rule JSON documents for the
 * current profile, saving each locally only when it differs, and rebuilding a CachedRules from the
 * stored JSON that is published through a StateFlow. start launches three coroutines: a
 * preferences observer, a loop that syncs rules and then block status and install window every
 * minute, and a collector that clears or resyncs rules when the profile key changes. One Mutex
 * serializes every sync and rebuild. A change to the rules or the install window calls emitEvent
 * on the local store.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.blocking.ScreenTimeRule
import app.blocking.SiteRules
import app.blocking.Verdict
import json.JsonCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.LogFormat
import app.install.ScreenViewModel
import app.install.ChangeListener
import storage.RemoteSource
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes

internal class RulesSyncer(
    private val api: MonitoringConfigApi,
    private val remoteSource: RemoteSource,
    private val localStore: ScreenViewModel,
    /** The parents' block status, fetched on each device step so a block reaches a device without a socket. */
    private val blockStatus: BlockStatusSync? = null,
) : ChangeListener {

    private val jsonCodec = JsonCodec()
    /**
     * Held across network calls, so onPrefsChanged waits for a running pass. The lock is not
     * reentrant, so a locked method must never call another locked one.
     */
    private val mutex = Mutex()
    /**
     * Keys of sources now failing. add returns true only on the first failure of an outage and
     * remove only on the first success after it, so each outage logs one warning and one recovery.
     * All access happens under mutex.
     */
    private val failedKeys: MutableSet<String> = mutableSetOf()

    /**
     * Null until rules are first built, and reset to null whenever the profile key becomes null.
     */
    private val rulesState = MutableStateFlow<CachedRules?>(null)

    val rules: StateFlow<CachedRules?> = rulesState.asStateFlow()

    /** The preferences the rule JSON is stored in. */
    val prefs: WallpaperRepository get() = remoteSource.prefs

    override fun start(scope: CoroutineScope) {
        scope.launch(Dispatchers.IO) { PrefsObserver(this@RulesSyncer).observe() }
        scope.launch(Dispatchers.IO) {
            // syncDevice and the delay sit in finally, so a failed rules pass still refreshes
            // block status and the install window, and the loop waits a minute either way.
            while (true) {
                try {
                    syncAllRules()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("Guardian.RulesSync", LogFormat.format("rules sync failed"), e)
                } finally {
                    syncDevice()
                    delay(1.minutes)
                }
            }
        }

        scope.launch(Dispatchers.IO) {
            // The collector's first emission also triggers a pass, which can overlap the loop's
            // first pass; the mutex runs them one after the other.
            remoteSource.profileKey.collect { profileId ->
                if (profileId == null) {
                    rulesState.value = null
                } else {
                    syncAllRules()
                }
            }
        }
    }

    /**
     * A change to the stored preferences rebuilds the rules from the stored JSON, so JSON written
     * outside a sync pass is applied without waiting for the next one.
     */
    suspend fun onPrefsChanged(preferences: Preferences) {
        // Without a stored child id nothing is rebuilt, and the current rules stay published.
        if (preferences[PreferenceKeys.CHILD_ID_KEY] == null) return
        mutex.withLock {
            val newRules = buildRules()
            // Only a result that differs from the published rules is emitted, so rewritten JSON
            // with the same content sends no event.
            if (newRules != rulesState.value) {
                rulesState.value = newRules
                localStore.emitEvent()
            }
        }
    }

    /**
     * Returns true only when the fetched JSON differs from the stored copy and was saved. A failed
     * fetch returns false and leaves the stored JSON, so buildRules keeps using the last good
     * copy.
     */
    private suspend fun fetchRuleSet(
        key: String,
        type: RuleType,
        fetch: suspend () -> String,
    ): Boolean = try {
        val json = fetch()

        // Recovery is logged on any successful fetch, even if the JSON turns out unchanged.
        if (failedKeys.remove(key)) {
            Log.i("Guardian.RulesSync", LogFormat.format("$key sync recovered"))
        }

        if (json == remoteSource.fetchJson(type)) {
            false
        } else {
            remoteSource.saveJson(type, json)
            true
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (failedKeys.add(key)) {
            Log.w("Guardian.RulesSync", LogFormat.format("$key sync failed; keeping cache"), e)
        }
        false
    }

    /**
     * A null string or any decode error gives null, which callers treat as absent data.
     */
    private fun <T> parseJson(
        type: Class<T>,
        json: String?,
    ): T? = json?.let { runCatching { jsonCodec.decode(type, it) }.getOrNull() }

    private suspend fun buildRules(): CachedRules {
        val appRulesJson = remoteSource.fetchJson(RuleType.APP_RULES)
        val appRuleArray = parseJson(Array<AppRuleDto>::class.java, appRulesJson)
        // Separates absent or unparsable app rules from an empty list: "[]" gives true with no
        // rules.
        val appRulesLoaded = appRuleArray != null
        val appRuleDtos = appRuleArray?.toList().orEmpty()

        val appRules: MutableMap<String, Verdict> = mutableMapOf()
        val appLimits: MutableMap<String, Duration> = mutableMapOf()

        for (dto in appRuleDtos) {
            // Status is matched to a Verdict name ignoring case, and unknown statuses skip the
            // entry. For example, "limited" with countsTime false becomes LIMITED_FREE, and
            // "allowed" with countsTime null stays ALLOWED; only an explicit true or false changes
            // the verdict.
            val base = Verdict.entries.firstOrNull { it.name.equals(dto.status, ignoreCase = true) } ?: continue

            val verdict = when (base) {
                Verdict.ALLOWED -> if (dto.countsTime == true) Verdict.ALLOWED_COUNTED else Verdict.ALLOWED
                Verdict.LIMITED -> if (dto.countsTime == false) Verdict.LIMITED_FREE else Verdict.LIMITED
                else -> base
            }

            // For a repeated packageName, the last entry's verdict wins.
            appRules[dto.packageName] = verdict

            // Limits are kept only for limited verdicts. A limited app without dailyLimitMinutes
            // gets no entry in appLimits.
            if (verdict == Verdict.LIMITED || verdict == Verdict.LIMITED_FREE) {
                dto.dailyLimitMinutes?.let { appLimits[dto.packageName] = Duration.ofMinutes(it.toInt().toLong()) }
            }
        }

        val screenTimeJson = remoteSource.fetchJson(RuleType.SCREEN_TIME)
        val screenTimeDtos =
            parseJson(Array<ScreenTimeRuleDto>::class.java, screenTimeJson)?.toList().orEmpty()
                .filter { it.isActive }
        val screenTime = buildList(screenTimeDtos.size) {
            screenTimeDtos.forEach {
                // Day 0 is Sunday; other values outside 0..6 drop the rule.
                val dayOfWeek = when (val day = it.dayOfWeek) {
                    null -> null

                    in 0..6 -> DayOfWeek.of(if (day == 0) 7 else day)

                    else -> return@forEach
                }

                add(
                    ScreenTimeRule(
                        dayOfWeek = dayOfWeek,
                        dailyLimit = Duration.ofMinutes(it.dailyLimitMinutes.toLong()),
                        windowStart = parseLocalTime(it.startTime),
                        windowEnd = parseLocalTime(it.endTime),
                    ),
                )
            }
        }

        val excludedJson = remoteSource.fetchJson(RuleType.EXCLUDED)
        val excludedDto = parseJson(ExcludedPackagesDto::class.java, excludedJson)
        val excluded = excludedDto?.packages.orEmpty().toSet()

        val siteRulesJson = remoteSource.fetchJson(RuleType.SITE_RULES)
        val siteRulesDto = parseJson(SiteRulesDto::class.java, siteRulesJson)
        // Missing or unparsable site JSON falls back to SiteRules.DEFAULT rather than to empty
        // rules.
        val siteRules = if (siteRulesDto == null) {
            SiteRules.DEFAULT
        } else {
            val blocked = siteRulesDto.blocked
                .asSequence()
                .mapNotNull { it.domain.trim().lowercase().takeIf { d -> DOMAIN_PATTERN.matches(d) } }
                .toSet()

            val appDomains = siteRulesDto.appDomains
                .mapValues { (_, list) ->
                    list.asSequence()
                        .mapNotNull {
                            it.trim().lowercase().takeIf { d -> DOMAIN_PATTERN.matches(d) }
                        }.toList()
                }.filterValues { it.isNotEmpty() }

            SiteRules(blocked, appDomains)
        }

        return CachedRules(appRules, appLimits, screenTime, excluded, siteRules, appRulesLoaded)
    }

    /** One pass now, as a socket sync request asks: the rules (and with them the install window). */
    suspend fun syncNow() {
        syncAllRules()
    }

    /**
     * Returns false when no profile is set. The rules are rebuilt from the stored JSON rather than
     * from the fetched strings, so one failed fetch still leaves the other sets current. The
     * result is true only when the published rules change.
     */
    suspend fun syncAllRules(): Boolean = mutex.withLock {
        val profileId = remoteSource.profileKey.first() ?: return@withLock false

        // listOf runs all four fetches before any() looks at the results, so every set is fetched
        // even after one reports a write.
        val anyRulesJsonWritten = listOf(
            fetchRuleSet("app-rules", RuleType.APP_RULES) { api.getAppRulesJson(profileId) },
            fetchRuleSet("screen-time-rules", RuleType.SCREEN_TIME) { api.getScreenTimeRulesJson(profileId) },
            fetchRuleSet("excluded-packages", RuleType.EXCLUDED) { api.getExcludedPackagesJson(profileId) },
            fetchRuleSet("site-rules", RuleType.SITE_RULES) { api.getSiteRulesJson(profileId) },
        ).any { it }

        syncInstallWindow(profileId)

        val newRules = buildRules()
        if (newRules == rulesState.value) {
            // New JSON can still yield equal rules, for example when the only changed entries are
            // ones the rebuild drops.
            if (anyRulesJsonWritten) {
                Log.d("Guardian.RulesSync", LogFormat.format("rules json rewritten, rules unchanged"))
            }
            false
        } else {
            rulesState.value = newRules
            localStore.emitEvent()
            Log.i(
                "Guardian.RulesSync",
                LogFormat.format("rules synced: ${newRules.appRules.size} app rules, ${newRules.screenTime.size} screen-time rules"),
            )
            true
        }
    }

    private suspend fun syncDevice() = mutex.withLock {
        // Block status is synced before the profile check, so it refreshes even when no profile is
        // set.
        syncBlockStatus()
        val profileId = remoteSource.profileKey.first() ?: return@withLock

        syncInstallWindow(profileId)
    }

    /** A failed fetch keeps the stored control state; each outage logs once, like the install window. */
    private suspend fun syncBlockStatus() {
        try {
            // With no blockStatus this is a no-op that counts as success.
            blockStatus?.syncNow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (failedKeys.add("block-status")) {
                Log.w("Guardian.RulesSync", LogFormat.format("block-status sync failed; keeping last value"), e)
            }
            return
        }
        if (failedKeys.remove("block-status")) {
            Log.i("Guardian.RulesSync", LogFormat.format("block-status sync recovered"))
        }
    }

    private suspend fun syncInstallWindow(profileId: String) {
        val until = try {
            // A null until clears the window. A timestamp that Instant.parse rejects lands in the
            // catch and keeps the last value.
            api.getInstallWindow(profileId).until?.let(Instant::parse)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (failedKeys.add("install-window")) {
                Log.w("Guardian.RulesSync", LogFormat.format("install-window sync failed; keeping last value"), e)
            }
            return
        }
        if (failedKeys.remove("install-window")) {
            Log.i("Guardian.RulesSync", LogFormat.format("install-window sync recovered"))
        }
        // An unchanged value skips both the log and the event.
        if (until == localStore.untilFlow.value) return
        Log.i("Guardian.RulesSync", LogFormat.format("install window until $until"))
        localStore.untilFlow.value = until
        localStore.emitEvent()
    }
}
