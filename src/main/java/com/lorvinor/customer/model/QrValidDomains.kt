/*
 * Holds two string-to-string maps read from JSON: valid domains under domains and deep links under
 * deep_link.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class QrValidDomains(
        @SerializedName(value = "domains")
        val domains: HashMap<String, String>,
        @SerializedName(value = "deep_link")
        val deepLinks: HashMap<String, String>
)
