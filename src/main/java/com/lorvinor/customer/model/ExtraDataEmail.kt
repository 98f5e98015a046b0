/*
 * Carries an optional title and description, each either as text or as an Int resource, plus a
 * navigation type, through a Parcel. writeToParcel and Creator.createFromParcel must handle the
 * fields in the same order.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraDataEmail(
    val title: String?,
    val description: String?,
    val titleResource: Int?,
    val descriptionResource: Int?,
    val navigationType: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(title)
            writeString(description)
            // A null resource is written as a single 0, and a present one as 1 followed by its
            // value, so 42 becomes 1, 42.
            if (titleResource == null) writeInt(0) else {
                writeInt(1)
                writeInt(titleResource)
            }
            if (descriptionResource == null) writeInt(0) else {
                writeInt(1)
                writeInt(descriptionResource)
            }
            writeInt(navigationType)
        }
    }

    class Creator : Parcelable.Creator<ExtraDataEmail> {
        override fun createFromParcel(parcel: Parcel): ExtraDataEmail {
            parcel.apply {
                // Arguments are evaluated left to right, so each flag is read just before its
                // value, and the value is read only when the flag is nonzero.
                return ExtraDataEmail(readString(), readString(),
                        if (readInt() == 0) null else readInt(),
                        if (readInt() == 0) null else readInt(),
                        readInt())
            }
        }

        override fun newArray(size: Int): Array<ExtraDataEmail?> {
            return arrayOfNulls(size)
        }

    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExtraDataEmail> = Creator()
    }


}
