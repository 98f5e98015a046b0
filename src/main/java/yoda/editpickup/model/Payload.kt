/*
 * Holds a latitude, longitude and address that Gson maps from lat, lng and address, used as the
 * payload of UpdateLocationInTrack and flattened into a Parcel with it. isValid treats a payload
 * as usable when both coordinates exist.
 */
package yoda.editpickup.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class Payload(
    @SerializedName("lat")
    val lat : Double?,
    @SerializedName("lng")
    val lng : Double?,
    @SerializedName("address")
    val address : String?
) : Validatable, Parcelable {

    /**
     * Mirrors writeToParcel: a flag then a double for lat, a flag then a double for lng, then the
     * address string.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each coordinate is preceded by 0 (absent) or 1 (present)
        if (lat == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(lat)
        }
        if (lng == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(lng)
        }
        parcel.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The address may be null and no range check is made, so lat 0.0 with lng 0.0 and no address
     * still passes.
     */
    override fun isValid(): Boolean {
        if(lat != null && lng != null){
            return true
        }
        return false
    }

    companion object CREATOR : Parcelable.Creator<Payload> {
        override fun createFromParcel(parcel: Parcel): Payload {
            return Payload(parcel)
        }

        override fun newArray(size: Int): Array<Payload?> {
            return arrayOfNulls(size)
        }
    }
}
