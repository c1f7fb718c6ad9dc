package app.sequence;

import java.util.Iterator;

/**
 * The elements of source, each passed through transform (kotlin.sequences' mapping sequence); MappingIterator walks it.
 */
public final class TransformSequence implements Sequence {
    public final Object source;
    public final Object transform;

    public TransformSequence(Object source, Object transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public Iterator iterator() {
        return new MappingIterator(this);
    }
}
