/*
 * Carries a card payment's mode, amount, instrument data and optional in-trip data between Android
 * components as a Parcelable, with value equality over all seven fields. writeToParcel and
 * CREATOR.createFromParcel must stay in lockstep, because fields are written and read in one fixed
 * order. The nested in-trip detail is preceded by a 0/1 presence flag. Adding or reordering a
 * field means changing both methods, along with equals, hashCode and toString.
 */
package com.lorvinor.customer.payments.ui.cards

import android.os.Parcel
import android.os.Parcelable

import com.lorvinor.paymentsreact.card.intent.CardIntentMode

class PaymentSdkDetail(
    val mode: CardIntentMode,
    val amount: String,
    val instrumentJson: String,
    val paymentBreakupJson: String?,
    val instrumentType: String,
    val instrumentId: String,
    val intripDetail: PaymentSdkIntripDetail?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored by its name, and createFromParcel rebuilds it with valueOf, which
        // throws IllegalArgumentException for a name CardIntentMode no longer has.
        parcel.writeString(mode.name)
        parcel.writeString(amount)
        parcel.writeString(instrumentJson)
        parcel.writeString(paymentBreakupJson)
        parcel.writeString(instrumentType)
        parcel.writeString(instrumentId)
        // The nested type writes its four strings with no marker of its own, so this int tells the
        // reader whether to call the nested creator or use null.
        if (intripDetail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            intripDetail.writeToParcel(parcel, flags)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentSdkDetail) return false

        if (mode != other.mode) return false
        if (amount != other.amount) return false
        if (instrumentJson != other.instrumentJson) return false
        if (paymentBreakupJson != other.paymentBreakupJson) return false
        if (instrumentType != other.instrumentType) return false
        if (instrumentId != other.instrumentId) return false
        if (intripDetail != other.intripDetail) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + instrumentJson.hashCode()
        result = 31 * result + (paymentBreakupJson?.hashCode() ?: 0)
        result = 31 * result + instrumentType.hashCode()
        result = 31 * result + instrumentId.hashCode()
        result = 31 * result + (intripDetail?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentSdkDetail(mode=$mode, amount=$amount, instrumentJson=$instrumentJson, paymentBreakupJson=$paymentBreakupJson, instrumentType=$instrumentType, instrumentId=$instrumentId, intripDetail=$intripDetail)"
    }

    companion object CREATOR : Parcelable.Creator<PaymentSdkDetail> {

        override fun createFromParcel(parcel: Parcel): PaymentSdkDetail {
            // Reads follow the exact write order. Each !! throws NullPointerException if a
            // non-null field reads back as null, for example when the read order drifts from the
            // write order.
            return PaymentSdkDetail(
                mode = CardIntentMode.valueOf(parcel.readString()!!),
                amount = parcel.readString()!!,
                instrumentJson = parcel.readString()!!,
                paymentBreakupJson = parcel.readString(),
                instrumentType = parcel.readString()!!,
                instrumentId = parcel.readString()!!,
                intripDetail = if (parcel.readInt() == 0) null else PaymentSdkIntripDetail.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PaymentSdkDetail?> = arrayOfNulls(size)
    }
}
