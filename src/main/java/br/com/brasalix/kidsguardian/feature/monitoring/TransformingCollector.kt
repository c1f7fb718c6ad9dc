package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Intent
import app.blocking.AppDescriptor as PackageDescriptor
import java.time.Instant
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards upstream values to [downstream], chosen by [mode]: 0 forwards the package names of a
 * [PackageDescriptor], 1–3 forward [Unit] for each [Instant], [Boolean] or [Intent], and any other
 * mode forwards only `true` values.
 */
class TransformingCollector(
    private val downstream: FlowCollector<Any?>,
    private val mode: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Each cast throws on a value of another type or on null, which fails the collecting flow.
        // Modes outside 0–3 drop false values.
        when (mode) {
            0 -> downstream.emit((value as PackageDescriptor).packageNames)
            1 -> {
                // The cast only checks the type. The value itself is replaced by Unit.
                value as Instant
                downstream.emit(Unit)
            }
            2 -> {
                value as Boolean
                downstream.emit(Unit)
            }
            3 -> {
                value as Intent
                downstream.emit(Unit)
            }
            else -> if (value as Boolean) downstream.emit(value)
        }
    }
}
