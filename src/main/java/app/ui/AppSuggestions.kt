package app.ui

import app.blocking.AppDescriptor
import app.blocking.AppMode
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.InstalledApp
import app.blocking.TemporaryBlock
import java.time.Duration

/**
 * A null plan, or a package with no state and no category, counts as unblocked; only a hidden
 * block, a temporary block or a BLOCKED category rule it out.
 */
fun isUnblocked(pkg: String, plan: DevicePlan?): Boolean {
    val state = plan?.states?.get(pkg)
    return state !is HiddenBlock && state !is TemporaryBlock &&
        plan?.categories?.get(pkg) != AppMode.BLOCKED
}

/**
 * The containsKey check guarantees that the getValue calls in suggestApps find an entry for every
 * package that passes.
 */
fun Map<String, AppInfo>.isSuggestable(plan: DevicePlan?, pkg: String): Boolean =
    this[pkg]?.blockedReason == null && containsKey(pkg) && isUnblocked(pkg, plan)

/**
 * Ordena as sugestões da prateleira, no máximo cinco. Três faixas, nessa
 * ordem:
 *
 *  1. **Explícito** — o app infantil primeiro, quando está em [knownApps],
 *     fora da ordem de uso.
 *  2. Os mais usados — em ordem decrescente, pelo tempo em [usage].
 *  3. Os demais — na ordem de [installed].
 *
 * As faixas 2 e 3 só levam apps de [knownApps] sem motivo de bloqueio e
 * liberados pelo [plan] ([isSuggestable]). Com [apps] vazio, sugere direto
 * de [installed] o que o [plan] libera ([isUnblocked]), com o app infantil
 * à frente.
 */
fun suggestApps(
    usage: Map<String, Duration>,
    plan: DevicePlan?,
    apps: AppDescriptor,
    knownApps: List<AppInfo>,
    installed: List<InstalledApp>,
): List<AppInfo> {
    // With no descriptor apps, labels come straight from the install list and no blocked reason is
    // known.
    if (apps.apps.isEmpty()) {
        val byPkg = installed
            .filter { isUnblocked(it.pkg, plan) }
            .map { AppInfo(it.pkg, it.label, null) }
        // The kids app is prepended and distinctBy keeps its first occurrence, which moves it to
        // the front without listing it twice.
        return (byPkg.filter { it.pkg == "com.example.kidsapp" } + byPkg)
            .distinctBy { it.pkg }
            .take(5)
    }
    val knownByPkg = knownApps.associateBy { it.pkg }
    // Zero usage is skipped, so an unused app can only appear through the installed-order tier.
    val mostUsed = usage.entries
        .filter { it.value > Duration.ZERO && knownByPkg.isSuggestable(plan, it.key) }
        .sortedByDescending { it.value }
        .map { knownByPkg.getValue(it.key) }
    val rest = installed
        .filter { knownByPkg.isSuggestable(plan, it.pkg) }
        .map { knownByPkg.getValue(it.pkg) }
    val explicit = knownByPkg["com.example.kidsapp"]?.let { listOf(it) }.orEmpty()
    // distinctBy keeps each package in its earliest tier. For example, the kids app plus six used
    // apps yields the kids app and the top four.
    return (explicit + mostUsed + rest).distinctBy { it.pkg }.take(5)
}
