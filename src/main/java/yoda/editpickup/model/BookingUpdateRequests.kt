/*
 * Holds the pickup-location update and the waypoint update that Gson maps from
 * update_pickup_location and update_waypoints, and makes them Parcelable. writeToParcel and the
 * Parcel constructor must agree on one sequence: a presence flag, then the nested
 * UpdateLocationInTrack body, first for the pickup update and then for the waypoints.
 */
package yoda.editpickup.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BookingUpdateRequests(
    @SerializedName("update_pickup_location")
    val updateLocationInTrack: UpdateLocationInTrack?,
    @SerializedName("update_waypoints")
    val updateWaypoints: UpdateLocationInTrack?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes; the second check tests != 0, which decodes the same
     * 0/1 flag as the first check's == 0.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else UpdateLocationInTrack.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) UpdateLocationInTrack.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nested value is preceded by 0 (absent) or 1 (present)
        if (updateLocationInTrack == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            updateLocationInTrack.writeToParcel(parcel, flags)
        }
        if (updateWaypoints == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            updateWaypoints.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookingUpdateRequests> {
        override fun createFromParcel(parcel: Parcel): BookingUpdateRequests {
            return BookingUpdateRequests(parcel)
        }

        override fun newArray(size: Int): Array<BookingUpdateRequests?> {
            return arrayOfNulls(size)
        }
    }
}
