package app.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import app.install.NamedCoroutines.run as traced
import logging.LogFormat
import app.reporting.ReportSink
import app.settings.WallpaperRepository

class SupervisorLockLauncher(
    val context: Context,
    val prefs: WallpaperRepository,
    val crashes: FileStateStore,
    val sink: ReportSink,
) {
    suspend fun launchLockScreen(): Boolean {
        // Once the crash breaker has tripped, the lock screen is not launched again this boot.
        if (isBreakerTripped()) {
            // A tripped breaker is reported before returning false; reportCrashLoop makes sure the
            // report goes out only once.
            reportCrashLoop()
            return false
        }
        // Any exception from startActivity, such as a missing activity, is logged and turned into
        // false rather than thrown.
        return runCatching {
            val target = Intent().setClassName(context.packageName, SUPERVISOR_LOCK_ACTIVITY)
            // NEW_TASK lets a non-activity context start this activity; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking another.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(target)
        }
            .onFailure { error ->
                Log.e(TAG, LogFormat.format("lock screen launch failed"), error)
            }
            .isSuccess
    }

    /** Reports a tripped breaker once; later calls see it as already reported. */
    suspend fun reportCrashLoop() {
        // The check and the write share one monitor so only one caller reports.
        val shouldReport = synchronized(crashes.lock) {
            val state = crashes.current
            if (state.tripped && !state.reported) {
                crashes.writeFile(state.copy(reported = true))
                true
            } else {
                false
            }
        }
        if (shouldReport) {
            Log.e(TAG, LogFormat.format("lock screen crash loop; breaker tripped for this boot"), null)
            // A failed status read sends a null tag rather than skipping the report.
            val textTag = runCatching { prefs.readPrefsResetAt() }.getOrNull()
            traced("SupervisorLock", "report") {
                sink.report(textTag)
            }
        }
    }

    /** Leaves the lock screen for the home screen. */
    fun startHome(activity: Activity) {
        runCatching {
            activity.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { Log.e(TAG, LogFormat.format("home launch failed"), it) }
    }

    fun isBreakerTripped(): Boolean {
        return synchronized(crashes.lock) { crashes.current.tripped }
    }

    private companion object {
        const val TAG = "Guardian.SupervisorLock"

        const val SUPERVISOR_LOCK_ACTIVITY =
            "br.com.brasalix.kidsguardian.feature.launcher.SupervisorLockActivity"
    }
}
