package app.install

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.blocking.AppDescriptor
import app.browser.BrowserDefaults

/**
 * Descobre os pacotes que respondem por links web genéricos.
 */
class BrowserPackageResolver(private val context: Context) {
    var cached: AppDescriptor? = null

    /**
     * Retorna o conjunto de packages que resolvem VIEW + CATEGORY_BROWSABLE
     * para as URLs de [PROBE_URLS], incluindo pacotes desinstalados.
     */
    fun findBrowserPackages(): Set<String> {
        // A package answering both probe URLs is counted once.
        val seen = mutableSetOf<String>()
        for (url in PROBE_URLS) {
            // Both schemes are probed because a handler may filter on only http or only https. The
            // .invalid host targets no app's own domain, so only generic web handlers answer.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            seen += context.packageManager
                .queryIntentActivities(
                    intent,
                    PackageManager.MATCH_ALL or PackageManager.MATCH_UNINSTALLED_PACKAGES,
                )
                .map { it.activityInfo.packageName }
        }
        return seen.toSet()
    }

    /**
     * Conjunto atual de browser packages; começa com [BrowserDefaults.PACKAGES].
     */
    var browserPackages: Set<String> = BrowserDefaults.PACKAGES

    companion object {
        // Duas URLs de sondagem.
        val PROBE_URLS: List<String> = listOf(
            "http://kidscontrol-browser-probe.invalid",
            "https://kidscontrol-browser-probe.invalid",
        )
    }
}
