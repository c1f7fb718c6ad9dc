/*
 * Tests how RestrictionPolicy builds its set of user restriction keys from its constructor flags,
 * and how DeviceBaseline applies that set. The policy test changes one boolean at a time and
 * watches no_debugging_features and the install-source keys on the SDK this test runs on. The
 * baseline test shows that nothing is applied until the gateway's admin is device owner. Once it
 * is, the baseline applies the policy but leaves out no_control_apps while the store's release
 * time lies ahead.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.UserManager
import androidx.test.core.app.ApplicationProvider
import app.guardian.policy.DpmGateway
import app.guardian.policy.RestrictionPolicy
import app.install.ScreenViewModel
import app.settings.WallpaperRepository
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceBaselineTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun policySetFollowsSdkAndDebugFlags() {
        val gw = DpmGateway(context)
        // With false as the second argument and true as the last, the set includes
        // no_debugging_features, the global unknown-sources key and disallow_config_default_apps,
        // but not the per-user unknown-sources key.
        val armed = RestrictionPolicy(gw, false, "own", "kids", true).restrictions
        assertTrue("disallow_config_default_apps" in armed && "no_install_unknown_sources_globally" in armed)
        assertFalse("no_install_unknown_sources" in armed)
        assertTrue("no_debugging_features" in armed)
        // Setting either the second argument to true or the last to false is enough to drop
        // no_debugging_features.
        assertFalse("no_debugging_features" in RestrictionPolicy(gw, true, "own", "kids", true).restrictions)
        assertFalse("no_debugging_features" in RestrictionPolicy(gw, false, "own", "kids", false).restrictions)
    }

    @Test
    fun baselineAppliesThePolicyLessTheExcusedRestrictions() = runBlocking {
        val gw = DpmGateway(context)
        val store = ScreenViewModel()
        val users = context.getSystemService(UserManager::class.java)!!
        val baseline = DeviceBaseline(context, gw, store, WallpaperRepository(context))
        // The app is not device owner yet, so applyBaseline returns false and sets no restriction.
        assertFalse(baseline.applyBaseline())
        assertFalse(users.hasUserRestriction("no_safe_boot"))

        // Makes the gateway's admin component the device owner.
        shadowOf(context.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(gw.adminComponent)
        // A release time one hour ahead leaves no_control_apps out of what the baseline sets.
        store.controlAppsRelease.value = Instant.now().plusSeconds(3600)
        assertTrue(baseline.applyBaseline())
        // Three of the policy's restrictions are applied once the app is owner.
        assertTrue(listOf("no_safe_boot", "no_factory_reset", "no_set_wallpaper").all(users::hasUserRestriction))
        assertFalse(users.hasUserRestriction("no_control_apps"))
    }
}
