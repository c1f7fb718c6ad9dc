/*
 * Intercepts rich content committed by an input method: the listener sees it first, and only when
 * it declines does the wrapped connection receive it.
 */
package app.input;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * Repassa o conteúdo entregue pelo IME ao delegate; se ele não tratar, usa a implementação
 * padrão.
 */
public final class CommitContentConnection extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener delegate;

    public CommitContentConnection(InputConnection target, InputConnectionCompat.OnCommitContentListener delegate) {
        // The false flag makes the wrapper immutable, so its target cannot be replaced later.
        super(target, false);
        this.delegate = delegate;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // Wraps the platform content info in the compat type the listener expects; a true return
        // from the listener consumes the content.
        InputContentInfoCompat holder = InputContentInfoCompat.wrap(inputContentInfo);
        if (this.delegate.onCommitContent(holder, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
