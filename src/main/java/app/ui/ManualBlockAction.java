/*
 * Handles two actions for the manual block activity, picked by kind. Kind 0 clears the code entry
 * error and marks the entry busy. Any other kind opens the dialer app in dial mode. If no dialer
 * package is found, or starting it throws, it shows an error on the same code entry view model.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import logging.LogFormat;

import app.install.DialerPackages;
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ManualBlockAction implements Function0 {
    public final ManualBlockActivity activity;
    public final int kind;

    public ManualBlockAction(ManualBlockActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        ManualBlockActivity manualBlockActivity = this.activity;
        switch (this.kind) {
            case 0:
                HomeViewModel2 codeEntryViewModel = manualBlockActivity.getCodeEntryViewModel();
                // Only state flags change here, and busy is set to true without ever being reset
                // in this class.
                codeEntryViewModel.error.setValue(null);
                codeEntryViewModel.busy.setValue(Boolean.TRUE);
                return unit;
            default:
                String dialerPackage = DialerPackages.dialerPackage(manualBlockActivity);
                boolean started;
                // Having no dialer package counts as a failure, and nothing is started.
                if (dialerPackage == null) {
                    started = false;
                } else {
                    Object outcome;
                    try {
                        // Any throwable, not only a missing activity, is caught and turned into a
                        // failure result, so the user sees an error message rather than a crash.
                        manualBlockActivity.startActivity(new Intent("android.intent.action.DIAL").setPackage(dialerPackage));
                        outcome = unit;
                    } catch (Throwable throwable) {
                        outcome = ResultKt.createFailure(throwable);
                    }
                    Throwable failure = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                    if (failure != null) {
                        Log.w("Guardian.ManualBlock", LogFormat.format("dialer unavailable"), failure);
                    }
                    // started is true only when startActivity returned normally.
                    started = !(outcome instanceof Result.Failure);
                }
                if (!started) {
                    // The error replaces any earlier one, and busy is left untouched.
                    manualBlockActivity.getCodeEntryViewModel().error.setValue("Discador indisponível");
                }
                return unit;
        }
    }
}
