/*
 * Describes one location report tied to a booking, with each property bound by Gson to a
 * snake_case JSON key; every field is a nullable string, so coordinates and times arrive as text
 * and a key absent from the JSON leaves its field null.
 */
package com.lorvinor.tracker

import com.google.gson.annotations.SerializedName

data class MessageInfo(
    @SerializedName("lat")
    val lat: String?,
    @SerializedName("lng")
    val lng: String?,
    @SerializedName("timestamp")
    val timestamp: String?,
    @SerializedName("altitude")
    val altitude: String?,
    @SerializedName("accuracy")
    val accuracy: String?,
    @SerializedName("booking_state")
    val bookingState: String?,
    @SerializedName("booking_id")
    val bookingId: String?,
    @SerializedName("booking_category")
    val bookingCategory: String?,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("city")
    val cityName: String?,
    @SerializedName("platform")
    val platform: String?
)
