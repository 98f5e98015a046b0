/*
 * Holds post-ride feedback data that Gson fills from snake_case JSON keys and that can also go
 * through a Parcel. writeToParcel writes the ride end time, an optional timer-config map, the
 * popup flag and the rating, and Creator.createFromParcel must read them back in exactly that
 * order.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FeedbackMetaData (
        @SerializedName("ride_end_time") val rideEndTime : Long,
        @SerializedName("timer_config") val timerConfig : HashMap<Long, TimerConfigData>?,
        @SerializedName("full_screen_popup_post_ride") val fullscreenPopUp: Boolean = false,
        val rating: Int = 0
) : Parcelable{

    class Creator : Parcelable.Creator<FeedbackMetaData> {
        override fun createFromParcel(parcel: Parcel): FeedbackMetaData {
            val rideEndTime = parcel.readLong()

            val haveConfig = parcel.readInt()
            // A 0 flag means the map was null; otherwise a count follows, then that many
            // key/config pairs, for example 1, 2, k1, c1, k2, c2.
            val configMap: HashMap<Long, TimerConfigData>? = when (haveConfig) {
                0 -> null
                else -> {
                    val size = parcel.readInt()
                    HashMap<Long, TimerConfigData>(size).apply {
                        repeat(size) {
                            // Each value is read by TimerConfigData's own creator, which has to
                            // consume exactly what its writeToParcel wrote.
                            this[parcel.readLong()] = TimerConfigData.CREATOR.createFromParcel(parcel)
                        }
                    }
                }
            }
            // Any nonzero int reads as true, though the writer only writes 1 or 0.
            val full = parcel.readInt() != 0
            val rate = parcel.readInt()
            return FeedbackMetaData(rideEndTime, configMap, full, rate)
        }

        override fun newArray(size: Int): Array<FeedbackMetaData?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FeedbackMetaData> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rideEndTime)
        timerConfig?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.entries.forEach {
                dest.writeLong(it.key)
                it.value.writeToParcel(dest, flags)
            }
        } ?: dest.writeInt(0)
        dest.writeInt(if (fullscreenPopUp) 1 else 0)
        dest.writeInt(rating)
    }
}
