/*
 * Holds brand display text plus an om_postpaid flag defaulting to false.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class OlaCreditBrandDetails(
    @SerializedName("om_postpaid") val isOmPostpaid: Boolean = false,
    @SerializedName("display_text") val displayText: String?
)
