package app.blocking;

/** Estado da tela do dispositivo. */
public enum ScreenState {
    /**
     * Declaration order fixes each ordinal(); reordering changes those values.
     */
    RESUMED,
    PAUSED,
    SCREEN_OFF
}
