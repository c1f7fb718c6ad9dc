package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.FilteringSequence;

/**
 * Stores a source, a predicate and a negated flag. The constructor only stores them; iteration is
 * handed to the library FilteringSequence built from them.
 */
public final class PredicateSequence implements Sequence {

    public final Sequence source;
    public final boolean negated;
    public final Function1 predicate;

    public PredicateSequence(Sequence sequence, boolean negated, Function1 predicate) {
        source = sequence;
        this.negated = negated;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new FilteringSequence(source, !negated, predicate).iterator();
    }
}
