package com.lorvinor.paymentsreact.card.intent

import com.lorvinor.paymentsreact.contracts.IntentRequest

/**
 * What the card screen is opened with. Each constructor fills the fields of one group of flows and
 * leaves the rest null; the mode passed is not checked against the constructor used.
 */
class CardIntentRequest private constructor(
    val mode: CardIntentMode,
    val baseUrl: String?,
    val headers: Map<String, String>,
    val analyticsMap: Map<String, String>,
    val instrumentJson: String?,
    val isDortarixReady: Boolean
) : IntentRequest {

    var cardTokenisationEnabled: Boolean? = null
        private set
    var unsupportedTokenizationBrands: ArrayList<String>? = null
        private set
    var launchSource: String? = null
        private set
    var rideAmount: String? = null
        private set
    var inTripPaymentDetail: InTripPaymentDetail? = null
        private set
    var paymentMode: String? = null
        private set
    var instrumentId: String? = null
        private set
    var cvv: String? = null
        private set
    var insufficientHeader: String? = null
        private set
    var breakupJson: String? = null
        private set

    /**
     * Adding, viewing or paying with a saved card.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentJson: String?,
        isDortarixReady: Boolean,
        cardTokenisationEnabled: Boolean?,
        unsupportedTokenizationBrands: ArrayList<String>?
    ) : this(mode, baseUrl, headers, analyticsMap, instrumentJson, isDortarixReady) {
        this.cardTokenisationEnabled = cardTokenisationEnabled
        this.unsupportedTokenizationBrands = unsupportedTokenizationBrands
    }

    /**
     * The same, with the screen the flow was launched from.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentJson: String?,
        isDortarixReady: Boolean,
        cardTokenisationEnabled: Boolean?,
        unsupportedTokenizationBrands: ArrayList<String>?,
        launchSource: String?
    ) : this(
        mode, baseUrl, headers, analyticsMap, instrumentJson, isDortarixReady,
        cardTokenisationEnabled, unsupportedTokenizationBrands
    ) {
        this.launchSource = launchSource
    }

    /**
     * Adding a card and paying for the ride in progress with it.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        isDortarixReady: Boolean,
        rideAmount: String?,
        inTripPaymentDetail: InTripPaymentDetail?,
        cardTokenisationEnabled: Boolean?,
        unsupportedTokenizationBrands: ArrayList<String>?
    ) : this(mode, baseUrl, headers, analyticsMap, null, isDortarixReady) {
        this.rideAmount = rideAmount
        this.inTripPaymentDetail = inTripPaymentDetail
        this.cardTokenisationEnabled = cardTokenisationEnabled
        this.unsupportedTokenizationBrands = unsupportedTokenizationBrands
    }

    /**
     * Paying for the ride in progress with a saved card.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentJson: String?,
        isDortarixReady: Boolean,
        paymentMode: String?,
        instrumentId: String?,
        rideAmount: String?,
        inTripPaymentDetail: InTripPaymentDetail?
    ) : this(mode, baseUrl, headers, analyticsMap, instrumentJson, isDortarixReady) {
        this.paymentMode = paymentMode
        this.instrumentId = instrumentId
        this.rideAmount = rideAmount
        this.inTripPaymentDetail = inTripPaymentDetail
    }

    /**
     * Paying an outstanding amount with a saved card: the payment breakup goes as JSON.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentJson: String?,
        isDortarixReady: Boolean,
        paymentMode: String?,
        instrumentId: String?,
        rideAmount: String?,
        breakupJson: String?
    ) : this(mode, baseUrl, headers, analyticsMap, instrumentJson, isDortarixReady) {
        this.paymentMode = paymentMode
        this.instrumentId = instrumentId
        this.rideAmount = rideAmount
        this.breakupJson = breakupJson
    }

    /**
     * Changing the card of the ride in progress and paying with it, with its CVV.
     */
    constructor(
        mode: CardIntentMode,
        baseUrl: String?,
        headers: Map<String, String>,
        analyticsMap: Map<String, String>,
        instrumentJson: String?,
        isDortarixReady: Boolean,
        paymentMode: String?,
        instrumentId: String?,
        cvv: String?,
        insufficientHeader: String?,
        rideAmount: String?,
        inTripPaymentDetail: InTripPaymentDetail?
    ) : this(
        mode, baseUrl, headers, analyticsMap, instrumentJson, isDortarixReady,
        paymentMode, instrumentId, rideAmount, inTripPaymentDetail
    ) {
        this.cvv = cvv
        this.insufficientHeader = insufficientHeader
    }
}
