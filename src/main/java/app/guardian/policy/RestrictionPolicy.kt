package app.guardian.policy

import android.os.Build

/**
 * The user restrictions to keep applied on the device. Debugging features are
 * restricted only when [debugAllowed] is false and [restrictDebugging] is true.
 */
class RestrictionPolicy(
    val gateway: DpmGateway,
    debugAllowed: Boolean,
    val ownPkg: String,
    val kidsPkg: String,
    restrictDebugging: Boolean,
) {
    /**
     * Built once at construction, so the SDK level and debug flags are read only then.
     */
    val restrictions: Set<String> =
        buildSet {
            val sdk = Build.VERSION.SDK_INT
            add("no_safe_boot")
            add("no_factory_reset")
            add("no_config_date_time")
            add("no_add_user")
            add("no_user_switch")
            add("no_control_apps")
            add("no_set_wallpaper")
            // Only added on API 34 and later.
            if (sdk >= 34) {
                add("disallow_config_default_apps")
            }
            // API 29 and later get the global key; older releases use the per-user one.
            if (sdk >= 29) {
                add("no_install_unknown_sources_globally")
            } else {
                add("no_install_unknown_sources")
            }
            if (!debugAllowed && restrictDebugging) {
                add("no_debugging_features")
            }
        }
}
