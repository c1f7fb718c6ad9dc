package app.blocking;

/** Estilo visual dos textos no device. */
public enum ThemeStyle {
    /**
     * Declaration order fixes each ordinal(); reordering changes those values.
     */
    ORIGINAL,
    TEMATICO
}
