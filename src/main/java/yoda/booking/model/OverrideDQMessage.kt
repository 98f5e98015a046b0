/*
 * Holds a wait-screen override made of a title, an animation file name and a message, all of which
 * Gson fills from the dq_title, anim_file_name and message keys. It moves between Android
 * components as a Parcelable whose writer and Creator mirror each other field by field.
 */
package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OverrideDQMessage(
    @field:SerializedName("dq_title")
    val dqTitle: String?,
    @field:SerializedName("anim_file_name")
    val animFileName: String?,
    @field:SerializedName("message")
    val message: String? = null
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // All three strings may be null, and writeString and readString carry null through. The
            // order must match createFromParcel: title, animation file name, then message.
            writeString(dqTitle)
            writeString(animFileName)
            writeString(message)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<OverrideDQMessage> = Creator()
    }

    /**
     * Creator consumes exactly the three strings writeToParcel wrote, so a caller that reads
     * further values after it continues at the right offset, as RetryDetails does.
     */
    class Creator : Parcelable.Creator<OverrideDQMessage> {
        override fun createFromParcel(parcel: Parcel) = OverrideDQMessage(
            dqTitle = parcel.readString(),
            animFileName = parcel.readString(),
            message = parcel.readString()
        )

        override fun newArray(size: Int): Array<OverrideDQMessage?> = arrayOfNulls(size)
    }
}
