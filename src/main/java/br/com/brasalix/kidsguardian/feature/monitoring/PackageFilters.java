/*
 * Holds two fixed, read-only sets of Android package names, used for exact membership checks.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class PackageFilters {
    public static final Set<String> systemPackages = SetsKt.setOf(
            "com.android.launcher3",
            "com.google.android.launcher",
            "com.google.android.dialer",
            "com.android.dialer",
            "com.android.settings",
            "com.android.systemui"
    );

    /**
     * Matching is by exact string only, with no prefix or wildcard handling.
     */
    public static final Set<String> ownAppPackages = SetsKt.setOf(
            "com.example.kidsguardian",
            "com.example.kidsapp"
    );
}
