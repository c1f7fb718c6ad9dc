package app.blocking2

import android.content.Context
import android.provider.Settings

/** Device facts read through [context]; [kind] is the role the DI graph created it for. */
class DeviceInfo(val context: Context, val kind: Int) {
    /** The system boot count, or -1 when it is unknown. */
    fun bootCount(): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
}
