/*
 * Parcelable holder for three optional dialog strings: a header, a message and a note.
 */
package yoda.payment.model

import android.os.Parcel
import android.os.Parcelable

data class DialogData(
        val header: String?,
        val message: String?,
        val note: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes header, message and note in that order, and createFromParcel reads three strings back
     * by position in the same order, so both sides must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(message)
        parcel.writeString(note)
    }

    companion object CREATOR : Parcelable.Creator<DialogData> {
        override fun createFromParcel(parcel: Parcel) = DialogData(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<DialogData?>(size)
    }
}
