package app.blocking;

/** Tipos de violação de uso, com o valor serializado de cada um. */
public enum UsageViolation {
    BLOCKED_APP_USED("blocked_app_used"),
    BUDGET_EXCEEDED("budget_exceeded"),
    APP_QUOTA_EXCEEDED("app_quota_exceeded"),
    OUTSIDE_WINDOW_USE("outside_window_use");

    /**
     * The serialized value is separate from the constant name, so renaming a constant leaves it
     * unchanged.
     */
    public final String label;

    UsageViolation(String label) {
        this.label = label;
    }
}
