/*
 * Builds the set or reset UPI PIN request: the constructor copies its arguments into four
 * inherited fields and two of its own, so one object serializes the shared action-request fields
 * plus action and card.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.SetResetUpiPinAction

import java.util.HashMap

class SetUpiPinRequestBody(
    action: SetResetUpiPinAction,
    credentials: HashMap<*, *>,
    upiTransactionId: String,
    vpa: String,
    card: Card,
    device: DeviceLocationDetails
) : FundSourceActionRequestBody() {

    /**
     * Constructor parameters are not properties, so each must be copied here or it is gone after
     * construction.
     */
    init {
        this.credentials = credentials
        this.upiTransactionId = upiTransactionId
        this.vpa = vpa
        this.device = device
        this.action = action
        this.card = card
    }

    /**
     * lateinit with no initializer means this declaration, placed after init, does not overwrite
     * the value set there.
     */
    @SerializedName("action")
    lateinit var action: SetResetUpiPinAction

    @SerializedName("card")
    lateinit var card: Card
}
