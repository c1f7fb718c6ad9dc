package app.blocking2;

import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation interna do método applyPolicy: guarda o resultado e re-entra a função no ponto de
 * suspensão.
 */
public final class RulesContinuation extends ContinuationImpl {

  /**
   * These fields hold applyPolicy's locals across a suspension, so the resumed call can restore them.
   */
  public PackageStateController savedRules;
  public Set savedBlocked;
  public Object result;
  public int label;
  public final PackageStateController rules;

  public RulesContinuation(final PackageStateController rules, final ContinuationImpl completion) {
    super(completion);
    this.rules = rules;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    // The sign bit marks a resume; the state comes from this object, not from the null argument.
    this.label |= Integer.MIN_VALUE;
    return this.rules.applyPolicy$kidsguardian(null, this);
  }
}
