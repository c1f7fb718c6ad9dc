/*
 * Suspends on the sync's repository fetch and returns its result unchanged.
 */
package app.ui

internal suspend fun fetchCoroutine(sync: AppearanceSync): Any {
    return sync.repo.fetch()
}
