/*
 * Wraps an enum's entries array as an unmodifiable list that answers membership and index queries
 * in constant time from each constant's ordinal instead of scanning.
 */
package app.enumlist

import java.io.Serializable
import kotlin.collections.AbstractList

// Read-only list over an enum's entries array; lookups go by ordinal.
class EnumEntriesList<T : Enum<T>>(val entries: Array<T>) :
    AbstractList<T>(), Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index out of bounds for size ${entries.size}")
        }
        return entries[index]
    }
    /**
     * The identity check at the ordinal slot rejects constants the array does not hold at that
     * position.
     */
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element
    override fun indexOf(element: T): Int {
        val i = element.ordinal
        return if (entries.getOrNull(i) === element) i else -1
    }
    /**
     * A constant can sit only at its own ordinal, so its first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
