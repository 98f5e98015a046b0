/*
 * Carries a titled section with a call-to-action and a switch value, parsed from JSON by Gson and
 * passed between Android components as a Parcelable. The Parcel constructor rebuilds an instance
 * through CREATOR by reading fields in the order writeToParcel writes them.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ControlSectionData(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("cta_text") val ctaText: String?,
    @SerializedName("cta_type") val ctaType: String?,
    @SerializedName("switch_value") val switchValue: Boolean = false,
    @SerializedName("cta_url_android") val ctaUrlAndroid: String?
) : Parcelable {
    /**
     * Reads must mirror writeToParcel's order exactly; adding, removing or reordering a field on
     * only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(ctaText)
        parcel.writeString(ctaType)
        // The switch travels as an int, 1 or 0, and any nonzero int reads back as true.
        parcel.writeInt(if (switchValue) 1 else 0)
        parcel.writeString(ctaUrlAndroid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ControlSectionData> {
        override fun createFromParcel(parcel: Parcel): ControlSectionData {
            return ControlSectionData(parcel)
        }

        override fun newArray(size: Int): Array<ControlSectionData?> {
            return arrayOfNulls(size)
        }
    }
}
