/*
 * Groups the sheet and blocker models that Gson reads from the payment_sheet and payment_blocker
 * keys.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
        @SerializedName("payment_sheet") val paymentSheetResponse: PaymentSheetResponse,
        @SerializedName("payment_blocker") val paymentBlockerResponse: PaymentBlockerResponse
)
