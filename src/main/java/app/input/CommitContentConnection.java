package app.input;

import app.di.ComponentWrapper;

import android.os.Bundle;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.compose.foundation.text.input.internal.StatelessInputConnection$commitContentDelegateInputConnection$1;
import androidx.compose.foundation.text.input.internal.StatelessInputConnection$terminalInputConnection$1;

/**
 * Repassa o conteúdo entregue pelo IME ao delegate; se ele não tratar, usa a implementação
 * padrão.
 */
public final class CommitContentConnection extends InputConnectionWrapper {
    public final StatelessInputConnection$commitContentDelegateInputConnection$1 delegate;

    public CommitContentConnection(StatelessInputConnection$terminalInputConnection$1 target,
            StatelessInputConnection$commitContentDelegateInputConnection$1 delegate) {
        // false makes the target fixed, so a later setTarget throws.
        super(target, false);
        this.delegate = delegate;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // Null content reaches the delegate as a null holder.
        ContentInfoHolder holder = inputContentInfo == null
                ? null
                : new ContentInfoHolder(new ComponentWrapper(inputContentInfo, 2));
        // The delegate goes first; the wrapped connection sees the original content only when the
        // delegate returns false.
        if (this.delegate.onCommitContent(holder, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
