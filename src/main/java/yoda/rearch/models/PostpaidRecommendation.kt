package yoda.rearch.models

import com.google.gson.annotations.SerializedName

/**
 * The postpaid strip offered on the pending payment screen: its texts, its call to action and the
 * action it starts, for example "activation".
 */
data class PostpaidRecommendation(
        @SerializedName("header") val header: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("cta") val cta: String?,
        @SerializedName("action") val action: String?
)
