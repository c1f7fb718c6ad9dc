package br.com.brasalix.kidsguardian.feature.monitoring

import app.blocking3.TripState
import java.time.Duration
import java.time.LocalDate

/** The stored form of the usage ledger (USAGE_LEDGER_JSON_KEY): durations in milliseconds. */
object UsageLedgerStore {
    data class Dto(val day: String, val base: Map<String, Long>, val last: Map<String, Long>) {
        fun toLedger() = TripState(LocalDate.parse(day), base.mapValues { Duration.ofMillis(it.value) }, last.mapValues { Duration.ofMillis(it.value) })
    }
}
