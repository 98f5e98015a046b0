/*
 * Carries what AmazonPayWalletIntentProvider needs to build an intent for one IntentMode. The
 * primary constructor holds the fields every mode shares plus mobileNumber. Each secondary
 * constructor fills its own set of mutable properties for one flow, and any property it skips
 * stays null. The caller picks the mode, and nothing here checks that it matches the constructor
 * used.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.intent

import com.lorvinor.paymentsreact.contracts.IntentRequest

/**
 * Only this constructor sets mobileNumber, which the provider reads in LINK mode, and the
 * secondary constructors pass null.
 */
data class AmazonPayWalletIntentRequestObject(
    val mode: IntentMode,
    val headers: Map<String, String>,
    val analyticsMap: Map<String, String>,
    val mobileNumber: String?) : IntentRequest {

    /**
     * Fields for VIEW: the attributes, the balance and an optional currency symbol.
     */
    constructor(
        mode: IntentMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String?,
        walletBalance: String?,
        currencySymbol: String?
    ) : this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJsonString = instrumentAttributeJsonString
        this.walletBalance = walletBalance
        this.currencySymbol = currencySymbol
    }

    /**
     * Fields for RECHARGE. An Int last argument selects this overload over the String? one above.
     */
    constructor(
        mode: IntentMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String?,
        rechargeTimerConfigJsonString: String,
        rechargeAmount: Int
    ) : this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJsonString = instrumentAttributeJsonString
        this.rechargeAmount = rechargeAmount
        this.rechargeTimerConfigJsonString = rechargeTimerConfigJsonString
    }

    /**
     * Fields for PAY_OUTSTANDING, all non-null here.
     */
    constructor(
        mode: IntentMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String,
        paymentBreakupJsonString: String,
        instrumentType: String,
        instrumentId: String
    ) : this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJsonString = instrumentAttributeJsonString
        this.paymentBreakupJsonString = paymentBreakupJsonString
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
    }

    /**
     * Fields for TIPPING. baseUrl comes second, so the argument order differs from the other
     * constructors.
     */
    constructor(
        mode: IntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentType: String?,
        instrumentId: String,
        bookingId: String?,
        userId: String?,
        feedbackResponse: String?,
        paymentPayloadJsonString: String
    ) : this(mode, headers, analyticsMap, null) {
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
        this.bookingId = bookingId
        this.userId = userId
        this.feedbackResponse = feedbackResponse
        this.paymentPayloadJsonString = paymentPayloadJsonString
        this.baseUrl = baseUrl
    }

    /**
     * These properties are declared in the body, so the data class equals, hashCode, toString and
     * copy leave them out, and two requests that differ only here compare equal.
     */
    var instrumentAttributeJsonString: String? = null
    var walletBalance: String? = null
    var currencySymbol: String? = null
    var paymentBreakupJsonString: String? = null
    var paymentPayloadJsonString: String? = null
    var rechargeTimerConfigJsonString: String? = null
    var bookingId: String? = null
    var userId: String? = null
    var feedbackResponse: String? = null
    var instrumentType: String? = null
    var instrumentId: String? = null
    var baseUrl: String? = null
    var rechargeAmount: Int? = null
}
