/*
 * Wraps one navigation type Int so it can travel in a Parcel: writeToParcel writes that single int
 * and Creator reads it back.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraDataPassword (
        val navigationType: Int = 0
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(navigationType)
        }
    }

    class Creator : Parcelable.Creator<ExtraDataPassword> {
        override fun createFromParcel(parcel: Parcel): ExtraDataPassword {
            parcel.apply {
                return ExtraDataPassword( readInt())
            }
        }

        override fun newArray(size: Int): Array<ExtraDataPassword?> {
            return arrayOfNulls(size)
        }

    }


    companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ExtraDataPassword> = Creator()
    }
}
