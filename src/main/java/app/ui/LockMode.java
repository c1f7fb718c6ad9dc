package app.ui;

import app.blocking3.LockState;

/**
 * Pairs each shown label with the LockState that it selects.
 */
public enum LockMode {
    Maintenance("Manutenção", LockState.MAINTENANCE),
    Unlock("Desbloqueio", LockState.UNLOCK);

    public final String label;
    public final LockState kind;

    LockMode(String label, LockState kind) {
        this.label = label;
        this.kind = kind;
    }
}
