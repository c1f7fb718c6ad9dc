package app.install

import app.blocking.DpcSettings
import app.blocking.InstallState
import java.time.Duration
import java.time.Instant

/** Compares the installed packages with the stored install state and names the apps that are new. */
internal object InstallObservation {
    /** How long a known package may be absent (an update, a reinstall) before it is forgotten. */
    val INSTALL_WINDOW: Duration = Duration.ofHours(24)

    class Event(val packageName: String, val label: String, val kind: InstallKind)

    class Observation(val state: InstallState, val events: List<Event>, val pendingWarnings: Set<String>)

    /**
     * The first observation only sets the baseline; [labels] names the apps the events report (the package name
     * when it has none). Later ones report each package neither in the
     * baseline nor already reported: installed inside the window (the open install window, or
     * before [graceUntil]) or, while [pausedForParent], pending the parent's approval.
     */
    fun observe(
        prior: InstallState?,
        settings: DpcSettings,
        inventory: Set<String>,
        pausedForParent: Boolean,
        graceUntil: Instant?,
        now: Instant,
        journal: Set<String>,
        windowJournal: Set<String>,
        labels: Map<String, String> = emptyMap(),
    ): Observation {
        val installed = (inventory + journal) - settings.excludedPackages
        if (prior == null) {
            return Observation(InstallState(installed, emptySet(), emptySet(), emptyMap()), emptyList(), emptySet())
        }
        val known = prior.baseline + prior.installedInWindow + prior.notifiedPending
        val absentSince = (known - installed).associateWith { prior.absentSince[it] ?: now }
        val gone = absentSince.filterValues { !it.plus(INSTALL_WINDOW).isAfter(now) }.keys
        val inGrace = graceUntil != null && now.isBefore(graceUntil)
        val events = (installed - known).sorted().map { pkg ->
            val inWindow = pkg in windowJournal || inGrace || !pausedForParent
            Event(pkg, labels[pkg] ?: pkg, if (inWindow) InstallKind.INSTALLED_IN_WINDOW else InstallKind.PENDING)
        }
        val (pending, inWindow) = events.partition { it.kind == InstallKind.PENDING }
        val state = InstallState(
            baseline = prior.baseline - gone,
            installedInWindow = prior.installedInWindow - gone + inWindow.map { it.packageName },
            notifiedPending = prior.notifiedPending - gone + pending.map { it.packageName },
            absentSince = absentSince - gone,
        )
        return Observation(state, events, state.notifiedPending intersect installed)
    }
}
