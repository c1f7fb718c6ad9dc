package app.install

import androidx.test.core.app.ApplicationProvider
import app.blocking.BlockKey
import app.blocking.LockState
import app.guardian.policy.DpmGateway
import app.settings.WallpaperRepository
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class SupervisorLockTest {
    @Test
    fun lockedFlowFollowsTheStoredRecord() = runBlocking {
        val prefs = WallpaperRepository(ApplicationProvider.getApplicationContext())
        val lock = SupervisorLock(
            PrefsBinding(prefs),
            PendingUpdateCheck(DpmGateway(ApplicationProvider.getApplicationContext()), prefs, ScreenViewModel()),
            MonitoringSync(Provider { error("no report expected") }),
            { null },
            { null },
        )
        lock.persist(LockState(BlockKey("maintenance", Instant.ofEpochMilli(1_000))))
        assertEquals(true, lock.lockedFlow.first())
        lock.persist(LockState.UNKNOWN)
        assertEquals(false, lock.lockedFlow.first())
    }
}
