/*
 * Renders a thumbnail ImageBitmap for one theme image as a two-argument suspend block that
 * finishes in a single step. create copies theme and index into a new instance bound to the given
 * continuation. invoke goes through create and then runs invokeSuspend on the copy, which decodes
 * the bitmap and wraps it.
 */
package app.ui;

import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;

import app.blocking.IconTheme;
import app.graphics.BitmapDecoder;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend block that renders a theme's gradient wallpaper at the given index, at thumbnail size,
 * and wraps the result as a Compose ImageBitmap.
 */
public final class BitmapLoadLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IconTheme theme;
    public final int index;

    public BitmapLoadLambda(IconTheme theme, int index, Continuation continuation) {
        // Arity 2 covers the coroutine scope and the continuation.
        super(2, continuation);
        this.theme = theme;
        this.index = index;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new BitmapLoadLambda(this.theme, this.index, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast; the work never reads it.
        return ((BitmapLoadLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The sizes 108 and 192 are fixed, so every index of every theme is decoded to the same
        // dimensions.
        return AndroidImageBitmap_androidKt.asImageBitmap(BitmapDecoder.decode(this.theme, this.index, 108, 192));
    }
}
