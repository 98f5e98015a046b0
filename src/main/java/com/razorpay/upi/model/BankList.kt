/*
 * Gson model wrapping the response's data array of BankData; equals, hashCode and toString all
 * read that lateinit list, so each throws if data was never set.
 */
package com.razorpay.upi.model

import com.google.gson.annotations.SerializedName

class BankList {
    @SerializedName("data")
    lateinit var bankData: List<BankData>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BankList) return false

        if (bankData != other.bankData) return false

        return true
    }

    override fun hashCode(): Int {
        return bankData.hashCode()
    }

    override fun toString(): String {
        return "BankList(bankData=$bankData)"
    }
}
