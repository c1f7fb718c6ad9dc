/*
 * Carries the Gson-mapped token pair issued to a device, along with the child id and device id it
 * belongs to.
 */
package br.com.brasalix.kidsguardian.feature.pairing

import com.google.gson.annotations.SerializedName

data class DeviceTokenResponse(
    @SerializedName("accessToken")
    val accessToken: String,
    @SerializedName("refreshToken")
    val refreshToken: String,
    @SerializedName("childId")
    val childId: String,
    @SerializedName("deviceId")
    val deviceId: String,
)
