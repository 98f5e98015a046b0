/*
 * Parses a bank-accounts response into a list, attaching the caller's Bank to every account
 * instead of reading each item's own bank. Any missing key or wrong type throws JSONException,
 * which stops the whole parse, so no partial list is returned.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class BankAccounts(
        @SerializedName("items")
        val bankAccounts: ArrayList<BankAccount>) : RazorpayUpiResponse {


    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toObject(jsonObject: JSONObject, bank: Bank): BankAccounts {
            val itemsRootJsonArray = jsonObject.getJSONArray("items")
            val bankAccounts = ArrayList<BankAccount>()

            for (i in 0 until itemsRootJsonArray.length()) {
                val inputJsonObject = itemsRootJsonArray.getJSONObject(i)
                // Fails when the account has no bank object
                inputJsonObject.getJSONObject("bank")
                val credsJsonObject = inputJsonObject.getJSONObject("creds")
                // The PIN's set flag and length become an Upipin, which is wrapped in
                // AccountCredentials.
                val upipinJsonObject = credsJsonObject.getJSONObject("upipin")
                val isSet = upipinJsonObject.getBoolean("set")
                val length = upipinJsonObject.getInt("length")
                val upipin = Upipin(isSet, length)
                val creds = AccountCredentials(upipin)
                val id = inputJsonObject.getString("id")
                val iln = inputJsonObject.getString("ifsc")
                val type = inputJsonObject.getString("type")
                val accountNumber = inputJsonObject.getString("masked_account_number")
                val beneficiary_name = inputJsonObject.getString("beneficiary_name")
                // The seven-argument constructor leaves state unset on each parsed account.
                bankAccounts.add(BankAccount(id, iln, type, accountNumber, beneficiary_name,
                        creds, bank))
            }
            return BankAccounts(bankAccounts)
        }
    }
}
