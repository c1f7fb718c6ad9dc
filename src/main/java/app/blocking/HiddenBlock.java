/*
 * A block state with no fields, so every instance equals every other and all share the hash of
 * APP_BLOCKED, the reason toString reports.
 */
package app.blocking;

/** Bloqueio oculto; o motivo é sempre APP_BLOCKED. */
public final class HiddenBlock implements BlockState {
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HiddenBlock)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return BlockReason.APP_BLOCKED.hashCode();
    }

    @Override
    public final String toString() {
        return "Hidden(reason=" + BlockReason.APP_BLOCKED + ")";
    }
}
