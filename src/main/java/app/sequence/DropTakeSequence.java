/*
 * Sequence that can also return a sequence limited by take or shifted by drop.
 */
package app.sequence;

public interface DropTakeSequence extends Sequence {

    Sequence take(int n);

    Sequence drop(int n);
}
