package app.install

import android.content.Intent
import app.blocking.BlockKey
import app.blocking.LockState
import app.di.CrashBreaker
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.app
import testing.await
import testing.graph
import testing.queuedKinds

@RunWith(RobolectricTestRunner::class)
class SupervisorLockLauncherTest {
    private val launcher get() = graph.supervisorLockLauncherProvider.get() as SupervisorLockLauncher

    @Test
    fun heldLockBringsUpTheLockScreen() = runBlocking {
        val lock = graph.supervisorLockProvider.get() as SupervisorLock
        // Held before the monitor starts, as a new process finds it. DataStore's data flow misses a write that
        // overlaps a collector's first read (it reads the old file under the write's version) until the next write.
        lock.persist(LockState(BlockKey("home", Instant.now())))
        val scope = CoroutineScope(SupervisorJob())
        try {
            Coordinator(app, lock, graph.screenViewModelProvider.get() as ScreenViewModel, launcher).start(scope)
            var started: Intent? = null
            await { shadowOf(app).nextStartedActivity?.also { started = it } != null }
            assertEquals("br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity", started!!.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started!!.flags)
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun lockScreenCrashLoopTripsTheBreakerAndIsReportedOnce() = runBlocking {
        val breaker = Thread.getDefaultUncaughtExceptionHandler() as CrashBreaker
        val crash = IllegalStateException("boom").apply {
            stackTrace = arrayOf(StackTraceElement("br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity", "onResume", null, 1))
        }
        repeat(3) { breaker.handleLockScreenCrash(Thread.currentThread(), crash) }
        assertFalse(launcher.launchLockScreen())
        assertFalse(launcher.launchLockScreen())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("lock_screen_crash_loop"), queuedKinds())
    }
}
