/*
 * Country is a parcelable, validatable JSON model for a country's codes, currency, name and SOS
 * contact. Gson fills the fields by their JSON keys. writeToParcel and Creator copy the six
 * strings in one fixed order, and the static CREATOR hands Creator to Android.
 */
package yoda.rearch.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isValidString

data class Country(
        @SerializedName("code")
        val code: String?,
        @SerializedName("currency_code")
        val currency: String?,
        @SerializedName("currency_symbol")
        val currencySymbol: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("sos_number")
        val sosNumber: String?,
        @SerializedName("sos_text")
        val sosText: String?
) : Parcelable, Validatable {
    /**
     * Null currency, currencySymbol or name makes this false through "== true"; code is checked on
     * its nullable value directly; the SOS fields are never checked.
     */
    override fun isValid(): Boolean {
        return code.isValidString() && currency?.isValidString() == true &&
                currencySymbol?.isValidString() == true && name?.isValidString() == true
    }

    /**
     * The write order must match the constructor order read back in createFromParcel, or fields
     * end up swapped; flags are ignored.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(currency)
        out.writeString(currencySymbol)
        out.writeString(name)
        out.writeString(sosNumber)
        out.writeString(sosText)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel) = Country(parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Country>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = Creator()
    }
}
