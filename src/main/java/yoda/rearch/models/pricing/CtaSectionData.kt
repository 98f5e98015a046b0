/*
 * Holds button labels, a vertical-layout flag and an optional consent flag, parsed from JSON by
 * Gson and sent through Parcels. The Parcel constructor reads the fields back in writeToParcel's
 * order.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CtaSectionData(
    @SerializedName("positive_button") val positiveButton: String?,
    @SerializedName("negative_button") val negativeButton: String?,
    @SerializedName("align_vertical") val vertical: Boolean = false,
    @SerializedName("disable_update_consent") val disableUpdateConsent: Boolean?
) : Parcelable {

    /**
     * The last argument reads the presence marker first and reads a second int only when that
     * marker is nonzero. A null flag therefore takes one int and a set flag takes two; for
     * example, true is written as 1 then 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(positiveButton)
        parcel.writeString(negativeButton)
        parcel.writeInt(if (vertical) 1 else 0)
        // Nullable flag: a presence marker, then the value when present
        if (disableUpdateConsent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (disableUpdateConsent) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CtaSectionData> {
        /**
         * Delegates to the Parcel constructor, so the fields come back in the same order
         * writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel) = CtaSectionData(parcel)

        override fun newArray(size: Int): Array<CtaSectionData?> = arrayOfNulls(size)
    }
}
