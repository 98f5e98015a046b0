/*
 * Groups a list of plan entries with a note and a disclaimer line, parsed from JSON through the
 * Gson names and passed between components as a Parcelable. writeToParcel writes the list as a
 * count, then each PlanDetails inline, then the two strings. The factory function reads the count,
 * rebuilds that many entries from the same parcel, then reads the strings.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlanDetailSectionData(
        @SerializedName("plan")
        val planDetails: List<PlanDetails>,
        @SerializedName("note")
        val note: String,
        @SerializedName("disclaimer_text")
        val disclaimer: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // The count prefix tells the reader where the list ends; for example, two plans write
            // 2, then four strings, then note and disclaimer.
            writeInt(planDetails.size)
            planDetails.forEach {
                it.writeToParcel(out, flags)
            }
            writeString(note)
            writeString(disclaimer)
        }
    }

    companion object {
        @JvmField
        val CREATOR = PlanDetailSectionDataCreator()
    }
}

class PlanDetailSectionDataCreator : Parcelable.Creator<PlanDetailSectionData> {
    override fun createFromParcel(parcel: Parcel) = PlanDetailSectionData(parcel)
    override fun newArray(size: Int): Array<PlanDetailSectionData?> = arrayOfNulls(size)
}

fun PlanDetailSectionData(parcel: Parcel): PlanDetailSectionData = parcel.run {
    PlanDetailSectionData(
            mutableListOf<PlanDetails>().run {
                // The count decides how many PlanDetails to read, and each one moves the shared
                // parcel on by two strings; note and disclaimer are then asserted non-null.
                val size = readInt()
                var i = 0
                while (i < size) {
                    add(PlanDetails(parcel))
                    i++
                }
                this
            },
            readString()!!,
            readString()!!
    )
}
