package testing

import android.app.admin.DevicePolicyManager
import android.content.ContentProvider
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import app.di.SingletonComponentImpl
import app.guardian.policy.DpmGateway
import app.settings.WallpaperRepository
import br.com.brasalix.kidsguardian.KidsGuardianApp
import br.com.brasalix.kidsguardian.feature.monitoring.EnforcementLogDto
import br.com.brasalix.kidsguardian.feature.monitoring.ViolationQueue
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The running app and its singleton graph, as the program builds them. */
val app: KidsGuardianApp get() = RuntimeEnvironment.getApplication() as KidsGuardianApp
val graph: SingletonComponentImpl get() = app.generatedComponent() as SingletonComponentImpl
val prefs: WallpaperRepository get() = graph.wallpaperRepositoryProvider.get() as WallpaperRepository
val gateway: DpmGateway get() = graph.dpmGatewayProvider.get() as DpmGateway

/**
 * Creates the content providers the app's manifest declares, as Android does when the process starts; as in a new
 * process, no WorkManager that an earlier test in this sandbox started is left.
 */
fun startProviders(context: Context) {
    WorkManagerImpl.setDelegate(null)
    ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
    val declared = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
    declared.forEach { Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority) }
}

fun makeDeviceOwner() {
    shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(gateway.adminComponent)
}

fun install(vararg packages: String) = packages.forEach { pkg ->
    shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } },
    )
}

/** The events the graph's sink queued for the parent panel. */
fun queued(): List<EnforcementLogDto> = ViolationQueue(File(app.filesDir, "violation_queue.json")).load()

fun queuedKinds(): List<Any?> = queued().map { it.details["kind"] ?: it.eventType }

/** Runs the main looper until [done] holds; fails after [timeoutMs]. */
fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("condition not reached in $timeoutMs ms")
        Thread.sleep(20)
    }
}
