/*
 * Carries a nullable safety toolkit flag from JSON and passes it between Android components as a
 * Parcelable, keeping null distinct from false.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TimerConfigData(
    @SerializedName("safety_toolkit")
    val isSafetyToolkitEnabled: Boolean?
):Parcelable {

    // A leading 0 marks a null value; otherwise a 1 is followed by the boolean as 0 or 1
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (isSafetyToolkitEnabled == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isSafetyToolkitEnabled) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TimerConfigData>{
        override fun createFromParcel(parcel: Parcel): TimerConfigData {
            // Reads the null marker first and only then the value, matching the write order. A
            // marker of 0 yields null without reading a second int.
            return TimerConfigData(if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<TimerConfigData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimerConfigData> = Creator()
    }
}
