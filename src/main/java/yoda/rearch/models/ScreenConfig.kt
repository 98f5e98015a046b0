/*
 * Screen text and ETA settings read from JSON by Gson and carried between Android components as a
 * Parcelable. writeToParcel first writes the header and sub header as strings. It then writes each
 * nullable Int as a presence flag, 1 or 0, followed by the value only when one is present.
 * Creator.createFromParcel reads in exactly that order, so both sides must change together.
 */
package yoda.rearch.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ScreenConfig(
        @SerializedName("header")
        val header: String?,
        @SerializedName("sub_header")
        val subHeader: String?,
        @SerializedName("eta")
        val eta: Int?,
        @SerializedName("eta_threshold")
        val etaThreshold: Int?
) : Parcelable {

    override fun describeContents() = 0

    override fun toString(): String {
        return "ScreenConfig(header=$header, subHeader=$subHeader, eta=$eta, etaThreshold=$etaThreshold)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(subHeader)
        // A null eta writes only 0. For example, eta=5 writes 1 then 5, while a null eta writes a
        // single 0.
        parcel.writeInt(eta?.run { 1 } ?: kotlin.run { 0 })
        eta?.let {
            parcel.writeInt(it)
        }
        parcel.writeInt(etaThreshold?.run { 1 } ?: kotlin.run { 0 })
        etaThreshold?.let {
            parcel.writeInt(it)
        }
    }

    class Creator : Parcelable.Creator<ScreenConfig> {
        // Each nullable Int is preceded by a presence flag.
        override fun createFromParcel(parcel: Parcel): ScreenConfig = ScreenConfig(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt())

        override fun newArray(size: Int): Array<ScreenConfig?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenConfig> = Creator()
    }
}
