package app.permissions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import c0.B_2

/** Lifecycle observer whose behaviour is selected by [handler]. */
class LifecycleObserverAdapter(
    private val target: Any,
    private val handler: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // A target whose type does not match its handler value throws ClassCastException.
        when (handler) {
            0 -> {
                // Handler 0 reacts only to ON_RESUME; other events are ignored.
                if (event == Lifecycle.Event.ON_RESUME) {
                    (target as PermissionsViewModel).handle()
                }
            }
            1 -> {
                val controller = target as B_2
                controller.r_2 = event.targetState
                if (controller.c != null) {
                    controller.g.forEach {
                        it.g = event.targetState
                        it.f()
                    }
                }
            }
            else -> {
                val tracker = target as i0.e_2
                // Only ON_START and ON_STOP change the flag; other events leave it as is.
                when (event) {
                    Lifecycle.Event.ON_START -> tracker.f = true
                    Lifecycle.Event.ON_STOP -> tracker.f = false
                }
            }
        }
    }
}
