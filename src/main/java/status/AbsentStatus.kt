package status

/** Marks a status that has no value yet. */
object AbsentStatus
