/*
 * Contact details for a saved address: a name, a dialing code and a phone number. They are read
 * from JSON through Gson and passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must keep the same order of three strings: name, dialing code, then
 * phone. The CREATOR field exposes the Creator to the Android framework.
 */
package yoda.rearch.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import yoda.extensions.StringUtils

data class SavedAddressMetaData(val name: String?, @SerializedName("dialing_code") val dialingCode: String?, @SerializedName("phone")val phoneNumber: String?) :
        Parcelable {
    /**
     * The dialing code is not checked, so a contact without one still passes.
     */
    val isValid: Boolean
        get() = StringUtils.isValidString(name) && StringUtils.isValidString(phoneNumber)

    /**
     * Puts the code directly before the number with no separator, so "+1" and "5550100" give
     * "+15550100".
     */
    fun phoneNumberWithCode(): String {
        return this.dialingCode + this.phoneNumber
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(dialingCode)
        parcel.writeString(phoneNumber)
    }

    override fun toString(): String {
        return "${this.name} ${this.dialingCode}-${this.phoneNumber}"
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SavedAddressMetaData> {
        override fun createFromParcel(parcel: Parcel): SavedAddressMetaData {
            return SavedAddressMetaData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<SavedAddressMetaData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedAddressMetaData> = Creator()
    }
}
