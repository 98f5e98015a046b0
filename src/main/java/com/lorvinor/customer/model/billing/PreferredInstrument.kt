/*
 * Gson-mapped payment instrument made of five nullable strings; the JSON key pkg fills packageName
 * and display_name fills displayName.
 */
package com.lorvinor.customer.model.billing

import com.google.gson.annotations.SerializedName

data class PreferredInstrument(
        @SerializedName("profile")
        val profile: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("id")
        val id: String?,
        @SerializedName("pkg")
        val packageName: String?,
        @SerializedName("display_name")
        val displayName: String?
)
