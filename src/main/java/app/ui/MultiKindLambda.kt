/*
 * One-argument function chosen by kind over two captured values, mostly serving navigation. One
 * case maps an index to a list element and hands it to another lambda. Another sets navigation
 * options when moving to a destination, popping the back stack when the move leaves the current
 * graph. The remaining cases run in disposable effects, attaching a lifecycle owner to a
 * NavController or completing the transitions of visible entries on dispose.
 */
package app.ui

import app.di.MultiLambda
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.childHierarchy
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.ComposeNavigator

import java.util.NoSuchElementException

private class MultiKindLambda(
    private val kind: Int,
    private val primary: Any,
    private val secondary: Any,
) : (Any?) -> Any? {
    override fun invoke(a: Any?): Any? = when (kind) {
        0 -> {
            val i = (a as Number).toInt()
            // An index outside the list throws before primary is called; otherwise primary's
            // result is returned.
            val d = (secondary as List<Any?>)[i]
            (primary as MultiLambda).invoke(d)
        }
        // Kind 1 (DataStore's SimpleActor completion) closes and drains the actor's private queue: left out.
        2 -> {
            val options = a as NavOptionsBuilder
            // Zero animation resources mean the enter and exit of this navigation are not
            // animated.
            options.anim { enter = 0; exit = 0 }
            val destination = primary as NavDestination
            // Only graph destinations get pop-up handling; any other destination just has its
            // animations cleared.
            if (destination is NavGraph) {
                val controller = secondary as NavController
                val iterator = destination.hierarchy.iterator()
                var found = false
                while (iterator.hasNext()) {
                    val it = iterator.next() as NavDestination
                    val currentEntry = controller.currentBackStackEntry
                    // The hierarchy starts at the destination itself and climbs through its
                    // parents, so a match means the current entry sits directly inside one of
                    // them.
                    if (it == currentEntry?.destination?.parent) {
                        found = true
                        break
                    }
                }
                // Outside the current entry's graph: pop up to the last node of the start chain.
                if (!found) {
                    // childHierarchy follows start destinations down from the root graph, so the
                    // last node is the innermost start destination; an empty sequence throws.
                    val it2 = controller.graph.childHierarchy().iterator()
                    if (!it2.hasNext()) throw NoSuchElementException("Sequence is empty.")
                    var last = it2.next()
                    while (it2.hasNext()) last = it2.next()
                    // saveState keeps the popped entries' state so it can be restored later.
                    options.popUpTo((last as NavDestination).id) { saveState = true }
                }
            }
            Unit
        }
        3 -> {
            val navController = primary as NavController
            val owner = secondary as LifecycleOwner
            // The returned dispose does nothing, so the owner stays set after the effect leaves
            // composition.
            navController.setLifecycleOwner(owner)
            (a as DisposableEffectScope).onDispose {}
        }
        else -> {
            // On dispose, each visible entry's transition completes.
            val visibleEntries = primary as State<List<NavBackStackEntry>>
            // The list is read only when the effect is disposed, so the entries visible at that
            // moment are the ones completed.
            val composeNavigator = secondary as ComposeNavigator
            (a as DisposableEffectScope).onDispose { visibleEntries.value.forEach(composeNavigator::onTransitionComplete) }
        }
    }
}
