/*
 * Groups a benefits heading with its list of UpsellBenefitItemData and implements Parcelable by
 * hand. writeToParcel writes the heading, then a presence flag, then the count and each item
 * inline. createFromParcel reads in the same order, so null and empty lists come back apart. Any
 * change to the field order must be made on both sides at once.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class UpsellBenefitSectionData(@SerializedName("benefit_text") val benefitsText: String?,
                                    @SerializedName("benefits") val benefits
                                    : java.util.ArrayList<yoda.rearch.models.pricing.UpsellBenefitItemData>?) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(benefitsText)
            // The flag keeps a null list apart from an empty one: 0 means null, 1 means a count
            // follows.
            if (benefits == null) writeInt(0)
            else {
                writeInt(1)
                // Example: two benefits give heading, 1, 2, then three strings per item.
                writeInt(benefits.size)
                // Items go in through their own writeToParcel with no type marker, so reading
                // relies on every element being UpsellBenefitItemData.
                benefits.forEach { it.writeToParcel(this, flags) }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<yoda.rearch.models.pricing.UpsellBenefitSectionData> =
            object : Parcelable.Creator<yoda.rearch.models.pricing.UpsellBenefitSectionData> {
                override fun createFromParcel(parcel: Parcel): yoda.rearch.models.pricing.UpsellBenefitSectionData {
                    return UpsellBenefitSectionData(parcel.readString(),
                        if (parcel.readInt() == 0) null
                        else {
                            // This count sets the initial capacity and the number of items read
                            // next.
                            val arrayListSize = parcel.readInt()
                            ArrayList<yoda.rearch.models.pricing.UpsellBenefitItemData>(
                                arrayListSize).apply {
                                // With a count of 0 the range 0..-1 is empty, so an empty list
                                // comes back.
                                IntRange(0, arrayListSize - 1).forEach {
                                    add(UpsellBenefitItemData.CREATOR.createFromParcel(parcel))
                                }
                            }
                        })
                }

                override fun newArray(size: Int): Array<yoda.rearch.models.pricing.UpsellBenefitSectionData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
