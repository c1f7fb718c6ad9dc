package app.blocking2;

/** Ação de bloqueio de um app: suspender ou ocultar. */
public enum BlockAction {
    /**
     * Two actions; declaration order fixes each ordinal() value.
     */
    SUSPEND,
    HIDE
}
