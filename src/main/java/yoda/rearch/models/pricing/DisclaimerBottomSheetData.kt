/*
 * Holds a disclaimer sheet's image URL, header, body text and two button labels, parsed from JSON
 * through the Gson names and passed between Android components as a Parcelable. writeToParcel
 * writes the five nullable strings in a fixed order, and CREATOR rebuilds the object through the
 * top-level factory function, which reads them back in that same order.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DisclaimerBottomSheetData(
        @SerializedName("img_url")
        val imageUrl: String?,
        @SerializedName("header")
        val header: String?,
        @SerializedName("text")
        val text: String?,
        @SerializedName("positive_cta")
        val positiveCta: String?,
        @SerializedName("negative_cta")
        val negativeCta: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keep this order in step with the reads in the factory function below, because swapping two
     * writes silently swaps those fields on the receiving side.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(imageUrl)
            writeString(header)
            writeString(text)
            writeString(positiveCta)
            writeString(negativeCta)
        }
    }

    companion object {
        @JvmField
        val CREATOR = DisclaimerBottomSheetDataCreator
    }
}

object DisclaimerBottomSheetDataCreator :
        Parcelable.Creator<DisclaimerBottomSheetData> {
    override fun newArray(size: Int): Array<DisclaimerBottomSheetData?> {
        return arrayOfNulls(size)
    }

    override fun createFromParcel(parcel: Parcel): DisclaimerBottomSheetData? {
        return DisclaimerBottomSheetData(parcel)
    }
}

fun DisclaimerBottomSheetData(parcel: Parcel): DisclaimerBottomSheetData = parcel.run {
    DisclaimerBottomSheetData(
            readString(),
            readString(),
            readString(),
            readString(),
            readString()
    )

}
