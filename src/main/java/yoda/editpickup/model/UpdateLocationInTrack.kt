/*
 * Describes one location update request parsed by Gson, with id, expiry, type, status, a
 * coordinate Payload, a waypoint list, the text, header and reason strings and a ctas string list.
 * BookingUpdateRequests nests two of these in a Parcel, and isValid delegates to the payload.
 */
package yoda.editpickup.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.waypoints.model.WayPointsDetails

data class UpdateLocationInTrack(
        @SerializedName("request_id")
        val requestId : String?,
        @SerializedName("expire_time")
        val expireTime : String?,
        @SerializedName("request_type")
        val requestType : String?,
        @SerializedName("status")
        val status : String?,
        @SerializedName("payload")
        val payload : Payload?,
        @SerializedName("waypoints")
        val waypoints: List<WayPointsDetails>?,
        @SerializedName("text")
        val text : String?,
        @SerializedName("header")
        val header: String?,
        @SerializedName("reason")
        val reason: String?,
        @SerializedName("ctas")
        val ctas : ArrayList<String>?
) : Validatable, Parcelable {

    /**
     * Field order is four strings, then the payload flag and body, the waypoints flag with count
     * and items, three strings and the ctas list; any change here or in writeToParcel misreads
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if(parcel.readInt() == 0) null else Payload.CREATOR.createFromParcel(parcel),
        if(parcel.readInt() != 0) {
            // The count from writeToParcel sizes the list; for example, a 2 followed by two
            // WayPointsDetails bodies yields a two-item list.
            val count = parcel.readInt()
            val list = ArrayList<WayPointsDetails>(count)
            for (index in 0 until count) {
                list.add(WayPointsDetails.CREATOR.createFromParcel(parcel))
            }
            list
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestId)
        parcel.writeString(expireTime)
        parcel.writeString(requestType)
        parcel.writeString(status)
        // Payload and waypoints are preceded by 0 (absent) or 1 (present)
        if (payload == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            payload.writeToParcel(parcel, flags)
        }
        if (waypoints == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(waypoints.size)
            for (details in waypoints) {
                details.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(text)
        parcel.writeString(header)
        parcel.writeString(reason)
        // A null ctas needs no flag, because writeStringList records null itself and
        // createStringArrayList returns null for it.
        parcel.writeStringList(ctas)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Requires a non-null payload with both lat and lng; waypoints, status and expiry are not
     * checked.
     */
    override fun isValid(): Boolean {
        if(payload == null || !payload.isValid()){
            return false
        }
        return true
    }
    companion object CREATOR : Parcelable.Creator<UpdateLocationInTrack> {
        override fun createFromParcel(parcel: Parcel): UpdateLocationInTrack {
            return UpdateLocationInTrack(parcel)
        }

        override fun newArray(size: Int): Array<UpdateLocationInTrack?> {
            return arrayOfNulls(size)
        }
    }

}
