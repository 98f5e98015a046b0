/*
 * Holds the data of one payment request, returned as a RazorpayUpiResponse. Five constructors
 * cover separate flows: UPI fields with mode and references, a payer UpiAccount with extra JSON
 * details and optionally an order id, a bare amount-and-source form, and a payer Vpa. Fields that
 * a constructor does not take stay null, false or an empty JSONObject.
 */
package com.razorpay.upi

import org.json.JSONObject

class PayRequest : RazorpayUpiResponse {
    var currency: String
        private set
    var amount: String
        /**
         * Code anywhere in the module can change amount after construction, while currency,
         * description and source can only be set inside this class.
         */
        internal set
    var description: String?
        private set
    /**
     * Starts as an empty JSONObject unless a UpiAccount constructor passes one in, and it is
     * publicly settable.
     */
    var additionalDetail: JSONObject
    var source: String?
        private set
    var isSelfTransfer = false
    /**
     * Non-null only when the request is built through one of the two constructors that take a
     * UpiAccount.
     */
    var payerUpiAccount: UpiAccount?
    var order_id: String? = null
    var payer: Vpa? = null

    // UPI
    var mode: String? = null
        private set
    /**
     * Like mode, referenceId, mcc and referenceUrl are set only by the first constructor and stay
     * null otherwise.
     */
    var referenceId: String? = null
        private set
    var mcc: String? = null
        private set
    var referenceUrl: String? = null
        private set
    /**
     * No constructor assigns payee, so callers must set it before reading it or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var payee: Beneficiary

    /**
     * UPI form: description must be non-null here, and source and payerUpiAccount are left null.
     */
    constructor(
            amount: String,
            currency: String,
            description: String,
            mode: String,
            referenceId: String?,
            mcc: String?,
            referenceUrl: String?
    ) {
        additionalDetail = JSONObject()
        payerUpiAccount = null
        this.amount = amount
        this.currency = currency
        this.description = description
        source = null
        this.mode = mode
        this.referenceId = referenceId
        this.mcc = mcc
        this.referenceUrl = referenceUrl
    }

    constructor(
            amount: String,
            currency: String,
            description: String?,
            source: String?,
            payerUpiAccount: UpiAccount,
            additionalDetail: JSONObject
    ) {
        this.additionalDetail = JSONObject()
        this.payerUpiAccount = payerUpiAccount
        this.amount = amount
        this.currency = currency
        this.description = description
        this.source = source
        this.additionalDetail = additionalDetail
    }

    constructor(
            amount: String,
            currency: String,
            description: String?,
            source: String?,
            payerUpiAccount: UpiAccount,
            orderId: String,
            additionalDetail: JSONObject
    ) {
        this.additionalDetail = JSONObject()
        this.payerUpiAccount = payerUpiAccount
        this.amount = amount
        this.currency = currency
        this.description = description
        this.source = source
        this.additionalDetail = additionalDetail
        // Only this constructor stores an order id.
        order_id = orderId
    }

    constructor(
            amount: String,
            currency: String,
            description: String?,
            source: String?
    ) {
        additionalDetail = JSONObject()
        payerUpiAccount = null
        this.amount = amount
        this.currency = currency
        this.description = description
        this.source = source
    }

    /**
     * Sets payer as a Vpa and leaves payerUpiAccount null, so the constructors set at most one of
     * the two.
     */
    constructor(
            amount: String,
            currency: String,
            description: String?,
            source: String?,
            payer: Vpa
    ) {
        additionalDetail = JSONObject()
        payerUpiAccount = null
        this.amount = amount
        this.currency = currency
        this.description = description
        this.source = source
        this.payer = payer
    }
}
