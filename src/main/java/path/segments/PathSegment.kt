/*
 * Value holder for one path segment, made of a verb, its points and a conic weight.
 */
package path.segments

import android.graphics.PointF
import androidx.graphics.path.PathSegment.Type as PathVerb

class PathSegment(
    val type: PathVerb,
    val points: Array<PointF>,
    val weight: Float
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PathSegment) return false

        if (type != other.type) return false
        // Arrays compare by reference with ==, so contentEquals is used to compare each PointF by
        // its x and y instead.
        if (!points.contentEquals(other.points)) return false
        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        return (type.hashCode() * 31 + points.contentHashCode()) * 31 + weight.hashCode()
    }

    override fun toString(): String {
        return "PathSegment(type=$type, points=${points.contentToString()}, weight=$weight)"
    }
}
