/*
 * Starts the monitoring service against a local server that answers the five rule kinds from a
 * mutable map, then checks the policy it publishes. The checks cover the plan states in the shared
 * store, hidden packages in the gateway, queued violation logs, the supervisor lock's counted
 * excess and the status text the block screen's view model shows. Usage is planted as resumed and
 * paused events in the shadow usage stats manager, and window() writes a screen-time window
 * relative to the current clock. serve changes one rule kind and forces an immediate sync, so a
 * test can watch the policy change back.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import androidx.lifecycle.ViewModelProvider
import app.blocking.BlockReason
import app.blocking.HiddenBlock
import app.blocking.JalreZo
import app.blocking.TemporaryBlock
import app.install.ScreenViewModel
import app.install.SupervisorLock
import app.settings.PreferenceKeys
import app.ui.GuardianViewModel
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.gateway
import testing.graph
import testing.install
import testing.makeDeviceOwner
import testing.prefs
import testing.queued

/** The policy the monitoring service publishes from the rules a local server hands out. */
@RunWith(RobolectricTestRunner::class)
class PolicyPublisherTest {
    /**
     * Every kind starts empty; the server's handler reads the map under synchronized(rules) on its
     * own thread.
     */
    private val rules = mutableMapOf(
        "app-rules" to "[]", "screen-time-rules" to "[]", "excluded-packages" to "{}", "site-rules" to "{}",
        "install-window" to "{}",
    )
    /**
     * Created per test instance on a free port, and stopped in stop.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/children/kid-1/") { ex ->
            val body = synchronized(rules) { rules.getValue(ex.requestURI.path.substringAfterLast('/')) }.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val store get() = graph.screenViewModelProvider.get() as ScreenViewModel
    private val lock get() = graph.supervisorLockProvider.get() as SupervisorLock
    private var service: MonitoringService? = null

    @Before
    fun pairAndClear() = runBlocking {
        // The program reads its API base URL from this property, so its clients reach this server.
        System.setProperty("guardian.apiBaseUrl", "http://127.0.0.1:${server.address.port}/")
        prefs.writeDeviceToken("tok")
        prefs.writeKey(PreferenceKeys.TOTP_SECRET_KEY, "inst-1")
        listOf(
            PreferenceKeys.USAGE_LEDGER_JSON_KEY, PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY, PreferenceKeys.CONTROL_STATE_KEY,
            PreferenceKeys.RELEASE_ALL_KEY, PreferenceKeys.UNLOCK_UNTIL_KEY,
        ).forEach { prefs.writeKey(it, null) }
        // kid-1 matches the server's context path.
        prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, "kid-1")
        makeDeviceOwner()
    }

    @After
    fun stop() = runBlocking {
        // Null when a test never started the service.
        service?.onDestroy()
        server.stop(0)
        // Clears the base URL so later tests do not reach a stopped server.
        System.clearProperty("guardian.apiBaseUrl")
        // The stored rules and lock outlive the test in the DataStore.
        listOf(
            PreferenceKeys.CACHED_RULES_JSON_KEY, PreferenceKeys.SCREEN_TIME_RULES_JSON_KEY, PreferenceKeys.EXCLUDED_PACKAGES_JSON_KEY,
            PreferenceKeys.SITE_RULES_JSON_KEY, PreferenceKeys.CHILD_ID_KEY, PreferenceKeys.SUPERVISOR_LOCK_JSON_KEY,
        ).forEach { prefs.writeKey(it, null) }
    }

    /**
     * Replaces one kind's body under the map's lock, then runs the graph's RulesSyncer once;
     * runBlocking returns only after syncNow completes, so the new rules are in place when the
     * test goes back to awaiting.
     */
    private fun serve(kind: String, json: String) {
        synchronized(rules) { rules[kind] = json }
        runBlocking { (graph.rulesSyncerProvider.get() as RulesSyncer).syncNow() }
    }

    /** [pkg] in front from [fromMinutesAgo] to [toMinutesAgo]. */
    private fun used(pkg: String, fromMinutesAgo: Long, toMinutesAgo: Long) {
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        // For example used("a.game", 3, 1) puts a.game in front from three minutes ago to one
        // minute ago, two minutes of foreground time.
        usm.addEvent(pkg, now - fromMinutesAgo * 60_000, UsageEvents.Event.ACTIVITY_RESUMED)
        usm.addEvent(pkg, now - toMinutesAgo * 60_000, UsageEvents.Event.ACTIVITY_PAUSED)
    }

    private fun window(startHoursFromNow: Long, endHoursFromNow: Long): String {
        val hhmm = DateTimeFormatter.ofPattern("HH:mm")
        // Times are wall-clock HH:mm, so window(2, 3) at 10:15 gives a window from 12:15 to 13:15,
        // with a 30-minute daily limit.
        val now = LocalTime.now()
        return """[{"isActive":true,"dailyLimitMinutes":30,
            "startTime":"${now.plusHours(startHoursFromNow).format(hhmm)}","endTime":"${now.plusHours(endHoursFromNow).format(hhmm)}"}]"""
    }

    /** The usage violations the supervisor lock has counted. */
    private fun counted() = runBlocking { prefs.readLockState() }.consumedExcess.keys

    private fun startService() {
        // Kept in the field so stop can destroy it.
        service = Robolectric.setupService(MonitoringService::class.java)
    }

    private fun statusText(): String? {
        // A real block activity serves as the ViewModelStoreOwner; the first value of blockState
        // is the current status text.
        val activity = Robolectric.buildActivity(SiteBlockActivity::class.java).setup().get()
        return runBlocking { ViewModelProvider(activity)[GuardianViewModel::class.java].blockState.first() } as String?
    }

    @Test
    fun aBlockedAppIsHiddenAndShownAgainWhenItsRuleGoes() {
        // install puts the package on the device so there is something to hide.
        install("a.blocked")
        // Written before the service starts, so the first sync sees the rule.
        rules["app-rules"] = """[{"packageName":"a.blocked","status":"blocked"}]"""
        startService()
        // The gateway reports the package hidden once the service has applied the blocked rule.
        await { gateway.isApplicationHidden("a.blocked") }
        assertTrue(store.plan.value!!.states["a.blocked"] is HiddenBlock)

        // Emptying the app rules removes the block, and the gateway must unhide the package.
        serve("app-rules", "[]")
        await { !gateway.isApplicationHidden("a.blocked") }
    }

    @Test
    fun outsideTheWindowAppsRestAndTheirUseLocks_insideItTheTimeLeftShows() {
        // An allowed app whose time counts: blocked outside the window, counted inside it.
        install("a.game")
        // Two minutes of use, from three to one minute ago.
        used("a.game", 3, 1)
        rules["app-rules"] = """[{"packageName":"a.game","status":"allowed","countsTime":true}]"""
        // The window opens two hours from now and closes an hour later, so now lies outside it.
        rules["screen-time-rules"] = window(2, 3)
        startService()
        await { store.plan.value?.states?.get("a.game") == TemporaryBlock(BlockReason.OUTSIDE_TIME_WINDOW) }
        // The block screen's status text begins with the rest-time message.
        assertTrue(statusText()!!.startsWith("Hora de descanso, libera"))
        // Two minutes of use since the window closed: a violation, which the supervisor lock counts.
        await { queued().any { it.policyId == "outside_window_use" && it.packageName == "a.game" } }
        await { counted().any { it.startsWith("outside_window_use|a.game|") } }
        // The counted violation locks the supervisor lock.
        assertTrue(runBlocking { lock.lockedFlow.first() })

        // A window from an hour ago to an hour from now puts now and the two minutes of use inside
        // it.
        serve("screen-time-rules", window(-1, 1))
        await { store.plan.value?.states?.get("a.game") == JalreZo }
        // 30 daily minutes minus the 2 used leaves the 28 in the text.
        assertEquals("Você ainda tem 28 minutos de uso hoje", statusText())
    }

    @Test
    fun anAppOverItsDailyLimitIsBlockedAndItsExcessQueued() {
        install("a.limited")
        // Three minutes of use against a one-minute limit.
        used("a.limited", 4, 1)
        rules["app-rules"] = """[{"packageName":"a.limited","status":"limited","dailyLimitMinutes":1}]"""
        startService()
        await { store.plan.value?.states?.get("a.limited") == TemporaryBlock(BlockReason.APP_LIMIT_REACHED) }
        await { queued().any { it.policyId == "app_quota_exceeded" } }
        // single also requires that only one quota log was queued.
        val log = queued().single { it.policyId == "app_quota_exceeded" }
        assertEquals("a.limited", log.packageName)
        // 180 seconds used minus the 60-second budget gives 120 seconds of excess.
        assertEquals(120.0, (log.details["excessSeconds"] as Number).toDouble(), 0.0)
        assertEquals(60.0, (log.details["budgetLimitSeconds"] as Number).toDouble(), 0.0)
        // Quota excess is reported, not counted by the lock (it counts blocked-app and out-of-window use).
        assertFalse(counted().any { it.startsWith("app_quota_exceeded|") })
    }
}
