/*
 * Runs a local HttpServer that answers the device API paths with canned JSON, then walks
 * PairingRepository through pairing: it requests a code, polls the status while unpaired, and
 * polls again once the flag flips. Only the paired poll should call the device-token endpoint,
 * sending the installation code from the pairing-code reply and storing the access token, refresh
 * token and child id in WallpaperRepository.
 */
package app.pairing

import androidx.test.core.app.ApplicationProvider
import app.net.ApiClient
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingRepositoryTest {
    @Test
    fun codeThenPairedStatusStoresTheDeviceTokens() = runBlocking {
        // The status reply is built from this flag at request time, so setting it later changes
        // what the next poll returns.
        var paired = false
        val installationHeaders = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which is read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/devices/") { ex ->
                val body = when (ex.requestURI.path) {
                    "/api/devices/pairing-code" -> """{"deviceId":"dev-1","pairingCode":"123456","installationCode":"inst-9","expiresAt":"2030-01-01T00:00:00Z"}"""
                    "/api/devices/dev-1/status" -> """{"id":"dev-1","paired":$paired,"childId":${if (paired) "\"kid-1\"" else "null"}}"""
                    "/api/devices/dev-1/device-token" -> {
                        installationHeaders += ex.requestHeaders.getFirst("X-Installation-Code")
                        """{"accessToken":"acc","refreshToken":"ref","childId":"kid-1","deviceId":"dev-1"}"""
                    }
                    else -> null
                }?.toByteArray()
                // A length of -1 tells HttpServer there is no body, and it is used for the unknown
                // paths that answer 404.
                ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                ex.responseBody.use { out -> body?.let { out.write(it) } }
            }
            start()
        }
        try {
            val prefs = WallpaperRepository(ApplicationProvider.getApplicationContext())
            // The store outlives a test (one DataStore per process): start unpaired.
            prefs.writeDeviceToken(null)
            val api = ApiClient(prefs, "http://127.0.0.1:${server.address.port}/").create(PairingApi::class.java)
            val repository = PairingRepository(api, prefs)

            assertEquals("123456", repository.requestPairingCode("2.0.0").pairingCode)
            assertFalse(repository.awaitPairing("dev-1").paired)
            assertNull(prefs.getDeviceToken())

            paired = true
            repository.awaitPairing("dev-1")
            // There is exactly one entry because the unpaired poll never asked for a token, and
            // the header carries the installationCode from the pairing-code reply.
            assertEquals(listOf("inst-9"), installationHeaders)
            assertEquals("acc", prefs.getDeviceToken())
            assertEquals("ref", prefs.readString(PreferenceKeys.REFRESH_TOKEN_KEY))
            assertEquals("kid-1", prefs.readString(PreferenceKeys.CHILD_ID_KEY))
        } finally {
            server.stop(0)
        }
    }
}
