/*
 * Holds a rider's name, phone, dialing code, diallable number and display text, read by Gson from
 * JSON and passed as a Parcelable, with isValid from Validatable checking the fields.
 */
package com.lorvinor.customer.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RiderDetails(val name: String?,
                        val phone: String?,
                        @SerializedName("dialing_code")
                        val diallingCode: String?,
                        @SerializedName("diallable_number")
                        val diallableNumber: String?,
                        @SerializedName("bfse_display_text")
                        val bfseDisplayText:String?) : Validatable, Parcelable {

    override fun isValid(): Boolean {
        // Valid only when name, phone and bfseDisplayText are all non-null and non-empty;
        // diallingCode and diallableNumber are not checked, so a rider with name and phone but an
        // empty bfseDisplayText is invalid.
        return !(name.isNullOrEmpty() || phone.isNullOrEmpty()) && !bfseDisplayText.isNullOrEmpty()
    }

}
