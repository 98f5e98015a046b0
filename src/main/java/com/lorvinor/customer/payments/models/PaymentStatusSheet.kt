/*
 * Carries the header, subheader, call-to-action text, action and image URL of a status sheet. Gson
 * reads it from JSON, and it passes between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep the same five-string order, because the parcel holds no field
 * names.
 */
package com.lorvinor.customer.payments.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentStatusSheet(
    @SerializedName("header")
    val header: String?,
    @SerializedName("subheader")
    val subheader: String?,
    @SerializedName("cta_text")
    val ctaText: String?,
    @SerializedName("action")
    val action: String?,
    @SerializedName("img_url")
    val imgUrl: String?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(subheader)
        parcel.writeString(ctaText)
        parcel.writeString(action)
        parcel.writeString(imgUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentStatusSheet> {
        /**
         * Reads the five strings back in the order writeToParcel wrote them. Reordering either
         * side would put values into the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): PaymentStatusSheet {
            return PaymentStatusSheet(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<PaymentStatusSheet?> {
            return arrayOfNulls(size)
        }
    }
}
