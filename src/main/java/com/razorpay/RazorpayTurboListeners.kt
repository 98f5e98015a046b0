package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.BankAccount
import com.razorpay.upi.Callback
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Sims

/*
 * The listeners RazorpayTurbo hands to RazorpayTurboHelper and the SDK. Each answers through the
 * HelperListener or Callback of the call it is passed to; the helper's overloads adapt the others.
 */

/** Answers SIM registration. */
interface SimRegistrationListener : HelperListener<Empty> {
    fun onError(error: Error)
    fun onLinkedAccounts(data: Any?)
    fun onAllUpiAccounts(data: Any?)
    fun onSuccess()
    fun sendLoaderData(message: String)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers the linked accounts of the prefetch flow, as a map of the accounts with and without UPI PIN. */
interface LinkedAccountsListener : HelperListener<AllAccounts> {
    fun onError(error: Error)
    fun onPublicLinkedAccounts(prefetchData: Map<Any, Any?>?)

    override fun onSuccess(success: AllAccounts) = onPublicLinkedAccounts(
        mapOf("accountsWithPinSet" to success.accountsWithPinSet, "accountsWithPinNotSet" to success.accountsWithPinNotSet))
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers a call for bank accounts or for the UPI account of a bank account. */
interface BankAccountListener {
    fun onError(error: Error?)
    fun onSuccess(accounts: Any?)
}

/** Answers a call for banks (the bank list or the popular banks), as Banks. */
interface BanksListener {
    fun onError(error: Error?)
    fun onSuccess(banks: Any?)
}

/** Answers a call made with a PayRequest (user consent with fees, payment). */
abstract class PayRequestListener<T> {
    abstract fun onError(error: Error)
    abstract fun onSuccess(data: T)
}

/** Answers init of the SDK with its screens. */
interface newInitListener : HelperListener<Empty> {
    fun onSuccess()
    fun onError(error: Error?)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers init of the headless SDK. */
interface InitListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onSuccess()
    fun sendAnalyticsEvents(events: HashMap<String, Any>)

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

/** The SDK's preferences for the customer or order. */
class Preferences(val allowOtherAccounts: Boolean)

/** Answers the preferences: accounts other than the order's TPV accounts are allowed unless the order restricts them. */
interface PreferencesListener : Callback<Any> {
    fun onError(error: Error?)
    fun onPreferences(preferences: Preferences?)

    override fun onSuccess(result: Any) = onPreferences(Preferences(!RazorpayUpi.isRestrictedBankAccount()))
    override fun onFailure(error: Error) = onError(error)
}

/** Answers prefetching and linking the accounts of the consented banks. */
interface PrefetchAndLinkAccountsListener : HelperListener<AllAccounts> {
    fun onError(error: Error?)
    fun onPrefetchAndLinkData(response: Any?)

    override fun onSuccess(success: AllAccounts) = onPrefetchAndLinkData(success)
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers a permission check or request. */
interface PermissionListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onSuccess()

    override fun onSuccess(success: Empty) = onSuccess()
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers the SIM details. */
interface SimsListener : Callback<Sims> {
    fun onError(error: Error)
    fun onSimDetails(data: Any?)

    override fun onSuccess(result: Sims) = onSimDetails(result)
    override fun onFailure(error: Error) = onError(error)
}

/** Answers posting the user's consent. */
interface PostUserConsentListener : HelperListener<Empty> {
    fun onError(error: Error?)
    fun onPostUserConsent()

    override fun onSuccess(success: Empty) = onPostUserConsent()
    override fun onFailure(failure: Error) = onError(failure)
}

/** Answers setting up the UPI PIN of a bank account. */
interface UpiPinListener : Callback<BankAccount> {
    fun onError(error: Error?)
    fun onSuccess()

    override fun onSuccess(result: BankAccount) = onSuccess()
    override fun onFailure(error: Error) = onError(error)
}
