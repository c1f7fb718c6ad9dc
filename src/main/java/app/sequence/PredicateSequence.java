package app.sequence;

import java.util.Iterator;

/**
 * Stores a source, a predicate and a negated flag. The constructor only stores them; iteration is
 * handed to a FilteringIterator built from this instance.
 */
public final class PredicateSequence implements Sequence {

    public final Sequence source;
    public final boolean negated;
    public final L1.c_2 predicate;

    public PredicateSequence(Sequence sequence, boolean negated, L1.c_2 predicate) {
        source = sequence;
        this.negated = negated;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new FilteringIterator(this);
    }
}
