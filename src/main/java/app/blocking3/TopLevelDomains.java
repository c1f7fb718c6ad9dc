package app.blocking3;

import java.util.Set;

/**
 * Common domain suffix labels.
 */
public abstract class TopLevelDomains {
    /**
     * Lowercase labels without dots. Set.contains uses String.equals, so lookups are
     * case-sensitive.
     */
    public static final Set<String> topLevelDomains = z1.p_2.Z(new String[]{"com", "net", "org", "gov", "edu", "co", "ac"});
}
