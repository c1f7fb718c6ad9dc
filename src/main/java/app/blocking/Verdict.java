package app.blocking;

/** Veredito da decisão. */
public enum Verdict {
    /**
     * Five verdicts; reordering constants changes their ordinal() values.
     */
    ALLOWED,
    ALLOWED_COUNTED,
    BLOCKED,
    LIMITED,
    LIMITED_FREE
}
