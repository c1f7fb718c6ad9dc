/*
 * Holds the Gson-mapped device status: its id, whether it is paired, and an optional child id and
 * active flag.
 */
package br.com.brasalix.kidsguardian.feature.pairing

import com.google.gson.annotations.SerializedName

data class DeviceStatusResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("paired")
    val paired: Boolean,
    @SerializedName("childId")
    val childId: String?,
    @SerializedName("isActive")
    val isActive: Boolean?,
)
