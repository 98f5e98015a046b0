/*
 * Describes one timed wait-screen message, mapped by Gson from JSON and passed between Android
 * components as a Parcelable. It carries a duration in seconds, display text and tip, dq title,
 * subtitle and type, an image URL, and a Lottie animation name and URL. writeToParcel writes one
 * int followed by eight strings, and the Creator reads them back purely by position into the
 * constructor, so both sequences must keep the same order. equals and hashCode cover all nine
 * fields.
 */
package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * duration is the only mutable field, so changing it also changes the results of equals and
 * hashCode for this instance.
 */
class WaitScreenMessages(
    @SerializedName("duration") var duration: Int,
    @SerializedName("text") val text: String?,
    @SerializedName("tip") private val tip: String?,
    @SerializedName("dq_title") val dqTitle: String?,
    @SerializedName("dq_subtitle") val dqSubtitle: String?,
    @SerializedName("image_url") private val imageUrl: String?,
    @SerializedName("type") val dqType: String?,
    @SerializedName("anim_file_name") val lottieAnimationName: String?,
    @SerializedName("dynamic_file_url") val lottieAnimationUrl: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /** When the message is due, in seconds from the start of the wait. */
    fun getDurationSecond() = duration

    /** The same in milliseconds, e.g. 10 gives 10000. */
    fun getDurationMilli() = duration * 1000

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaitScreenMessages) return false

        if (duration != other.duration) return false
        if (text != other.text) return false
        if (tip != other.tip) return false
        if (dqTitle != other.dqTitle) return false
        if (dqSubtitle != other.dqSubtitle) return false
        if (imageUrl != other.imageUrl) return false
        if (dqType != other.dqType) return false
        if (lottieAnimationName != other.lottieAnimationName) return false
        if (lottieAnimationUrl != other.lottieAnimationUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds the hash with duration, then folds in each nullable string with a multiplier of
        // 31, using 0 for null.
        var result = duration.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (tip?.hashCode() ?: 0)
        result = 31 * result + (dqTitle?.hashCode() ?: 0)
        result = 31 * result + (dqSubtitle?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (dqType?.hashCode() ?: 0)
        result = 31 * result + (lottieAnimationName?.hashCode() ?: 0)
        result = 31 * result + (lottieAnimationUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WaitScreenMessages(duration=$duration, title=$text, mProTip=$tip, dqTitle=$dqTitle, dqSubtitle=$dqSubtitle, imageUrl=$imageUrl, dqType=$dqType, lottieAnimationName=$lottieAnimationName, lottieAnimationUrl=$lottieAnimationUrl)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No presence markers are needed here because writeString accepts null and readString
        // returns it, unlike the list and PipDetails in StockOutDetails.
        out.writeInt(this.duration)
        out.writeString(text)
        out.writeString(tip)
        out.writeString(dqTitle)
        out.writeString(dqSubtitle)
        out.writeString(imageUrl)
        out.writeString(dqType)
        out.writeString(lottieAnimationName)
        out.writeString(this.lottieAnimationUrl)
    }

    class Creator : Parcelable.Creator<WaitScreenMessages> {
        override fun createFromParcel(parcel: Parcel): WaitScreenMessages {
            // Arguments are positional: the int is duration and the eight strings follow
            // writeToParcel order. Swapping two reads would not fail, but it would place values in
            // the wrong fields.
            return WaitScreenMessages(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(i: Int): Array<WaitScreenMessages?> {
            return arrayOfNulls<WaitScreenMessages>(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaitScreenMessages> = Creator()
    }
}
