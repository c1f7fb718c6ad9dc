package app.compose.support

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.compose.entry.StackEntry
import app.compose.host.EntryDisposal
import app.compose.host.EntryHost
import app.lifecycle.FlowSource
import app.lifecycle.RuleHolder

class DisposableEffectLambda(
    private val owner: Any,
    private val key: FlowSource,
    private val payload: Any,
    private val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        when (kind) {
            0 -> {
                val callback = payload as BackPressState
                (owner as RuleHolder).addCallback(key, callback)
                CallbackRemoval(callback, 0)
            }
            1 -> {
                val callback = payload as ProgressState
                (owner as RuleHolder).addCallback(key, callback)
                CallbackRemoval(callback, 1)
            }
            else -> {
                val entry = key as StackEntry
                @Suppress("UNCHECKED_CAST")
                val entries = owner as SnapshotStateList<StackEntry>
                entries.add(entry)
                EntryDisposal(payload as EntryHost, entry, entries)
            }
        }
}
