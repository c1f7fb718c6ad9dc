/*
 * Exposes a one-element set containing only the Play Store package name.
 */
package app.blocking;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Pacote da Play Store. */
public abstract class StorePackages {
    public static final Set<String> PLAY_STORE_PACKAGES = SetsKt.setOf("com.android.vending");
}
