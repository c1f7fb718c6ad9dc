/*
 * Provides a package-set equality check for installed app lists and throttled loggers for failed
 * preference reads.
 */
package app.settings

import android.util.Log
import app.blocking.InstalledApp
import logging.LogFormat
import java.io.IOException

internal object SelectorFunction : (List<InstalledApp>, List<InstalledApp>) -> Boolean {
    /**
     * Order and duplicates are ignored: [a, b] and [b, a, a] match because only the pkg sets are
     * compared.
     */
    override fun invoke(prev: List<InstalledApp>, next: List<InstalledApp>): Boolean =
        prev.map { it.pkg }.toSet() ==
                next.map { it.pkg }.toSet()
}

// Logs only every 60th failed attempt.
internal object PrefsReadFailureLogger : (IOException, Long) -> Unit {
    override fun invoke(e: IOException, attempt: Long) {
        // Attempts 0, 60 and 120 are logged, while 1 through 59 stay silent.
        if (attempt % 60L == 0L) {
            val msg = "preferences read failed (attempt $attempt); using last values"
            Log.e("Guardian.GuardianPrefs", LogFormat.format(msg), e)
        }
    }
}

// Logs only every 60th failed attempt.
internal object SupervisorLockReadFailureLogger : (IOException, Long) -> Unit {
    override fun invoke(e: IOException, attempt: Long) {
        if (attempt % 60L == 0L) {
            val msg = "supervisor lock read failed (attempt $attempt)"
            Log.e("Guardian.GuardianPrefs", LogFormat.format(msg), e)
        }
    }
}
