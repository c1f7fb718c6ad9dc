package app.blocking2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation interna do método emit: guarda o resultado e re-entra a função no ponto de
 * suspensão.
 */
public final class EmitContinuation extends ContinuationImpl {

  public Object result;
  public int label;
  public final StateEmitter emitter;

  public EmitContinuation(final StateEmitter emitter, final Continuation completion) {
    super(completion);
    this.emitter = emitter;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // Re-enters emit with this continuation; the sign bit set above marks it as a resume.
    return this.emitter.emit(null, this);
  }
}
