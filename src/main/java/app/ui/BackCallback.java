package app.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back callback that does nothing while enabled.
 */
public final class BackCallback extends OnBackPressedCallback {
    public BackCallback(boolean enabled) {
        super(enabled);
    }

    /**
     * While the callback is enabled it consumes every back press, so the default back action never
     * runs.
     */
    @Override
    public final void handleOnBackPressed() {
        // swallow
    }
}
