/*
 * Reads the owner's app events from start to end; run throws if either instant is null.
 */
package br.com.brasalix.kidsguardian.feature.monitoring

import java.time.Instant

class UsageRangeCoroutine(private val owner: UsageMonitor, private val start: Instant?, private val end: Instant?) {

    suspend fun run() = owner.reader.readAppEvents(start!!, end!!)
}
