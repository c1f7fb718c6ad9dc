/*
 * Serves one body per rule kind from a local server and checks what RulesSyncer parses from them.
 * The bodies mix valid entries with invalid, duplicated, differently cased or padded ones, so each
 * assertion pins down one normalisation. The syncer is started on an IO scope, and the test waits
 * for the first rules that hold app rules. The install-window body lands in the store rather than
 * in the rules.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import androidx.test.core.app.ApplicationProvider
import app.blocking.Verdict
import app.install.ScreenViewModel
import app.net.ApiClient
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.RemoteSource

@RunWith(RobolectricTestRunner::class)
class RulesSyncerTest {
    /**
     * a.odd's unknown status, the rule on day 9, the inactive rule, "not a domain", "bad_domain"
     * and a.none's "??" are all expected to be left out.
     */
    private val bodies = mapOf(
        "app-rules" to """[{"packageName":"a.counted","status":"allowed","countsTime":true},
            {"packageName":"a.limited","status":"LIMITED","dailyLimitMinutes":30},
            {"packageName":"a.free","status":"limited","countsTime":false,"dailyLimitMinutes":10},
            {"packageName":"a.odd","status":"whatever"}]""",
        "screen-time-rules" to """[{"isActive":true,"dayOfWeek":0,"dailyLimitMinutes":60,"startTime":"08:00","endTime":"bad"},
            {"isActive":true,"dayOfWeek":9,"dailyLimitMinutes":5},{"isActive":false,"dailyLimitMinutes":7}]""",
        "excluded-packages" to """{"packages":["x.one","x.one","x.two"]}""",
        "site-rules" to """{"blocked":[{"domain":" Example.COM "},{"domain":"not a domain"}],
            "appDomains":{"a.browser":["News.site.org","bad_domain"],"a.none":["??"]}}""",
        "install-window" to """{"until":"2026-01-02T00:00:00Z"}""",
    )

    @Test
    fun fourRuleKindsAreParsedFromTheServerJson() = runBlocking {
        val auth = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/children/kid-1/") { ex ->
                auth += ex.requestHeaders.getFirst("Authorization")
                val body = bodies.getValue(ex.requestURI.path.substringAfterLast('/')).toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val prefs = WallpaperRepository(ApplicationProvider.getApplicationContext())
        prefs.writeKey(PreferenceKeys.CHILD_ID_KEY, "kid-1")
        prefs.writeDeviceToken("tok")
        val api = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/").create(MonitoringConfigApi::class.java)
        val store = ScreenViewModel()
        val syncer = RulesSyncer(api, RemoteSource(prefs), store)
        val scope = CoroutineScope(Dispatchers.IO)
        try {
            syncer.start(scope)
            // filterNotNull skips a null start, and first waits for a set that has app rules,
            // failing after ten seconds.
            val rules = withTimeout(10_000) { syncer.rules.filterNotNull().first { it.appRules.isNotEmpty() } }
            assertEquals(
                mapOf("a.counted" to Verdict.ALLOWED_COUNTED, "a.limited" to Verdict.LIMITED, "a.free" to Verdict.LIMITED_FREE),
                rules.appRules,
            )
            // Limits are kept only for the two limited packages, in minutes.
            assertEquals(mapOf("a.limited" to Duration.ofMinutes(30), "a.free" to Duration.ofMinutes(10)), rules.appLimits)
            // Of three screen-time rules only the first is kept: day 9 is out of range and the
            // third is inactive.
            assertEquals(1, rules.screenTime.size)
            // dayOfWeek 0 maps to Sunday.
            assertEquals(DayOfWeek.SUNDAY, rules.screenTime[0].dayOfWeek)
            assertEquals(LocalTime.of(8, 0), rules.screenTime[0].windowStart)
            // An unparsable end time leaves windowEnd null, while the rule itself is kept.
            assertEquals(null, rules.screenTime[0].windowEnd)
            // The duplicated x.one collapses in the set.
            assertEquals(setOf("x.one", "x.two"), rules.excluded)
            // " Example.COM " is trimmed and lowercased.
            assertEquals(setOf("example.com"), rules.siteRules.blocked)
            // a.none drops out entirely once its only domain is rejected.
            assertEquals(mapOf("a.browser" to listOf("news.site.org")), rules.siteRules.appDomains)
            // The install window's until time goes to the store's untilFlow.
            assertEquals(Instant.parse("2026-01-02T00:00:00Z"), store.untilFlow.value)
            assertEquals("Bearer tok", auth.first())
        } finally {
            scope.cancel()
            server.stop(0)
        }
    }
}
