/*
 * Checks that ApkValidator.rejectionReason gives null for a matching APK, and a reason string for
 * a null APK, a wrong package, a wrong version code, or signers outside the trusted set.
 */
package validation

import app.selfupdate.ApkInfo
import app.selfupdate.RemoteApk
import app.selfupdate.UpdateTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApkValidatorTest {
    /**
     * The target's version name is derived from its code, so 7 gives "v7".
     */
    private fun target(code: Long) = UpdateTarget("com.example.kidsapp", "Kids App", RemoteApk(code, "v$code", "a.apk", null))

    @Test
    fun apkMustMatchTheTargetAndATrustedSigner() {
        val ok = ApkInfo("com.example.kidsapp", 7, hashSetOf("aa", "bb"))
        assertEquals(null, ApkValidator.rejectionReason(ok, target(7), setOf("bb")))
        assertEquals("unreadable APK", ApkValidator.rejectionReason(null, target(7), setOf("bb")))
        assertTrue(ApkValidator.rejectionReason(ok.copy(packageName = "evil"), target(7), setOf("bb"))!!.startsWith("package"))
        assertTrue(ApkValidator.rejectionReason(ok, target(8), setOf("bb"))!!.startsWith("version"))
        assertEquals("signer not trusted", ApkValidator.rejectionReason(ok, target(7), setOf("cc")))
    }
}
