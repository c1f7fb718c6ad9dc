package util

import app.install.ScreenViewModel
import java.time.Instant

object ScopeUtils {
    /** The restrictions a pending maintenance release lifts until its instant: debugging and apps control. */
    fun excusedSince(store: ScreenViewModel, now: Instant): Set<String> = buildSet {
        if (store.debuggingRelease.value?.isAfter(now) == true) add("no_debugging_features")
        if (store.controlAppsRelease.value?.isAfter(now) == true) add("no_control_apps")
    }
}
