/*
 * Comparator whose mode picks what is compared: mode 1 orders BlockedSiteDto items by domain, and
 * any other mode orders RuleEntry items by key.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.blocking.RuleEntry;
import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator implements Comparator {
    public final int mode;

    public ValueComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object t, Object t2) {
        switch (this.mode) {
            case 0:
                // compareValues treats null as smaller than any non-null value, so entries with
                // null keys sort first.
                return ComparisonsKt.compareValues(((RuleEntry) t).key, ((RuleEntry) t2).key);
            case 1:
                return ComparisonsKt.compareValues(((BlockedSiteDto) t).getDomain(), ((BlockedSiteDto) t2).getDomain());
            default:
                return ComparisonsKt.compareValues(((RuleEntry) t).key, ((RuleEntry) t2).key);
        }
    }
}
