/*
 * Carries picture-in-picture texts and a delay as parsed by Gson, and flattens them into a Parcel
 * as three nullable strings around one Int, which Creator reads back in the same order: start
 * text, delay, text, sub text.
 */
package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PipDetails(
    @field:SerializedName("start_text")
    val startText: String?,
    @field:SerializedName("delay")
    val delay: Int,
    @field:SerializedName("text")
    val text: String?,
    @field:SerializedName("sub_text")
    val subText: String?
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(startText)
            // delay is a non-null Int, so it is written bare with no presence flag, while the
            // strings around it rely on writeString carrying null.
            writeInt(delay)

            writeString(text)
            writeString(subText)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<PipDetails> = Creator()
    }

    class Creator : Parcelable.Creator<PipDetails> {
        override fun createFromParcel(parcel: Parcel) = PipDetails(
            startText = parcel.readString(),
            delay = parcel.readInt(),
            text = parcel.readString(),
            subText = parcel.readString()
        )

        override fun newArray(size: Int): Array<PipDetails?> = arrayOfNulls(size)
    }
}
