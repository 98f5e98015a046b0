/*
 * Holds a route's type and polyline strings, read by Gson from JSON and passed between Android
 * components as a Parcelable.
 */
package yoda.rearch.models.pricing

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RouteMetadata(
        @SerializedName("type") val type: String?,
        @SerializedName("polyline") val polyline: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(polyline)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RouteMetadata> {
            override fun createFromParcel(parcel: Parcel) = RouteMetadata(
                    parcel.readString(),
                    parcel.readString())

            override fun newArray(size: Int): Array<RouteMetadata?> = arrayOfNulls(size)
        }
    }
}
