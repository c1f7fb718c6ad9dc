/*
 * Iterator for a TransformSequence that opens the source once and applies the owner's transform to
 * each element only when next reaches it.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class MappingIterator implements Iterator, KMappedMarker {
    public final Iterator iterator;
    public final TransformSequence owner;

    public MappingIterator(TransformSequence sequence) {
        owner = sequence;
        iterator = ((Sequence) sequence.source).iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        // Each call runs the transform again, so the transform's cost and side effects repeat on
        // every pass over the sequence.
        return ((Function1) owner.transform).invoke(iterator.next());
    }

    @Override
    public void remove() {
        // Removal is rejected, because the view is read-only.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
