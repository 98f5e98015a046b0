/*
 * Gson fills the payment type and its type_detail list; either may be null.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

internal data class PaymentType(
    @SerializedName("type") val type: String?,
    @SerializedName("type_detail") val typeDetails: List<TypeDetails>?
)
