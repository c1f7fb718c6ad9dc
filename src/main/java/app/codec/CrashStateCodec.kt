/*
 * Restores the crash breaker record that evaluateTrip updates from its one-line stored text.
 */
package app.codec

import app.blocking3.CrashState

/** Parses the line FileStateStore writes: `boot|lastElapsed|tripped|reported|c1,c2`; throws when malformed. */
fun decode(line: String): CrashState {
    // Trimming drops surrounding whitespace such as a trailing newline, so the last crash field
    // still parses as numbers.
    val parts = line.trim().split('|')
    require(parts.size == 5) { "bad crash state: $line" }
    return CrashState(
        boot = parts[0].toInt(),
        lastElapsed = parts[1].toLong(),
        crashes = parts[4].split(',').filter { it.isNotEmpty() }.map { it.toLong() },
        tripped = parts[2] == "1",
        reported = parts[3] == "1",
    )
}
