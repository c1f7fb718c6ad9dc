package app.receiver.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.brasalix.kidsguardian.receiver.ReleaseReceiver
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager

/** The injecting base of [ReleaseReceiver]: its fields are filled from the application's component on the first broadcast. */
abstract class HiltReleaseReceiver : BroadcastReceiver() {
    @Volatile
    private var injected = false

    override fun onReceive(context: Context, intent: Intent) {
        if (injected) return
        synchronized(this) {
            if (!injected) {
                (BroadcastReceiverComponentManager.generatedComponent(context) as Injector).injectReleaseReceiver(this as ReleaseReceiver)
                injected = true
            }
        }
    }

    /** Implemented by the singleton component. */
    interface Injector {
        fun injectReleaseReceiver(releaseReceiver: ReleaseReceiver)
    }
}
