/*
 * Adapts lifecycle events to three kinds of targets, chosen by an integer handler. With handler 0
 * a PermissionsViewModel refreshes on resume, with 1 a NavController follows its host lifecycle,
 * and any other value makes a SavedStateRegistry allow saving only between start and stop. The
 * suppression lets it reach library members that are not public.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.permissions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.savedstate.SavedStateRegistry

/** Lifecycle observer whose behaviour is selected by [handler]. */
class LifecycleObserverAdapter(
    private val target: Any,
    private val handler: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (handler) {
            // The target must match its handler, or the cast throws ClassCastException.
            0 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    (target as PermissionsViewModel).refresh()
                }
            }
            1 -> {
                val controller = target as NavController
                controller.hostLifecycleState = event.targetState
                // Events go to back stack entries only once a destination exists.
                if (controller.currentDestination != null) {
                    controller.currentBackStack.value.forEach {
                        it.handleLifecycleEvent(event)
                    }
                }
            }
            else -> {
                val registry = target as SavedStateRegistry
                when (event) {
                    Lifecycle.Event.ON_START -> registry.isAllowingSavingState = true
                    Lifecycle.Event.ON_STOP -> registry.isAllowingSavingState = false
                    else -> {}
                }
            }
        }
    }
}
