package app.input;

import app.di.ComponentWrapper;

/** Envolve o conteúdo recebido do IME. */
public final class ContentInfoHolder {
    /**
     * Set once; CommitContentConnection builds it only for non-null content.
     */
    public final ComponentWrapper android;

    public ContentInfoHolder(ComponentWrapper android) {
        this.android = android;
    }
}
