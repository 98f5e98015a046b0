/*
 * Parcelable model of a customer hash and eligibility amount; writeToParcel and CREATOR must share
 * one field order.
 */
package com.lorvinor.customer.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CustomerAttributes(
    @SerializedName("dortarix_customer_hash")
    val dortarixHash: String?,
    @SerializedName("dortarix_eligiblity_amount")
    val dortarixEligibilityAmount: Float
) :  Parcelable {

    /**
     * Writes the hash first, then the amount; createFromParcel reads them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dortarixHash)
        parcel.writeFloat(dortarixEligibilityAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomerAttributes> {
        override fun createFromParcel(parcel: Parcel): CustomerAttributes {
            // A null hash written by writeString comes back as null from readString.
            return CustomerAttributes(parcel.readString(), parcel.readFloat())
        }

        override fun newArray(size: Int): Array<CustomerAttributes?> {
            return arrayOfNulls(size)
        }
    }
}
