/*
 * Turns an optional pending update into footer text, or null when no update is pending. Once the
 * install time is reached, it shows the installing message.
 */
package app.ui

import app.install.PendingGuardianUpdate
import java.time.Instant
import java.time.ZoneId

/**
 * Builds the update footer from the pending Guardian update, if there is one.
 */
internal class UpdateNoticeCollector(
    private val snapshot: PendingGuardianUpdate?,
    private val required: Boolean,
) {
    fun collect(): UpdateFooter? {
        val nowInstant = Instant.now()
        val zone = ZoneId.systemDefault()
        val status =
            snapshot?.let { pending ->
                val at = pending.installAt
                // A time equal to installAt counts as installing.
                if (!nowInstant.isBefore(at)) {
                    "Instalando a nova versão do Guardian…"
                } else {
                    // Shows only the hour in the system zone. For example, an install at 03:30
                    // gives "instala às 3h".
                    statusPrefix(at.atZone(zone).hour)
                }
            }
        // The second flag is true only while installAt is still in the future.
        return status?.let { UpdateFooter(it, nowInstant.isBefore(snapshot!!.installAt), required) }
    }

    private fun statusPrefix(hour: Int): String = "Nova versão do Guardian: instala às ${hour}h"
}
