package app.blocking3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class DialerPackages {
    public static final Set dialerPackages;
    public static final DialerPackages INSTANCE = new DialerPackages();

    static {
        // Fixed package names, built once when the class loads.
        Set packages = z1.p_2.Z(new String[]{"com.android.phone", "com.android.server.telecom", "com.google.android.dialer", "com.samsung.android.incallui", "com.android.incallui"});
        dialerPackages = packages;
    }

    /**
     * Returns the pkg of each candidate whose system flag is set, and drops the rest. No system
     * candidates gives an empty set, and as a Set it holds no duplicates.
     */
    public static Set collectPackages(ArrayList candidates) {
        ArrayList systemCandidates = new ArrayList();
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((InCallCandidate) next).system) {
                systemCandidates.add(next);
            }
        }
        ArrayList packages = new ArrayList(z1.s_2.Q(systemCandidates, 10));
        Iterator systemIterator = systemCandidates.iterator();
        while (systemIterator.hasNext()) {
            packages.add(((InCallCandidate) systemIterator.next()).pkg);
        }
        return z1.q_2.L0(packages);
    }
}
