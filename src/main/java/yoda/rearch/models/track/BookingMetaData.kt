/*
 * Holds a booking's id and car category, both nullable and mutable, mapped from JSON keys.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class BookingMetaData(
        @SerializedName("car_category")
        var carCategory: String? = null,
        @SerializedName("bookingId")
        var bookingId: String? = null)
