/*
 * Gson model of a prefetched bank, where JSON "iin" maps to id and missing JSON fields stay null.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class PrefetchBank(
    @SerializedName("priority")
    val priority: String?,
    @SerializedName("iin")
    val id: String?,
    @SerializedName("display_name")
    val displayName: String?,
    @SerializedName("bank_logo")
    val bankLogo: String?
)
