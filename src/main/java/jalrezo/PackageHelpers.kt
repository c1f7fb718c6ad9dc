package jalrezo

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.blocking.AppDescriptor
import app.config.BuildConfig
import app.blocking.AppMode
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.TemporaryBlock
import app.blocking.Verdict
import app.blocking.protectedPackages
import app.selfupdate.RemoteApk
import app.ui.HomeTile
import app.ui.HomeUi
import app.ui.PrimaryThenIdComparator
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.Collator
import java.util.Locale

/**
 * toAbsoluteUrl trims this trailing slash and the path's leading one, so "/a.apk" and "a.apk" both
 * join with one slash.
 */
private val SERVER_BASE = BuildConfig.API_BASE_URL

/**
 * Classifies one package: essential and pending packages win, otherwise the recorded verdict
 * decides, softened when the package has been used before.
 */
internal fun classifyPackage(
    pkg: String,
    verdicts: Map<String, Verdict>,
    everUsedPackages: Set<String>,
    essentials: Set<String>,
    pending: Set<String>,
): AppMode {
    // Order matters: essential outranks pending, and both outrank any recorded verdict.
    if (pkg in essentials) return AppMode.ESSENTIAL
    if (pkg in pending) return AppMode.PENDING
    val everUsed = pkg in everUsedPackages
    // Prior use softens a verdict by one step, e.g. LIMITED becomes LIMITED_FREE, and
    // UNLIMITED_COUNTED becomes UNLIMITED.
    return when (verdicts[pkg]) {
        Verdict.BLOCKED -> AppMode.BLOCKED
        Verdict.ALLOWED -> AppMode.UNLIMITED
        Verdict.ALLOWED_COUNTED -> if (everUsed) AppMode.UNLIMITED else AppMode.UNLIMITED_COUNTED
        Verdict.LIMITED_FREE -> AppMode.LIMITED_FREE
        Verdict.LIMITED -> if (everUsed) AppMode.LIMITED_FREE else AppMode.LIMITED
        // With no recorded verdict, a used package is UNLIMITED and a new one is LIMITED.
        null -> if (everUsed) AppMode.UNLIMITED else AppMode.LIMITED
    }
}

/**
 * Normalizes a server-provided URL to absolute, resolving a relative path against the server
 * base; http(s) URLs pass through unchanged.
 */
internal fun toAbsoluteUrl(rawUrl: String): String =
    if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) rawUrl
    else "${SERVER_BASE.trimEnd('/')}/${rawUrl.trimStart('/')}"

/** Reads the entry under [key] of [root] into a [RemoteApk], or null when it is absent or
 *  malformed. A missing `versionName` becomes empty; `sha256` is lower-cased when present. */
internal fun parseVersionInfo(root: JsonObject, key: String): RemoteApk? = runCatching {
    // A non-object entry, or a missing versionCode or downloadUrl, throws inside runCatching, so
    // the result is null.
    val obj = root.getAsJsonObject(key) ?: return null
    RemoteApk(
        versionCode = obj.get("versionCode").asLong,
        versionName = obj.get("versionName")?.takeUnless { it is JsonNull }?.asString ?: "",
        downloadUrl = obj.get("downloadUrl").asString,
        sha256 = obj.get("sha256")?.takeUnless { it is JsonNull }?.asString?.lowercase(),
    )
}.getOrNull()

/**
 * Computes the [HomeUi] for the current [DevicePlan] and catalog. Skips the home app, Settings,
 * the Play Store unless [playAccessAllowed], hidden apps and blocked apps (this app excepted);
 * temporarily blocked apps keep their tile with the block reason. Tiles are sorted by label.
 */
internal fun buildAppList(
    plan: DevicePlan?,
    catalog: AppDescriptor,
    homePkg: String,
    playAccessAllowed: Boolean,
): HomeUi {
    val tiles = ArrayList<HomeTile>()
    catalog.apps.forEach {
        if (it.pkg == homePkg) return@forEach
        if (it.pkg == "com.android.settings") return@forEach
        if (it.pkg == "com.android.vending" && !playAccessAllowed) return@forEach
        // With a null plan there are no states or categories, so every catalog app not skipped
        // above gets a tile.
        val state = plan?.states?.get(it.pkg)
        if (state is HiddenBlock) return@forEach
        // This app stays listed even when its category is BLOCKED.
        if (it.pkg != "org.example.childguard" && plan?.categories?.get(it.pkg) == AppMode.BLOCKED) return@forEach
        val tempReason = (state as? TemporaryBlock)?.reason
        tiles += HomeTile(pkg = it.pkg, label = it.label, blockedReason = tempReason)
    }
    // PRIMARY strength ignores case and accents, so labels differing only in these compare equal
    // here.
    val collator = Collator.getInstance(Locale("pt", "BR")).apply { strength = Collator.PRIMARY }
    return HomeUi(tiles.sortedWith(PrimaryThenIdComparator(compareBy<HomeTile, String>(collator) { it.label })))
}

/** Installed version code of [pkg], or null when it is not installed. */
@Suppress("DEPRECATION")
internal fun Context.getVersionCodeOrNull(pkg: String): Long? = try {
    val packageInfo = packageManager.getPackageInfo(pkg, 0)
    // longVersionCode exists from API 28; older releases expose only the int versionCode.
    if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * Packages of [packages] that are also in [candidates], leaving out the browser, the home app,
 * this app, Google search, the protected packages and [essentials].
 */
internal fun selectManagedPackages(
    packages: Set<String>,
    candidates: Set<String>,
    essentials: Set<String>,
    homePkg: String,
): Set<String> {
    // Any package listed here is dropped even when it is among the candidates.
    val excluded = setOf(
        "com.android.chrome",
        homePkg,
        "org.example.childguard",
        "com.google.android.googlequicksearchbox",
    ) + protectedPackages + essentials
    return packages.filter { it in candidates && it !in excluded }.toSet()
}
