package app.blocking;

/** Modos de um app no device. */
public enum AppMode {
    /**
     * Seven modes; declaration order fixes each ordinal() value.
     */
    ESSENTIAL,
    BLOCKED,
    UNLIMITED,
    UNLIMITED_COUNTED,
    LIMITED,
    LIMITED_FREE,
    PENDING
}
