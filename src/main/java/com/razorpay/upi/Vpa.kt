/*
 * Models a UPI virtual payment address. Gson fills its fields from the JSON keys named in the
 * annotations, and the setters are private, so only deserialization and the constructors assign
 * them. The address constructor derives username and handle from the text around "@". Each action
 * method passes this object, or its username, handle or address, to the wrapper returned by
 * RazorpayUpi.getWrapperInstance(), and the result arrives through the given callback. When no
 * wrapper is returned, the call silently does nothing.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.annotations.SerializedName

class Vpa : RazorpayUpiResponse {
        @SerializedName("id")
        var id: String? = null
            private set
        @SerializedName("beneficiary_name")
        var beneficiaryName: String? = null
            private set
        @SerializedName("address")
        var address: String? = null
            private set
        @SerializedName("username")
        var username: String? = null
            private set
        @SerializedName("handle")
        var handle: String? = null
            private set
        @SerializedName("bank_account")
        var bankAccount: BankAccount? = null
            private set
        @SerializedName("active")
        var isActive = false
            private set
        @SerializedName("validated")
        var isValidated = false
            private set
        @SerializedName("default")
        var isDefaultVpa = false
            private set

        /**
         * Both other constructors delegate here, so the property defaults are set before they
         * assign fields.
         */
        constructor()

/*
         * Initialize the Vpa object with the VPA address
         *
         * address - The vpa address, split into username and handle at "@"
         */
        constructor(address: String) : this() {
            this.address = address
            //Check if the given Vpa is empty string or empty. If yes then put username & handle as "", instead of null
            if (address.length == 0 || !address.contains("@")) {
                username = ""
                handle = ""
            } else {
                // The split happens at every "@", so "a@b@c" keeps only "a" and "b", and "@bank"
                // or "user@" yields an empty username or handle.
                val returnValue = this.address?.split("@")?.toTypedArray()
                if (returnValue != null) {
                    username = returnValue[0]
                    handle = returnValue[1]
                }
            }
        }

        constructor(
            id: String?,
            address: String?,
            handle: String?,
            username: String?,
            bankAccount: BankAccount?,
            active: Boolean,
            validated: Boolean,
            defaultVpa: Boolean
        ) : this() {
            this.id = id
            // The !! operators throw NullPointerException for a null address, handle or username,
            // so these three must be supplied despite the nullable parameter types.
            this.address = address!!
            this.handle = handle!!
            this.username = username!!
            this.bankAccount = bankAccount
            this.isActive = active
            this.isValidated = validated
            this.isDefaultVpa = defaultVpa
        }


        fun validateVpa(callback: Callback<Beneficiary>, activity: Activity) {
            // A missing username or handle is sent as an empty string rather than null.
            RazorpayUpi.getWrapperInstance()?.validateVpa(
                activity, callback, username ?: "", handle ?: ""
            )
        }

        fun link(
            bankAccount: BankAccount,
            upiCallback: Callback<Vpa>, activity: Activity
        ) {
            RazorpayUpi.getWrapperInstance()
                ?.linkVpaAccount(
                    this, bankAccount, upiCallback,
                    activity
                )
        }

        fun checkAvailability(callback: Callback<VpaAvailability>, activity: Activity) {
            RazorpayUpi.getWrapperInstance()?.checkVpaAvailability(this, callback, activity)
        }

        fun delete(upiCallback: Callback<Empty>, activity: Activity) {
            RazorpayUpi.getWrapperInstance()
                ?.deleteVpa(this, upiCallback, activity)
        }

        fun setDefault(upiCallback: Callback<Vpa>, activity: Activity) {
            RazorpayUpi.getWrapperInstance()
                ?.setDefaultVpa(this, upiCallback, activity)
        }

        fun createVpa(
            bankAccount: BankAccount,
            callback: Callback<Vpa>, activity: Activity
        ) {
            // Sends the bank account and the full address, or an empty string if the address is
            // unset, to fetchVpa.
            RazorpayUpi.getWrapperInstance()
                ?.fetchVpa(
                    bankAccount,
                    address ?: "", callback, activity
                )
        }

        fun createDefaultVpa(
            bankAccount: BankAccount,
            callback: Callback<UpiAccount>, activity: Activity
        ) {
            // Takes the same inputs as createVpa, but goes through registerAccount and reports a
            // UpiAccount instead of a Vpa.
            RazorpayUpi.getWrapperInstance()
                ?.registerAccount(
                    bankAccount, address ?: "", callback,
                    activity
                )
        }
    }
