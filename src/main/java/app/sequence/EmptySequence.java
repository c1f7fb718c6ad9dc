/*
 * Singleton with no elements: take and drop ignore their count and return this same instance, and
 * iteration uses the library's empty iterator.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

/**
 * A sequence that returns no elements.
 */
public final class EmptySequence implements Sequence, DropTakeSequence {

    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public Sequence take(int n) {
        return INSTANCE;
    }

    @Override
    public Sequence drop(int n) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
