package br.com.brasalix.kidsguardian

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import app.di.SingletonComponentImpl
import app.install.ScreenViewModel
import app.settings.PreferenceKeys
import app.settings.WallpaperRepository
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import testing.startProviders

/**
 * The host's part of a start (README: `mvn test -Dtest=AppStart`): Robolectric creates KidsGuardianApp from the
 * manifest, its content providers are created as Android creates them at process start (WorkManager's startup), then
 * each launchable activity (the LAUNCHER one, then HOME) is started as Android would; the text on each screen is
 * printed and a picture of it saved under target/screens/. Two launchable apps are installed first, and the services
 * an activity asks for are started, so HOME has apps to list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        startProviders(app)
        install(app, "com.example.drawing", "Desenhos")
        install(app, "com.example.calculator", "Calculadora")
        val services = mutableListOf<org.robolectric.android.controller.ServiceController<*>>()
        for (category in listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME)) {
            val query = Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(query, 0).firstOrNull() ?: continue
            val cls = Class.forName(info.activityInfo.name).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(cls, query.setClassName(app, cls.name)).setup()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
                val service = Class.forName(intent.component!!.className).asSubclass(android.app.Service::class.java)
                services += Robolectric.buildService(service, intent).create().startCommand(0, services.size + 1)
            }
            val catalog = if (category == Intent.CATEGORY_HOME) awaitCatalog(app) else null
            val root = controller.get().window.decorView
            println("== $category: ${cls.simpleName}")
            catalog?.let { println("  (catalog: $it)") }
            // Drawing lays the screen out first, so the texts read after it are those of the picture.
            save(root, File("target/screens/${cls.simpleName}.png"))
            texts(root).forEach { println("  $it") }
            // Against a server (guardian.apiBaseUrl set), the pairing screen waits until its code is paired there,
            // and HOME stays up a while so that what the server pushes reaches it; each new screen is printed.
            if (System.getProperty("guardian.apiBaseUrl") != null) {
                if (category == Intent.CATEGORY_LAUNCHER) watch(root, PAIRING_WAIT_S, "until its code is paired on the server") { paired(app) }
                else watch(root, HOME_WAIT_S, "for the server's commands") { false }
                save(root, File("target/screens/${cls.simpleName}.png"))
            }
            controller.pause().stop().destroy()
        }
        services.forEach { it.destroy() }
    }

    /** Installs [pkg] with one launcher activity, in the package manager and in LauncherApps. */
    private fun install(app: android.app.Application, pkg: String, label: String) {
        val activity = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
            nonLocalizedLabel = label
            exported = true
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = activity.applicationInfo
        })
        shadowOf(app.packageManager).addOrUpdateActivity(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName(pkg, activity.name),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
        val user = Process.myUserHandle()
        val info = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(activity, android.content.pm.IncrementalStatesInfo(false, 1f, 0L), user)),
        )
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(user, info)
    }

    /** Waits (up to 20 s) until the catalog job has published the launchable apps to the store. */
    private fun awaitCatalog(app: android.app.Application): List<String> {
        val graph = (app as dagger.hilt.internal.GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
        val store = graph.screenViewModelProvider.get() as ScreenViewModel
        val deadline = System.currentTimeMillis() + 20_000
        while (store.descriptor.value.apps.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return store.descriptor.value.apps.map { it.pkg }
    }

    /** Runs the main looper up to [seconds] s (printed) or until [done], printing the screen whenever its texts change. */
    private fun watch(root: View, seconds: Int, what: String, done: () -> Boolean) {
        println("  (waiting up to $seconds s $what)")
        val deadline = System.currentTimeMillis() + seconds * 1000L
        val frame = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        var shown = emptyList<String>()
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            Thread.sleep(200)
            root.draw(Canvas(frame))
            texts(root).takeIf { it != shown }?.let { shown = it; println("  screen: ${it.joinToString(" | ")}") }
        }
        println(if (done()) "  (done)" else "  ($seconds s passed)")
    }

    /** Whether pairing has stored the device's child id (its last write). */
    private fun paired(app: android.app.Application): Boolean {
        val graph = (app as dagger.hilt.internal.GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
        val prefs = graph.wallpaperRepositoryProvider.get() as WallpaperRepository
        return kotlinx.coroutines.runBlocking { prefs.changes.first()[PreferenceKeys.CHILD_ID_KEY] } != null
    }

    private companion object {
        const val PAIRING_WAIT_S = 300
        const val HOME_WAIT_S = 60
    }

    private fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode)
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is android.widget.TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun collect(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { collect(it) }

    private fun save(root: View, out: File) {
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: $out")
    }
}
