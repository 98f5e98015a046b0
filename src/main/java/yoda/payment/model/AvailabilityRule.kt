package yoda.payment.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AvailabilityRule(
        @SerializedName("car_category") val carCategory: List<String>? = null,
        @SerializedName("currency") val currency: List<String>? = null,
        @SerializedName("pickup_mode") val pickupMode: List<String>? = null,
        @SerializedName("context") val context: List<String>? = null,
        @SerializedName("profile") val profile: List<String>? = null
) : Parcelable {

    /**
     * The cities (city tags) the instrument or setup is available in; none means every city.
     */
    @SerializedName("city")
    var city: List<String>? = null

    override fun describeContents() = 0

    /**
     * The five lists are written in declaration order, then the city list, and createFromParcel
     * reads them back in that same order. Reordering either side would shift every field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(carCategory)
        parcel.writeStringList(currency)
        parcel.writeStringList(pickupMode)
        parcel.writeStringList(context)
        parcel.writeStringList(profile)
        parcel.writeStringList(city)
    }

    companion object CREATOR : Parcelable.Creator<AvailabilityRule> {
        /**
         * createStringArrayList returns null where a null list was written, so absent rules stay
         * null rather than becoming empty.
         */
        override fun createFromParcel(parcel: Parcel) = AvailabilityRule(
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList()
        ).also { it.city = parcel.createStringArrayList() }

        override fun newArray(size: Int) = arrayOfNulls<AvailabilityRule?>(size)
    }
}
