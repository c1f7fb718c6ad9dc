package app.ui

/**
 * Passes the repository's flow, as is, to Y1.r.l.
 */
internal suspend fun collectCoroutine(sync: AppearanceSync) {
    val source = sync.repo.flow
    Y1.r.l(source)
}
