/*
 * A block state carrying its reason; two instances are equal exactly when their reasons are the
 * same enum constant.
 */
package app.blocking;

/** Bloqueio transitório, com o motivo do bloqueio. */
public final class TemporaryBlock implements BlockState {
    public final BlockReason reason;

    public TemporaryBlock(BlockReason reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TemporaryBlock)) {
            return false;
        }
        TemporaryBlock other = (TemporaryBlock) o;
        return reason == other.reason;
    }

    @Override
    public final int hashCode() {
        // The hash comes from the reason alone, so TemporaryBlock(APP_BLOCKED) shares
        // HiddenBlock's hash while the instanceof check keeps them unequal.
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return "TemporaryBlock(reason=" + reason + ")";
    }
}
