/*
 * Wraps PaymentSdkRequestData.PaymentRequestBuilder with chainable setters, each returning this.
 * Most setters that take a nullable value skip null and leave the inner builder untouched.
 * setPaymentBreakup and setPaymentPayload are the exceptions: they forward null as given. Boolean
 * flags are turned into 1 or 0 before being passed on. build can be called at any point in the
 * chain and simply delegates to the inner builder.
 */
package com.lorvinor.paymentsreact.appcontract.request

class PaymentSdkRequestBuilder {

    /**
     * There is one inner builder per wrapper, and every setter mutates it in place.
     */
    private val requestBuilder: PaymentSdkRequestData.PaymentRequestBuilder = PaymentSdkRequestData.PaymentRequestBuilder()

    fun setAmount(amount: String?): PaymentSdkRequestBuilder {
        // A null amount leaves any amount set earlier in place rather than clearing it.
        if (amount != null) {
            requestBuilder.amount(amount)
        }
        return this
    }

    fun setAttributes(attributes: String?): PaymentSdkRequestBuilder {
        if (attributes != null) {
            requestBuilder.attributes(attributes)
        }
        return this
    }

    fun setAuthId(authId: String): PaymentSdkRequestBuilder {
        requestBuilder.authId(authId)
        return this
    }

    fun setBookingId(bookingId: String): PaymentSdkRequestBuilder {
        requestBuilder.bookingId(bookingId)
        return this
    }

    /**
     * Delegates to the inner builder's build with whatever has been set so far, regardless of call
     * order.
     */
    fun build(): PaymentSdkRequestData {
        return requestBuilder.build()
    }

    fun setCarCategory(carCategory: String): PaymentSdkRequestBuilder {
        requestBuilder.carCategory(carCategory)
        return this
    }

    fun setCardAttributes(cardAttributes: String?): PaymentSdkRequestBuilder {
        if (cardAttributes != null) {
            requestBuilder.cardAttributes(cardAttributes)
        }
        return this
    }

    fun setCardTokenisationEnabled(isCardTokenisationEnabled: Boolean?): PaymentSdkRequestBuilder {
        if (isCardTokenisationEnabled != null) {
            // For example, true sends 1, false sends 0, and null sends nothing.
            requestBuilder.cardTokenisationEnabled(if (isCardTokenisationEnabled) 1 else 0)
        }
        return this
    }

    fun setCurrencyCode(currencyCode: String): PaymentSdkRequestBuilder {
        requestBuilder.currencyCode(currencyCode)
        return this
    }

    fun setCvv(cvv: String?): PaymentSdkRequestBuilder {
        if (cvv != null) {
            requestBuilder.cvv(cvv)
        }
        return this
    }

    fun setFeedbackResponse(feedbackResponse: String): PaymentSdkRequestBuilder {
        requestBuilder.feedbackResponse(feedbackResponse)
        return this
    }

    fun setInstrumentId(instrumentId: String): PaymentSdkRequestBuilder {
        requestBuilder.instrumentId(instrumentId)
        return this
    }

    fun setInstrumentType(instrumentType: String): PaymentSdkRequestBuilder {
        requestBuilder.instrumentType(instrumentType)
        return this
    }

    fun setInsufficientHeader(insufficientHeader: String?): PaymentSdkRequestBuilder {
        if (insufficientHeader != null) {
            requestBuilder.insufficientHeader(insufficientHeader)
        }
        return this
    }

    fun setDortarixEnabled(isDortarixEnabled: Boolean): PaymentSdkRequestBuilder {
        // Unlike setCardTokenisationEnabled, this takes a non-null Boolean, so it always writes 1
        // or 0.
        requestBuilder.dortarixEnabled(if (isDortarixEnabled) 1 else 0)
        return this
    }

    fun setMobileNumber(mobileNumber: String?): PaymentSdkRequestBuilder {
        if (mobileNumber != null) {
            requestBuilder.mobileNumber(mobileNumber)
        }
        return this
    }

    fun setPaymentBreakup(paymentBreakup: String?): PaymentSdkRequestBuilder {
        // There is no null check here, so null is forwarded to the inner builder as is.
        requestBuilder.paymentBreakup(paymentBreakup)
        return this
    }

    fun setPaymentPayload(paymentPayload: String?): PaymentSdkRequestBuilder {
        // Like setPaymentBreakup, this forwards null unchanged.
        requestBuilder.paymentPayload(paymentPayload)
        return this
    }

    fun setRechargeTimerConfig(rechargeTimerConfig: String?): PaymentSdkRequestBuilder {
        if (rechargeTimerConfig != null) {
            requestBuilder.rechargeTimerConfig(rechargeTimerConfig)
        }
        return this
    }

    fun setRequestUrl(requestUrl: String): PaymentSdkRequestBuilder {
        requestBuilder.requestUrl(requestUrl)
        return this
    }

    fun setRideAmount(rideAmount: String?): PaymentSdkRequestBuilder {
        if (rideAmount != null) {
            requestBuilder.rideAmount(rideAmount)
        }
        return this
    }

    fun setUnsupportedTokenizationBrands(unSupportedTokenizationBrands: ArrayList<String>?): PaymentSdkRequestBuilder {
        if (unSupportedTokenizationBrands != null) {
            // Forwarded to the inner builder's unSupportedCardList; a null list leaves the inner
            // builder untouched.
            requestBuilder.unSupportedCardList(unSupportedTokenizationBrands)
        }
        return this
    }

    fun setUserId(userId: String): PaymentSdkRequestBuilder {
        requestBuilder.userId(userId)
        return this
    }

    fun setWalletBalance(walletBalance: String?): PaymentSdkRequestBuilder {
        if (walletBalance != null) {
            requestBuilder.walletBalance(walletBalance)
        }
        return this
    }

}
