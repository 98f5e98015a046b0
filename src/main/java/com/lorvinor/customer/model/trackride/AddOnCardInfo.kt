/*
 * Holds an add-on card's display texts, call-to-action, image URL and identifiers, read from JSON
 * by Gson and passed between Android components as a Parcelable. CREATOR rebuilds it from a Parcel
 * in exactly the order writeToParcel writes the fields, so the two must change together.
 */
package com.lorvinor.customer.model.trackride

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AddOnCardInfo(
        @SerializedName("display_text")
        val title: String?,
        @SerializedName("display_sub_text")
        val subTitle: String?,
        @SerializedName(value = "cta_text")
        val ctaText: String?,
        @SerializedName(value = "cart_id")
        val cartId: String?,
        @SerializedName("icon_img_url")
        val imageUrl: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("cta_url")
        val ctaUrl: String?,
        @SerializedName("order_id")
        val orderId: Long?,
        @SerializedName("booking_id")
        val bookingId: String?

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddOnCardInfo> = object : Parcelable.Creator<AddOnCardInfo> {
            // Reads seven strings, then the order id guarded by its int flag, then the booking id;
            // reordering here or in writeToParcel would shift every later field.
            override fun createFromParcel(source: Parcel): AddOnCardInfo = AddOnCardInfo(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else source.readLong(),
                    source.readString()

            )

            // Required by the Parcelable.Creator contract; every slot starts as null.
            override fun newArray(size: Int): Array<AddOnCardInfo?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subTitle)
        dest.writeString(ctaText)
        dest.writeString(cartId)
        dest.writeString(imageUrl)
        dest.writeString(type)
        dest.writeString(ctaUrl)
        // Presence flag precedes the optional order id
        if (orderId == null) dest.writeInt(0)
        else {
            // Flag 1 means a long follows; a null orderId writes only the 0 flag, which
            // createFromParcel reads back as null.
            dest.writeInt(1)
            dest.writeLong(orderId)
        }
        dest.writeString(bookingId)

    }
}
