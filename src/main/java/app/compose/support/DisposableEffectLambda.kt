/*
 * Builds a disposable effect body that registers something on entry and undoes it on disposal. The
 * kind value chooses between a back-press callback and a dialog back stack entry.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compose.support

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogNavigator

class DisposableEffectLambda(
    private val owner: Any,
    private val key: LifecycleOwner,
    private val payload: Any,
    private val kind: Int,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        when (kind) {
            // Kinds 0 and 1 do the same thing: the callback is bound to the key lifecycle and
            // removed when the effect leaves composition.
            0 -> {
                val callback = payload as OnBackPressedCallback
                (owner as OnBackPressedDispatcher).addCallback(key, callback)
                scope.onDispose { callback.remove() }
            }
            1 -> {
                val callback = payload as OnBackPressedCallback
                (owner as OnBackPressedDispatcher).addCallback(key, callback)
                scope.onDispose { callback.remove() }
            }
            else -> {
                // Any kind other than 0 or 1 treats key as a back stack entry and owner as an
                // observable entry list.
                val entry = key as NavBackStackEntry
                @Suppress("UNCHECKED_CAST")
                val entries = owner as SnapshotStateList<NavBackStackEntry>
                entries.add(entry)
                // Finishes the dialog transition for the entry before taking it out of the list.
                scope.onDispose { (payload as DialogNavigator).onTransitionComplete(entry); entries.remove(entry) }
            }
        }
}
