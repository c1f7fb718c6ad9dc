/*
 * Wraps one WindowType as the reason a state is visible; two instances are equal when their
 * reasons are the same enum constant, and the hash is the reason's hash.
 */
package app.blocking3;

public final class VisibilityState {
    public final WindowType reason;

    public VisibilityState(WindowType windowType) {
        this.reason = windowType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VisibilityState)) {
            return false;
        }
        return reason == ((VisibilityState) obj).reason;
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return "Visible(reason=" + reason + ")";
    }
}
