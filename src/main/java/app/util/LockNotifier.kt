package app.util

import android.content.Intent
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity
import br.com.brasalix.kidsguardian.feature.launcher.ManualBlockActivity

/** The parent's manual block came on: the block screen takes over from the launcher. */
fun notifyLockChanged(activity: HomeActivity) {
    activity.startActivity(Intent(activity, ManualBlockActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
