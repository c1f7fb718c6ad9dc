package app.blocking;

/** Razão pela qual o device bloqueou um app. */
public enum BlockReason {
    /**
     * Declaration order fixes ordinal(); inserting a reason shifts the later ones.
     */
    TIME_LIMIT_REACHED,
    OUTSIDE_TIME_WINDOW,
    APP_BLOCKED,
    APP_LIMIT_REACHED,
    TASK_BLOCK,
    SIREN_ACTIVE,
    UPDATE_REQUIRED,
    PENDING_APPROVAL
}
