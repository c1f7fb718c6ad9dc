package br.com.brasalix.kidsguardian.feature.blocking

import android.accessibilityservice.AccessibilityService
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.blocking.HiddenBlock
import app.blocking.TemporaryBlock
import app.blocking2.AppBlockerServiceEntryPoint
import app.blocking2.AutoTapStarter
import app.blocking2.TextPatterns
import app.di.ServiceComponentImpl
import app.di.SingletonComponentImpl
import app.install.ArmedTarget
import app.install.InstallTap
import app.install.ScreenViewModel
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.LogFormat
import java.util.Locale

/**
 * The app blocker. Whenever a package the device plan blocks comes to the front, it sends the
 * user home. While a Play Store install is armed ([tap], see AutoTapStarter) it also reads the
 * Play Store's window and taps its install button once; a button showing a price is never tapped.
 */
@AndroidEntryPoint
class AppBlockerAccessibilityService : AccessibilityService() {
    @Inject lateinit var store: ScreenViewModel

    internal val tap = InstallTap

    @Volatile
    internal var pendingInstall: ArmedTarget? = null

    /** While set, the Play Store's window content is watched for the install button. */
    @Volatile
    var blockPlayStore = false

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()
        val graph = (application as GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
        (ServiceComponentImpl(graph) as AppBlockerServiceEntryPoint).injectAppBlockerAccessibilityService(this)
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        scope.launch { AutoTapStarter(this@AppBlockerAccessibilityService).start() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onInterrupt() {
        Log.i(TAG, LogFormat.format("interrupted"))
    }

    /** Listens to window content changes too while an install is armed, so the install button is seen once drawn. */
    fun updateServiceInfo() {
        val info = serviceInfo ?: return
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
            (if (blockPlayStore) AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED else 0)
        serviceInfo = info
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        val pkg = event.packageName?.toString() ?: return
        val install = pendingInstall
        if (pkg == PLAY_STORE && install != null) {
            tapInstallButton(install)
        } else if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && isBlocked(pkg)) {
            Log.i(TAG, LogFormat.format("blocked app in front: $pkg"))
            performGlobalAction(GLOBAL_ACTION_HOME)
        }
    }

    /** Blocked by the plan (hidden or temporarily blocked), unless everything is released, exempt or this app. */
    private fun isBlocked(pkg: String): Boolean {
        if (pkg == packageName || store.releaseAllFlow.value || pkg in store.exemptPackages.value) return false
        val state = store.plan.value?.states?.get(pkg)
        return state is HiddenBlock || state is TemporaryBlock
    }

    private fun tapInstallButton(install: ArmedTarget) {
        val root = rootInActiveWindow ?: return
        val labels = collect(root)
        val texts = labels.mapNotNull { it.text?.toString()?.trim()?.lowercase(Locale.ROOT) }
        // A price on screen means a paid app: leave it to the user.
        if (texts.any { TextPatterns.PRICE_PATTERN.containsMatchIn(it) }) return
        val button = labels.firstOrNull { it.text?.toString()?.trim()?.lowercase(Locale.ROOT) in TextPatterns.INSTALL_KEYWORDS } ?: return
        var target: AccessibilityNodeInfo? = button
        while (target != null && !target.isClickable) target = target.parent
        if (target?.performAction(AccessibilityNodeInfo.ACTION_CLICK) == true) {
            Log.i(TAG, LogFormat.format("auto-tap: install tapped for ${install.packageName}"))
            tap.pending.update { current -> if (current?.id == install.id) null else current }
        }
    }

    private fun collect(node: AccessibilityNodeInfo): List<AccessibilityNodeInfo> =
        listOf(node) + (0 until node.childCount).mapNotNull { node.getChild(it) }.flatMap(::collect)

    private companion object {
        const val TAG = "Guardian.Blocking"
        const val PLAY_STORE = "com.android.vending"
    }
}
