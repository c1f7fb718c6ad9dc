/*
 * Turns a scope-taking block into a no-argument suspend call, using the scope given at
 * construction.
 */
package app.install

import kotlinx.coroutines.CoroutineScope

internal class NestedBlockRunner(
    private val block: suspend (CoroutineScope) -> Unit,
    private val scope: CoroutineScope,
) : suspend () -> Unit {
    override suspend fun invoke() {
        block(scope)
    }
}
