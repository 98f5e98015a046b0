/*
 * Holds the migration result read by Gson, which maps the server keys onto these properties and
 * renames app to appId.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal

import com.google.gson.annotations.SerializedName

data class MigrationApiResponse(
    @SerializedName("entity") val entity: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("app") val appId: String,
    @SerializedName("ssid") val ssid: String,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("os") val os: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("status") val status: String
) {

    /**
     * Only the exact lowercase "verified" gives true; any other case or a null status gives false.
     */
    fun isDeviceVerified() = "verified" == status

}
