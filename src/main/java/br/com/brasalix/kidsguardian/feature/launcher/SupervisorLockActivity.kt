/*
 * Supervisor lock screen that keeps itself pinned with Lock Task on each resume when the app is
 * Device Owner. It escapes instead when the launcher reports its breaker tripped. breakerTripped
 * latches that escape so teardown runs at most once per instance. BitmapDecoder.lockScreenActive
 * is set to true before super.onCreate and cleared in onDestroy. Normal exit happens when
 * LockViewModel.awaitUnlock returns and the activity finishes.
 */
package br.com.brasalix.kidsguardian.feature.launcher

import app.di.HiltComponentActivity
import android.app.ActivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import compat.LockTaskFeatures
import dagger.hilt.android.AndroidEntryPoint
import guard.LockTaskAllowlist
import app.install.SupervisorLockLauncher
import app.graphics.BitmapDecoder
import javax.inject.Inject
import kotlinx.coroutines.launch
import logging.LogFormat
import app.guardian.policy.DpmGateway
import app.ui.BackCallback
import app.ui.LockScreenContent
import ui.LockViewModel

/**
 * Tela de bloqueio do supervisor. Sob Device Owner, `onResume` a mantém em Lock Task;
 * se o disjuntor do launcher disparou, sai do Lock Task e fecha.
 */
@AndroidEntryPoint
class SupervisorLockActivity : HiltComponentActivity() {

    @Inject lateinit var launcher: SupervisorLockLauncher
    /**
     * Latched by breakLockIfTripped and checked in onResume to skip all Lock Task work afterwards.
     */
    private var breakerTripped = false
    @Inject lateinit var gw: DpmGateway
    private var wasLocked = false

    private val viewModelProvider: LockViewModel by viewModels()
    fun getLockViewModel(): LockViewModel = viewModelProvider
    val lockViewModel @JvmName("lockViewModel") get() = getLockViewModel()

    // The producers viewModels() reads the lock view model's store, factory and creation extras from.
    internal fun storeProducer() = viewModelStore
    internal fun factoryProducer() = defaultViewModelProviderFactory
    internal fun extrasProducer() = defaultViewModelCreationExtras

    /** Opens the dialer, or shows why it cannot. */
    fun openDialer() {
        app.ui.ActionDispatcher(this, 8)()
    }

    @androidx.compose.runtime.Composable
    @JvmName("lockContent")
    fun LockContent() {
        val vm = getLockViewModel()
        // Each emission of stateFlow recomposes LockScreenContent with the new state.
        val state by vm.stateFlow.collectAsState()
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            LockScreenContent(this@SupervisorLockActivity, state = state)
        }
    }

    /**
     * Se o disjuntor disparou: sai do Lock Task, limpa os pacotes de Lock Task e fecha.
     * Dispara uma única vez por instância.
     */
    private fun breakLockIfTripped(): Boolean {
        // Once latched, this returns true without querying the launcher again, so repeated calls
        // do not repeat the teardown.
        if (breakerTripped) return true
        if (!launcher.isBreakerTripped()) return false
        breakerTripped = true
        Log.e("Guardian.SupervisorLock", LogFormat.format("lock screen breaker tripped; leaving Lock Task and closing"), null)
        // stopLockTask is attempted only while Lock Task is reported active; a failure is logged
        // and teardown continues.
        if (isLockTaskActive()) {
            try {
                stopLockTask()
            } catch (e: Throwable) {
                Log.w("Guardian.SupervisorLock", LogFormat.format("stopLockTask failed"), e)
            }
        }
        // Clearing the allowlist means no package stays permitted to enter Lock Task after this
        // screen leaves.
        dpmGatewayClearPackages()
        // Home is started from a coroutine on this activity's scope, and finish follows
        // immediately without waiting for it.
        lifecycleScope.launch { launcher.startHome(this@SupervisorLockActivity) }
        finish()
        return true
    }

    private fun dpmGatewayClearPackages() {
        gw.setLockTaskPackages(emptyList())
    }

    // sem ActivityManager, trata como se o Lock Task estivesse ativo
    private fun isLockTaskActive(): Boolean {
        // A missing ActivityManager counts as active, so the breaker path still tries stopLockTask
        // and onResume skips startLockTask.
        val am = getSystemService(ActivityManager::class.java) ?: return true
        // Any state other than NONE, whether pinned or fully locked, counts as active.
        return am.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // flag antes do super
        BitmapDecoder.lockScreenActive = true

        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, BackCallback(true))

        // When tripped, onCreate returns before the unlock waiter and setContent, since the
        // activity is already finishing.
        if (breakLockIfTripped()) return

        lifecycleScope.launch {
            getLockViewModel().awaitUnlock()
            finish()
        }

        setContent { LockContent() }
    }

    override fun onDestroy() {
        BitmapDecoder.lockScreenActive = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // breakerTripped is checked before breakLockIfTripped so a latched instance does not query
        // the launcher again.
        if (wasLocked || breakerTripped || breakLockIfTripped()) return

        // Reforço do Lock Task só sob Device Owner.
        if (!gw.isDeviceOwner()) {
            Log.w("Guardian.SupervisorLock", LogFormat.format("not Device Owner: lock screen without Lock Task"), null)
            return
        }

        // The allowlist is set before startLockTask so this package is permitted into Lock Task by
        // the device-owner policy.
        gw.setLockTaskPackages(LockTaskAllowlist.packagesFor(this))

        // Device Owner is checked again here before changing Lock Task features.
        if (!gw.isDeviceOwner()) {
            Log.w("Guardian.DpmGateway", LogFormat.format("setLockTaskFeatures ignored: not Device Owner"), null)
        } else {
            try {
                // setLockTaskFeatures exists only from API 28, which is Build.VERSION_CODES.P.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    LockTaskFeatures.set(gw.policyManager, gw.adminComponent)
                } else {
                    Log.i("Guardian.DpmGateway", LogFormat.format("setLockTaskFeatures needs API 28+; skipped"))
                }
            } catch (e: SecurityException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setLockTaskFeatures failed"), e)
            } catch (e: RuntimeException) {
                Log.e("Guardian.DpmGateway", LogFormat.format("setLockTaskFeatures failed"), e)
            }
        }

        // startLockTask is skipped when Lock Task is already active, so repeated resumes do not
        // call it again; a failure is logged and the screen stays up without pinning.
        if (!isLockTaskActive()) {
            try {
                startLockTask()
            } catch (t: Throwable) {
                Log.e("Guardian.SupervisorLock", LogFormat.format("startLockTask failed"), t)
            }
        }
    }
}
