/*
 * Gson-mapped template of header, image URL, text and cta strings; every field is nullable, so
 * absent JSON keys leave null.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class BannedUserTemplate(
        @SerializedName("header") val header: String?,
        @SerializedName("img_url") val imageUrl: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("cta") val cta: String?
)
