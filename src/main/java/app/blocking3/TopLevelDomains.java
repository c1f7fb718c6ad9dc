/*
 * Exposes one fixed set of seven labels, which is built once when the class loads.
 */
package app.blocking3;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Common domain suffix labels.
 */
public abstract class TopLevelDomains {
    public static final Set<String> topLevelDomains = SetsKt.setOf(new String[]{"com", "net", "org", "gov", "edu", "co", "ac"});
}
