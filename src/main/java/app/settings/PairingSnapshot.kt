/*
 * Holds the identifiers and tokens of a paired device, any of which may be null.
 */
package app.settings

data class PairingSnapshot(
    val childId: String?,
    val deviceId: String?,
    val authToken: String?,
    val refreshToken: String?,
    val installationCode: String?
)
