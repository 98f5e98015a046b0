/*
 * Gson-mapped holder of one nullable url, read from JSON key url.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class ImpressionTrack(
    @SerializedName("url")
    val url: String?
)
