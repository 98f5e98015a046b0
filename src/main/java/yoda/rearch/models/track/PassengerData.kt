/*
 * Holds a passenger name and moves it through an Android Parcel as one string; the writer and
 * Creator must stay in step, since ShareTrackRideResponse packs several back to back.
 */
package yoda.rearch.models.track

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PassengerData (@SerializedName("name") val passengerName: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(passengerName)
    }
    class Creator : Parcelable.Creator<PassengerData> {
        override fun createFromParcel(parcel: Parcel): PassengerData {
            return PassengerData(parcel.readString())
        }
        override fun newArray(size: Int): Array<PassengerData?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        /**
         * Android looks up this static CREATOR field when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PassengerData> = Creator()
    }
}
