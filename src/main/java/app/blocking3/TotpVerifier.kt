package app.blocking3

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * HMAC-SHA256 one-time codes over ten-minute steps.
 */
object TotpVerifier {
    /** Serializes [state] as `boot:failures:lockedUntil:at`, with -1 when there is no lockout. */
    fun encode(state: LockoutState): String =
        "${state.boot}:${state.failures}:${state.lockedUntil ?: -1L}:${state.at}"

    /**
     * Whether [code] matches the six-digit code for the ten-minute step of [timeMillis]
     * or either neighbouring step. All three steps are always computed.
     */
    fun verifyCode(pairingSecret: String, purpose: LockState, code: String, nowEpochMillis: Long): Boolean {
        // floorDiv keeps negative times in the right step; 1,200,000 ms is step 2.
        val counter = Math.floorDiv(nowEpochMillis, 600_000L)
        var matched = false
        // Steps counter-1 to counter+1 are accepted, tolerating one step of clock drift.
        for (offset in -1..1) {
            // The key is the UTF-8 bytes of pairingSecret (the installation code).
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(pairingSecret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val hash = mac.doFinal((purpose.prefix + (counter + offset)).toByteArray(Charsets.UTF_8))
            // Dynamic truncation: the low nibble of the last byte picks a 4-byte window.
            val start = hash.last().toInt() and 0xf
            // The top bit is masked so the value is non-negative; start is at most 15, so start+3
            // stays inside the 32-byte hash.
            val binary = ((hash[start].toInt() and 0x7f) shl 24) or
                ((hash[start + 1].toInt() and 0xff) shl 16) or
                ((hash[start + 2].toInt() and 0xff) shl 8) or
                (hash[start + 3].toInt() and 0xff)
            val digits = (binary % 1_000_000).toString()
            // Short values are zero-padded, so 42 must be entered as 000042.
            if (digits.padStart(6, '0') == code) {
                matched = true
            }
        }
        return matched
    }
}
