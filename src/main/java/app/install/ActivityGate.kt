/*
 * Polls forever once enabled. Each round reads the foreground package from owner and a flag from
 * upstream, and calls downstream when the flag is false and the package is unknown or newly
 * missing. It then waits at most pollIntervalMillis on a StatusCollector run before reading both
 * again.
 */
package app.install

import kotlinx.coroutines.withTimeoutOrNull
import app.blocking3.LaunchMode

class ActivityGate(
    private val owner: BlockedDomains,
    private val upstream: suspend () -> Boolean,
    private val downstream: suspend () -> Unit,
) {
    suspend fun run(enabled: Boolean) {
        if (!enabled) return
        var previousWasMissing = false
        var packageName = with(owner) { foregroundPackage() }
        var upstreamResult = upstream()
        while (true) {
            val isForeground = upstreamResult
            val known = with(owner) { knownPackages() }
            // A missing package only triggers when the previous one was present
            val shouldHide = if (packageName == null) !previousWasMissing else !known.contains(packageName)
            val mode = if (!isForeground && shouldHide) LaunchMode.LAUNCH else LaunchMode.NONE
            if (mode == LaunchMode.LAUNCH) downstream()
            // This is set after the check, so a null package fires only in the first round of a
            // run of nulls.
            previousWasMissing = packageName == null
            withTimeoutOrNull(owner.pollIntervalMillis) { StatusCollector(owner)(this) }
            packageName = with(owner) { foregroundPackage() }
            upstreamResult = upstream()
        }
    }
}
