/*
 * UpiTurbo casts the plugin it loads to this interface and forwards merchant calls to it. Every
 * method returns nothing, so each result travels back through the listener or callback argument.
 * Calls ending in Checkout add what the checkout's own flow needs, such as an order id, a color or
 * the amount to display.
 */
package com.razorpay

import android.app.Activity

/**
 * The UPI Turbo calls that [UpiTurbo] hands on to the plugin. Listeners and accounts are passed
 * as Any: the plugin checks their types.
 */
interface RzpTurboExternalPlugin {
    /**
     * UpiTurbo.initialize passes its TurboSessionDelegate here, with null mobile and customer id.
     */
    fun initialize(activity: Activity, sessionDelegate: Any, customerMobile: String?, customerId: String?)

    fun initTurboSdk(activity: Activity, customerMobile: String?, customerId: String?)

    fun linkNewUpiAccount(activity: Activity, customerMobile: String?, customerId: String?, listener: Any, color: String?)

    fun linkNewUpiAccountCheckout(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        color: String?,
        amountInDisplayFormat: String?,
        listener: Any,
        orderId: String?,
        triggeredByMerchant: Boolean
    )

    /**
     * Here the mobile and customer id are declared non-null, unlike in the other link calls.
     */
    fun linkNewTPVUpiAccount(
        activity: Activity,
        customerMobile: String,
        orderId: String?,
        tpvBankAccount: Any?,
        customerId: String,
        listener: Any
    )

    fun prefetchAndLinkNewUpiAccount(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        listener: Any,
        color: String?,
        linkAccountsWithUPIPinNotSet: Boolean,
    )

    fun preloadUpiAccountsCheckout(activity: Activity, customerMobile: String?, customerId: String?)

    fun getLinkedUpiAccounts(activity: Activity, customerMobile: String?, customerId: String?, listener: Any)

    fun getLinkedUpiAccountsCheckout(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        color: String?,
        listener: Any,
        orderId: String?
    )

    fun getLinkedBankAccounts(activity: Activity, customerMobile: String?, customerId: String?, listener: Any)

    fun getLinkedTPVUpiAccounts(activity: Activity, customerMobile: String, orderId: String?, listener: Any)

    fun manageUpiAccounts(activity: Activity, customerMobile: String, color: String?, listener: Any)

    /**
     * UpiTurbo.manageUpiAccounts calls this variant, which takes no color.
     */
    fun manageUpiAccountsCustom(activity: Activity, customerMobile: String, listener: Any)

    fun getBalance(upiAccount: Any, callback: Any)

    fun changeUpiPin(upiAccount: Any, callback: Any)

    fun resetUpiPin(card: Any, upiAccount: Any, callback: Any)

    fun setUpiPinWithUI(bankAccount: Any, listener: Any)

    fun delink(upiAcOrLinkedBankAc: Any, callback: Any)

    fun setFeeBearer(feeBearer: Boolean)

    fun onPermissionsRequestResult()

    fun clearSession()
}
