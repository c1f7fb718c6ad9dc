package app.ui

import kotlinx.coroutines.flow.collect

/**
 * Collects the repository's flow to its end, dropping its values.
 */
internal suspend fun collectCoroutine(sync: AppearanceSync) {
    sync.repo.flow.collect()
}
