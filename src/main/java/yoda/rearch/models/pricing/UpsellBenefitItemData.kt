/*
 * Describes one upsell benefit row (icon URL, text, display price). Gson fills it from JSON, and
 * it implements Parcelable by hand so it can pass between Android components. writeToParcel and
 * CREATOR must stay in step: both handle the same three strings in the same order.
 * UpsellBenefitSectionData also calls these directly to write and read each benefit inline.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UpsellBenefitItemData(@SerializedName("icon_url") val iconUrl: String?,
                                 @SerializedName("text") val text: String?,
                                 @SerializedName("display_price") val displayPrice: String?) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in constructor order; Parcel keeps null strings as null, so nullable fields need no
     * flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(iconUrl)
            writeString(text)
            writeString(displayPrice)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<yoda.rearch.models.pricing.UpsellBenefitItemData> =
            object : Parcelable.Creator<yoda.rearch.models.pricing.UpsellBenefitItemData> {
                // Reads back in the order writeToParcel wrote: iconUrl, text, displayPrice.
                override fun createFromParcel(parcel: Parcel): yoda.rearch.models.pricing.UpsellBenefitItemData {
                    return yoda.rearch.models.pricing.UpsellBenefitItemData(parcel.readString(),
                        parcel.readString(), parcel.readString())
                }

                override fun newArray(
                    size: Int,
                ): Array<yoda.rearch.models.pricing.UpsellBenefitItemData?> {
                    // Array slots start null and are filled by the Parcelable framework.
                    return arrayOfNulls(size)
                }
            }
    }
}
