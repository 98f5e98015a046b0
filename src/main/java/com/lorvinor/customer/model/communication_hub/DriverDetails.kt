/*
 * Gson-mapped driver details; the driver_photo and average_rating keys fill differently named
 * properties, and every field defaults to null.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class DriverDetails(
        @SerializedName("driver_photo") val driverPhotoUrl: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("average_rating") val averageRating: String? = null,
        @SerializedName("mobile") val mobile: String? = null
)
