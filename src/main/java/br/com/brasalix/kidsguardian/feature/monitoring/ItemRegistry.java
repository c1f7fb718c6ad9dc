/*
 * Holds one mutable, insertion-ordered map, created empty along with the registry.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import java.util.LinkedHashMap;

public final class ItemRegistry {
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
