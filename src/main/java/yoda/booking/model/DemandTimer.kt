package yoda.booking.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DemandTimer(
    @field:SerializedName("duration")
    private var duration: Int = 0,
    @field:SerializedName("progress")
    val progress: Int = 0
) : Parcelable {
    /**
     * Seconds to milliseconds in Int arithmetic, e.g. a duration of 30 gives 30000.
     */
    fun getDurationMillis() = duration * 1000

    /** The duration in seconds, as the server sent it (or as setDuration left it). */
    fun getDurationSecond() = duration

    /**
     * Replaces the duration (seconds), as a screen that resumes part-way through a timer does with
     * the part still to run.
     */
    fun setDuration(seconds: Int) {
        duration = seconds
    }

    /**
     * Multiplies progress by 10000 as an Int, e.g. 5 gives 50000.
     */
    fun getProgressScaled() = progress * 10000

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Write order must match createFromParcel: duration, then progress.
            writeInt(duration)
            writeInt(progress)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<DemandTimer> = Creator()
    }

    class Creator : Parcelable.Creator<DemandTimer> {
        override fun createFromParcel(parcel: Parcel) = DemandTimer(
            duration = parcel.readInt(),
            progress = parcel.readInt()
        )

        override fun newArray(size: Int): Array<DemandTimer?> = arrayOfNulls(size)
    }
}
