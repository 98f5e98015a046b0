/*
 * One billing row as parsed from JSON by Gson, with its label, amount, subtext, styling, an
 * optional action that can open another BillingInfo dialog, and extra detail lines.
 */
package com.lorvinor.customer.confirmation.model

import com.google.gson.annotations.SerializedName

data class BillingData(
        @SerializedName("display_name") val mDisplayName: String?,
        @SerializedName("amount") val mAmount: String?,
        @SerializedName("sub_text") val mSubText: String?,
        @SerializedName("action_info") val mActionInfo: ActionInfo?,
        @SerializedName("style") val mStyle: String?,
        @SerializedName("label_red") val mIsRed: Boolean = false,
        @SerializedName("info_details") val infoLinkDetails: ArrayList<BillingData.InfoDetailsItem>?,
        @SerializedName("type") val type: String?,
        @SerializedName("item_type") val itemType: String?
) {
    /**
     * Each detail line pairs a text with a value and its own style, and any of the three may be
     * null.
     */
    data class InfoDetailsItem constructor(
            val text: String?,
            val value: String?,
            val style: String?
    )
}
