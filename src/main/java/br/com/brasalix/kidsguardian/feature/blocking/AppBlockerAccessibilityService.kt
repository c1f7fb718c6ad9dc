package br.com.brasalix.kidsguardian.feature.blocking

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.blocking.HiddenBlock
import app.blocking.SiteRules
import app.blocking.TemporaryBlock
import app.blocking2.AppBlockerServiceEntryPoint
import app.blocking2.AutoTapStarter
import app.blocking2.BlockerCallbacks
import app.blocking2.NodeLabels
import app.blocking2.TextPatterns
import app.blocking3.TopLevelDomains
import app.di.ServiceComponentImpl
import app.di.SingletonComponentImpl
import app.install.ArmedTarget
import app.install.BrowserPackageResolver
import app.install.InstallTap
import app.install.ScreenViewModel
import br.com.brasalix.kidsguardian.feature.launcher.SiteBlockActivity
import br.com.brasalix.kidsguardian.feature.monitoring.BrowsingQueue
import br.com.brasalix.kidsguardian.feature.monitoring.CachedRules
import br.com.brasalix.kidsguardian.feature.monitoring.DOMAIN_PATTERN
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.LogFormat
import java.util.Locale

/**
 * The app blocker. Whenever a package the device plan blocks comes to the front, it sends the
 * user home. In a browser it reads the address bar: a site the rules block (or a domain of an app
 * the plan blocks) brings up SiteBlockActivity, any other site is counted in the browsing log.
 * While a Play Store install is armed ([tap], see AutoTapStarter) it also reads the Play Store's
 * window and taps its install button once; a button showing a price is never tapped.
 */
@AndroidEntryPoint
class AppBlockerAccessibilityService : AccessibilityService() {
    @Inject lateinit var store: ScreenViewModel

    /** The rules RulesSyncer publishes; their site rules are applied in browsers. */
    @Inject lateinit var rules: StateFlow<CachedRules?>

    /** Which packages are browsers; probed again whenever the app catalog changes. */
    @Inject lateinit var browsers: BrowserPackageResolver

    /** The hourly visit counts BrowsingLogUploader sends. */
    @Inject lateinit var browsing: BrowsingQueue

    /** The site last counted, so one page's many window changes count as one visit. */
    private var lastSite: String? = null

    /** An app's name as the user knows it, its package name when unknown. */
    private val appLabel = BlockerCallbacks(
        1, this, AppBlockerAccessibilityService::class.java, "getFriendlyName", "getFriendlyName(Ljava/lang/String;)Ljava/lang/String;", 0, 0,
    )

    internal val tap = InstallTap

    @Volatile
    internal var pendingInstall: ArmedTarget? = null

    /** While set, the Play Store's window content is watched for the install button. */
    @Volatile
    var watchPlayStore = false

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

    /**
     * Keeps window content changes heard whether or not an install is armed: the store's install
     * button is seen once drawn, and a browser's address bar as it changes.
     */
    fun updateServiceInfo() {
        val info = serviceInfo ?: return
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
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
        } else if (pkg in browserPackages()) {
            checkSite()
        }
    }

    /** The browsers, probed again when the catalog differs from the one they were probed for. */
    private fun browserPackages(): Set<String> {
        val catalog = store.descriptor.value
        if (browsers.cached !== catalog) {
            browsers.browserPackages = browsers.findBrowserPackages()
            browsers.cached = catalog
        }
        return browsers.browserPackages
    }

    /** The site in the address bar (its editable field): blocked, or counted as a visit. */
    @Suppress("UNCHECKED_CAST")
    private fun checkSite() {
        val root = rootInActiveWindow ?: return
        val host = collect(root)
            .map { NodeLabels(it.text, it.contentDescription, it.viewIdResourceName, it.packageName?.toString(), it.isEditable) }
            .filter { it.editable }
            .firstNotNullOfOrNull { hostOf(it.text) } ?: return
        val site = siteOf(host)
        val siteRules = rules.value?.siteRules ?: SiteRules.DEFAULT
        val blockedApp = (siteRules.appDomains as Map<String, List<String>>).entries
            .firstOrNull { (app, domains) -> domains.any { within(host, it) } && isBlocked(app) }?.key
        val message = when {
            (siteRules.blocked as Set<String>).any { within(host, it) } -> "$site foi bloqueado pelos responsáveis"
            blockedApp != null -> "$site é do app ${appLabel(blockedApp)}, bloqueado pelos responsáveis"
            else -> null
        }
        if (message != null) {
            Log.i(TAG, LogFormat.format("blocked site in front: $host"))
            lastSite = null
            startActivity(
                Intent(this, SiteBlockActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("br.com.example.kidsguardian.extra.SITE_BLOCK_MESSAGE", message),
            )
        } else if (site != lastSite) {
            lastSite = site
            scope.launch { browsing.recordVisit(site) }
        }
    }

    /** The host of an address bar's text ("https://www.example.com/a" → "www.example.com"), or null when it names none. */
    private fun hostOf(text: CharSequence?): String? {
        val host = text?.toString()?.trim()?.lowercase(Locale.ROOT)?.substringAfter("://")
            ?.substringBefore('/')?.substringBefore('?')?.substringBefore('#')?.substringBefore(':') ?: return null
        return host.takeIf { DOMAIN_PATTERN.matches(it) }
    }

    /** Whether [host] is [domain] or one of its subdomains. */
    private fun within(host: String, domain: String) = host == domain || host.endsWith(".$domain")

    /** The site a host belongs to: its last two labels, or three under a common suffix label ("example.com.br"). */
    private fun siteOf(host: String): String {
        val labels = host.split('.')
        val keep = if (labels.size > 2 && labels[labels.size - 2] in TopLevelDomains.topLevelDomains) 3 else 2
        return labels.takeLast(keep).joinToString(".")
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
