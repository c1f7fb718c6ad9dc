package util

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * On a debuggable (dev kit) build that is not yet device owner, logs the adb command that makes it one, since the
 * guardian only enforces its policies as device owner.
 */
fun Context.enforceDeviceOwnerForDevkit() {
    if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0) return
    val dpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    if (dpm.isDeviceOwnerApp(packageName)) return
    Log.w("Guardian.Devkit", "not device owner; run: adb shell dpm set-device-owner $packageName/br.com.brasalix.kidsguardian.receiver.AdminReceiver")
}
