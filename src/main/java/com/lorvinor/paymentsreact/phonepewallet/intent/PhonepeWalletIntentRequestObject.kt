/*
 * Holds the input for one PhonePe wallet launch, which PhonepeWalletIntentProvider reads. The
 * primary constructor takes the mode, headers, analytics and mobile number. Four secondary
 * constructors each delegate with a null mobile number and then fill one flow's fields, matching
 * the VIEW, RECHARGE, PAY_OUTSTANDING and TIPPING branches. All body fields have private setters,
 * so they are fixed once construction finishes. The mode argument is not checked against the
 * constructor used, and the provider picks fields by mode alone.
 */
package com.lorvinor.paymentsreact.phonepewallet.intent

import com.lorvinor.paymentsreact.contracts.IntentRequest

/**
 * As a data class, equals, hashCode, toString and copy use only the four primary-constructor
 * properties; body fields are ignored, and copy() resets them to null.
 */
data class PhonepeWalletIntentRequestObject(
    val mode: PhonepeWalletMode,
    val headers: Map<String, String>,
    val analyticsMap: Map<String, String>,
    val mobileNumber: String?
): IntentRequest {
    /**
     * Every body field starts as null and is assigned only inside a secondary constructor.
     */
    var instrumentType : String? = null
        private set
    var instrumentId : String? = null
        private set
    var bookingId: String? = null
        private set
    var userId: String? = null
        private set
    var feedbackResponse: String? = null
        private set
    var paymentPayloadJson: String? = null
        private set
    var baseUrl: String? = null
        private set
    var instrumentAttributeJson: String? = null
        private set
    var walletBalance: String? = null
        private set

    var currencySymbol: String? = null
        private set
    var rechargeAmount: Int? = null
        private set
    var rechargeTimerConfigJson: String? = null
        private set
    var insufficientHeader: String? = null
        private set
    var rideAmount: String? = null
        private set
    var paymentBreakupJson: String? = null
        private set

    /**
     * VIEW shape: sets the attributes, the wallet balance and an optional currency symbol.
     */
    constructor(
        mode: PhonepeWalletMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String?,
        walletBalance: String?,
        currencySymbol: String?,
    ): this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJson = instrumentAttributeJsonString
        this.walletBalance = walletBalance
        this.currencySymbol = currencySymbol
    }

    /**
     * RECHARGE shape: rechargeAmount is a non-null Int here, and the timer config string is
     * required.
     */
    constructor(
        mode: PhonepeWalletMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String?,
        rechargeTimerConfigJsonString: String,
        insufficientHeader: String?,
        rideAmount: String?,
        rechargeAmount: Int
    ): this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJson = instrumentAttributeJsonString

        this.rechargeAmount = rechargeAmount
        this.rechargeTimerConfigJson = rechargeTimerConfigJsonString
        this.insufficientHeader = insufficientHeader
        this.rideAmount = rideAmount
    }

    /**
     * PAY_OUTSTANDING shape: every argument is non-null, even though the provider reads
     * instrumentType and instrumentId through ?.let.
     */
    constructor(
        mode: PhonepeWalletMode,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentAttributeJsonString: String,
        paymentBreakupJsonString: String,
        instrumentType: String,
        instrumentId: String
    ): this(mode, headers, analyticsMap, null) {
        this.instrumentAttributeJson = instrumentAttributeJsonString
        this.paymentBreakupJson = paymentBreakupJsonString
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
    }

    /**
     * TIPPING shape: unlike the other constructors, baseUrl comes second in the parameter list,
     * and instrumentAttributeJson is never set.
     */
    constructor(
        mode: PhonepeWalletMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentType: String?,
        instrumentId: String,
        bookingId: String?,
        userId: String?,
        feedbackResponse: String?,
        paymentPayloadJsonString: String,
    ): this(mode, headers, analyticsMap, null) {
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
        this.bookingId = bookingId
        this.userId = userId
        this.feedbackResponse = feedbackResponse
        this.paymentPayloadJson = paymentPayloadJsonString

        this.baseUrl = baseUrl
    }
}
