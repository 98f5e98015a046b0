/*
 * Describes tipping for one booking: the package, payment mode, booking id, a list of Tips
 * options, an instrument id, a header and a title. Annotations on the backing fields give Gson the
 * JSON keys; tips and header use their own names. Parceling writes the scalars, then the tip count
 * followed by each Tips, then the rest, and CREATOR reads that same sequence back.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DriverTipping(@field:SerializedName("package_id") val packageId: Int,
                         @field:SerializedName("payment_mode") val paymentMode: String,
                         @field:SerializedName("booking_id") val bookingId: String,
                         val tips: List<Tips>,
                         @field:SerializedName("entity_instrument_id") val entityInstrumentId: Int,
                         val header: String, @field:SerializedName("add_tip_text") val tippingTitle: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(packageId)
        parcel.writeString(paymentMode)
        parcel.writeString(bookingId)
        // The count goes first so the reader knows how many Tips to rebuild. Each Tips writes
        // itself inline, so its layout must match Tips.CREATOR.
        parcel.writeInt(tips.size)
        tips.forEach {
            it.writeToParcel(parcel, flags)
        }
        // These follow the last tip, so they can only be read after every tip has been consumed.
        parcel.writeInt(entityInstrumentId)
        parcel.writeString(header)
        parcel.writeString(tippingTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DriverTipping> {
        override fun createFromParcel(parcel: Parcel): DriverTipping {

            val packageId: Int = parcel.readInt()
            val paymentMode: String? = parcel.readString()
            val bookingId: String? = parcel.readString()
            val tipsLength = parcel.readInt()
            // Reads exactly tipsLength Tips, and a count of 0 gives an empty list. For example, a
            // count of 2 consumes two Tips blocks before entityInstrumentId is read.
            val inputTips: List<Tips> = {

                val list: ArrayList<Tips>?
                list = ArrayList(tipsLength)
                for (i in 0 until tipsLength)
                    list.add(Tips.CREATOR.createFromParcel(parcel))
                list
            }()
            val entityInstrumentId: Int = parcel.readInt()
            val header: String? = parcel.readString()
            val tippingTitle: String? = parcel.readString()
            // The properties are non-null, so a null string read from the parcel throws a
            // NullPointerException at the !! here.
            return DriverTipping(packageId, paymentMode!!, bookingId!!, inputTips, entityInstrumentId, header!!, tippingTitle!!)
        }

        override fun newArray(size: Int): Array<DriverTipping?> {
            return arrayOfNulls(size)
        }
    }

}
