/*
 * Holds a country's code, name and currency plus an SOS text and number, mapped from JSON by Gson
 * and made Parcelable. Every property is nullable, mutable and defaults to null, so an instance
 * can be built with no arguments and filled in later. Parceling writes the six strings in
 * declaration order, and CREATOR reads them back in that same order.
 */
package com.lorvinor.customer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CountryDetails(@SerializedName("code") var countryCode: String? = null,
                          @SerializedName("name") var countryName: String? = null,
                          @SerializedName("currency_symbol") var currencySymbol: String? = null,
                          @SerializedName("currency_code") var currencyCode: String? = null,
                          @SerializedName("sos_text") var sosText: String? = null,
                          @SerializedName("sos_number") var sosNumber: String? = null) : Parcelable {
    /**
     * This order is the parcel layout. A new property needs a write here and a read at the same
     * position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryCode)
        parcel.writeString(countryName)
        parcel.writeString(currencySymbol)
        parcel.writeString(currencyCode)
        parcel.writeString(sosText)
        parcel.writeString(sosNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryDetails> {
        override fun createFromParcel(parcel: Parcel): CountryDetails {
            // Constructor arguments are taken by position, so the first read becomes countryCode
            // and the sixth becomes sosNumber.
            return CountryDetails(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString())
        }

        /**
         * Creates a typed array for Parcelable arrays, with every slot starting as null.
         */
        override fun newArray(size: Int): Array<CountryDetails?> {
            return arrayOfNulls(size)
        }
    }
}
