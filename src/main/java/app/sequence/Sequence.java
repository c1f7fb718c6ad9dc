package app.sequence;

import java.util.Iterator;

/**
 * A sequence of values provided one by one through its iterator.
 */
public interface Sequence<T> extends kotlin.sequences.Sequence<T> {
    /**
     * Returns an [Iterator] that returns the values from the sequence.
     */
    Iterator<T> iterator();
}
