/*
 * Carries the data for one wallet launch, with five constructors that each fill the fields one
 * mode reads. Every secondary constructor delegates to the first, passing null for the device id
 * and mobile number, then sets its own fields. Mode-specific properties have private setters, so
 * they are fixed after construction, and any that a constructor leaves out stay null.
 */
package com.lorvinor.paymentsreact.paytmwallet.intent

import com.lorvinor.paymentsreact.contracts.IntentRequest

class PaytmWalletIntentRequest : IntentRequest {

    val mode: IntentMode
    val headers: Map<String, String>
    val analyticsMap: Map<String, String>
    val deviceId: String?
    val mobileNumber: String?

    var instrumentType: String? = null
        private set

    var instrumentId: String? = null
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

    /**
     * Stays null outside the recharge constructor, and the provider turns it into text with
     * toString.
     */
    var rechargeAmount: Int? = null
        private set

    var rechargeTimerConfigJson: String? = null
        private set

    var walletBalance: String? = null
        private set

    var currencySymbol: String? = null
        private set

    var paymentBreakupJson: String? = null
        private set

    /**
     * Fits LINK, the only mode that reads deviceId and mobileNumber, which only this constructor
     * can set.
     */
    constructor(
            mode: IntentMode,
            headers: Map<String, String>,
            analyticsMap: Map<String, String>,
            deviceId: String?,
            mobileNumber: String?
    ) {
        this.mode = mode
        this.headers = headers
        this.analyticsMap = analyticsMap
        this.deviceId = deviceId
        this.mobileNumber = mobileNumber
    }

    /**
     * Fits TIPPING by setting the payload, base URL, booking, user and feedback fields that branch
     * reads. Here instrumentId and the payload must be non-null.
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
    ) : this(mode, headers, analyticsMap, null, null) {
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
        this.bookingId = bookingId
        this.userId = userId
        this.feedbackResponse = feedbackResponse
        paymentPayloadJson = paymentPayloadJsonString
        this.baseUrl = baseUrl
    }

    /**
     * Fits PAY_OUTSTANDING, setting attributes, the payment breakup and a non-null instrument type
     * and id.
     */
    constructor(
            mode: IntentMode,
            headers: Map<String, String>,
            analyticsMap: Map<String, String>,
            instrumentAttributeJsonString: String,
            paymentBreakupJsonString: String,
            instrumentType: String,
            instrumentId: String
    ) : this(mode, headers, analyticsMap, null, null) {
        instrumentAttributeJson = instrumentAttributeJsonString
        paymentBreakupJson = paymentBreakupJsonString
        this.instrumentType = instrumentType
        this.instrumentId = instrumentId
    }

    /**
     * Fits RECHARGE by setting the amount and timer config that branch reads, while attributes may
     * be null.
     */
    constructor(
            mode: IntentMode,
            headers: Map<String, String>,
            analyticsMap: Map<String, String>,
            instrumentAttributeJsonString: String?,
            rechargeTimerConfigJsonString: String,
            rechargeAmount: Int
    ) : this(mode, headers, analyticsMap, null, null) {
        instrumentAttributeJson = instrumentAttributeJsonString
        this.rechargeAmount = rechargeAmount
        rechargeTimerConfigJson = rechargeTimerConfigJsonString
    }

    /**
     * Fits VIEW. It differs from the recharge constructor only in its last two parameters, which
     * are nullable Strings here. A call with an Int amount therefore picks RECHARGE, and a null
     * balance picks this one.
     */
    constructor(
            mode: IntentMode,
            headers: Map<String, String>,
            analyticsMap: Map<String, String>,
            instrumentAttributeJsonString: String?,
            walletBalance: String?,
            currencySymbol: String?
    ) : this(mode, headers, analyticsMap, null, null) {
        instrumentAttributeJson = instrumentAttributeJsonString
        this.walletBalance = walletBalance
        this.currencySymbol = currencySymbol
    }
}
