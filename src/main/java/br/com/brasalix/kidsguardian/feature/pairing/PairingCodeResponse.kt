/*
 * Holds the Gson-mapped pairing code reply: device id, code, an optional installation code, and an
 * expiry string kept private to the class.
 */
package br.com.brasalix.kidsguardian.feature.pairing

import com.google.gson.annotations.SerializedName

data class PairingCodeResponse(
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("pairingCode")
    val pairingCode: String,
    @SerializedName("installationCode")
    val installationCode: String?,
    @SerializedName("expiresAt")
    private val expiresAt: String,
)
