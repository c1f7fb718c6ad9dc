package app.blocking3

/** The recent wrong unlock codes (epoch ms) and whether their streak was already alerted. */
data class AttemptState(val alerted: Boolean = false, val timestamps: List<Long> = emptyList())

/** The attempt state to keep and the alert to log, if the attempt raised one. */
data class AttemptResult(val state: AttemptState, val message: String? = null)
