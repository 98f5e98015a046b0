/*
 * Carries a payment request across Android component or process boundaries as a Parcelable.
 * Callers fill it either through the nested builder, whose build() copies each builder field onto
 * a fresh instance, or by setting the public properties directly. writeToParcel and the Parcel
 * constructor then write and restore it. Parcel data is positional and carries no field names, so
 * the write order and the read order must match field for field. Two int flags are exposed as
 * Booleans through getters: one has two outcomes and the other has three.
 */
package com.lorvinor.paymentsreact.appcontract.request

import android.os.Parcel
import android.os.Parcelable

/**
 * The no-argument constructor leaves every property at its declared default. The builder uses it,
 * and the Parcel constructor delegates to it before reading.
 */
class PaymentSdkRequestData() : Parcelable {
    var instrumentType: String? = null
    var instrumentId: String? = null
    var bookingId: String? = null
    var carCategory: String? = null
    var authId: String? = null
    var merchantId: String? = null
    var currencyCode: String? = null
    var userId: String? = null
    var paymentBreakup: String? = null
    var paymentPayload: String? = null
    var sdkVersion: String? = null
    var requestUrl: String? = null
    var feedbackResponse: String? = null
    var cardAttributes: String? = null
    var attributes: String? = null
    var cvv: String? = null
    var amount: String? = null
    /**
     * Kept as an int so it can go through writeInt. Only the value 1 counts as enabled, so 0, -1
     * or 2 all make isDortarixEnabled false.
     */
    private var dortarixEnabled = 0
    var mobileNumber: String? = null
    var walletBalance: String? = null
    var rechargeTimerConfig: String? = null
    var insufficientHeader: String? = null
    var rideAmount: String? = null

    //Tri-state value to verify whether app have passed the card tokenisation
    private var cardTokenisationEnabled = -1
    /**
     * Stores the raw int without checking it. A value such as 5 later reads back as null, the same
     * as the default -1.
     */
    fun setCardTokenisationEnabled(value: Int){
        cardTokenisationEnabled = value
    }
    /**
     * Maps 0 to false and 1 to true; any other value gives null. A null result therefore means the
     * flag was never supplied or was out of range, and callers must treat that apart from false.
     */
    fun getCardTokenisationEnabled(): Boolean? {
        return when(cardTokenisationEnabled){
            0 -> false
            1 -> true
            else -> null
        }
    }
    /**
     * Null on an instance built with the no-argument constructor. build() always assigns the
     * builder's list, which starts empty, so a built request holds an empty list unless one was
     * supplied.
     */
    var unSupportedCardList: ArrayList<String>? = null

    /**
     * Reads in exactly the order writeToParcel writes: 17 strings, the dortarix int, five strings,
     * the tokenisation int, then the string list. Adding or moving a field requires the same
     * change in both places, or every later value lands in the wrong property.
     */
    constructor(parcel: Parcel) : this() {

        instrumentType = parcel.readString()
        instrumentId = parcel.readString()
        bookingId = parcel.readString()
        carCategory = parcel.readString()
        authId = parcel.readString()
        merchantId = parcel.readString()
        currencyCode = parcel.readString()
        userId = parcel.readString()
        paymentBreakup = parcel.readString()
        paymentPayload = parcel.readString()
        sdkVersion = parcel.readString()
        requestUrl = parcel.readString()
        feedbackResponse = parcel.readString()
        cardAttributes = parcel.readString()
        attributes = parcel.readString()
        cvv = parcel.readString()
        amount = parcel.readString()
        // This readInt must line up with the matching writeInt. Reading it as a string would shift
        // every value after it.
        dortarixEnabled = parcel.readInt()
        mobileNumber = parcel.readString()
        walletBalance = parcel.readString()
        rechargeTimerConfig = parcel.readString()
        insufficientHeader = parcel.readString()
        rideAmount = parcel.readString()
        cardTokenisationEnabled = parcel.readInt()
        // Returns null when a null list was written, so a null list stays null after the round
        // trip.
        unSupportedCardList = parcel.createStringArrayList()
    }

    /**
     * The defaults mirror the outer class: dortarixEnabled is 0 and cardTokenisationEnabled is -1,
     * meaning not supplied. Every setter returns this same builder for chaining. Most setters take
     * non-null Strings.
     */
    class PaymentRequestBuilder {
        private var instrumentType: String? = null
        private var instrumentId: String? = null
        private var bookingId: String? = null
        private var carCategory: String? = null
        private var authId: String? = null
        /**
         * No builder method assigns this field, so build() always copies null. A value has to be
         * set on the returned object's property instead.
         */
        private var merchantId: String? = null
        private var currencyCode: String? = null
        private var userId: String? = null
        private var paymentBreakup: String? = null
        private var paymentPayload: String? = null
        private var feedbackResponse: String? = null
        private var cardAttributes: String? = null
        private var attributes: String? = null
        /**
         * Like merchantId, no builder method sets this field, so built requests carry null until
         * the property is assigned afterwards.
         */
        private var sdkVersion: String? = null
        private var requestUrl: String? = null
        private var cvv: String? = null
        private var amount: String? = null
        private var dortarixEnabled = 0
        private var mobileNumber: String? = null
        private var walletBalance: String? = null
        private var rechargeTimerConfig: String? = null
        private var insufficientHeader: String? = null
        private var rideAmount: String? = null
        /**
         * -1 keeps getCardTokenisationEnabled returning null unless the caller chooses 0 or 1.
         */
        private var cardTokenisationEnabled = -1
        /**
         * Starts empty rather than null, so built requests never carry a null list unless one is
         * passed in.
         */
        private var unSupportedCardList = ArrayList<String>()

        fun instrumentType(instrumentType: String): PaymentRequestBuilder {
            this.instrumentType = instrumentType
            return this
        }

        fun instrumentId(instrumentId: String): PaymentRequestBuilder {
            this.instrumentId = instrumentId
            return this
        }

        fun bookingId(bookingId: String): PaymentRequestBuilder {
            this.bookingId = bookingId
            return this
        }

        fun carCategory(carCategory: String): PaymentRequestBuilder {
            this.carCategory = carCategory
            return this
        }

        fun authId(authId: String): PaymentRequestBuilder {
            this.authId = authId
            return this
        }

        fun currencyCode(currencyCode: String): PaymentRequestBuilder {
            this.currencyCode = currencyCode
            return this
        }

        fun userId(userId: String): PaymentRequestBuilder {
            this.userId = userId
            return this
        }

        /**
         * Unlike most setters, this one accepts null, so a caller can pass an optional value
         * straight through or clear an earlier one.
         */
        fun paymentBreakup(paymentBreakup: String?): PaymentRequestBuilder {
            this.paymentBreakup = paymentBreakup
            return this
        }

        /**
         * Also nullable, for the same reason as paymentBreakup.
         */
        fun paymentPayload(paymentPayload: String?): PaymentRequestBuilder {
            this.paymentPayload = paymentPayload
            return this
        }

        fun requestUrl(requestUrl: String): PaymentRequestBuilder {
            this.requestUrl = requestUrl
            return this
        }

        fun feedbackResponse(feedbackResponse: String): PaymentRequestBuilder {
            this.feedbackResponse = feedbackResponse
            return this
        }

        fun cardAttributes(cardAttributes: String): PaymentRequestBuilder {
            this.cardAttributes = cardAttributes
            return this
        }

        fun attributes(attributes: String): PaymentRequestBuilder {
            this.attributes = attributes
            return this
        }

        fun cvv(cvv: String): PaymentRequestBuilder {
            this.cvv = cvv
            return this
        }

        fun amount(amount: String): PaymentRequestBuilder {
            this.amount = amount
            return this
        }

        fun dortarixEnabled(dortarixEnabled: Int): PaymentRequestBuilder {
            this.dortarixEnabled = dortarixEnabled
            return this
        }

        fun mobileNumber(mobileNumber: String): PaymentRequestBuilder {
            this.mobileNumber = mobileNumber
            return this
        }

        fun walletBalance(walletBalance: String): PaymentRequestBuilder {
            this.walletBalance = walletBalance
            return this
        }

        fun rechargeTimerConfig(rechargeTimerConfig: String): PaymentRequestBuilder {
            this.rechargeTimerConfig = rechargeTimerConfig
            return this
        }

        fun insufficientHeader(insufficientHeader: String): PaymentRequestBuilder {
            this.insufficientHeader = insufficientHeader
            return this
        }

        fun rideAmount(rideAmount: String): PaymentRequestBuilder {
            this.rideAmount = rideAmount
            return this
        }

        /**
         * Passes the raw int unchanged. 0 and 1 later read as false and true, and anything else
         * reads as null.
         */
        fun cardTokenisationEnabled(value: Int): PaymentRequestBuilder {
            this.cardTokenisationEnabled = value
            return this
        }

        /**
         * Keeps the caller's list reference, not a copy. build() hands that same reference to the
         * request, so later changes made through the caller's list show up in the built object.
         */
        fun unSupportedCardList(unSupportedCardList: java.util.ArrayList<String>): PaymentSdkRequestData.PaymentRequestBuilder {
            this.unSupportedCardList = unSupportedCardList
            return this
        }

        /**
         * Each call creates a new instance, so two builds give separate requests that share only
         * the list reference. The private flags can be assigned directly because a nested class
         * may reach the outer class's private members.
         */
        fun build(): PaymentSdkRequestData {
            val paymentRequest = PaymentSdkRequestData()
            paymentRequest.instrumentType = this.instrumentType
            paymentRequest.instrumentId = this.instrumentId
            paymentRequest.bookingId = this.bookingId
            paymentRequest.carCategory = this.carCategory
            paymentRequest.authId = this.authId
            paymentRequest.merchantId = this.merchantId
            paymentRequest.currencyCode = this.currencyCode
            paymentRequest.userId = this.userId
            paymentRequest.paymentBreakup = this.paymentBreakup
            paymentRequest.paymentPayload = this.paymentPayload
            paymentRequest.sdkVersion = this.sdkVersion
            paymentRequest.requestUrl = this.requestUrl
            paymentRequest.feedbackResponse = this.feedbackResponse
            paymentRequest.cardAttributes = this.cardAttributes
            paymentRequest.attributes = this.attributes
            paymentRequest.cvv = this.cvv
            paymentRequest.amount = this.amount
            paymentRequest.dortarixEnabled = this.dortarixEnabled
            paymentRequest.mobileNumber = this.mobileNumber
            paymentRequest.walletBalance = this.walletBalance
            paymentRequest.rechargeTimerConfig = this.rechargeTimerConfig
            paymentRequest.insufficientHeader = this.insufficientHeader
            paymentRequest.rideAmount = this.rideAmount
            paymentRequest.cardTokenisationEnabled = this.cardTokenisationEnabled
            paymentRequest.unSupportedCardList = this.unSupportedCardList
            return paymentRequest
        }
    }

    /**
     * Sets the private flag from a raw int. Only 1 makes isDortarixEnabled true.
     */
    fun setDortarixEnabled(dortarixEnabled: Int) {
        this.dortarixEnabled = dortarixEnabled
    }

    /**
     * Compares with exactly 1, so for example 2 gives false.
     */
    val isDortarixEnabled: Boolean
        get() = dortarixEnabled == 1

    /**
     * The field order here is the wire format that the Parcel constructor reads back. flags is
     * ignored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(instrumentType)
        parcel.writeString(instrumentId)
        parcel.writeString(bookingId)
        parcel.writeString(carCategory)
        parcel.writeString(authId)
        parcel.writeString(merchantId)
        parcel.writeString(currencyCode)
        parcel.writeString(userId)
        parcel.writeString(paymentBreakup)
        parcel.writeString(paymentPayload)
        parcel.writeString(sdkVersion)
        parcel.writeString(requestUrl)
        parcel.writeString(feedbackResponse)
        parcel.writeString(cardAttributes)
        parcel.writeString(attributes)
        parcel.writeString(cvv)
        parcel.writeString(amount)
        // Written as an int between two strings; the reader must use readInt at the same position.
        parcel.writeInt(dortarixEnabled)
        parcel.writeString(mobileNumber)
        parcel.writeString(walletBalance)
        parcel.writeString(rechargeTimerConfig)
        parcel.writeString(insufficientHeader)
        parcel.writeString(rideAmount)
        parcel.writeInt(cardTokenisationEnabled)
        // A null list is written as a marker that createStringArrayList turns back into null.
        parcel.writeStringList(unSupportedCardList)
    }

    /**
     * 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds the static CREATOR field that the
     * Parcelable contract requires when unparcelling. createFromParcel delegates to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<PaymentSdkRequestData> {
        override fun createFromParcel(parcel: Parcel): PaymentSdkRequestData {
            return PaymentSdkRequestData(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int): Array<PaymentSdkRequestData?> {
            return arrayOfNulls(size)
        }
    }


}
