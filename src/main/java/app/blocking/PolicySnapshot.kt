/*
 * Gathers rule lists, per-package limits and usage, total usage, the current Instant and ZoneId,
 * the foreground package and several package sets into one immutable value.
 */
package app.blocking

import java.time.Duration
import java.time.Instant
import java.time.ZoneId

/**
 * Internal, so it is visible only inside its module; data-class copy changes one field and keeps
 * the rest.
 */
internal data class PolicySnapshot(
    val screenTimeRules: List<ScreenTimeRule>,
    val appRules: Map<String, List<ScreenTimeRule>>,
    val appLimits: Map<String, Duration>,
    val unlockSession: app.blocking3.TemporaryUnlock?,
    val sirenState: SirenState,
    val pendingTaskBlocks: Set<String>,
    val updateRequired: Boolean,
    val now: Instant,
    val zone: ZoneId,
    val foregroundApp: String?,
    val usageToday: Map<String, Duration>,
    val totalUsageToday: Duration,
    val excludedPackages: Set<String>,
    val policyLoaded: Boolean,
    /** Pacotes com pedido de aprovação pendente. */
    val pendingApproval: Set<String>,
)
