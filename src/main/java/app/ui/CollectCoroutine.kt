package app.ui

import kotlinx.coroutines.flow.collect

/**
 * Passes the repository's flow, as is, to Y1.r.l.
 */
internal suspend fun collectCoroutine(sync: AppearanceSync) {
    val source = sync.repo.flow
    source.collect()
}
