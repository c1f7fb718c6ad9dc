/*
 * Holds a fixed set of dialer and in-call package names, and a helper that turns a list of
 * InCallCandidate values into the set of package names of those candidates whose getSystem() is
 * true.
 */
package app.blocking3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class DialerPackages {
    public static final Set dialerPackages;
    public static final DialerPackages INSTANCE = new DialerPackages();

    static {
        dialerPackages = SetsKt.setOf(new String[]{"com.android.phone", "com.android.server.telecom", "com.google.android.dialer", "com.samsung.android.incallui", "com.android.incallui"});
    }

    public static Set collectPackages(ArrayList candidates) {
        ArrayList systemCandidates = new ArrayList();
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Candidates whose getSystem() is false are dropped, so three candidates flagged true,
            // false, true give at most two packages.
            if (((InCallCandidate) next).getSystem()) {
                systemCandidates.add(next);
            }
        }
        ArrayList packages = new ArrayList(systemCandidates.size());
        Iterator systemIterator = systemCandidates.iterator();
        while (systemIterator.hasNext()) {
            packages.add(((InCallCandidate) systemIterator.next()).getPkg());
        }
        // Converting to a set merges duplicates, so two system candidates with the same package
        // give one entry, and an empty list gives an empty set.
        return CollectionsKt.toSet(packages);
    }
}
