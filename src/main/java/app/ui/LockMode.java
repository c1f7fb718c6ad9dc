/*
 * Pairs each lock mode with a Portuguese display label and the lock state it serves.
 */
package app.ui;

import app.blocking3.LockState;

public enum LockMode {
    Maintenance("Manutenção", LockState.MAINTENANCE),
    Unlock("Desbloqueio", LockState.UNLOCK);

    public final String label;
    public final LockState purpose;

    LockMode(String label, LockState purpose) {
        this.label = label;
        this.purpose = purpose;
    }
}
