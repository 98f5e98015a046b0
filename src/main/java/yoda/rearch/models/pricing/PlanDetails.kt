/*
 * Holds one plan entry's title and description, parsed from JSON through the Gson names and
 * parcelled either alone through CREATOR or inline inside PlanDetailSectionData. Both properties
 * are non-null, so the factory function asserts each read with !!, which throws a
 * NullPointerException if a null string is read.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlanDetails(
        @SerializedName("title")
        val title: String,
        @SerializedName("description")
        val description: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(title)
            writeString(description)
        }
    }

    companion object {
        @JvmField
        val CREATOR = PlanDetailsCreator()
    }
}

class PlanDetailsCreator : Parcelable.Creator<PlanDetails> {
    override fun createFromParcel(parcel: Parcel) = PlanDetails(parcel)
    override fun newArray(size: Int): Array<PlanDetails?> = arrayOfNulls(size)
}

/**
 * Reads title, then description, matching writeToParcel, and uses exactly two strings, so an
 * enclosing reader can go on from there.
 */
fun PlanDetails(parcel: Parcel): PlanDetails = parcel.run {
    PlanDetails(
            readString()!!,
            readString()!!
    )
}
