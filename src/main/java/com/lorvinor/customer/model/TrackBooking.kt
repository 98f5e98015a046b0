/*
 * A booking-tracking model that Gson fills from JSON keys and that is passed between Android
 * components through a hand-written parcel format. writeToParcel writes the fields in constructor
 * order, and the Parcel constructor reads them back positionally in that same order. Adding or
 * reordering a field therefore means changing both places together. Nullable nested objects and
 * lists are preceded by a 0/1 presence flag, and lists also carry an element count. RideBenefit
 * uses the same scheme for its two strings.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator
import yoda.waypoints.model.WayPointsDetails

data class TrackBooking(
    val crn: String?,
    @SerializedName("booking_id")
    val bookingId: String?,
    @SerializedName("custom_code")
    val customCode: String?,
    @SerializedName("drop_landmark")
    val dropLandmark: String?,
    @SerializedName("category_id")
    val categoryId: String?,
    @SerializedName("drop_address")
    val dropAddress: String?,
    @SerializedName("drop_lat")
    val dropLat: Double = 0.0,
    @SerializedName("drop_lng")
    val dropLng: Double = 0.0,
    @SerializedName("pickup_address")
    val pickupAddress: String?,
    @SerializedName("pickup_lat")
    val pickupLat: Double = 0.0,
    @SerializedName("pickup_lng")
    val pickupLng: Double = 0.0,
    @SerializedName("service_city")
    val city: String?,
    @SerializedName("rider")
    val riderDetails: RiderDetails?,
    @SerializedName("ride_benefits")
    val rideBenefits: ArrayList<RideBenefit>?,
    @SerializedName("waypoints")
    val wayPointsDetails: ArrayList<WayPointsDetails>?,
    @SerializedName("is_waypoint_enabled")
    val wayPointAvailable: Boolean = false,
    @SerializedName("drop_edit_cta_type")
    val dropEditCtaType: String?,
    @SerializedName("pickup_edit_cta_type")
    val pickup_edit_cta_type: String?
) : Parcelable {

    /**
     * A nested benefit entry whose id and text are written and read in the same order. Parcel
     * string calls carry nulls through unchanged.
     */
    data class RideBenefit(
        @SerializedName("id")
        val id: String?,
        @SerializedName("text")
        val text: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<RideBenefit> {
                override fun createFromParcel(parcel: Parcel): RideBenefit {
                    return RideBenefit(parcel)
                }

                override fun newArray(size: Int): Array<RideBenefit?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Arguments are positional against the primary constructor, so each read must match the type
     * and position of the write in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            // A flag of 1 means the rider's own fields follow directly. parcelableCreator returns
            // the creator that kotlinx.parcelize provides for RiderDetails.
            parcelableCreator<RiderDetails>().createFromParcel(parcel)
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            // The count is written right after the flag. For example, a flag of 1 and a count of 2
            // read two RideBenefit records in a row, while a count of 0 yields an empty list
            // rather than null.
            val len = parcel.readInt()
            val rideBenefits = ArrayList<RideBenefit>(len)

            repeat(len) {
                rideBenefits.add(RideBenefit.CREATOR.createFromParcel(parcel))
            }
            rideBenefits
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            // Waypoints use the same flag-then-count layout as ride benefits, read through
            // WayPointsDetails.CREATOR.
            val len = parcel.readInt()
            val rideBenefits = ArrayList<WayPointsDetails>(len)

            repeat(len) {
                rideBenefits.add(WayPointsDetails.CREATOR.createFromParcel(parcel))
            }
            rideBenefits
        },
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The write order here is the contract the Parcel constructor depends on.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(crn)
        parcel.writeString(bookingId)
        parcel.writeString(customCode)
        parcel.writeString(dropLandmark)
        parcel.writeString(categoryId)
        parcel.writeString(dropAddress)
        parcel.writeDouble(dropLat)
        parcel.writeDouble(dropLng)
        parcel.writeString(pickupAddress)
        parcel.writeDouble(pickupLat)
        parcel.writeDouble(pickupLng)
        parcel.writeString(city)
        // A 0 flag alone stands for null, and a 1 flag is followed by the nested object's data.
        if (riderDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            riderDetails.writeToParcel(parcel, flags)
        }

        if (rideBenefits == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size must come before the elements, because the reader allocates and loops by
            // it.
            parcel.writeInt(rideBenefits.size)
            rideBenefits.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        if (wayPointsDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(wayPointsDetails.size)
            wayPointsDetails.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // The boolean is stored as an int, and the reader turns any non-zero value back into true.
        parcel.writeInt(if (wayPointAvailable) 1 else 0)
        parcel.writeString(dropEditCtaType)
        parcel.writeString(pickup_edit_cta_type)
    }

    /**
     * Returns 0 because no special contents, such as file descriptors, are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackBooking> {
            override fun createFromParcel(parcel: Parcel): TrackBooking {
                return TrackBooking(parcel)
            }

            // Returns an array of nulls of the requested size, as Parcelable.Creator expects for
            // typed-array unmarshalling.
            override fun newArray(size: Int): Array<TrackBooking?> {
                return arrayOfNulls(size)
            }
        }
    }
}
