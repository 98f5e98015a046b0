/*
 * Holds one nullable tags string from JSON, null when the key is absent.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

data class OndcRequestApiQuery(
    @SerializedName("tags")
    val tags: String?
)
