/*
 * Holds an order id, customer id, mobile number, activity, merchant bank account and display
 * amount, set through chained setters, and uses them to check and run the TPV flows.
 * getLinkedUpiAccounts first runs getPreference, which checks the mix of ids and account and may
 * forward the request to RazorpayUpi.getTpv(). If that succeeds, it fetches UPI accounts and hands
 * them, together with RazorpayUpi.tpvBankList, to UpiAccountsCallback, which may call
 * filterRestrictedActivatedAccounts. linkNewUpiAccount runs similar checks before handing off to
 * RazorpayTurboUI. launchBankSelection picks a TPV account, matches it to a bank by IFSC, stores
 * that bank in SecurePrefs and opens the account sheet, or opens an error sheet instead.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.razorpay.upi.AdditionalTags
import com.razorpay.upi.Bank
import com.razorpay.upi.Callback
import com.razorpay.upi.DebugLogger
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.TPVBankAccount
import com.razorpay.upi.TPVEnabledAccounts
import com.razorpay.upi.TPVProtocol
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.turbo_view.model.ModelBank

import kotlin.jvm.internal.Ref

class TurboTpvProtocol: TPVProtocol {
    @JvmField
    internal var orderId : String? = null
    internal var customerId : String? = null
    private var mobileNumber: String? = null
    /**
     * Most paths read this with !!, so setActivity must be called before any of them logs an
     * error, forwards a request or opens a sheet.
     */
    private var activity: Activity? = null
    /**
     * Account passed by the merchant; whether its accountNumber is empty decides most branches in
     * getPreference, linkNewUpiAccount and findMatchingTpvAccount.
     */
    @JvmField
    internal var tpvBankAccount: TPVBankAccount? = null
    private var amountToDisplay : String? = null
    /**
     * Account treated as chosen on the screens; setTPVAccount always overwrites it, while
     * initialize only fills it when it is null.
     */
    var selectedTpvAccount: TPVBankAccount? = null


    /** Readies the instance for the screens: the account given by the merchant is the selected one unless another was selected. */
    fun initialize() {
        if (selectedTpvAccount == null) {
            selectedTpvAccount = tpvBankAccount
        }
    }

    /**
     * Each setter stores its value and returns this so calls can be chained, as getPreference does
     * on RazorpayUpi.getTpv().
     */
    override fun setOrderID(orderId: String?) : TPVProtocol {
        this.orderId = orderId
        return this
    }

    override fun setCustomerId(customerId: String?) : TPVProtocol {
        this.customerId = customerId
        return this
    }


    override fun setTPVAccount(tpvBankAccount: TPVBankAccount?) : TPVProtocol  {
        this.tpvBankAccount = tpvBankAccount
        // Resets the selection as well, so a newly passed merchant account replaces any earlier
        // choice, even one kept by initialize.
        this.selectedTpvAccount = tpvBankAccount
        return this
    }

    override fun setMobileNumber(mobileNumber: String) : TPVProtocol {
        this.mobileNumber = mobileNumber
        return this
    }

    override fun setActivity(activity: Activity) : TPVProtocol {
        this.activity = activity
        return this
    }

    override fun setAmountToDisplay(amount: String?) : TPVProtocol {
        this.amountToDisplay = amount
        return this
    }

    override fun getLinkedUpiAccounts(
        isRestrictedFlow: Boolean,
        callback: Callback<TPVEnabledAccounts>
    ) {
        // Checks run first; on failure the caller's callback gets the error and no accounts are
        // fetched.
        this.getPreference(object : Callback<Empty>{
            override fun onFailure(error: Error) {
                callback.onFailure(error)
            }
            override fun onSuccess(response: Empty) {
                if (activity != null) {
                    DebugLogger.log(
                        activity!!,
                        DebugLogger.TYPE.MESSAGE,
                        "getUpiAccounts called in Razorpay TPV"
                    )
                }
                // Shared holders read by UpiAccountsCallback: the TPV list is filled from
                // RazorpayUpi.tpvBankList before the fetch starts, and the UPI list when the fetch
                // returns.
                val accountsFromTpvCallback = Ref.ObjectRef<List<TPVBankAccount>>()
                accountsFromTpvCallback.element = listOf()
                val accountsFromUpiCallback = Ref.ObjectRef<List<UpiAccount>>()
                accountsFromUpiCallback.element = listOf()

                accountsFromTpvCallback.element =
                    RazorpayUpi.tpvBankList
                val  upiAccountsListener =
                    UpiAccountsCallback(activity, accountsFromUpiCallback, accountsFromTpvCallback, this@TurboTpvProtocol, callback)
                // Results arrive in UpiAccountsCallback, which answers the caller with onSuccess
                // in both cases, including when this fetch fails.
                RazorpayUpi.getInstance()
                    .getUpiAccounts(upiAccountsListener, activity!!, false)
            }
        })
    }

    /**
     * Empty strings count as absent throughout. The outcome is a failure, a direct success, or the
     * same values forwarded to RazorpayUpi.getTpv(), whose result EmptyCallbackForwarder relays.
     * Returns this on every branch, including failures.
     */
    override fun getPreference(callback: Callback<Empty>) : TPVProtocol {
        // Every branch needs the mobile number; this failure returns before activity is touched.
        if (mobileNumber.isNullOrEmpty()) {
            callback.onFailure(Error("INVALID_MOBILE_NUMBER", "Invalid request. Mobile number is mandatory"))
            return this
        }
        if (!customerId.isNullOrEmpty()) {
            // User has passed customer id
            // Passing both customer id and order id is rejected
            if (!orderId.isNullOrEmpty()) {
                DebugLogger.log(activity!!.applicationContext, DebugLogger.TYPE.ERROR, "Invalid request. Both order and customer id cannot be passed",
                    additionalTags = AdditionalTags("INVALID_REQUEST", "Invalid request. Both order and customer id cannot be passed", null, null, true))

                callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Both order and customer id cannot be passed", true))
            }

            // Customer id passed together with a bank account
            else if (!tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                // The chain sets activity, mobile number, order id (null or empty here) and
                // customer id; no bank account is set on the forwarded request.
                RazorpayUpi.getTpv().setActivity(activity!!).setMobileNumber(mobileNumber!!).setOrderID(orderId)
                    .setCustomerId(customerId).getPreference(EmptyCallbackForwarder(callback))
            }
            else if (!RazorpayUpi.isTpv) {
                // Customer id passed without a bank account

                RazorpayUpi.getTpv().setActivity(activity!!).setMobileNumber(mobileNumber!!).setOrderID(orderId)
                    .setCustomerId(customerId).getPreference(EmptyCallbackForwarder(callback))
            } else {
                // Customer id without an account while RazorpayUpi.isTpv is already true: no
                // request is made and success is reported at once.
                callback.onSuccess(Empty())
            }
        }
        else if(!orderId.isNullOrEmpty()) {
            // Order id passed: no bank account may be passed along with it
            if(tpvBankAccount?.accountNumber.isNullOrEmpty() && tpvBankAccount?.ifsc.isNullOrEmpty()
                && tpvBankAccount?.bankName.isNullOrEmpty()) {
                // Order id alone: accountNumber, ifsc and bankName must all be empty, and customer
                // id is set to null on the forwarded request.
                RazorpayUpi.getTpv().setActivity(activity!!).setMobileNumber(mobileNumber!!).setOrderID(orderId)
                    .setCustomerId(null).getPreference(EmptyCallbackForwarder(callback))
            } else {
                // Any one non-empty account field leads here, for example an ifsc with no account
                // number.
                DebugLogger.log(activity!!.applicationContext, DebugLogger.TYPE.ERROR, "Invalid request. Both order and bank account cannot be passed",
                    additionalTags = AdditionalTags("INVALID_REQUEST", "Invalid request. Both order and bank account cannot be passed", null, null, true))
                callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Both order and bank account cannot be passed", true))
            }
        }
        else {
            // Neither id is given, so there is nothing to check and success is reported without a
            // request.
            callback.onSuccess(Empty())
        }
        return this
    }

    /**
     * Three checks run in order, and each reports a failure and returns: customer id with order
     * id, order id with an account number, then customer id without an account number. Linking
     * starts only when all three pass.
     */
    override fun linkNewUpiAccount(callback: Callback<HashMap<String, Any>>) {
        if (mobileNumber.isNullOrEmpty()) {
            callback.onFailure(Error("INVALID_MOBILE_NUMBER", "Invalid request. Mobile number is mandatory"))
            return
        }
        if (!customerId.isNullOrEmpty()) {
            if (!orderId.isNullOrEmpty()) {
                DebugLogger.log(activity!!.applicationContext, DebugLogger.TYPE.ERROR, "Invalid request. Both order and customer id cannot be passed",
                    additionalTags = AdditionalTags("INVALID_REQUEST", "Invalid request. Both order and customer id cannot be passed", null, null, true))
                callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Both order and customer id cannot be passed", true))
                return
            }
        }

        if (!orderId.isNullOrEmpty()) {
            // Unlike getPreference, only accountNumber is checked here, and the error code is
            // TPV_BANK_ACCOUNT_NOT_FOUND rather than INVALID_REQUEST.
            if(!tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                DebugLogger.log(activity!!.applicationContext, DebugLogger.TYPE.ERROR, "Invalid request. Both order and bank account cannot be passed",
                    additionalTags = AdditionalTags("TPV_BANK_ACCOUNT_NOT_FOUND", "Invalid request. Both order and bank account cannot be passed", null, null, true))
                callback.onFailure(Error("TPV_BANK_ACCOUNT_NOT_FOUND", "Invalid request. Both order and bank account cannot be passed", true))
                return
            }
        }

        // With the first check, a customer id reaches linking only with an account number and no
        // order id.
        if (!customerId.isNullOrEmpty()) {
            if(tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                // User has passed customer id and not provided account number to restrict
                DebugLogger.log(activity!!.applicationContext, DebugLogger.TYPE.ERROR, "Invalid request. Bank account required along with customer id",
                    additionalTags = AdditionalTags("INVALID_REQUEST", "Invalid request. Bank account required along with customer id", null, null, true))
                callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Bank account required along with customer id", true))
                return
            }
        }
        // activity must have been set (setActivity) by now.
        RazorpayTurboUI.getInstance().linkNewUpiAccount(activity!!, amountToDisplay, callback, false)
    }

    // Keeps UPI accounts with a PIN set and TPV accounts that still need one
    fun filterRestrictedActivatedAccounts(tpvEnabledAccounts: TPVEnabledAccounts) {
        val upiAccounts = tpvEnabledAccounts.upiAccounts
        val tpvBankAccounts = tpvEnabledAccounts.tpvBankAccounts
        // Nothing changes when either list is null or the TPV list is empty; both lists then stay
        // as given.
        if (upiAccounts != null && tpvBankAccounts != null) {
            val activatedUpiAccounts = ArrayList<UpiAccount>()
            val pendingTpvAccounts = ArrayList<TPVBankAccount>()
            if (tpvBankAccounts.isNotEmpty()) {
                for (tpvAccount in tpvBankAccounts) {
                    // Accounts match on the last four characters of the account number plus an
                    // equal IFSC. For example, 1234567890 and XXXXXX7890 with the same IFSC match.
                    // Both account numbers must be non-null.
                    val matchingUpiAccounts = upiAccounts.filter { upiAccount ->
                        upiAccount.accountNumber!!.takeLast(4) == tpvAccount.accountNumber!!.takeLast(4)
                                && upiAccount.ifsc == tpvAccount.ifsc
                    }
                    // A TPV account with no matching UPI account is left out of both result lists.
                    if (matchingUpiAccounts.isNotEmpty()) {
                        // Only the first matching UPI account is used.
                        val upiAccount = matchingUpiAccounts[0]
                        // A positive pinLength means a PIN is set: the UPI account is kept as
                        // activated and the TPV account is dropped.
                        if (upiAccount.pinLength != null && upiAccount.pinLength!! > 0) {
                            activatedUpiAccounts.add(upiAccount)
                            continue
                        }
                        // Otherwise the TPV account takes the UPI account's logo, and its bank
                        // name if it had none, and is kept as still needing a PIN.
                        tpvAccount.bankLogoUrl = upiAccount.bankLogoURL
                        if (tpvAccount.bankName == null) {
                            tpvAccount.bankName = upiAccount.bankName
                        }
                        pendingTpvAccounts.add(tpvAccount)
                    }
                }
                // Replaces both lists on the passed object, so the caller sees the filtered
                // result; UPI accounts with no TPV match are removed as well.
                tpvEnabledAccounts.tpvBankAccounts = pendingTpvAccounts
                tpvEnabledAccounts.upiAccounts = activatedUpiAccounts
            }
        }
    }

    companion object {
        /**
         * Works in two passes. The first returns a bank whose IFSC equals the account's IFSC,
         * ignoring case. Failing that, the second returns the first bank whose IFSC shares its
         * first four characters, ignoring case. Gives null for an empty list or no match. For
         * example, account IFSC abcd0009999 matches bank ABCD0000001 in the second pass.
         */
        @JvmStatic
        fun findMatchingBank(
            banks: ArrayList<Bank>,
            tpvBankAccount: TPVBankAccount?
        ): Bank? {
            if (banks.isEmpty()) {
                return null
            }
            var matchedBank: Bank? = null
            // Find Exact IFSC match bank
            banks.forEach { bank ->
                bank.ifsc?.let { ifsc ->
                    if (ifsc.equals(tpvBankAccount!!.ifsc, true)) {
                        matchedBank = bank
                        // Because forEach is inline, this returns from findMatchingBank itself, so
                        // the first exact match wins.
                        return matchedBank
                    }
                }
            }
            // Find bank whose IFSC shares the first four characters
            if (matchedBank == null) {
                // Banks are skipped when the account IFSC is null or empty; both IFSCs need at
                // least four characters for substring.
                banks.forEach { bank ->
                    if (bank.ifsc?.let { ifsc ->
                        !tpvBankAccount?.ifsc.isNullOrEmpty() && ifsc.substring(0,
                            4
                        ).equals(tpvBankAccount!!.ifsc!!.substring(0, 4), true)
                    } == true) {
                        matchedBank = bank
                        return matchedBank
                    }
                }
            }
            return matchedBank
        }
    }

    /**
     * True only when there is no order id, no merchant account number and an empty
     * RazorpayUpi.tpvBankList, and RazorpayUpi.isRestrictedBankAccount is false.
     */
    fun isUnrestrictedFlow() : Boolean {
        if(orderId.isNullOrEmpty() && tpvBankAccount?.accountNumber.isNullOrEmpty() && RazorpayUpi.tpvBankList.isEmpty()) {
            if(!RazorpayUpi.isRestrictedBankAccount) {
                return true
            }
        }

        return false
    }
    /**
     * With only a customer id and an account number, searches RazorpayUpi.tpvBankList for an entry
     * with the same last four digits and IFSC, and returns null if none matches. In every other
     * case it returns the first list entry, so the list must not be empty then.
     */
    fun findMatchingTpvAccount(): TPVBankAccount? {
        var tpvAccount: TPVBankAccount? = null
        // With only a customer id and a bank account, look up that account
        if(orderId.isNullOrEmpty() && !customerId.isNullOrEmpty() && (!tpvBankAccount?.accountNumber.isNullOrEmpty())) {
            RazorpayUpi.tpvBankList.forEach { tpvAccountSub ->
                if(tpvAccountSub.accountNumber?.takeLast(4) == tpvBankAccount?.accountNumber?.takeLast(4)) {
                    if(tpvAccountSub.ifsc == tpvBankAccount?.ifsc) {
                        tpvAccount = tpvAccountSub
                        // A non-local return from the inline forEach, so the first matching entry
                        // is returned.
                        return tpvAccount
                    }
                }
            }
        } else {
            tpvAccount = RazorpayUpi.tpvBankList[0]
            return tpvAccount
        }

        return tpvAccount
    }

    /**
     * Uses a match from RazorpayUpi.tpvBankList when that list has entries, and otherwise the
     * merchant account. Each failure below opens the same error sheet and returns without matching
     * a bank.
     */
    fun launchBankSelection(banksList: ArrayList<Bank>) {
        // Find selected bank matches in the bank list
        var tpvAccount: TPVBankAccount? = tpvBankAccount

        if(RazorpayUpi.tpvBankList.isNotEmpty()) {
            tpvAccount = findMatchingTpvAccount()
        } else if(RazorpayTurboUI.getTPVInstance().selectedTpvAccount == null) {
            // Reached when tpvBankList is empty and the instance from
            // RazorpayTurboUI.getTPVInstance() has no selected account.
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                putExtra(
                    "custom_view_class_name",
                    "SimErrorDialogView"
                )
                putExtra(
                    "error_message",
                    "Selected bank is not available on UPI. " +
                            "Please try with a different bank"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            tpvAccount = null
            activity!!.startActivity(intent)
            return
        }
        // Null when no list entry matched, or when the list is empty and no merchant account was
        // set.
        if(tpvAccount == null) {
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                putExtra(
                    "custom_view_class_name",
                    "SimErrorDialogView"
                )
                putExtra(
                    "error_message",
                    "Selected bank is not available on UPI. " +
                            "Please try with a different bank"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity!!.startActivity(intent)
            return
        }

        // Check whether bank account details are present
        if(tpvAccount.accountNumber == null || tpvAccount.ifsc == null || tpvAccount.bankName == null) {
            // Account number, IFSC and bank name are all required before a bank can be matched.
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                putExtra(
                    "custom_view_class_name",
                    "SimErrorDialogView"
                )
                putExtra(
                    "error_message",
                    "Selected bank is not available on UPI. " +
                            "Please try with a different bank"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity!!.startActivity(intent)
            return
        }

        startBankSelectionFlow(banksList, tpvAccount)
    }

    private fun startBankSelectionFlow(banksList: ArrayList<Bank>, tpvAccount: TPVBankAccount?) {
        // findMatchingTpvAccount is run again when the list has entries, which gives the same
        // account that launchBankSelection found.
        val matchedBank = findMatchingBank(
            banksList, if(RazorpayUpi.tpvBankList.isNotEmpty()) {findMatchingTpvAccount()} else { tpvAccount}
        )
        // No bank in the list matches the account's IFSC exactly or by its first four characters.
        if(matchedBank == null) {
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                putExtra(
                    "custom_view_class_name",
                    "SimErrorDialogView"
                )
                putExtra(
                    "error_message",
                    "Selected bank is not available on UPI. Please try with a different bank"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity!!.startActivity(intent)
        } else {
            val modalBank = ModelBank(matchedBank)
            // The matched bank is stored as JSON under SELECTED_BANK before the sheet opens.
            SecurePrefs.putSecure(activity, UtilConstants.SELECTED_BANK, Gson().toJson(modalBank))
            val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
            intent.putExtra(
                "custom_view_class_name",
                "AccountFetchingAndSelectionDialogView"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Asks the sheet to link a VPA and set the UPI PIN; FORWARD_RESULT passes any result
            // on to whoever started the current activity.
            intent.putExtra("action", "link_vpa_and_set_upi_pin")
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            activity!!.startActivity(intent)
        }
    }

}
