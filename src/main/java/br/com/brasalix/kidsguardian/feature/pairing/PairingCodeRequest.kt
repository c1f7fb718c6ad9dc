/*
 * Describes this device in the body sent when asking for a pairing code; every field may be null
 * and is private, so Gson reads them by reflection.
 */
package br.com.brasalix.kidsguardian.feature.pairing

import com.google.gson.annotations.SerializedName

data class PairingCodeRequest(
    @SerializedName("deviceName")
    private val deviceName: String?,
    @SerializedName("deviceModel")
    private val deviceModel: String?,
    @SerializedName("androidVersion")
    private val androidVersion: String?,
    @SerializedName("guardianAppVersion")
    private val guardianAppVersion: String?,
)
