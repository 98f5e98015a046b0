/*
 * Holds the payment part of a track response. Gson fills it from the JSON keys named in
 * @SerializedName, and as a Parcelable it can be passed between Android components. writeToParcel
 * writes the fields in constructor order, and CREATOR.createFromParcel reads them back in that
 * same order, so any field added, removed or moved must be changed identically in both. Each
 * nullable nested object and the breakup list is preceded by an int flag, 0 for null and 1 for
 * present, and each Boolean is written as an int. The three nested types use the same pattern for
 * their own string fields.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator
import com.lorvinor.customer.payments.models.PaymentBreakup
import yoda.payment.model.DialogData

/**
 * Every field is a var except those in nested types, so callers can change values after parsing,
 * and the data class equality and copy cover all constructor parameters.
 */
data class PaymentCardInfo(
        @SerializedName("estimated_cash_text") var estimatedCash: String?,
        @SerializedName("payment_mode") var paymentMode: String?,
        @SerializedName("payment_title") var paymentTitle: String?,
        @SerializedName("entity_instrument_id") var entityInstrumentId: String?,
        @SerializedName("payment_mode_text") var paymentModeText: String?,
        @SerializedName("payment_mode_sub_text") var paymentModeSubText: String?,
        @SerializedName("wallet_balance_text") var walletBalance: String?,
        @SerializedName("wallet_balance_insufficient_text") var walletInsufficientBalance: String?,
        @SerializedName("no_offer_config") var noOfferConfig: NoOfferConfig?,
        @SerializedName("upfront_fare") var upfrontFare: String?,
        @SerializedName("upfront_fare_text") var upfrontText: String?,
        @SerializedName("upfront_disclaimer") var upfrontDisclaimer: String?,
        @SerializedName("cancellation_disclaimer") var cancellationDisclaimer: String?,
        @SerializedName("balance_source") var balanceSource: String?,
        @SerializedName("cta") var cta: String?,
        @SerializedName("payment_status") var paymentStatus: String?,
        @SerializedName("instrument_id") var instrumentId: String?,
        @SerializedName("info_url") var infoUrl: String?,
        @SerializedName("instrument_type") var instrumentType: String?,
        @SerializedName("payment_breakup") var paymentBreakup: ArrayList<PaymentBreakup>?,
        @SerializedName("amount") var amount: String?,
        @SerializedName("payment_allowed") var isPaymentAllowed: Boolean = false,
        @SerializedName("change_payment_enabled") var isChangePaymentEnabled: Boolean = false,
        @SerializedName("pre_payment") var isPrePayment: Boolean = false,
        @SerializedName("drop_location_changed") var isDropLocationChanged: Boolean = false,
        @SerializedName("dialog") var dialogData: DialogData?,
        @SerializedName("hashed_entity_instrument_id") var hashId: String?,
        @SerializedName("brand") var brand: String?,
        @SerializedName("collect_expiry") var collectExpiry: Long = 0,
        @SerializedName("payment_confirmation_card") var paymentConfirmationCard: PaymentConfirmationCard?,
        @SerializedName("original_payment_mode") var originalPaymentMode: String?,
        @SerializedName("upfront_fare_amt") var tripAmount: Double = 0.0,
        @SerializedName("payment_enabled") var isPaymentEnabled: Boolean = false,
        @SerializedName("upfront_amount_text") var upfrontAmount: String?,
        @SerializedName("upfront_fare_title") var upfrontAmountText: String?,
        @SerializedName("upfront_st_amount_text") var upfrontStrikeAmount: String?,
        @SerializedName("filter_non_trusted_instrs") var isFilterNonTrusted: Boolean = false,
        @SerializedName("disable_change_payment_cta") var isDisableChangePaymentCta: Boolean = false,
        @SerializedName("upsell") var upsell: TrackResponseModel.Upsell?,
        @SerializedName("override_offer_text") var overrideOfferText: OverrideOfferText?
) : Parcelable {

    // Returns 0 because nothing in this object is a file descriptor or other special content.
    override fun describeContents() = 0

    // The sequence of writes here is the wire format that createFromParcel expects, so it has no
    // tolerance for reordering.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(estimatedCash)
        parcel.writeString(paymentMode)
        parcel.writeString(paymentTitle)
        parcel.writeString(entityInstrumentId)
        parcel.writeString(paymentModeText)
        parcel.writeString(paymentModeSubText)
        parcel.writeString(walletBalance)
        parcel.writeString(walletInsufficientBalance)
        // The flag lets the reader tell a missing config from a present one before it calls
        // NoOfferConfig.CREATOR. Without it, the reader would try to read title and subtitle that
        // were never written.
        if (noOfferConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            noOfferConfig?.writeToParcel(parcel, flags)
        }
        parcel.writeString(upfrontFare)
        parcel.writeString(upfrontText)
        parcel.writeString(upfrontDisclaimer)
        parcel.writeString(cancellationDisclaimer)
        parcel.writeString(balanceSource)
        parcel.writeString(cta)
        parcel.writeString(paymentStatus)
        parcel.writeString(instrumentId)
        parcel.writeString(infoUrl)
        parcel.writeString(instrumentType)
        // A local copy lets the compiler smart-cast the mutable property to non-null for the loop
        // below.
        val paymentBreakup = this.paymentBreakup
        if (paymentBreakup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val size = paymentBreakup.size
            // The count comes before the elements so the reader knows how many PaymentBreakup
            // entries to read. An empty list writes flag 1 and size 0 and comes back as an empty
            // list, not null.
            parcel.writeInt(size)
            for (i in 0 until size) paymentBreakup[i].writeToParcel(parcel, flags)
        }
        parcel.writeString(amount)
        // true is written as 1 and false as 0. The reader treats any nonzero int as true.
        parcel.writeInt(if (isPaymentAllowed) 1 else 0)
        parcel.writeInt(if (isChangePaymentEnabled) 1 else 0)
        parcel.writeInt(if (isPrePayment) 1 else 0)
        parcel.writeInt(if (isDropLocationChanged) 1 else 0)
        val dialogData = this.dialogData
        if (dialogData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dialogData.writeToParcel(parcel, flags)
        }
        // Written only after the optional dialog block, so its position shifts depending on
        // whether dialogData was present. The flag is what keeps reads aligned.
        parcel.writeString(hashId)
        parcel.writeString(brand)
        // Written as a long and read with readLong. Mixing int and long here would misalign every
        // field after it.
        parcel.writeLong(collectExpiry)
        if (paymentConfirmationCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            paymentConfirmationCard?.writeToParcel(parcel, flags)
        }
        parcel.writeString(originalPaymentMode)
        // tripAmount goes into the parcel as a double, in the same slot where the reader calls
        // readDouble.
        parcel.writeDouble(tripAmount)
        parcel.writeInt(if (isPaymentEnabled) 1 else 0)
        parcel.writeString(upfrontAmount)
        parcel.writeString(upfrontAmountText)
        parcel.writeString(upfrontStrikeAmount)
        parcel.writeInt(if (isFilterNonTrusted) 1 else 0)
        parcel.writeInt(if (isDisableChangePaymentCta) 1 else 0)
        // Same presence-flag rule as the other optional objects. Upsell's own writeToParcel must
        // stay in step with the creator obtained for it on the read side.
        if (upsell == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            upsell?.writeToParcel(parcel, flags)
        }
        // Copied to a local for the smart cast, like paymentBreakup and dialogData.
        val overrideOfferText = this.overrideOfferText
        if (overrideOfferText == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            overrideOfferText.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PaymentCardInfo> {

        /**
         * Kotlin evaluates constructor arguments left to right, so each read call consumes the
         * parcel in exactly the order writeToParcel produced. For example, the first eight
         * readString calls fill estimatedCash through walletInsufficientBalance, and the next
         * readInt decides whether a NoOfferConfig follows.
         */
        override fun createFromParcel(parcel: Parcel): PaymentCardInfo {
            return with(parcel) {
                PaymentCardInfo(readString(), readString(), readString(), readString(), readString(),
                        readString(), readString(), readString(),
                        if (readInt() == 0) null else NoOfferConfig.CREATOR.createFromParcel(this),
                        readString(), readString(), readString(), readString(), readString(), readString(),
                        readString(), readString(), readString(), readString(),
                        if (readInt() == 0) null else {
                            // Rebuilds the list one element at a time using the count written
                            // before it. A count of 0 gives an empty list.
                            val paymentBreakupModels: ArrayList<PaymentBreakup> = arrayListOf()
                            // parcel.readInt here reads from the same parcel as the receiver calls
                            // inside with.
                            val size = parcel.readInt()
                            for (i in 0 until size) {
                                paymentBreakupModels.add(PaymentBreakup.CREATOR.createFromParcel(this))
                            }
                            paymentBreakupModels
                        },
                        readString(), readInt() != 0, readInt() != 0, readInt() != 0, readInt() != 0,
                        if (readInt() == 0) null else DialogData.CREATOR.createFromParcel(this),
                        readString(), readString(), readLong(),
                        if (readInt() == 0) null else PaymentConfirmationCard.CREATOR.createFromParcel(this),
                        readString(), readDouble(), readInt() != 0, readString(), readString(), readString(),
                        readInt() != 0, readInt() != 0,
                        if (readInt() == 0) null else parcelableCreator<TrackResponseModel.Upsell>().createFromParcel(this),
                        if (readInt() == 0) null else OverrideOfferText.CREATOR.createFromParcel(this))
            }
        }

        /**
         * Required by the Parcelable.Creator contract. The array slots start as null.
         */
        override fun newArray(size: Int): Array<PaymentCardInfo?> {
            return arrayOfNulls(size)
        }
    }

    // No @SerializedName here, so Gson maps the JSON keys title and subtitle by property name. Two
    // strings go into the parcel in the order title, then subtitle.
    data class NoOfferConfig(var title: String?, var subtitle: String?) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(subtitle)
        }

        companion object CREATOR : Parcelable.Creator<NoOfferConfig> {
            override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        NoOfferConfig(readString(), readString())
                    }

            override fun newArray(size: Int) = arrayOfNulls<NoOfferConfig>(size)
        }
    }

    // Maps the JSON keys text and icon_url to read-only properties. The write and read order is
    // offerText, then iconUrl.
    data class OverrideOfferText(
            @SerializedName("text") val offerText: String?,
            @SerializedName("icon_url") val iconUrl: String?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(offerText)
            parcel.writeString(iconUrl)
        }

        companion object CREATOR : Parcelable.Creator<OverrideOfferText> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                OverrideOfferText(readString(), readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<OverrideOfferText>(size)
        }
    }

    // header, message and note map by property name, while cta comes from the JSON key cta_text.
    // All four strings are parcelled in declaration order.
    data class PaymentConfirmationCard(
            var header: String?,
            var message: String?,
            var note: String?,
            @SerializedName("cta_text") val cta: String?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(header)
            parcel.writeString(message)
            parcel.writeString(note)
            parcel.writeString(cta)
        }

        companion object CREATOR : Parcelable.Creator<PaymentConfirmationCard> {
            override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        // The four reads fill header, message, note and cta in that order, so the
                        // parameter order and the writes above must stay identical.
                        PaymentConfirmationCard(readString(), readString(), readString(), readString())
                    }

            override fun newArray(size: Int) = arrayOfNulls<PaymentConfirmationCard>(size)
        }
    }
}
