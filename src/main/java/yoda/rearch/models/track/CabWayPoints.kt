/*
 * Describes one point on a cab's route, read from JSON and passed between Android components as a
 * Parcel. writeToParcel and Creator share one field sequence: the id, then longitude and latitude
 * each with a flag in front, then name and state, an int for hasHappened, and currentBooking as a
 * tagged value.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * name - name of the location
 * lat & lon - coordinates of the location
 * state - state name of the location
 * hasHappened - whether this point has been passed
 */

data class CabWayPoints(
        @SerializedName("id") val id:String?,
        @SerializedName("lon") val longitude: Double?,
        @SerializedName("lat") val latitude: Double?,
        @SerializedName("name") val name: String?,
        @SerializedName("state") val state:String?,
        @SerializedName("has_happened") val isHasHappened:Boolean = false,
        @SerializedName("current_booking") val currentBooking: Boolean? = null
) : Parcelable {

    /**
     * Read-only alias that exposes isHasHappened under a shorter name.
     */
    val hasHappened: Boolean
        get() = isHasHappened

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(id)

            // A 0 marks a missing coordinate, and no double follows it. Otherwise a 1 comes first
            // and then the value, so 12.97 is written as 1 followed by 12.97.
            if (longitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(longitude)
            }
            if (latitude == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(latitude)
            }

            writeString(name)
            writeString(state)
            writeInt(if (isHasHappened) 1 else 0)
            // writeValue stores a type tag with the value, so a null currentBooking reads back as
            // null.
            writeValue(currentBooking)
        }
    }

    class Creator : Parcelable.Creator<CabWayPoints> {
        override fun createFromParcel(parcel: Parcel): CabWayPoints {
            // Named arguments are evaluated in the order written here. That order must match the
            // write order, because each read moves the parcel position forward.
            return CabWayPoints(
                    id = parcel.readString(),
                    longitude = if(parcel.readInt() == 0) null else parcel.readDouble(),
                    latitude = if(parcel.readInt() == 0) null else parcel.readDouble(),
                    name = parcel.readString(),
                    state = parcel.readString(),
                    isHasHappened = parcel.readInt() != 0,
                    currentBooking = parcel.readValue(Boolean::class.java.classLoader) as Boolean?)
        }

        override fun newArray(size: Int): Array<CabWayPoints?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CabWayPoints> = Creator()
    }
}
