/*
 * take and drop fold their count into one new LimitedSequence or SubSequence over the original
 * source where they can, instead of stacking wrappers; iterator hands the work to LimitedIterator
 * in the same mode.
 */
package app.sequence;

import java.util.Iterator;

import app.di.ComposeUtils;

/**
 * Skips (mode 0) or keeps only (mode 1) the first [count] elements of [source].
 */
public final class LimitedSequence implements Sequence, DropTakeSequence {
    public final int count;
    public final int mode;
    public final Sequence source;

    public LimitedSequence(Sequence sequence, int count, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0 -> {
                this.source = sequence;
                this.count = count;
                // Both modes reject a negative count, so count is never below 0 after
                // construction.
                if (count < 0) {
                    throw new IllegalArgumentException(ComposeUtils.concatIntChar("count must be non-negative, but was ", count, '.'));
                }
            }
            default -> {
                this.source = sequence;
                this.count = count;
                if (count < 0) {
                    throw new IllegalArgumentException(ComposeUtils.concatIntChar("count must be non-negative, but was ", count, '.'));
                }
            }
        }
    }

    @Override
    public Sequence take(int n) {
        switch (mode) {
            case 0 -> {
                // Skipping count and then taking n is the index range count to count+n, so drop 3
                // then take 4 gives SubSequence(source, 3, 7); if count+n overflows int and turns
                // negative, the take wraps this instead.
                int sum = count + n;
                return sum < 0 ? new LimitedSequence(this, n, 1) : new SubSequence(source, count, sum);
            }
            default -> {
                // A take of n that is at least count changes nothing and returns this; a smaller n
                // applies directly to the source.
                return n >= count ? this : new LimitedSequence(source, n, 1);
            }
        }
    }

    @Override
    public Sequence drop(int n) {
        switch (mode) {
            case 0 -> {
                // Two skips add up, so drop 2 then drop 5 becomes one skip of 7 over source; on
                // overflow the drop wraps this instead.
                int sum = count + n;
                return sum < 0 ? new LimitedSequence(this, n, 0) : new LimitedSequence(source, sum, 0);
            }
            default -> {
                // Taking count and then dropping n leaves indices n to count, so take 5 then drop
                // 2 is SubSequence(source, 2, 5); dropping count or more leaves nothing.
                return n >= count ? EmptySequence.INSTANCE : new SubSequence(source, n, count);
            }
        }
    }

    @Override
    public Iterator iterator() {
        switch (mode) {
            case 0 -> {
                return new LimitedIterator(this);
            }
            default -> {
                return new LimitedIterator(this, (byte) 0);
            }
        }
    }
}
