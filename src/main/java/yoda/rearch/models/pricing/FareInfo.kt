/*
 * Carries a fare explanation's text, header, image and call-to-action label, parsed from JSON
 * through the Gson names and passed through Android Parcels. The four nullable strings are written
 * and read in the same order, and FareInfoCreator hands each read to the top-level FareInfo
 * factory function.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FareInfo(
        @SerializedName("text")
        val text: String?,
        @SerializedName("header")
        val header: String?,
        @SerializedName("image")
        val img: String?,
        @SerializedName("cta")
        val cta: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(text)
            writeString(header)
            writeString(img)
            writeString(cta)
        }
    }

    companion object {
        @JvmField
        val CREATOR = FareInfoCreator()
    }
}

class FareInfoCreator : Parcelable.Creator<FareInfo> {
    override fun createFromParcel(parcel: Parcel) = FareInfo(parcel)
    override fun newArray(size: Int): Array<FareInfo?> = arrayOfNulls(size)
}

/**
 * Reads text, header, img and cta in the order writeToParcel writes them; a null string read here
 * stays null in the nullable field.
 */
fun FareInfo(parcel: Parcel): FareInfo = parcel.run {
    FareInfo(
            readString(),
            readString(),
            readString(),
            readString()
    )
}
