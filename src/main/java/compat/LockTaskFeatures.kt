package compat

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.annotation.RequiresApi

/** The system UI left usable in the lock screen's lock task: status bar info and the power menu. */
@RequiresApi(28)
object LockTaskFeatures {
    fun set(dpm: DevicePolicyManager, admin: ComponentName) = dpm.setLockTaskFeatures(
        admin,
        DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO or DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS,
    )
}
