package yoda.payment.model

import com.google.gson.annotations.SerializedName

/**
 * The first parameter has a default, so callers must name accountDetails.
 */
data class UpiAccountUpdateRequest(@SerializedName("instrument_type") val instrumentType: String = "upi_account",
                                   @SerializedName("attributes") val accountDetails: OlaUpiAccount)
