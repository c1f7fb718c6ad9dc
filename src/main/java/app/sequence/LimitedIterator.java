/*
 * Walks a LimitedSequence in a mode set by the chosen constructor: mode 0 skips the first count
 * elements of the source, and mode 1 returns at most count elements. Each LimitedIterator opens
 * the source iterator once, and remaining counts down as elements are skipped or returned.
 */
package app.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class LimitedIterator implements Iterator, KMappedMarker {
    public final Iterator iterator;
    public final int mode;
    public int remaining;

    public LimitedIterator(LimitedSequence sequence) {
        mode = 0;
        iterator = sequence.source.iterator();
        remaining = sequence.count;
    }

    /**
     * This constructor selects mode 1, which takes at most count elements.
     */
    public LimitedIterator(LimitedSequence sequence, byte b) {
        mode = 1;
        remaining = sequence.count;
        iterator = sequence.source.iterator();
    }

    @Override
    public boolean hasNext() {
        switch (mode) {
            case 0 -> {
                // The skip happens on the first hasNext or next call and runs only once, because
                // remaining then stays at 0; for example, count 2 over a, b, c returns only c.
                while (remaining > 0 && iterator.hasNext()) {
                    iterator.next();
                    remaining--;
                }
                return iterator.hasNext();
            }
            default -> {
                // Stops when remaining reaches 0 even if the source has more, so count 2 over a,
                // b, c yields a and b.
                return remaining > 0 && iterator.hasNext();
            }
        }
    }

    @Override
    public Object next() {
        switch (mode) {
            case 0 -> {
                while (remaining > 0 && iterator.hasNext()) {
                    iterator.next();
                    remaining--;
                }
                return iterator.next();
            }
            default -> {
                // Past the limit, next throws without reading the source.
                if (remaining == 0) {
                    throw new NoSuchElementException();
                }
                remaining--;
                return iterator.next();
            }
        }
    }

    @Override
    public void remove() {
        // Both modes reject removal, because the sequence is read-only.
        switch (mode) {
            case 0 -> {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            default -> {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
    }
}
