/*
 * Pairs a set of blocked entries with a map from app to domains, compared and hashed by content.
 */
package app.blocking;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlin.collections.EmptySet;

/** Regras de sites: domínios bloqueados e domínios associados a cada app. */
public final class SiteRules {
    /**
     * Shared empty rules; because equality is by content, any SiteRules built from an empty set
     * and an empty map equals it.
     */
    public static final SiteRules DEFAULT = new SiteRules(EmptySet.INSTANCE, Collections.emptyMap());
    public final Set blocked;
    public final Map appDomains;

    public SiteRules(Set blocked, Map appDomains) {
        this.blocked = blocked;
        this.appDomains = appDomains;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SiteRules)) {
            return false;
        }
        SiteRules other = (SiteRules) o;
        if (!blocked.equals(other.blocked)) {
            return false;
        }
        if (!appDomains.equals(other.appDomains)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // An empty set and an empty map both hash to 0, so DEFAULT hashes to 0*31+0 = 0.
        int result = blocked.hashCode() * 31;
        return appDomains.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "SiteRules(blocked=" + blocked + ", appDomains=" + appDomains + ")";
    }
}
