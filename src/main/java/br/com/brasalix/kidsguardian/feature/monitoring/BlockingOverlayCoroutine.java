/*
 * Brings a full-screen overlay in line with a given block state each time it runs. A BlockedState
 * whose reason calls for the overlay adds one window through the controller's WindowManager,
 * unless overlayController.overlayView already holds one. Every other case removes the stored
 * overlay and clears that field. The controller's overlayView field is the only record of what is
 * on screen, so both adding and removing go through it.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.blocking.BlockReason;
import app.blocking.BlockState;
import app.blocking.BlockedState;
import logging.LogFormat;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class BlockingOverlayCoroutine extends SuspendLambda implements Function1<Object, Object> {
    public final BlockState blockState;
    public final OverlayController overlayController;

    public BlockingOverlayCoroutine(BlockState blockState, OverlayController overlayController, Continuation continuation) {
        super(1, continuation);
        this.blockState = blockState;
        this.overlayController = overlayController;
    }

    @Override
    public final Continuation create(Continuation<?> completion) {
        return new BlockingOverlayCoroutine(this.blockState, this.overlayController, completion);
    }

    @Override
    public final Object invoke(Object obj) {
        // The body has no suspend points, so invoke runs the new copy straight to completion and
        // returns Unit.
        return ((BlockingOverlayCoroutine) create((Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        BlockState blockState = this.blockState;
        OverlayController overlayController = this.overlayController;
        // Any state that is not a BlockedState falls through to the removal path below. So does a
        // BlockedState that fails the reason check.
        if (blockState instanceof BlockedState) {
            BlockedState blockedState = (BlockedState) blockState;
            BlockReason reason = blockedState.reason;
            // The siren and forced updates always show the overlay; other reasons only without device-owner rights
            if (reason == BlockReason.SIREN_ACTIVE
                    || reason == BlockReason.UPDATE_REQUIRED
                    || !overlayController.gateway.isDeviceOwner()) {
                String message = blockedState.message;
                Object outcome;
                // An overlay already on screen is kept as it is, even when the message differs, so
                // repeated calls never stack windows.
                if (overlayController.overlayView != null) {
                    return Unit.INSTANCE;
                }
                Context context = overlayController.context;
                TextView textView = new TextView(context);
                textView.setText(message);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(22.0f);
                textView.setGravity(Gravity.CENTER);
                LinearLayout overlay = new LinearLayout(context);
                // An alpha of 220 out of 255 gives a mostly opaque black backdrop behind the
                // centred white text.
                overlay.setBackgroundColor(Color.argb(220, 0, 0, 0));
                overlay.setGravity(Gravity.CENTER);
                overlay.addView(textView);
                // TRANSLUCENT lets the alpha background blend. TYPE_APPLICATION_OVERLAY
                // needs the draw-over-other-apps permission.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

                try {
                    // The field is set only after addView succeeds, so a failed add leaves it null
                    // and the next blocked call tries again.
                    overlayController.windowManager.addView(overlay, params);
                    overlayController.overlayView = overlay;
                    outcome = Unit.INSTANCE;
                } catch (Throwable th) {
                    outcome = ResultKt.createFailure(th);
                }
                // A failed add is only logged under the Guardian.Blocking tag, and the coroutine
                // still returns Unit.
                Throwable exceptionOrNull = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                if (exceptionOrNull != null) {
                    Log.e("Guardian.Blocking", LogFormat.format("overlay add failed"), exceptionOrNull);
                }
                return Unit.INSTANCE;
            }
        }
        LinearLayout shown;
        // Errors from removeView are swallowed and the field is cleared either way, so a stale
        // view is never removed twice.
        if ((shown = overlayController.overlayView) != null) {
            try {
                overlayController.windowManager.removeView(shown);
            } catch (Throwable th2) {
                ResultKt.createFailure(th2);
            }
        }
        overlayController.overlayView = null;
        return Unit.INSTANCE;
    }
}
