/*
 * Writes legacy SharedPreferences values and runs LegacyPrefsMigrator. It then checks that each
 * reader of a key sees the same value, whether it reads through suspend getters, flows or
 * top-level read functions, including after syncValue and direct key writes.
 */
package app.settings

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WallpaperRepositoryTest {
    @Test
    fun writesAreReadBackThroughEveryReaderOfTheKey() = runBlocking {
        val prefs = WallpaperRepository(ApplicationProvider.getApplicationContext())
        // The app migrated (nothing) at start; clearing the marker lets the legacy values below migrate.
        prefs.writeKey(PreferenceKeys.MIGRATED_FROM_V1_KEY, null)
        // The legacy migration writes with the top-level key spellings; the readers and flows
        // use PreferenceKeys: both are one key set.
        ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSharedPreferences("guardian_prefs", 0).edit()
            .putString("device_token", "tok-1").putString("device_id", "dev-9").putString("totp_secret", " ")
            .commit()
        LegacyPrefsMigrator(ApplicationProvider.getApplicationContext(), prefs).migrate()
        assertTrue(prefs.isMigratedFromV1())
        assertEquals("tok-1", prefs.getDeviceToken())
        assertEquals("tok-1", prefs.currentToken())
        assertEquals("dev-9", prefs.deviceKey.first())
        assertEquals("dev-9", readDeviceId(prefs))
        // The blank legacy TOTP secret comes back as null after migration.
        assertEquals(null, readTotpSecret(prefs))

        // syncValue stores a new device token and refresh token together, and the top-level
        // readers see both.
        prefs.syncValue("tok-2", "ref-2")
        assertEquals("tok-2", readDeviceToken(prefs))
        assertEquals("ref-2", readRefreshToken(prefs))

        // The hidden list is stored as a JSON array string and read back as a set of strings.
        prefs.writeKey(PreferenceKeys.MANAGED_HIDDEN_JSON_KEY, """["a","b"]""")
        assertEquals(setOf("a", "b"), prefs.managedHidden.first())
        prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, "1")
        assertTrue(prefs.releaseAll.first())
        // Removing the key makes releaseAll read false.
        prefs.writeKey(PreferenceKeys.RELEASE_ALL_KEY, null)
        assertEquals(false, prefs.releaseAll.first())
    }
}
