/*
 * Checks its indices in the constructor, folds further take and drop calls into a new range over
 * the same source, and leaves iteration to the library SubSequence with the same bounds.
 */
package app.sequence;

import java.util.Iterator;

import app.di.ComposeUtils;

/**
 * A sequence that returns elements from the underlying [source] having index in the specified range [startIndex..endIndex).
 */
public final class SubSequence implements Sequence, DropTakeSequence {
    public final int endIndex;
    public final int startIndex;
    public final Sequence source;

    public SubSequence(Sequence sequence, int startIndex, int endIndex) {
        source = sequence;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Both indices must be non-negative and endIndex must not be below startIndex, so the size
        // endIndex-startIndex is never negative; equal indices give an empty range.
        if (startIndex < 0) {
            throw new IllegalArgumentException("startIndex should be non-negative, but is " + startIndex);
        } else if (endIndex < 0) {
            throw new IllegalArgumentException("endIndex should be non-negative, but is " + endIndex);
        } else if (endIndex >= startIndex) {
        } else {
            throw new IllegalArgumentException(ComposeUtils.concatStringIntString("endIndex should be not less than startIndex, but was ", " < ", endIndex, startIndex));
        }
    }

    @Override
    public Sequence take(int n) {
        // Take n keeps indices start to start+n, so range 2..10 with take 3 gives 2..5, and take 8
        // or more returns this unchanged.
        return n >= endIndex - startIndex ? this : new SubSequence(source, startIndex, n + startIndex);
    }

    @Override
    public Sequence drop(int n) {
        // Drop n moves the start, so range 2..10 with drop 3 gives 5..10; dropping the whole size
        // or more gives the empty sequence.
        return n >= endIndex - startIndex ? EmptySequence.INSTANCE : new SubSequence(source, n + startIndex, endIndex);
    }

    @Override
    public Iterator iterator() {
        return new kotlin.sequences.SubSequence(source, startIndex, endIndex).iterator();
    }
}
