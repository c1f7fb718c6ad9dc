package policy

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import androidx.annotation.RequiresApi

/** Device-owner calls that exist from API 30. */
@RequiresApi(30)
object DpmApi30 {
    fun setAutoTimeZone(dpm: DevicePolicyManager, admin: ComponentName) = dpm.setAutoTimeZoneEnabled(admin, true)
}
