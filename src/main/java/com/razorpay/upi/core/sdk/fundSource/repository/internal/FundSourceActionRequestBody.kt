/*
 * Carries the request body shared by fund-source actions such as balance checks and PIN changes,
 * and Gson writes it out under the keys in its annotations.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails

open class FundSourceActionRequestBody {
    @SerializedName("upi_transaction_id")
    lateinit var upiTransactionId: String

    @SerializedName("vpa")
    lateinit var vpa: String

    @SerializedName("upi_credentials")
    lateinit var credentials: HashMap<*, *>

    @SerializedName("device")
    var device: DeviceLocationDetails? = null

    /**
     * The empty constructor leaves the three lateinit fields unset, and reading one of them before
     * it is assigned throws UninitializedPropertyAccessException.
     */
    constructor()

    constructor(
        upiTransactionId: String,
        vpa: String,
        credentials: HashMap<*, *>
    ) : this() {
        this.upiTransactionId = upiTransactionId
        this.vpa = vpa
        this.credentials = credentials
    }

    /**
     * Only this constructor fills device, while the other two leave it null.
     */
    constructor(
        upiTransactionId: String,
        vpa: String,
        credentials: HashMap<*, *>,
        device: DeviceLocationDetails
    ) : this() {
        this.upiTransactionId = upiTransactionId
        this.vpa = vpa
        this.credentials = credentials
        this.device = device
    }
}
