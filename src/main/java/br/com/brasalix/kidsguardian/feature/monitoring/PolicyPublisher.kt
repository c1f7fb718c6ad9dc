package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking.AppMode
import app.blocking.BlockReason
import app.blocking.BlockState
import app.blocking.ControlState
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.HiddenBlock
import app.blocking.JalreZo
import app.blocking.ScreenTimeRule
import app.blocking.TemporaryBlock
import app.blocking.UsageEvent
import app.blocking.UsageViolation
import app.blocking3.BlockMark
import app.blocking3.DetectionInput
import app.install.ChangeListener
import app.install.NamedCoroutines
import app.install.PublishedPolicy
import app.install.ScreenViewModel
import app.install2.AppUtils
import app.install2.WorkServiceBuilder
import app.settings.WallpaperRepository
import app.ui.StoreStatusFlow
import app.usage.UsageCalculator
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import jalrezo.classifyPackage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

/**
 * Publishes the parent's policy: the synced rules, today's usage, the parent unlock, the control
 * state and the essentials become today's schedule rule and the device plan ([ScreenViewModel.schedule],
 * [ScreenViewModel.plan]), again on each change of them and at each window boundary. Each pass then
 * runs the usage pass: the violations found in today's usage events go to the [sink].
 */
internal class PolicyPublisher(
    private val syncer: RulesSyncer,
    private val usage: UsageMonitor,
    private val store: ScreenViewModel,
    private val prefs: WallpaperRepository,
    private val sink: ViolationMonitor,
    private val reader: UsageEventReader,
    private val ownPackage: String,
) : ChangeListener {
    /** Since when each package holds its current block; kept while the block stays the same. */
    private var blockedSince: Map<String, BlockMark> = emptyMap()
    private var budgetExhaustedSince: Instant? = null
    /** The seconds last reported per violation, so an unchanged one is not queued again. */
    private val reported = HashMap<String, Long>()

    override fun start(scope: CoroutineScope) {
        NamedCoroutines.launch(scope, "Policy", Dispatchers.Default) {
            combine(
                combine(syncer.rules, usage.snapshot, prefs.controlState.distinctUntilChanged(), ::Triple),
                combine(
                    store.unlockUntil, store.releaseAllFlow, store.descriptor, store.alerts,
                    StoreStatusFlow().boundaryTicks(syncer.rules).onStart { emit(Unit) },
                ) { _, _, _, _, _ -> },
            ) { inputs, _ -> inputs }
                .collect { (rules, snapshot, control) ->
                    NamedCoroutines.run("Policy", "policy pass") { publish(rules, snapshot, control) }
                }
        }
    }

    private suspend fun publish(rules: CachedRules?, snapshot: UsageSnapshot?, control: ControlState) {
        val now = Instant.now()
        val zone = ZoneId.systemDefault()
        // No rules yet (or signed out): no plan, so nothing is blocked or released on their behalf.
        if (rules == null) {
            store.schedule.value = null
            store.plan.value = null
            return
        }
        val today = now.atZone(zone).toLocalDate()
        val usedToday = snapshot?.takeIf { it.day == today }?.usage.orEmpty()
        val descriptor = store.descriptor.value
        val exempt = descriptor.essentials + rules.excluded + ownPackage + KIDS_APP
        // A release-all, the parent's unlock code or the panel's unlock lifts the time blocks;
        // a parent block wins over the panel's unlock.
        val unlocked = store.releaseAllFlow.value || store.unlockUntil.value?.isAfter(now) == true ||
            (!control.isBlockedNow && control.unlockExpiresAt?.isAfter(now) == true)
        val taskBlock = control.isBlockedNow && control.blockUntilTaskIds.isNotEmpty()
        val policy = publishPolicy(
            rules, descriptor.packageNames + rules.appRules.keys, usedToday, exempt,
            store.alerts.value.orEmpty(), unlocked, taskBlock, now, zone,
        )
        store.schedule.value = policy.rule
        store.plan.value = policy.plan

        blockedSince = policy.plan.states.filterValues { it !is JalreZo }
            .mapValues { (pkg, state) -> blockedSince[pkg]?.takeIf { it.state == state } ?: BlockMark(now, state) }
        budgetExhaustedSince = if (policy.plan.budget.onlyAllowedApps) budgetExhaustedSince ?: now else null

        val dayStart = today.atStartOfDay(zone).toInstant()
        val events = withContext(Dispatchers.IO) { reader.readAppEvents(dayStart, now) }
        val found = detectViolations(
            DetectionInput(
                events, dayStart, now, policy.plan, blockedSince, LinkedHashMap(rules.appLimits), policy.rule, zone,
                budgetExhaustedSince,
            ),
        ).filter { event ->
            val key = "${event.violation.label}|${event.detail}|${event.time.toEpochMilli()}"
            (reported[key] ?: -1L) < event.duration.seconds && run { reported[key] = event.duration.seconds; true }
        }
        if (found.isNotEmpty()) {
            sink.evaluateViolations(found) { pkg -> descriptor.apps.firstOrNull { it.pkg == pkg }?.label ?: pkg }
        }
    }

    private companion object {
        /** The kids app, never blocked (PackageStateController leaves it alone too). */
        const val KIDS_APP = "com.example.kidsapp"
    }
}

/** Apps whose time counts toward the day's screen-time limit. */
private val COUNTED = setOf(AppMode.UNLIMITED_COUNTED, AppMode.LIMITED)

/**
 * Today's rule and the plan for [packages]: each one's category ([classifyPackage]) and block state.
 * A parent-blocked app is hidden; the others are blocked, in this order, while pending approval, by a
 * task block, outside the rule's window, at their own limit, or, when counted, at the day's limit;
 * an unlock lifts the last three. The [exempt] packages are essential and never blocked.
 */
internal fun publishPolicy(
    rules: CachedRules,
    packages: Set<String>,
    usage: Map<String, Duration>,
    exempt: Set<String>,
    pending: Set<String>,
    unlocked: Boolean,
    taskBlock: Boolean,
    now: Instant,
    zone: ZoneId,
): PublishedPolicy {
    val rule = AppUtils.findScheduleRule(rules.screenTime, now, zone)
    val categories = packages.associateWithTo(LinkedHashMap()) { classifyPackage(it, rules.appRules, emptySet(), exempt, pending) }
    val counted = categories.filterValues { it in COUNTED }.keys.mapNotNull(usage::get).fold(Duration.ZERO, Duration::plus)
    // A rule's zero daily limit is no limit (the server's default when none is set).
    val remaining = rule?.dailyLimit?.takeUnless { it.isZero }?.let { maxOf(Duration.ZERO, it - counted) }
    val exhausted = remaining?.isZero == true
    val outside = rule != null && !AppUtils.isWithinRule(rule, now, zone)
    val states = LinkedHashMap<String, BlockState>()
    for ((pkg, mode) in categories) {
        val limit = rules.appLimits[pkg]
        states[pkg] = when {
            mode == AppMode.ESSENTIAL -> JalreZo
            mode == AppMode.BLOCKED -> HiddenBlock()
            mode == AppMode.PENDING -> TemporaryBlock(BlockReason.PENDING_APPROVAL)
            taskBlock -> TemporaryBlock(BlockReason.TASK_BLOCK)
            unlocked -> JalreZo
            outside -> TemporaryBlock(BlockReason.OUTSIDE_TIME_WINDOW)
            limit != null && (usage[pkg] ?: Duration.ZERO) >= limit -> TemporaryBlock(BlockReason.APP_LIMIT_REACHED)
            exhausted && mode in COUNTED -> TemporaryBlock(BlockReason.TIME_LIMIT_REACHED)
            else -> JalreZo
        }
    }
    return PublishedPolicy(rule, DevicePlan(states, categories, DeviceBudget(rules.appLimits, exhausted, remaining)))
}

/**
 * The violations in [input]'s events: time over an app's own limit (APP_QUOTA_EXCEEDED), time of
 * the counted apps after the day's limit ran out (BUDGET_EXCEEDED, for all apps), use outside the
 * window since it closed (OUTSIDE_WINDOW_USE) and use of any other blocked app since its block
 * began (BLOCKED_APP_USED).
 */
internal fun detectViolations(input: DetectionInput): List<UsageEvent> {
    val today = UsageCalculator.usageByPackage(input.events, input.dayStart, input.now)
    fun usedSince(pkg: String, from: Instant) =
        UsageCalculator.usageByPackage(input.events, from, input.now)[pkg] ?: Duration.ZERO
    val found = ArrayList<UsageEvent>()
    var budgetExcess = Duration.ZERO
    for ((pkg, mark) in input.blockedSince) {
        val state = mark.state
        when (val reason = (state as? TemporaryBlock)?.reason) {
            BlockReason.APP_LIMIT_REACHED -> {
                val limit = input.appLimits[pkg] ?: continue
                val used = today[pkg] ?: continue
                if (used > limit) {
                    found += UsageEvent(UsageViolation.APP_QUOTA_EXCEEDED, pkg, mark.since, used - limit, null, state, used, limit)
                }
            }
            BlockReason.TIME_LIMIT_REACHED ->
                budgetExcess += usedSince(pkg, maxOf(input.budgetExhaustedSince ?: mark.since, input.dayStart))
            else -> {
                val outside = reason == BlockReason.OUTSIDE_TIME_WINDOW
                val from = maxOf((if (outside) windowClosedAt(input.rule, input.now, input.zone) else null) ?: mark.since, input.dayStart)
                val excess = usedSince(pkg, from)
                if (!excess.isZero) {
                    found += UsageEvent(
                        if (outside) UsageViolation.OUTSIDE_WINDOW_USE else UsageViolation.BLOCKED_APP_USED, pkg,
                        WorkServiceBuilder.firstResumeTime(input.events, pkg, from, input.now) ?: from, excess, null, state,
                        today[pkg] ?: Duration.ZERO,
                    )
                }
            }
        }
    }
    val since = input.budgetExhaustedSince
    val limit = input.rule?.dailyLimit
    if (since != null && limit != null && !budgetExcess.isZero) {
        found += UsageEvent(UsageViolation.BUDGET_EXCEEDED, null, since, budgetExcess, null, null, limit + budgetExcess, limit)
    }
    return found
}

/** The last time [rule]'s window closed at or before [now]; null without a window end. */
private fun windowClosedAt(rule: ScreenTimeRule?, now: Instant, zone: ZoneId): Instant? {
    val end = rule?.windowEnd ?: return null
    val today = now.atZone(zone).toLocalDate().atTime(end).atZone(zone)
    return (if (today.toInstant().isAfter(now)) today.minusDays(1) else today).toInstant()
}
