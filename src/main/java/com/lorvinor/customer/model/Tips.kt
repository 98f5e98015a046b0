/*
 * Holds a tip amount with its display text, read from JSON and passed through a Parcel as a double
 * followed by a string.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Tips(
    val amount:Double,
    @SerializedName("amount_text")
    val amountText:String
): Parcelable{

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(amount)
        out.writeString(amountText)
    }
    override fun describeContents()=0

    class Creator : Parcelable.Creator<Tips> {
        override fun createFromParcel(parcel: Parcel): Tips {
            // Reads the fields in the order they were written. A null string in the parcel makes
            // the !! throw.
            return Tips(parcel.readDouble(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Tips?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tips> = Creator()
    }
}
