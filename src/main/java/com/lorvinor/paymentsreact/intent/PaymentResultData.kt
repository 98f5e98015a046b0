/*
 * Carries the outcome of a payment flow across Android components as a Parcelable. It holds
 * display strings (header, text, cta), the instrument id, the screen to show and status flags. The
 * flags are stored as 0/1 ints so they can be written with writeInt, and they are exposed as
 * Boolean getters that test for exactly 1. The wallet delink flag is kept as a string and compared
 * to "true" without regard to case. Instances are filled through the nested builder, which sets
 * every field including the private ones. They are written by writeToParcel and rebuilt by CREATOR
 * through the Parcel constructor.
 */
package com.lorvinor.paymentsreact.intent

import android.os.Parcel
import android.os.Parcelable

class PaymentResultData() : Parcelable {
    private var failure = 0
    private var success = 0
    private var enrolled = 0
    private var mandatory = 0
    private var pending = 0
    private var refreshStatus = 0
    var header: String? = null
    var cta: String? = null
    var instrumentId: String? = null
    var text: String? = null
    var showScreen: String? = null
    private var walletDelink: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them: header, text, cta, success,
     * pending, failure, mandatory, instrumentId, enrolled, showScreen, walletDelink,
     * refreshStatus. Changing the order on one side only shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        header = parcel.readString()
        text = parcel.readString()
        cta = parcel.readString()
        success = parcel.readInt()
        pending = parcel.readInt()
        failure = parcel.readInt()
        mandatory = parcel.readInt()
        instrumentId = parcel.readString()
        enrolled = parcel.readInt()
        showScreen = parcel.readString()
        walletDelink = parcel.readString()
        refreshStatus = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(text)
        parcel.writeString(cta)
        parcel.writeInt(success)
        parcel.writeInt(pending)
        parcel.writeInt(failure)
        parcel.writeInt(mandatory)
        parcel.writeString(instrumentId)
        parcel.writeInt(enrolled)
        parcel.writeString(showScreen)
        parcel.writeString(walletDelink)
        parcel.writeInt(refreshStatus)
    }

    companion object CREATOR : Parcelable.Creator<PaymentResultData> {
        override fun createFromParcel(parcel: Parcel): PaymentResultData {
            return PaymentResultData(parcel)
        }

        override fun newArray(size: Int): Array<PaymentResultData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Collects values and copies all of them into a new result on build. Fields that were never
     * set stay null or 0, so an unset flag reads as false.
     */
    class PaymentResultBuilder {
        private var text: String? = null
        private var header: String? = null
        private var instrumentId: String? = null
        private var cta: String? = null
        private var walletDelink: String? = null
        private var showScreen: String? = null
        private var success = 0
        private var pending = 0
        private var failure = 0
        private var mandatory = 0
        private var enrolled = 0
        private var refreshStatus = 0

        fun build(): PaymentResultData {
            val result = PaymentResultData()
            result.text = text
            result.header = header
            result.instrumentId = instrumentId
            result.cta = cta
            result.walletDelink = walletDelink
            result.showScreen = showScreen
            result.success = success
            result.pending = pending
            result.failure = failure
            result.mandatory = mandatory
            result.enrolled = enrolled
            result.refreshStatus = refreshStatus
            return result
        }

        fun withText(text: String): PaymentResultBuilder {
            this.text = text
            return this
        }

        fun withHeader(header: String): PaymentResultBuilder {
            this.header = header
            return this
        }

        /**
         * A null enrolled counts as not enrolled: null or false stores 0, and only true stores 1.
         */
        fun withInstrument(instrumentId: String?, enrolled: Boolean?): PaymentResultBuilder {
            this.instrumentId = instrumentId
            this.enrolled = if (enrolled == true) 1 else 0
            return this
        }

        fun withCta(cta: String): PaymentResultBuilder {
            this.cta = cta
            return this
        }

        fun withShowScreen(showScreen: String?): PaymentResultBuilder {
            this.showScreen = showScreen
            return this
        }

        fun withWalletDelink(walletDelink: Boolean?): PaymentResultBuilder {
            // Null becomes the string "null", which isWalletDelinked reads as false, while true
            // becomes "true".
            this.walletDelink = walletDelink.toString()
            return this
        }

        fun withSuccess(success: Boolean): PaymentResultBuilder {
            this.success = if (success) 1 else 0
            return this
        }

        fun withRefreshStatus(refreshStatus: Boolean?): PaymentResultBuilder {
            this.refreshStatus = if (refreshStatus == true) 1 else 0
            return this
        }

        fun withPending(pending: Boolean): PaymentResultBuilder {
            this.pending = if (pending) 1 else 0
            return this
        }

        fun withFailure(failure: Boolean): PaymentResultBuilder {
            this.failure = if (failure) 1 else 0
            return this
        }
        fun withMandatory(isMandatory: Boolean): PaymentResultBuilder {
            this.mandatory = if (isMandatory) 1 else 0
            return this
        }
    }

    /**
     * Each getter tests for == 1, so only 1 reads as true, and any other int read from a parcel
     * reads as false.
     */
    val isSuccess: Boolean
        get() = success == 1
    val isPending: Boolean
        get() = pending == 1
    val isFailure: Boolean
        get() = failure == 1
    val isMandatory: Boolean
        get() = mandatory == 1
    val isEnrolled: Boolean
        get() = enrolled == 1
    val isRefreshStatus: Boolean
        get() = refreshStatus == 1

    /**
     * This per-instance constant is compared with walletDelink. equals with ignoreCase returns
     * false when walletDelink is null, as on a result never given withWalletDelink.
     */
    private val trueLiteral: String = "true"

    val isWalletDelinked: Boolean
        get() = trueLiteral.equals(walletDelink, ignoreCase = true)
}
