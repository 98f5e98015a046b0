/*
 * Carries display texts, call-to-action fields, an image URL and upsell identifiers for a
 * subscription upsell. Gson fills it from the JSON keys in @SerializedName, and it is passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * agree on the layout: first the optional display-text map, then six strings in constructor order.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UpSellSubscriptionData(
    @SerializedName("display_texts")
    val displayText: HashMap<String, String>?,

    @SerializedName("cta_text")
    val ctaText: String?,

    @SerializedName("cta_type")
    val ctaType: String?,

    @SerializedName("image_url")
    val imageUrl: String?,

    @SerializedName("wait_text")
    val waitText: String?,

    @SerializedName("upsell_addon_type")
    val upsellAddOnType: String?,

    @SerializedName("recommended_package_id")
    val packageId: String?

) : Parcelable {

    override fun describeContents() = 0

    /**
     * The map is written as a presence flag, an entry count, and then key and value strings in
     * turn. For example, {"title" to "Go"} writes 1, 1, "title", "Go", while a null map writes
     * only 0. The six strings follow directly because writeString accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            if (displayText == null){
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(displayText.size)
                displayText.forEach {
                    writeString(it.key)
                    writeString(it.value)
                }
            }
            writeString(ctaText)
            writeString(ctaType)
            writeString(imageUrl)
            writeString(waitText)
            writeString(upsellAddOnType)
            writeString(packageId)
        }
    }

    companion object CREATOR : Parcelable.Creator<UpSellSubscriptionData> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) : UpSellSubscriptionData {
            with(parcel) {
                val displayTextTagList = when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // Each loop pass reads one key and then one value, matching the
                        // alternating layout. Entries may come back in a different order, which
                        // makes no difference for a HashMap.
                        val size = parcel.readInt()
                        // Entries are stored as read, without null checks on keys or values
                        val data = HashMap<String?, String?>(size)
                        for (i in 0 until size) {
                            data[readString()] = readString()
                        }
                        // The cast changes only the static type. The returned map is the same
                        // object that was filled above.
                        data as HashMap<String, String>
                    }
                }

                // These reads mirror the six writeString calls in writeToParcel, one for one and
                // in the same order.
                val ctaText = readString()
                val ctaType = readString()
                val imageUrl = readString()
                val waitText = readString()
                val upsellAddOnType = readString()
                val packageId = readString()

                return UpSellSubscriptionData(
                    displayTextTagList,
                    ctaText,
                    ctaType,
                    imageUrl,
                    waitText,
                    upsellAddOnType,
                    packageId
                )
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<UpSellSubscriptionData>(size)
    }
}
