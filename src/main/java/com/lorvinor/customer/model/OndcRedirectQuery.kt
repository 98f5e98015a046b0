/*
 * Holds one nullable Int from the JSON key "direct", null when absent.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class OndcRedirectQuery(
    @SerializedName("direct")
    val direct: Int?
)
