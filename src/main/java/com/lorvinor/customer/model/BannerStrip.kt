/*
 * Holds four optional banner strings, mapped from JSON keys by Gson annotations, and makes them
 * Parcelable. writeToParcel flattens the strings in declaration order, and the CREATOR companion
 * rebuilds an instance by reading them back in that same order.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BannerStrip(@SerializedName("text") val text: String?,
                       @SerializedName("icon_url") val iconUrl: String?,
                       @SerializedName("bg_color") val bgColor: String?,
                       @SerializedName("text_color") val textColor: String?) : Parcelable {
    /**
     * Parcel data has no keys, so this order must match createFromParcel exactly. Swapping two
     * writes would put each value into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(iconUrl)
        parcel.writeString(bgColor)
        parcel.writeString(textColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BannerStrip> {
        override fun createFromParcel(parcel: Parcel): BannerStrip {
            // Reads map to properties by position: text first, textColor last. A null string
            // written above comes back as null.
            return BannerStrip(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<BannerStrip?> {
            return arrayOfNulls(size)
        }
    }

}
