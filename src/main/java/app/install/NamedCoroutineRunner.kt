/*
 * Runs a scope-taking block through NamedCoroutines.run under the given tag, with the description
 * "coroutine", and passes the block the invoking scope.
 */
package app.install

import kotlinx.coroutines.CoroutineScope

internal class NamedCoroutineRunner(
    private val tag: String,
    private val block: suspend (CoroutineScope) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        NamedCoroutines.run(tag = tag, description = "coroutine", block = NestedBlockRunner(block, scope))
    }
}
