/*
 * Offer banner data parsed from JSON by Gson and passed between Android components as a
 * Parcelable. It writes its five strings and then its category list to the parcel, and CREATOR
 * reads them back by position in the same order.
 */
package yoda.payment.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OfferStrip(
        @SerializedName("h_title") @JvmField val title: String?,
        @SerializedName("h_img") @JvmField val img: String?,
        @SerializedName("header") @JvmField val header: String?,
        @SerializedName("header_p") @JvmField val header_p: String?,
        @SerializedName("text") @JvmField val text: String?,
        @SerializedName("applicable_categories") @JvmField val applicableCategories: ArrayList<String>?) : Parcelable {

    override fun describeContents() = 0

    /**
     * Field order here must match the argument order in createFromParcel, because parcel values
     * carry no names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(img)
        parcel.writeString(header)
        parcel.writeString(header_p)
        parcel.writeString(text)
        // A null category list is written as a null marker, which createStringArrayList reads back
        // as null rather than an empty list.
        parcel.writeStringList(applicableCategories)
    }

    companion object CREATOR : Parcelable.Creator<OfferStrip> {
        override fun createFromParcel(parcel: Parcel): OfferStrip {
            return OfferStrip(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList())
        }

        /**
         * Lets Android build a typed array of OfferStrip while reading parcels that hold arrays of
         * this type.
         */
        override fun newArray(size: Int): Array<OfferStrip?> {
            return arrayOfNulls(size)
        }
    }
}
