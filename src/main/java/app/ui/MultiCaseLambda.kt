/*
 * One-argument function whose behaviour is chosen by kind, each case casting the captured value
 * and the input to the types it expects, so a kind paired with the wrong capture fails with a
 * ClassCastException. Several cases serve navigation, from mapping back-stack entries through a
 * navigator and restoring a NavController from a saved Bundle to picking size transforms for
 * animated destinations. Others complete DataStore and WorkManager futures from a throwable, or
 * render elements so that a collection or map containing itself does not recurse. The two
 * secondary constructors fix the kind to 2 and 5.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.ui

import android.content.Context
import android.os.Bundle

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform

import androidx.navigation.NavDestination.Companion.hierarchy

import java.util.concurrent.CancellationException
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.Final
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavBackStackEntryState
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.createNavController
import androidx.work.JobListenableFuture
import kotlin.jvm.internal.Ref

internal class MultiCaseLambda(
    private val captured: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Wraps a no-argument action as kind 2, so invoke ignores its input and returns the action's
     * result.
     */
    constructor(action: () -> Any?) : this(action, 2)
    /**
     * The NavOptions argument is not stored; only the navigator is captured, for kind 5.
     */
    constructor(navigator: Navigator<NavDestination>, unused: NavOptions?) : this(navigator, 5)

    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            // Kind 0 indexes the captured list, where an out-of-range index throws, and returns
            // null whatever the element is.
            val i = (input as Number).toInt()
            (captured as List<Any?>)[i]
            null
        }
        1 -> {
            // Kind 1: a non-null throwable moves the in-memory cache to a Final state that carries
            // it.
            val th = input as Throwable?
            val store = captured as DataStoreImpl<*>
            if (th != null) store.inMemoryCache.tryUpdate(Final(th))
            // The lazy connection is closed only if it was already created, since reading
            // storageConnection would otherwise open it just to close it.
            if (store.storageConnectionDelegate.isInitialized()) store.storageConnection.close()
            Unit
        }
        2 -> {
            (captured as () -> Any?).invoke()
        }
        3 -> {
            // Kind 3 returns the n-th group of the captured match, which is null when that group
            // took no part in the match.
            val n = (input as Number).toInt()
            (captured as MatchGroupCollection)[n]
        }
        4 -> {
            captured as Ref.ObjectRef<*>
            val key = input as String
            // Kind 4 reads the ref's element at call time, so later changes to the ref apply, and
            // returns true when there is no bundle or it lacks the key.
            val bundle = captured.element as Bundle?
            bundle == null || !bundle.containsKey(key)
        }
        5 -> {
            // Kind 5 maps an entry through the navigator: a null destination or a declined
            // navigation gives null, the same destination keeps the entry, and a different target
            // gets a new entry.
            val entry = input as NavBackStackEntry
            val destination = entry.destination
            if (destination != null) {
                entry.arguments
                val navigator = captured as Navigator<NavDestination>
                val target = navigator.navigate(destination, entry.arguments, null, null)
                if (target != null) {
                    if (target == destination) entry else {
                        val controller = navigator.state
                        // The target's default argument values are merged into the entry's
                        // arguments before the new entry is built.
                        val bundle = target.addInDefaultArgs(entry.arguments)
                        controller.createBackStackEntry(target, bundle)
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
        6 -> {
            val bundle = input as Bundle?
            createNavController(captured as Context).apply {
                if (bundle != null) {
                    // Set first so the parcelables read below are unmarshalled with the app's
                    // classes.
                    bundle.classLoader = context.classLoader
                    navigatorStateToRestore = bundle.getBundle("android-support-nav:controller:navigatorState")
                    backStackToRestore = bundle.getParcelableArray("android-support-nav:controller:backStack")
                    val map = backStackStates
                    // Earlier saved states are dropped so only those in this bundle remain.
                    map.clear()
                    val destIds = bundle.getIntArray("android-support-nav:controller:backStackDestIds")
                    val ids = bundle.getStringArrayList("android-support-nav:controller:backStackIds")
                    // Destination ids and back-stack ids are paired by position; both lists must
                    // exist, and the loop assumes ids is at least as long as destIds.
                    if (destIds != null && ids != null) {
                        for (index in destIds.indices) {
                            backStackMap[destIds[index]] = ids[index]
                        }
                    }
                    val stateIds = bundle.getStringArrayList("android-support-nav:controller:backStackStates")
                    if (stateIds != null) {
                        // Each id's parcelable array becomes a deque of entry states in saved
                        // order; ids whose array is missing are skipped.
                        val iterator = stateIds.iterator()
                        while (iterator.hasNext()) {
                            val id = iterator.next()
                            bundle.getParcelableArray("android-support-nav:controller:backStackStates:$id")?.let {
                                val states = ArrayDeque<NavBackStackEntryState>(it.size)
                                for (parcelable in it) states.addLast(parcelable as NavBackStackEntryState)
                                map[id] = states
                            }
                        }
                    }
                    deepLinkHandled = bundle.getBoolean("android-support-nav:controller:deepLinkHandled")
                }
            }
        }
        7 -> {
            val animatedContentTransitionScope = input as AnimatedContentTransitionScope<Any?>
            // The target must be a ComposeNavigator.Destination or the cast throws; the captured
            // fallback may be null, which then gives no size transform.
            val fn = captured as ((Any?) -> SizeTransform?)?
            // The nearest destination in the hierarchy that defines a size transform wins.
            ((animatedContentTransitionScope.targetState as NavBackStackEntry).destination as ComposeNavigator.Destination).hierarchy.firstNotNullOfOrNull {
                if (it is ComposeNavigator.Destination) (it.sizeTransform as ((AnimatedContentTransitionScope<Any?>) -> SizeTransform?)?)?.invoke(animatedContentTransitionScope) else null
            } ?: fn?.invoke(animatedContentTransitionScope)
        }
        // Kinds 8 and 9 compare by identity and print a marker when the element is the collection
        // itself, so a self-containing collection does not recurse forever.
        8 -> if (input !== captured) input.toString() else "(this)"
        9 -> if (input !== captured) input.toString() else "(this)"
        10 -> {
            // Kind 10 passes a job's completion into the future: a null throwable requires the
            // future already done and throws IllegalArgumentException otherwise.
            val th = input as Throwable?
            val completer = captured as JobListenableFuture<*>
            if (th == null) {
                require(completer.underlying.isDone())
            } else if (th is CancellationException) completer.underlying.cancel(true) else {
                completer.underlying.setException(th.cause ?: th)
            }
            Unit
        }
        11 -> {
            // Kind 11 works like kinds 8 and 9, with a different marker for the self-reference.
            if (input === captured) "(this Collection)" else input.toString()
        }
        else -> {
            // Any remaining kind formats a map entry through the captured map's own entry
            // formatter.
            val entry = input as Map.Entry<*, *>
            (captured as AbstractMap<Any?, Any?>).toString(entry as Map.Entry<Any?, Any?>)
        }
    }
}
