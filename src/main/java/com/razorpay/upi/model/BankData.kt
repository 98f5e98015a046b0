/*
 * Gson model for one bank entry: four nullable strings read from the JSON keys iin, ifsc, name and
 * logo, compared and hashed by all four values.
 */
package com.razorpay.upi.model

import com.google.gson.annotations.SerializedName

class BankData {
    @SerializedName("iin")
    val iin: String? = null

    @SerializedName("ifsc")
    val ifsc: String? = null

    @SerializedName("name")
    val name: String? = null

    @SerializedName("logo")
    val logo: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BankData) return false

        if (iin != other.iin) return false
        if (ifsc != other.ifsc) return false
        if (name != other.name) return false
        if (logo != other.logo) return false

        return true
    }

    /**
     * Folds the four hashes with multiplier 31, a null field counting as 0, so equal objects hash
     * alike and an all-null entry hashes to 0.
     */
    override fun hashCode(): Int {
        var result = iin?.hashCode() ?: 0
        result = 31 * result + (ifsc?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (logo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BankData(iin=$iin, ifsc=$ifsc, name=$name, logo=$logo)"
    }
}
