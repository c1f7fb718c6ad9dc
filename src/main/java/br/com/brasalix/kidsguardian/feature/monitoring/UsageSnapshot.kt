package br.com.brasalix.kidsguardian.feature.monitoring

import java.time.Duration
import java.time.LocalDate

/** [day]'s foreground time per package, as [UsageMonitor] last computed it. */
data class UsageSnapshot(val day: LocalDate, val usage: Map<String, Duration>)
