/*
 * Renders PhotoCropScreen in SiteBlockActivity with a 600 by 600 bitmap and pinches with raw
 * MotionEvents sent to the decor view. It then taps Aplicar and checks that the Rect passed to
 * onConfirm lies within the bitmap. Native graphics mode makes Compose lay out and draw for real,
 * and Screens finds the texts and nodes through the semantics tree.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.wallpaper.render.WallpaperSlot
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testing.Screens
import testing.awaitFrames

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCropScreenTest {
    @Before fun watch() = Screens.watch()

    @After fun stop() = Screens.stop()

    @Test
    fun pinchingOutKeepsTheConfirmedCropInsideThePhoto() {
        val activity = Robolectric.buildActivity(SiteBlockActivity::class.java).setup().get()
        var confirmed: Rect? = null
        val photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)
        activity.setContent {
            PhotoCropScreen(CropSession(WallpaperSlot.HOME, Uri.EMPTY, photo), onConfirm = { confirmed = it }, onCancel = {})
        }
        Screens.awaitText("Ajustar foto")
        val frame = Screens.nodes().first {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Área de recorte com gestos de zoom") == true
        }.boundsInWindow
        val (cx, cy) = frame.center.x to frame.center.y
        // from and to are each finger's offset from the centre, a third and a twelfth of the frame
        // width.
        val (from, to) = frame.width / 3 to frame.width / 12

        // Two fingers inside the frame closing to a quarter of their distance: a quarter of the size.
        val down = SystemClock.uptimeMillis()
        // Builds one event with one finger per x value, all at the frame's centre height and
        // sharing the gesture's down time.
        fun touch(action: Int, vararg xs: Float) = activity.window.decorView.dispatchTouchEvent(
            MotionEvent.obtain(
                down, SystemClock.uptimeMillis(), action, xs.size,
                Array(xs.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } },
                Array(xs.size) { i -> MotionEvent.PointerCoords().apply { x = xs[i]; y = cy; pressure = 1f; size = 1f } },
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0,
            ),
        )
        touch(MotionEvent.ACTION_DOWN, cx - from)
        // The pointer index shift marks finger 1 as the one going down here, and going up below.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cx + from)
        // Ten evenly spaced moves bring the offset from from to to.
        for (step in 1..10) (from + (to - from) * step / 10).let { touch(MotionEvent.ACTION_MOVE, cx - it, cx + it) }
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cx + to)
        touch(MotionEvent.ACTION_UP, cx - to)

        Screens.click("Aplicar")
        awaitFrames { confirmed != null }
        val crop = confirmed!!
        // The Rect is the failure message, so a crop that leaves the 600 pixel bitmap is shown.
        assertTrue("$crop", crop.left >= 0 && crop.top >= 0 && crop.right <= 600 && crop.bottom <= 600)
    }
}
