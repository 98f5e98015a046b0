/*
 * Holds the passengers and cab waypoints of a shared ride track and carries them through an
 * Android Parcel. writeToParcel lays out each list as a presence flag, a size and its elements,
 * passengers first, and the Creator reads them back in that same order. A null list is kept
 * distinct from an empty one by the flag.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ShareTrackRideResponse(
    @SerializedName("passengers") val passengerList: ArrayList<PassengerData>?,
    @SerializedName("cab_waypoints") val cabWayPoints: ArrayList<CabWayPoints>?
    ): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, two passengers and null waypoints write 1, 2, the two passengers' data, then 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (passengerList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(passengerList.size)
            passengerList.forEach {
                it.writeToParcel(out, flags)
            }
        }
        if (cabWayPoints == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(cabWayPoints.size)
            cabWayPoints.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<ShareTrackRideResponse> {
        override fun createFromParcel(parcel: Parcel): ShareTrackRideResponse {
            var passengerList: ArrayList<PassengerData>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                passengerList = ArrayList<PassengerData>(size)
                // Each element consumes exactly what its own writeToParcel wrote, so the cursor
                // ends right before the next list's flag.
                repeat(size) { passengerList!!.add(PassengerData.CREATOR.createFromParcel(parcel)) }
            } else {
                passengerList = null
            }

            var cabWayPoints: ArrayList<CabWayPoints>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                cabWayPoints = ArrayList<CabWayPoints>(size)
                repeat(size) { cabWayPoints!!.add(CabWayPoints.CREATOR.createFromParcel(parcel)) }
            } else {
                cabWayPoints = null
            }
            return ShareTrackRideResponse(passengerList, cabWayPoints)
        }

        override fun newArray(size: Int): Array<ShareTrackRideResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android looks up this static CREATOR field when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ShareTrackRideResponse> = Creator()
    }
}
