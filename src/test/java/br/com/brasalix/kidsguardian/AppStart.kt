package br.com.brasalix.kidsguardian

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start (README: `mvn test -Dtest=AppStart`): Robolectric creates KidsGuardianApp from the
 * manifest, then each launchable activity (the LAUNCHER one, then HOME) is started as Android would; the text on
 * each screen is printed and a picture of it saved under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        for (category in listOf(Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME)) {
            val query = Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(query, 0).firstOrNull() ?: continue
            val cls = Class.forName(info.activityInfo.name).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(cls, query.setClassName(app, cls.name)).setup()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val root = controller.get().window.decorView
            println("== $category: ${cls.simpleName}")
            texts(root).forEach { println("  $it") }
            save(root, File("target/screens/${cls.simpleName}.png"))
            controller.pause().stop().destroy()
        }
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
