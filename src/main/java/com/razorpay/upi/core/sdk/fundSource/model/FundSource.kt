/*
 * Models one linked bank or prepaid account and starts the UPI actions that act on it. Each public
 * action builds a no-argument task object and hands it, with an action label and the caller's
 * callback, to Sentry.tryCatch. When it runs, the task calls the matching use case with this
 * account's fields and its derived primaryVpa. The PIN tasks first store a new Upi built from
 * Transaction.id in the shared upi field, and they pass a callback wrapper that also holds this
 * instance. The VPA list can change within the module, but equality, hashing and toString use only
 * constructor values.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import android.app.Activity

import com.razorpay.upi.core.sdk.commonLibrary.base.Transaction
import com.razorpay.upi.core.sdk.fundSource.usecase.ChangeUpiPin
import com.razorpay.upi.core.sdk.fundSource.usecase.GetBalance
import com.razorpay.upi.core.sdk.fundSource.usecase.SetResetUpiPin
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.core.sdk.vpa.model.VPA

data class FundSource(
    val id: String,
    val type: FundSourceType,
    val customerName: String,
    val accountReferenceNumber: String,
    val maskedAccountNumber: String,
    val ifsc: String,
    val upiPinSet: Boolean,
    val upiPinLength: Int,
    val otpLength: Int,
    val atmPinLength: Int,
    val balance: Long,
    private val initialVPAs: List<VPA>?,
    val fundSourceProvider: LinkedFundSourceProvider,
    val outstandingBalance: Long = 0L,
) {
    /**
     * Starts as initialVPAs, or as an empty list when that is null. Only code in this module can
     * replace it, and equals, hashCode and toString ignore it.
     */
    var vpas: List<VPA> = initialVPAs ?: emptyList()
        internal set

    /**
     * Null until a set, reset or change PIN task runs. Each of those tasks overwrites it with a
     * fresh Upi before calling its use case.
     */
    internal var upi: Upi? = null

    /**
     * Picks the address of the first VPA flagged primary, then falls back to the address of the
     * last VPA, then to an empty string. For example, [a@bank, b@bank] with neither flagged
     * primary gives b@bank.
     */
    val primaryVpa: String
        get() {
            if (vpas.isNotEmpty()) {
                val primaryVPA = vpas.find { it?.primary ?: false }?.address
                if (primaryVPA != null) {
                    return primaryVPA
                }

                vpas.lastOrNull()?.address?.let {
                    return it
                }
            }
            return ""
        }

    /**
     * True when at least one VPA is flagged primary; an empty list gives false.
     */
    val isPrimary: Boolean
        get() = vpas.any { it?.primary ?: false }

    /**
     * The use case call lives in the task's invoke. Sentry.tryCatch receives that task together
     * with the action label and the same callback.
     */
    fun getBalance(viewDelegate: Activity, callback: Callback<FundSource>) {
        Sentry.tryCatch(task = GetBalanceTask(viewDelegate, callback), action = "GetBalance", callback = callback)
    }

    fun linkVPA(
        vpa: String,
        primary: Boolean,
        viewDelegate: Activity,
        callback: Callback<FundSource>,
    ) {
        Sentry.tryCatch(task = LinkVpaTask(vpa, this, primary, viewDelegate, callback), action = "LinkVPA", callback = callback)
    }

    fun deleteVpa(vpa: String, viewDelegate: Activity, callback: Callback<DeleteVPAResponse>) {
        Sentry.tryCatch(task = DeleteVpaTask(vpa, this, viewDelegate, callback), action = "DeleteVPA", callback = callback)
    }

    fun setUpiPin(card: Card, viewDelegate: Activity, callback: Callback<Empty>) {
        Sentry.tryCatch(task = SetUpiPinTask(card, viewDelegate, callback), action = "SetUpiPin", callback = callback)
    }

    fun resetUpiPin(card: Card, viewDelegate: Activity, callback: Callback<Empty>) {
        Sentry.tryCatch(task = ResetUpiPinTask(card, viewDelegate, callback), action = "ResetUpiPin", callback = callback)
    }

    fun changeUpiPin(viewDelegate: Activity, callback: Callback<Empty>) {
        Sentry.tryCatch(task = ChangeUpiPinTask(viewDelegate, callback), action = "ChangeUpiPin", callback = callback)
    }

    /**
     * Inner, so it reads this account's id, masked number, provider and primaryVpa when invoked.
     * Unlike the PIN tasks, it builds its Upi locally and leaves the upi field untouched.
     */
    private inner class GetBalanceTask(private val viewDelegate: Activity, private val callback: Callback<FundSource>) : () -> Unit {
        override fun invoke() {
            GetBalance().invoke(
                upi = Upi(Transaction.id),
                fundSourceId = id,
                maskedAccountNumber = maskedAccountNumber,
                fundSourceProviderName = fundSourceProvider.name,
                mobileRegistrationFormat = fundSourceProvider.mobileRegistrationFormat,
                vpa = primaryVpa,
                smsPermissionState = upiPinLength,
                phoneStatePermissionState = atmPinLength,
                readPhoneNumbersPermissionState = otpLength,
                viewDelegate = viewDelegate,
                callback = callback,
            )
        }
    }

    private inner class SetUpiPinTask(private val card: Card, private val activity: Activity, private val callback: Callback<Empty>) : () -> Unit {
        override fun invoke() {
            // Assigned before the call so the field holds the Upi used for this PIN flow; the
            // upi!! below reads it back.
            upi = Upi(Transaction.id)

            // The caller's callback is wrapped in ClearUpiAckCallback, which receives the
            // enclosing FundSource rather than the task.
            SetResetUpiPin().invoke(
                action = SetResetUpiPinAction.SET,
                upi = upi!!,
                fundSourceProviderName = fundSourceProvider.name,
                mobileRegistrationFormat = fundSourceProvider.mobileRegistrationFormat,
                fundSourceId = id,
                maskedAccountNumber = maskedAccountNumber,
                vpa = primaryVpa,
                card = card,
                sequence = upiPinLength,
                attempts = atmPinLength,
                limit = otpLength,
                useCase = "setMpin",
                viewDelegate = activity,
                callback = ClearUpiAckCallback(
                    source = this@FundSource,
                    callback = callback,
                ),
            )
        }
    }

    private inner class ResetUpiPinTask(private val card: Card, private val activity: Activity, private val callback: Callback<Empty>) : () -> Unit {
        override fun invoke() {
            // Same flow as SetUpiPinTask except for the RESET action, the resetMpin use case label
            // and the ClearUpiResultCallback wrapper.
            upi = Upi(Transaction.id)

            SetResetUpiPin().invoke(
                action = SetResetUpiPinAction.RESET,
                upi = upi!!,
                fundSourceProviderName = fundSourceProvider.name,
                mobileRegistrationFormat = fundSourceProvider.mobileRegistrationFormat,
                fundSourceId = id,
                maskedAccountNumber = maskedAccountNumber,
                vpa = primaryVpa,
                card = card,
                sequence = upiPinLength,
                attempts = atmPinLength,
                limit = otpLength,
                useCase = "resetMpin",
                viewDelegate = activity,
                callback = ClearUpiResultCallback(
                    source = this@FundSource,
                    callback = callback,
                ),
            )
        }
    }

    private inner class ChangeUpiPinTask(private val activity: Activity, private val callback: Callback<Empty>) : () -> Unit {
        override fun invoke() {
            // Needs no card: it stores a fresh Upi, then hands the change to ChangeUpiPin with a
            // ClearUpiCallback wrapper around the caller's callback.
            upi = Upi(Transaction.id)

            ChangeUpiPin().invoke(
                upi = upi!!,
                fundSourceId = id,
                maskedAccountNumber = maskedAccountNumber,
                fundSourceProviderName = fundSourceProvider.name,
                mobileRegistrationFormat = fundSourceProvider.mobileRegistrationFormat,
                vpa = primaryVpa,
                balAmt = upiPinLength,
                seqNum = atmPinLength,
                plainAmt = otpLength,
                viewDelegate = activity,
                callback = ClearUpiCallback(
                    source = this@FundSource,
                    callback = callback,
                ),
            )
        }
    }

    /**
     * Prints initialVPAs rather than the current vpas and leaves out upi, so a source whose VPA
     * list was replaced prints the same as before.
     */
    override fun toString(): String {
        return "FundSource(id=$id, " +
                "type=$type, " +
                "customerName=$customerName, " +
                "accountReferenceNumber=$accountReferenceNumber, " +
                "maskedAccountNumber=$maskedAccountNumber, " +
                "ifsc=$ifsc, " +
                "upiPinSet=$upiPinSet, " +
                "upiPinLength=$upiPinLength, " +
                "otpLength=$otpLength, " +
                "atmPinLength=$atmPinLength, " +
                "balance=$balance, " +
                "initialVPAs=$initialVPAs, " +
                "fundSourceProvider=$fundSourceProvider, " +
                "outstandingBalance=$outstandingBalance)"
    }

    @Suppress("ComplexMethod")
    override fun hashCode(): Int {
        // Folds each constructor value in the same order that equals checks them, multiplying by
        // 31 at every step. upiPinSet counts as 1 or 0 and a null initialVPAs counts as 0, so
        // equal objects always hash alike.
        var result1 = id.hashCode()
        result1 = 31 * result1 + type.hashCode()
        result1 = 31 * result1 + customerName.hashCode()
        result1 = 31 * result1 + accountReferenceNumber.hashCode()
        result1 = 31 * result1 + maskedAccountNumber.hashCode()
        result1 = 31 * result1 + ifsc.hashCode()
        result1 = 31 * result1 + (if (upiPinSet) 1 else 0)
        result1 = 31 * result1 + upiPinLength.hashCode()
        result1 = 31 * result1 + otpLength.hashCode()
        result1 = 31 * result1 + atmPinLength.hashCode()
        result1 = 31 * result1 + balance.hashCode()
        result1 = 31 * result1 + (initialVPAs?.hashCode() ?: 0)
        result1 = 31 * result1 + fundSourceProvider.hashCode()
        result1 = 31 * result1 + outstandingBalance.hashCode()
        return result1
    }

    /**
     * Compares the same fourteen constructor values as hashCode, one by one. vpas and upi are not
     * compared, so two sources built from equal values stay equal even after one's VPA list is
     * replaced.
     */
    @Suppress("ComplexMethod", "ReturnCount")
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FundSource) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (customerName != other.customerName) return false
        if (accountReferenceNumber != other.accountReferenceNumber) return false
        if (maskedAccountNumber != other.maskedAccountNumber) return false
        if (ifsc != other.ifsc) return false
        if (upiPinSet != other.upiPinSet) return false
        if (upiPinLength != other.upiPinLength) return false
        if (otpLength != other.otpLength) return false
        if (atmPinLength != other.atmPinLength) return false
        if (balance != other.balance) return false
        if (initialVPAs != other.initialVPAs) return false
        if (fundSourceProvider != other.fundSourceProvider) return false
        if (outstandingBalance != other.outstandingBalance) return false

        return true
    }
}
