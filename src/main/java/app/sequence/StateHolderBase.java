package app.sequence;

import q0.v_2;

/**
 * Empty abstract base: it adds nothing to v_2 and only gives subclasses a type in this package.
 */
public abstract class StateHolderBase extends v_2 {}
