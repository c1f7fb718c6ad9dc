package app.blocking2;

import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation interna do método loadRules: guarda o resultado e re-entra a função no ponto de
 * suspensão.
 */
public final class RulesContinuation extends ContinuationImpl {

  /**
   * These fields hold loadRules' locals across a suspension, so the resumed call can restore them.
   */
  public RulesRepository savedRules;
  public Set savedBlocked;
  public Object result;
  public int label;
  public final RulesRepository rules;

  public RulesContinuation(final RulesRepository rules1, final ContinuationImpl completion) {
    super(completion);
    this.rules = rules1;
  }

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    // The sign bit marks a resume; the state comes from this object, not from the null argument.
    this.label |= Integer.MIN_VALUE;
    return this.rules.loadRules(null, this);
  }
}
