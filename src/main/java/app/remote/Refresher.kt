package app.remote

/** Runs [task] on request; callers ask for a refresh without knowing what it re-reads. */
class Refresher(private val task: suspend () -> Unit) {
    suspend fun refresh() = task()
}
