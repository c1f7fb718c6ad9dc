package app.blocking;

/** Estado da sirene. */
public enum SirenState {
    /**
     * Three states; declaration order fixes each ordinal() value.
     */
    OFF,
    RINGING,
    ACK_PENDING
}
