/*
 * Models one fund source as returned by the fund-source endpoints, with defaults for any key
 * missing from the JSON and a derived check for whether any of its VPAs is primary. Values arrive
 * through Gson reflection, and the private setters stop other code from changing them afterwards.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.fundSource.model.FundSourceType
import com.razorpay.upi.core.sdk.fundSource.model.LinkedFundSourceProvider
import com.razorpay.upi.core.sdk.network.base.CollectionApiResponse
import com.razorpay.upi.core.sdk.network.base.CustomError

open class FundSourceApiResponse {
    /**
     * Either id or fundsource_id fills this field, and if both appear, Gson keeps the last one it
     * reads.
     */
    @SerializedName(value = "id", alternate = ["fundsource_id"])
    val id: String = ""

    @SerializedName("type")
    val type: FundSourceType = FundSourceType.SAVINGS

    @SerializedName("customer_name")
    val customerName: String = ""

    @SerializedName("masked_account_number")
    val maskedAccountNumber: String = ""

    @SerializedName("ifsc")
    val ifsc: String = ""

    @SerializedName("account_reference_number")
    var accountReferenceNumber: String? = null
        private set

    @SerializedName("fundsource_provider")
    var fundSourceProvider: LinkedFundSourceProvider? = null
        private set

    @SerializedName("balance")
    var balance: Amount? = null
        private set

    @SerializedName("upi_pin_set")
    var upiPinSet: Boolean = false
        private set

    @SerializedName("upi_pin_length")
    var upiPinLength: Int = 0
        private set

    @SerializedName("atm_pin_length")
    var atmPinLength: Int = 0
        private set

    @SerializedName("otp_length")
    var otpLength: Int = 0
        private set

    @SerializedName("entity")
    var entity: String? = null
        private set

    @SerializedName("primary")
    var primary: Boolean? = null
        private set

    @SerializedName("vpas")
    var vpas: CollectionApiResponse<VpaApiResponse>? = null
        private set

    @SerializedName("error")
    var error: CustomError? = null
        private set

    // True when any linked VPA is marked primary
    val isPrimary: Boolean
        get() {
            // Copying the var property into a local gives a single stable value to test and
            // iterate.
            val vpas = vpas
            val items = vpas?.items
            if (vpas != null && !items.isNullOrEmpty()) {
                items.forEach {
                    // Null elements are skipped, and the loop stops at the first primary VPA, so
                    // items [null, non-primary, primary] return true on the third element.
                    if (it != null && it.primary) {
                        return true
                    }
                }
            }
            // A null vpas, an empty or null item list, or a list with no primary element all end
            // here.
            return false
        }

    /**
     * Because this no-arg constructor exists, Gson runs it along with the field initializers, so
     * missing keys keep their defaults: empty strings, SAVINGS, false, 0 or null.
     */
    constructor()
}
