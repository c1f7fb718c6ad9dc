package app.di;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

/**
 * The Hilt glue of the app's @AndroidEntryPoint receivers: the first broadcast fills the @Inject fields from the
 * application's component. Subclasses call super.onReceive first.
 */
public abstract class HiltBroadcastReceiver extends BroadcastReceiver {
    private volatile boolean injected = false;
    private final Object injectedLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (injectedLock) {
                if (!injected) {
                    ((Injector) BroadcastReceiverComponentManager.generatedComponent(context)).injectReceiver(this);
                    injected = true;
                }
            }
        }
    }

    /** Implemented by the singleton component. */
    public interface Injector {
        void injectReceiver(BroadcastReceiver receiver);
    }
}
