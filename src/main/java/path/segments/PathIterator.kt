/*
 * Abstract base that holds a path, conic settings and an 8-float point buffer, with verb stepping
 * left to subclasses. Its companion's init loads the native library when the class is initialized.
 */
package path.segments

import android.graphics.Path
import androidx.graphics.path.PathSegment.Type as PathVerb

internal abstract class PathIterator(
    val path: Path,
    val conicEvaluation: Int,
    val conicWeight: Float
) {
    val points: FloatArray = FloatArray(8)
    abstract fun hasMore(): Boolean
    abstract fun getVerbCount(includeDone: Boolean): Int
    abstract fun nextVerb(points: FloatArray, offset: Int): PathVerb

    companion object {
        init {
            System.loadLibrary("androidx.graphics.path")
        }
    }
}
