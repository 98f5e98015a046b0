/*
 * Gson-mapped scheduling details for a ride: header and body text, ride type, whether editing is
 * allowed, pickup and drop times, and disclaimer content.
 */
package com.lorvinor.customer.model.billing

import com.google.gson.annotations.SerializedName
import yoda.rearch.models.FeaturesItem

data class RideScheduleDetails (
        @SerializedName("header")
        val header : String?,
        @SerializedName("text")
        val text : String?,
        @SerializedName("ride_type")
        val rideType : String?,
        @SerializedName("edit_enabled")
        val editEnabled : Boolean = false,
        @SerializedName("pickup_time")
        val pickupTime : Long = 0,
        @SerializedName("drop_time")
        val dropTime : Long = 0,
        @SerializedName("calendar_disclaimer_text")
        val calendarDisclaimerText : String?,
        @SerializedName("disclaimer_data")
        val disclaimerData : FeaturesItem?
)
