package app.permissions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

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
        }
    }
}
