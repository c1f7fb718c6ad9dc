/*
 * Walks an android.graphics.Path one segment at a time as a plain Kotlin Iterator of PathSegment.
 * It uses the library's internal iterator implementations, which the file-level suppression lets
 * it reference. The init block picks an implementation once. Each next() has that implementation
 * fill the 8-float buffer, then copies the floats that the verb uses into new PointF objects. Done
 * and Close return shared constant segments instead of new ones.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package path.segments

import android.graphics.Path
import android.graphics.PointF
import android.os.Build
import androidx.graphics.path.PathIteratorPreApi34Impl
import androidx.graphics.path.PathIteratorApi34Impl
import androidx.graphics.path.PathIteratorImpl
import androidx.graphics.path.PathIterator.ConicEvaluation
import androidx.graphics.path.PathSegment.Type as PathVerb

class PathSegmentIterator(path: Path, conicEvaluation: ConicEvaluation, conicWeight: Float) :
    Iterator<PathSegment> {
    private val impl: PathIteratorImpl
    private val buffer = FloatArray(8)

    init {
        impl =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PathIteratorApi34Impl(path, conicEvaluation, conicWeight)
            } else {
                PathIteratorPreApi34Impl(path, conicEvaluation, conicWeight)
            }
    }

    override fun hasNext(): Boolean {
        return impl.hasNext()
    }

    override fun next(): PathSegment {
        // One buffer owned by this iterator and refilled by each nextVerb call, so coordinates are copied
        // into new PointF objects before the next call overwrites them.
        val points = buffer
        val verb = impl.next(points, 0)

        return when (verb) {
            PathVerb.Done -> PathSegmentConstants.DONE
            PathVerb.Close -> PathSegmentConstants.CLOSE
            PathVerb.Move -> {
                // A Move uses only buffer[0] and buffer[1]; the remaining slots may still hold
                // values from earlier verbs.
                PathSegment(
                    verb,
                    arrayOf(PointF(points[0], points[1])),
                    0f
                )
            }

            PathVerb.Line -> {
                // For example, a buffer starting 0, 0, 10, 5 gives a start point of (0, 0) and an
                // end point of (10, 5).
                PathSegment(
                    verb,
                    arrayOf(PointF(points[0], points[1]), PointF(points[2], points[3])),
                    0f
                )
            }

            PathVerb.Quadratic -> {
                PathSegment(
                    verb,
                    arrayOf(
                        PointF(points[0], points[1]), // start anchor
                        PointF(points[2], points[3]), // control
                        PointF(points[4], points[5])
                    ), // end anchor
                    0f
                )
            }

            PathVerb.Conic -> {
                // A conic's weight sits right after its six coordinates. For example, a buffer of
                // 0, 0, 10, 0, 10, 10, 0.5 gives a start of (0, 0), a control of (10, 0), an end
                // of (10, 10) and a weight of 0.5.
                PathSegment(
                    verb,
                    arrayOf(
                        PointF(points[0], points[1]), // start anchor
                        PointF(points[2], points[3]), // control
                        PointF(points[4], points[5])
                    ), // end anchor
                    points[6] // conic weight
                )
            }

            PathVerb.Cubic -> {
                PathSegment(
                    verb,
                    arrayOf(
                        PointF(points[0], points[1]), // start anchor
                        PointF(points[2], points[3]), // control 1
                        PointF(points[4], points[5]), // control 2
                        PointF(points[6], points[7]) // end anchor
                    ),
                    0f
                )
            }

            else -> PathSegment(verb, arrayOf(), 0f)
        }
    }
}

/**
 * These shared instances are created on first use and hold empty point arrays, so repeated Done or
 * Close results are the same object.
 */
private object PathSegmentConstants {
    val DONE = PathSegment(PathVerb.Done, arrayOf(), 0f)
    val CLOSE = PathSegment(PathVerb.Close, arrayOf(), 0f)
}
