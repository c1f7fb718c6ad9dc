/*
 * Lock states, each carrying a fixed text prefix set through its constructor.
 */
package app.blocking3;

public enum LockState {
    UNLOCK(""),
    MAINTENANCE("maintenance:");

    public final String prefix;

    LockState(String prefix) {
        this.prefix = prefix;
    }
}
