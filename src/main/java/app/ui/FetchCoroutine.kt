package app.ui

/**
 * Returns the repository's fetch result to the caller unchanged.
 */
internal suspend fun fetchCoroutine(sync: AppearanceSync): Any {
    val result = sync.repo.fetch()
    return result
}
