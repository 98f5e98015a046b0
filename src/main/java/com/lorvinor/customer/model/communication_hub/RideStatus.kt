/*
 * Gson-mapped ride status label with its text and colours; bg_color and txt_color are renamed, and
 * all fields are nullable.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class RideStatus(
        @SerializedName("text") val text: String? = null,
        @SerializedName("bg_color") val backgroundColor: String? = null,
        @SerializedName("txt_color") val textColor: String? = null
)
