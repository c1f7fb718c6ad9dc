/*
 * Runs one integrity pass over the device's protection settings and writes each finding to the
 * event sink as a tamper note. start launches a single pass through checkSafely, which logs
 * failures but lets cancellation through. performCheck handles several areas in order: a recorded
 * prefs reset, accessibility, baseline restrictions, usage access, automatic time and zone, the
 * default home activity, and per-package hidden or suspended state. Violations are gathered into
 * one list and written in that order. The current zone id is saved last so the next pass can spot
 * a zone change.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.LogFormat
import app.blocking.HiddenBlock as HiddenRule
import app.blocking.TemporaryBlock as SuspendedRule
import app.blocking.ConfigEntry
import app.guardian.policy.DpmGateway
import app.settings.prefsResetAtKey
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import app.install.EventSink
import app.install.ScreenViewModel
import app.install.ChangeListener
import app.ui.ActionDispatcher

class IntegrityMonitor(
    val context: Context,
    private val gw: DpmGateway,
    private val store: ScreenViewModel,
    private val prefs: WallpaperRepository,
    private val marks: MarkRegistry,
    private val restrictions: RestrictionChecker,
    private val sink: EventSink,
) : ChangeListener {

    override fun start(scope: CoroutineScope) {
        // Each start call runs exactly one pass on the IO dispatcher; nothing here repeats it.
        scope.launch(Dispatchers.IO) { checkSafely() }
    }

    /** Runs one pass; a failure is logged instead of cancelling the caller. */
    private suspend fun checkSafely() {
        try {
            performCheck()
        } catch (e: CancellationException) {
            // Rethrown so the generic catch below does not swallow cancellation and keep a
            // cancelled scope running.
            throw e
        } catch (e: Exception) {
            Log.e(Tag, LogFormat.format("integrity check failed"), e)
        }
    }

    /** One integrity pass; every finding is written to [sink]. */
    suspend fun performCheck() {
        val now = Instant.now()
        // Runs first, so a recorded reset is reported even when a later step throws.
        resetStalePrefs(now)
        // Read once per pass. When false, healing, the home check and the package check are
        // skipped, and a device_owner note is added instead.
        val isDeviceOwner = gw.isDeviceOwner()

        // 1. AccessibilityService integrity: one re-enable attempt before reporting it off.
        val accessibilityState = if (accessibilityEnabled()) {
            ProtectionState.ON
        } else {
            // Only OFF counts as a violation. If the service is off, the dispatcher turns it on
            // and the re-read finds it, so the state is HEALED: an accessibility_healed note is
            // written and no accessibility violation.
            reenableAccessibility()
            if (accessibilityEnabled()) ProtectionState.HEALED else ProtectionState.OFF
        }
        if (accessibilityState == ProtectionState.HEALED) {
            sink.recordTamper(ConfigEntry("accessibility_healed", at = now))
        }
        val accessibilityOk = accessibilityState != ProtectionState.OFF

        // 2. Baseline restrictions: missing ones are re-applied and reported.
        val baseline = if (isDeviceOwner) {
            // Healed keys become one restriction_healed note, and each key still in missing gets
            // its own restriction:key violation. When not device owner, both sets are empty and
            // nothing is reported here.
            RestrictionHealer.heal(restrictions::missingRestrictions) { key -> gw.addRestriction(key) }
        } else {
            HealResult(emptySet(), emptySet())
        }
        if (baseline.healed.isNotEmpty()) {
            Log.w(Tag, LogFormat.format("baseline re-applied: ${baseline.healed}"), null)
            // Keys are sorted before joining, so the note text has a fixed order; for example {b,
            // a} gives "a,b".
            sink.recordTamper(
                ConfigEntry(
                    "restriction_healed",
                    baseline.healed.sorted().joinToString(","),
                    now,
                ),
            )
        }

        // 3. Usage access, time and zone settings.
        val timeZoneId = ZoneId.systemDefault().id
        val appOps = context.getSystemService(AppOpsManager::class.java)
        // With no AppOpsManager available, usage access counts as missing.
        val usageAccess = if (appOps == null) {
            false
        } else {
            // From API 29 the unsafeCheckOpNoThrow variant is used; older versions fall back to
            // the deprecated call.
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
            } else {
                @Suppress("DEPRECATION")
                appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
            }
            // MODE_DEFAULT defers to the PACKAGE_USAGE_STATS permission grant. Any other mode
            // counts only if it is MODE_ALLOWED, so ignored or errored modes fail.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                context.checkSelfPermission("android.permission.PACKAGE_USAGE_STATS") ==
                    PackageManager.PERMISSION_GRANTED
            } else {
                mode == AppOpsManager.MODE_ALLOWED
            }
        }
        val missingBaseline = baseline.missing
        // If the setting is absent it reads as 0, which counts as off.
        val autoTimeOn = Settings.Global.getInt(
            context.contentResolver, Settings.Global.AUTO_TIME, 0,
        ) == 1
        // Value saved by the previous pass. It is null on the first pass, so no timezone note can
        // be raised then.
        val lastZoneId = prefs.lastZoneId.first()
        val autoZoneOn = Settings.Global.getInt(
            context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0,
        ) == 1

        // 4. This app must stay the default launcher when it provides one.
        val homeOk = if (isDeviceOwner) {
            // When home is exempt or monitoring is paused, the check passes.
            if (!store.homeExempt.value && !store.paused.value) {
                val packageManager = context.packageManager
                val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                // Restricting the intent to this package tells whether the app has a home activity
                // at all. If it has none, the check passes.
                val ownHome = packageManager.queryIntentActivities(
                    Intent(homeIntent).setPackage(context.packageName), 0,
                )
                if (ownHome.isNotEmpty()) {
                    // Passes only when the default HOME resolution belongs to this app. A null
                    // resolution compares unequal, so it fails.
                    packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
                        ?.activityInfo?.packageName == context.packageName
                } else {
                    true
                }
            } else {
                true
            }
        } else {
            true
        }

        // 5. Packages whose hidden/suspended state differs from the plan past the grace period.
        val divergentPackages: Set<String> = if (isDeviceOwner) {
            if (store.paused.value) {
                emptySet()
            } else {
                val plan = store.plan.value
                if (plan == null) {
                    emptySet()
                } else {
                    // Packages in the exempt, essentials or blocked sets are never reported.
                    val exempt = store.exemptPackages.value + store.descriptor.value.essentials + store.blocked.value
                    // The copy is taken under the marks lock, so the filter below, with its
                    // gateway calls, runs on a consistent map without holding the lock.
                    val snapshot = synchronized(marks) { marks.byPackage.toMap() }
                    // A mark must be older than checkInterval: marked at 10:00:00, a pass at
                    // 10:00:45 skips it, and one at 10:01:30 checks it. A hidden rule diverges
                    // when the package is not hidden. A suspended rule diverges when the package
                    // is neither hidden nor suspended. Packages with no plan state never diverge.
                    snapshot.filter { (pkg, mark) ->
                        pkg !in exempt && Duration.between(mark.since, now) > checkInterval &&
                            when (plan.states[pkg]) {
                                is HiddenRule -> !gw.isApplicationHidden(pkg)
                                is SuspendedRule -> if (gw.isApplicationHidden(pkg)) {
                                    false
                                } else {
                                    // A lookup failure counts as not suspended, so the package is
                                    // reported.
                                    val suspended = try {
                                        gw.policyManager.isPackageSuspended(gw.adminComponent, pkg)
                                    } catch (e: PackageManager.NameNotFoundException) {
                                        false
                                    } catch (e: RuntimeException) {
                                        false
                                    }
                                    !suspended
                                }
                                else -> false
                            }
                    }.keys
                }
            }
        } else {
            emptySet()
        }

        // 6. One violation note per failed check.
        ArrayList<ConfigEntry>().apply {
            // Each check adds at most one note, except restriction keys and packages, which add
            // one note each.
            if (!isDeviceOwner) add(ConfigEntry("device_owner", at = now))
            if (!accessibilityOk) add(ConfigEntry("accessibility", at = now))
            if (!usageAccess) add(ConfigEntry("usage_access", at = now))
            missingBaseline.forEach { key -> add(ConfigEntry("restriction:$key", at = now)) }
            if (!autoTimeOn) add(ConfigEntry("auto_time", at = now))
            // Raised only when a previous zone exists, the zone changed, and automatic zone is
            // off. For example, Europe/Lisbon to America/Sao_Paulo with auto off gives
            // "Europe/Lisbon -> America/Sao_Paulo".
            if (lastZoneId != null && timeZoneId != lastZoneId && !autoZoneOn) {
                add(ConfigEntry("timezone", "$lastZoneId -> $timeZoneId", now))
            }
            if (!homeOk) add(ConfigEntry("home", at = now))
            divergentPackages.forEach { pkg -> add(ConfigEntry("package_state:$pkg", at = now)) }
        }.forEach { note -> sink.recordTamper(note) }

        // Written after the notes, so a zone change is reported once. If an earlier step throws,
        // this write is skipped.
        prefs.writeKey(PreferenceKeys.LAST_ZONE_ID_KEY, timeZoneId)
    }

    /**
     * Matches on package only, so any accessibility service of this app counts as enabled.
     */
    private fun accessibilityEnabled(): Boolean =
        enabledAccessibilityServices().any { it.packageName == context.packageName }

    private fun reenableAccessibility() {
        // The outcome is judged by the caller re-reading the enabled list afterwards.
        ActionDispatcher(this, 14)()
    }

    fun enabledServices(): List<ComponentName> = enabledAccessibilityServices()

    /**
     * The setting holds colon-separated flattened component names. A null value yields no
     * services, and entries that do not parse are dropped.
     */
    private fun enabledAccessibilityServices(): List<ComponentName> =
        Settings.Secure
            .getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            .orEmpty()
            .split(':')
            .mapNotNull(ComponentName::unflattenFromString)

    /** Reports a recorded prefs reset once, then clears the record. */
    private suspend fun resetStalePrefs(now: Instant) {
        // If no reset is recorded, it returns without writing a note.
        val reset = prefs.readPrefsResetAt() ?: return
        sink.recordTamper(ConfigEntry("prefs_reset", reset, now))
        // Clearing the record makes each recorded reset reported only once.
        prefs.writeKey(prefsResetAtKey, null)
    }

    companion object {
        /**
         * Grace period a package mark must exceed before its state is checked.
         */
        private val checkInterval: Duration = Duration.ofMinutes(1)
    }
}

private const val Tag = "Guardian.Integrity"
