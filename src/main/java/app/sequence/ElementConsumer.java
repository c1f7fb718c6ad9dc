/*
 * Abstract receiver of one element at a time, given together with a coroutine continuation.
 */
package app.sequence;

public abstract class ElementConsumer {

    public abstract void accept(Object obj, kotlin.coroutines.Continuation callback);
}
