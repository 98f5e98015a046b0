/*
 * Carries a payment's instrument, UPI package, amount and currency between Android components as a
 * Parcelable; the private constructor means instances come only from the nested Builder or from
 * Creator when unparcelling.
 */
package yoda.payment.model

import android.os.Parcel
import android.os.Parcelable

class PaymentData private constructor(val instrumentId: String?,
                                      val instrumentType: String?,
                                      val upiPackageName: String?,
                                      val amount: Double,
                                      val currency: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back by position, so any
     * field reordered, added or removed here must change there too.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.instrumentId)
        out.writeString(this.instrumentType)
        out.writeString(this.upiPackageName)
        out.writeDouble(this.amount)
        out.writeString(this.currency)
    }

    /**
     * Unset fields stay null, amount defaults to 0.0 and currency to INR; each setter returns the
     * builder so calls chain before build.
     */
    data class Builder(var instrumentId: String? = null,
                       var instrumentType: String? = null,
                       var upiPackageName: String? = null,
                       var amount: Double = 0.0,
                       var currency: String = "INR") {

        fun instrumentId(id: String) = apply { instrumentId = id }
        fun instrumentType(type: String) = apply { instrumentType = type }
        fun upiPackageName(packageName: String?) = apply { upiPackageName = packageName }
        fun amount(amount: Double) = apply { this.amount = amount }
        fun currency(currency: String) = apply { this.currency = currency }
        fun build() = PaymentData(instrumentId, instrumentType, upiPackageName, amount, currency)
    }

    class Creator : Parcelable.Creator<PaymentData> {

        override fun createFromParcel(parcel: Parcel): PaymentData {
            return PaymentData(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PaymentData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Exposed as a static Java field because Android looks up CREATOR by name when reading a
         * PaymentData from a Parcel.
         */
        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<PaymentData> = Creator()
    }
}
