package app.install

import android.app.Application
import android.os.Looper
import app.blocking.BlockKey
import app.blocking.LockState
import app.di.SingletonComponentImpl
import br.com.brasalix.kidsguardian.feature.monitoring.MonitoringService
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The two Coordinator jobs the monitoring service starts. */
@RunWith(RobolectricTestRunner::class)
class CoordinatorTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val graph get() = (app as dagger.hilt.internal.GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl

    private fun <T : Any> await(read: () -> T?): T? {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun theCatalogJobPublishesTheEssentialPackagesToTheStore() {
        val store = graph.screenViewModelProvider.get() as ScreenViewModel
        val service = Robolectric.setupService(MonitoringService::class.java)
        val essentials = await { store.descriptor.value.essentials.takeIf { it.isNotEmpty() } }
        service.onDestroy()
        assertTrue(app.packageName in essentials.orEmpty())
    }

    @Test
    fun theLockMonitoringBringsTheLockScreenUpWhileTheLockIsHeld() {
        val lock = graph.supervisorLockProvider.get() as SupervisorLock
        runBlocking { lock.persist(LockState(BlockKey("panel", Instant.now()))) }
        val service = Robolectric.setupService(MonitoringService::class.java)
        val started = await { shadowOf(app).nextStartedActivity }
        service.onDestroy()
        assertEquals("br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity", started?.component?.className)
    }
}
