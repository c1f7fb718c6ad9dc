package app.blocking2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation interna do método emit: guarda o resultado e re-entra a função no ponto de
 * suspensão.
 */
public final class ReceiverContinuation extends ContinuationImpl {

  public Object result;
  public int label;
  public final DispatchingCollector receiver;

  public ReceiverContinuation(final DispatchingCollector receiver, final Continuation completion) {
    super(completion);
    this.receiver = receiver;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // Re-enters the receiver's emit; resume state comes from this object, not the null value.
    return this.receiver.emit(null, this);
  }
}
