/*
 * Parcelable model of a card flag and alias read from JSON, flattened into a parcel as an int
 * followed by a nullable string.
 */
package com.lorvinor.customer.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InstrumentAdditionalAttributes(
    @SerializedName("vies_bin")
    val isVisaCard: Boolean,
    @SerializedName("card_alias")
    val cardAlias: String?
) :  Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel has no Boolean slot here, so true is stored as 1 and false as 0.
        parcel.writeInt(if (isVisaCard) 1 else 0)
        parcel.writeString(cardAlias)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InstrumentAdditionalAttributes> {
        override fun createFromParcel(parcel: Parcel): InstrumentAdditionalAttributes {
            // Any nonzero int reads back as true, so a stored 1 restores isVisaCard true; the read
            // order matches writeToParcel.
            return InstrumentAdditionalAttributes(parcel.readInt() != 0, parcel.readString())
        }

        override fun newArray(size: Int): Array<InstrumentAdditionalAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
