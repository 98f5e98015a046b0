/*
 * Holds the upsell blocker sheet content, whose fields map to JSON keys through Gson names, and
 * passes it between Android components as a Parcelable. writeToParcel writes the five strings in
 * field order, then a presence flag with a count and items for tips, then a presence flag with a
 * body for the action button section. The private Parcel constructor reads the same sequence back
 * through readTipsList and CtaSectionData.CREATOR. Both sides must change together, since a Parcel
 * stores no field names and any mismatch shifts every later read.
 */
package yoda.rearch.models.tip

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.Tips

import yoda.rearch.models.pricing.CtaSectionData

data class UpsellBlockerSheetData(
    @SerializedName("recommended_package_id")
    val recommendedPackageId: String?,
    @SerializedName("upsell_addon_type")
    val upsellAddOnType: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("image_url")
    val imageUrl: String?,

    @SerializedName("tips")
    val tips: List<Tips>?,

    @SerializedName("action_button_section")
    val actionButtonSection: CtaSectionData?,


    ) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Read order must match writeToParcel exactly; a 0 flag restores actionButtonSection as null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        readTipsList(parcel),
        if (parcel.readInt() == 0) null else CtaSectionData.CREATOR.createFromParcel(parcel),
    )

    companion object {


        // Returns null when the flag is 0, so a null list and an empty list stay distinct; for
        // example, flag 1 and size 2 reads two Tips.
        private fun readTipsList(parcel: Parcel): List<Tips>? {
            val hasList = parcel.readInt() != 0
            if (!hasList) return null

            val size = parcel.readInt()
            val list = ArrayList<Tips>(size)
            repeat(size) {
                list.add(Tips.CREATOR.createFromParcel(parcel))
            }
            return list
        }
        @JvmField
        val CREATOR: Parcelable.Creator<UpsellBlockerSheetData> =
            object : Parcelable.Creator<UpsellBlockerSheetData> {
                override fun createFromParcel(parcel: Parcel): UpsellBlockerSheetData {
                    return UpsellBlockerSheetData(parcel)
                }

                override fun newArray(size: Int): Array<UpsellBlockerSheetData?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(recommendedPackageId)
        dest.writeString(upsellAddOnType)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(imageUrl)
        if (tips == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The size comes before the items so that readTipsList knows how many Tips to read.
            dest.writeInt(tips.size)
            tips.forEach { it.writeToParcel(dest, flags) }
        }
        if (actionButtonSection == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            actionButtonSection.writeToParcel(dest, flags)
        }
    }
}
