/*
 * Fixed read-only set of the three device action names: block, unlock and rules-updated.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class DeviceActions {
    public static final Set<String> actions = SetsKt.setOf(
            "device:block", "device:unlock", "device:rules-updated"
    );
}
