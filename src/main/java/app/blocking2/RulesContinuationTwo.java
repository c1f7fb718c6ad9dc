package app.blocking2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation interna do método reconcileOnce: guarda o resultado e re-entra a função no ponto de
 * suspensão.
 */
public final class RulesContinuationTwo extends ContinuationImpl {

  public Object result;
  public int label;
  public final PackageStateController rules;

  public RulesContinuationTwo(final PackageStateController rules, final ContinuationImpl completion) {
    super(completion);
    this.rules = rules;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    // Re-enters reconcileOnce on the saved controller; the state comes from
    // this continuation.
    return this.rules.reconcileOnce$kidsguardian(null, this);
  }
}
