package jalrezo

import app.permission.SpecialPermission

object PackageHelpers {
    /** The permissions the wizard requires before it can be finished early; the ones PermissionChecker reports as missing. */
    val criticalPermissions: Set<SpecialPermission> =
        setOf(SpecialPermission.OVERLAY, SpecialPermission.USAGE_STATS, SpecialPermission.ACCESSIBILITY)
}
