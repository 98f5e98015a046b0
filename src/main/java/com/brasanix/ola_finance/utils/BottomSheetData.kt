/*
 * Packs a bottom sheet's header, footer and use case into a Parcel and rebuilds it, reading the
 * fields back in the order they were written.
 */
package com.brasanix.ola_finance.utils

import android.os.Parcel
import android.os.Parcelable

data class BottomSheetData(
    val header: String,
    val footer: String,
    val useCase: OKycBottomSheetCases
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes; a null string or use case throws here
     * because of the !! checks.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(BottomSheetData::class.java.classLoader)!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(footer)
        parcel.writeParcelable(useCase, flags)
    }

    companion object CREATOR : Parcelable.Creator<BottomSheetData> {
        override fun createFromParcel(parcel: Parcel): BottomSheetData {
            return BottomSheetData(parcel)
        }

        override fun newArray(size: Int): Array<BottomSheetData?> {
            return arrayOfNulls(size)
        }
    }
}
