/*
 * Gson-parsed action for a billing row, pointing to a nested billing dialog or a link.
 */
package com.lorvinor.customer.confirmation.model

import com.google.gson.annotations.SerializedName

data class ActionInfo(
        @JvmField @SerializedName("action") val action: String?,
        @JvmField @SerializedName("dialogue_info") val dialogueInfo: BillingInfo?,
        @JvmField @SerializedName("link_info") val linkInfo: String?
)
