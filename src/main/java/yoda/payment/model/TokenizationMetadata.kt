/*
 * Gson model that groups the tokenized and non-tokenized configs with a disclaimer popup. Any part
 * may be absent.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class TokenizationMetadata (
    @SerializedName("tokenized_config")
    val tokenizedConfig: TokenizedConfig?,
    @SerializedName("non_tokenized_config")
    val nonTokenizedConfig: NonTokenizedConfig?,
    @SerializedName("disclaimer_popup")
    val disclaimerPopup: DisclaimerPopup?
)
