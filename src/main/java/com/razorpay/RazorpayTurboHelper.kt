package com.razorpay

import android.app.Activity
import com.razorpay.upi.AccountBalance
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Bank
import com.razorpay.upi.BankAccount
import com.razorpay.upi.BankAccounts
import com.razorpay.upi.Banks
import com.razorpay.upi.CFBDisplayModel
import com.razorpay.upi.Callback
import com.razorpay.upi.Card
import com.razorpay.upi.Consent
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.LinkedBankAccount
import com.razorpay.upi.PayRequest
import com.razorpay.upi.Permission
import com.razorpay.upi.PopularBanks
import com.razorpay.upi.PrefetchBank
import com.razorpay.upi.PrefetchData
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Sim
import com.razorpay.upi.TPVBankAccount
import com.razorpay.upi.TPVEnabledAccounts
import com.razorpay.upi.Transaction
import com.razorpay.upi.TurboSessionDelegate
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.turbo_view.RazorpayTurboUI

/**
 * Thin adapter over the headless RazorpayUpi SDK and the RazorpayTurboUI SDK. Most methods wrap
 * the SDK Callback in an anonymous object that relays onSuccess and onFailure unchanged to a
 * HelperListener.
 */
class RazorpayTurboHelper {

    private var activity: Activity? = null
    private var customerMobile: String? = null
    private var helperListener: HelperListener<Any>? = null

    /**
     * Mirrors the success/failure shape of the SDK Callback, so each wrapper only relays the
     * result.
     */
    interface HelperListener<T>{
        fun onSuccess(success: T)
        fun onFailure(failure: Error)
    }
    /**
     * call destroy method on [RazorpayUpi] for cleaning its singleton instance
     * @param activity [Activity]
     */
    fun destroy(activity: Activity) {
        // Only the RazorpayUpi instance is destroyed here; RazorpayTurboUI is not touched.
        RazorpayUpi.getInstance().destroy(activity)
    }

    /**
     * Static check on RazorpayUpi that needs no initialised instance.
     */
    fun isDeviceOnboarded(activity: Activity): Boolean {
        return RazorpayUpi.isDeviceOnboarded(activity)
    }

    /**
     * This function calls [setSessionDelegate] method in [RazorpayUpi]
     *
     * @param sessionDelegate encapsulates all session relevant delegate methods
     * @see TurboSessionDelegate
     * @see RazorpayUpi.setSessionDelegate
     */
    fun setSessionDelegate(sessionDelegate: TurboSessionDelegate) {
        RazorpayUpi.setSessionDelegate(sessionDelegate)
    }

    fun clearSession() {
        RazorpayUpi.clearSession()
    }


    /**
     * ask for the required permissions, the result is delivered as a [Permission] object
     *
     * @param activity reference of the activity
     * @param helperListener callback interface for success and failure
     */
    fun askPermissions(activity: Activity, helperListener: HelperListener<Permission>) {
        RazorpayUpi.getInstance().askPermission(object: Callback<Permission> {
            override fun onSuccess(result: Permission) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, activity)
    }

    /**
     *  check the permission status
     *  use checkPermission after the askPermission
     *
     *  @param activity reference of the activity
     *  @param helperListener callback interface for success and failure
     */
    fun checkPermissions(activity: Activity, helperListener: HelperListener<Empty>) {
        RazorpayUpi.getInstance().checkPermission(activity, object: Callback<Empty> {
            override fun onSuccess(result: Empty) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    /**
     * register device with SIM
     *
     * @param sim SIM to be used for registration
     * @param activity reference of the activity
     * @param isLinkNewAccountFlow tells is its a link new account flow or not?
     * @param helperListener callback interface for success and failure
     */
    fun register(sim: Sim, activity: Activity, isLinkNewAccountFlow: Boolean, helperListener: HelperListener<Empty>) {
        RazorpayUpi.getInstance().register(sim, object: Callback<Empty> {
            override fun onSuccess(result: Empty) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, activity, isLinkNewAccountFlow)
    }

    /**
     * Delink a bank account
     *
     * @param linkedBankAccount: [LinkedBankAccount]
     * @param activity reference of the activity
     * @param callback Success and failure callback
     */
    fun delink(linkedBankAccount: LinkedBankAccount, activity: Activity, callback: Callback<Empty>) {
        // Unlike most methods here, the caller's Callback is forwarded directly instead of being
        // wrapped in a HelperListener. RazorpayUpi takes the callback before the activity.
        RazorpayUpi.getInstance().removeAccount(linkedBankAccount, callback, activity)
    }

    /**
     * Delinks an upi account
     *
     * @param upiAccount [UpiAccount]
     * @param activity [Activity] instance
     * @param callback [Callback] with [Empty] as SuccessResult and [Error] as ErrorResult
     */
    fun delink(upiAccount: UpiAccount, activity: Activity, callback: Callback<Empty>) {
        // Overload of delink for a UpiAccount. It forwards the same way, with the callback before
        // the activity.
        RazorpayUpi.getInstance().removeAccount(upiAccount, callback, activity)
    }


    /**
     * fetch the onboarded mobile number from the UI SDK.
     * @param activity [Activity] reference
     */
    fun getRegisteredMobileNumberFromUISDK(activity: Activity): String? {
        // Reads the number from the UI SDK statically. getRegisteredMobileNumber instead asks the
        // RazorpayUpi instance, and the two can be used independently.
        return RazorpayTurboUI.getOnboardedNumber(activity)
    }

    /**
     * fetch the registered mobile number from [RazorpayUpi].
     * @param activity [Activity] reference
     */
    fun getRegisteredMobileNumber(activity: Activity): String? {
        return RazorpayUpi.getInstance().getRegisteredMobileNumber(activity)
    }

    /**
     * Get the list of banks.
     * @param activity [Activity] for the callback result
     * @param helperListener HelperListener callback interface for success and failure of [Banks]
     */
    fun getBankList(activity: Activity, helperListener: HelperListener<Banks>) {
        RazorpayUpi.getInstance().getBankList(object: Callback<Banks> {
            override fun onSuccess(result: Banks) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, activity)
    }

    /**
     * prefetch the given banks and link their accounts
     *
     * @param prefetchBanks list of [PrefetchBank] to prefetch
     * @param linkAccountsWithUPIPinNotSet flag to link account with UPI pin not set
     * @param activity refrence for the activity
     * @param helperListener callback interface for success and failure of [AllAccounts]
     */
    fun prefetchAndLinkAccounts(activity: Activity, prefetchBanks: List<PrefetchBank>, linkAccountsWithUPIPinNotSet: Boolean,
                                helperListener: HelperListener<AllAccounts>) {
        // The argument order differs from this method's signature: banks, then the flag, then the
        // activity, then the callback.
        RazorpayUpi.getInstance().prefetchAndLinkAccounts(prefetchBanks, linkAccountsWithUPIPinNotSet, activity, object: Callback<AllAccounts> {
            override fun onSuccess(result: AllAccounts) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    /**
     * get All upi bank accounts
     * @param activity [Activity] for the callback result
     * @param filterList flag passed on to [RazorpayUpi] when fetching the accounts
     */
    fun getUpiAccounts(activity: Activity, filterList: Boolean, helperListener: HelperListener<List<UpiAccount>>) {
        RazorpayUpi.getInstance().getUpiAccounts(object : Callback<List<UpiAccount>> {
            // The override matches Callback by position; the parameter name accList does not
            // matter to Kotlin here.
            override fun onSuccess(accList: List<UpiAccount>) {
                helperListener.onSuccess(accList)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, activity, filterList)
    }

    /**
     * Invoke this method to start linking a new VPA.
     *
     * @param activity [Activity] for the callback result
     * @param amountInDisplayFormat : amount to be displayed on the UI
     * @param helperListener [HelperListener] success [HashMap] and [Error]
     * @param isPrefetchFlow tells is it a prefetch flow or not?
     */
    fun linkNewUpiAccountForCheckout(activity: Activity, amountInDisplayFormat: String?, helperListener: HelperListener<HashMap<String, Any>>, isPrefetchFlow: Boolean) {

        // Link flow through the UI SDK rather than RazorpayUpi. isPrefetchFlow goes after the
        // callback.
        RazorpayTurboUI.getInstance().linkNewUpiAccount(activity, amountInDisplayFormat, object : Callback<HashMap<String, Any>> {
            override fun onSuccess(result: HashMap<String, Any>) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, isPrefetchFlow)
    }



    // method for fetching the popular banks
    fun getPopularBanks(activity: Activity,helperListener: HelperListener<PopularBanks>) {
        RazorpayUpi.getInstance().getPopularBanks(activity, object : Callback<PopularBanks> {
            override fun onSuccess(success: PopularBanks) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        })
    }

    // method for fetching a list of bank Accounts
    fun getBankAccounts(bank: Bank, activity: Activity, helperListener: HelperListener<BankAccounts>) {
        // Accounts are fetched through the Bank object itself rather than the RazorpayUpi
        // instance.
        bank.getBankAccounts(object : Callback<BankAccounts> {
            override fun onSuccess(success: BankAccounts) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        }, activity)
    }

    // Method for Linking new vpa for Tpv
    fun linkNewUpiAccountTPVForCheckout(activity: Activity, customerMobile: String, customerId: String?, orderId: String?, tpvBankAccount: TPVBankAccount?, helperListener: HelperListener<HashMap<String, Any>>) {
        // Builder on the TPV instance of RazorpayTurboUI. This variant sets the customer id and
        // TPV account but no display amount. linkNewTPVUpiAccountForCheckout sets the amount but
        // neither of these.
        RazorpayTurboUI.getTPVInstance()
                .setActivity(activity)
                .setMobileNumber(customerMobile)
                .setCustomerId(customerId)
                .setOrderID(orderId)
                .setTPVAccount(tpvBankAccount)
                .linkNewUpiAccount(object : Callback<HashMap<String, Any>> {
                    override fun onSuccess(success: HashMap<String, Any>) {
                        helperListener.onSuccess(success)
                    }

                    override fun onFailure(failure: Error) {
                        helperListener.onFailure(failure)
                    }
                })
    }

    // method for linkVpa
    fun linkVpa(bankAccount: BankAccount, activity: Activity, helperListener: HelperListener<UpiAccount>) {
        RazorpayUpi.getInstance().linkVPA(bankAccount, object : Callback<UpiAccount> {
            override fun onSuccess(success: UpiAccount) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        }, activity)
    }

    /**
     * Initialise Razorpay UPI SDK before using the payment flow.
     *
     * @param customerMobile the customer mobile number
     * @param sessionDelegate A delegate which needs to be implemented in case of session handling
     * @param customerId the customer id
     * @param activity [Activity] reference
     * @param orderId [String] order Id
     * @param helperListener HelperListener callback interface for success and failure of [Empty]
     * @see Callback
     */
    fun init(customerMobile: String?, sessionDelegate: TurboSessionDelegate, customerId: String?, activity: Activity, orderId: String?, helperListener: HelperListener<Empty>) {
        // The key id is read from BaseUtils and the third argument is the local order id from
        // AnalyticsUtil, not the caller's orderId. The caller's orderId and customerId go after
        // the callback, so reordering these parameters would silently swap identifiers of the same
        // String type.
        RazorpayUpi.init(BaseUtils.getKeyId(activity), customerMobile, AnalyticsUtil.getLocalOrderId(), sessionDelegate,
                activity, object : Callback<Empty> {
            override fun onSuccess(result: Empty) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        },orderId, customerId)
    }

    fun initWithUI(activity: Activity, customerMobile: String, sessionDelegate: TurboSessionDelegate, color: String?, customerId: String?, orderId: String?, helperListener: HelperListener<Empty>) {
        RazorpayTurboUI.getInstance().init(activity, BaseUtils.getKeyId(activity), customerMobile, AnalyticsUtil.getLocalOrderId(), sessionDelegate,orderId, customerId, object: Callback<Empty> {
            override fun onSuccess(result: Empty) {
                // The accent colour is applied only after init reports success, on the same
                // RazorpayTurboUI instance. A null colour leaves the existing one unchanged, and a
                // failed init never sets it.
                if(color != null) {
                   RazorpayTurboUI.getInstance().setAccentColor(color)
                }
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    fun manageUpiAccounts(activity: Activity) {
        RazorpayTurboUI.getInstance().manageUpiAccounts(activity);
    }

    /**
     * Uses the RazorpayTurboUI instance without an activity or filter flag, unlike getUpiAccounts,
     * which goes through RazorpayUpi.
     */
    fun getUpiAccountsForCheckout(helperListener: HelperListener<List<UpiAccount>>) {
        RazorpayTurboUI.getInstance().getUpiAccounts(object : Callback<List<UpiAccount>> {
            override fun onSuccess(accList: List<UpiAccount>) {
                helperListener.onSuccess(accList)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    fun setUpiPinWithUI(bankAccount: BankAccount, helperListener: HelperListener<UpiAccount>) {
        RazorpayTurboUI.getInstance().setUpiPin(bankAccount, object : Callback<UpiAccount> {
            override fun onSuccess(success: UpiAccount) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        })
    }

    fun payForCheckout(payRequest: PayRequest, activity: Activity, helperListener: HelperListener<Transaction>) {
        // Payment through the UI SDK; pay below uses RazorpayUpi directly, with the activity after
        // the callback.
        RazorpayTurboUI.getInstance().pay(activity, payRequest, object: Callback<Transaction> {
            override fun onSuccess(result: Transaction) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    /**
     * Static check on RazorpayUpi; it does not reflect whether RazorpayTurboUI was initialised.
     */
    fun isTurboInit(): Boolean {
        return RazorpayUpi.isInit()
    }

    fun getUserConsent(payRequest: PayRequest, activity: Activity, helperListener: HelperListener<CFBDisplayModel>) {
        // One call returns a CFBDisplayModel that carries both the consent request and the fee
        // calculation.
        RazorpayUpi.getInstance().getUserConsentAndCalculateFees(payRequest, object : Callback<CFBDisplayModel> {
            override fun onSuccess(success: CFBDisplayModel) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        }, activity)
    }

    fun postUserConsent(activity: Activity, consent: Consent, helperListener: HelperListener<Empty>) {
        RazorpayUpi.getInstance().postUserConsent(consent, activity, object : Callback<Empty> {
            override fun onSuccess(success: Empty) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        })
    }

    // method for isTPV
    fun isTPV(): Boolean {
        return RazorpayUpi.isTpv()
    }

    fun getTPVBankAccount(): TPVBankAccount? {
        // Returns the first entry of the TPV bank list, or null when that list is empty.
        return RazorpayUpi.getTpvBankList().firstOrNull()
    }

    fun getTPVAccounts(): MutableList<TPVBankAccount> {
        // Returns the list as RazorpayUpi provides it; no copy is made here.
        return RazorpayUpi.getTpvBankList();
    }

    fun getTpvUpiAccounts(activity: Activity, customerMobile: String, orderId: String?, helperListener: HelperListener<TPVEnabledAccounts>) {
        var tpv = RazorpayUpi.getTpv()
        // Each setter returns the tpv object used for the next step, so the result is reassigned
        // to tpv to keep the configured chain.
        tpv = tpv.setMobileNumber(customerMobile)
            .setActivity(activity)

        // The order id is set only when it is non-null, unlike getPreferences, which passes a null
        // orderId straight to setOrderID.
        if (orderId != null) {
            tpv = tpv.setOrderID(orderId)
        }

        // The first argument is always false here; the result is handed to the listener unchanged.
        tpv.getLinkedUpiAccounts(false, object : Callback<TPVEnabledAccounts> {
            override fun onSuccess(success: TPVEnabledAccounts) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        })
    }

    fun getPreferences(customerMobile: String, activity: Activity, orderId: String?, tpvBankAccount: TPVBankAccount?, customerId: String?, callback: Callback<Any>){
        // Every field is set on the TPV object, including null orderId, TPV account and customer
        // id, before the preference fetch.
        RazorpayUpi.getTpv()
            .setActivity(activity)
            .setMobileNumber(customerMobile)
            .setOrderID(orderId)
            .setTPVAccount(tpvBankAccount)
            .setCustomerId(customerId)
            .getPreference(object: Callback<Empty>{
                override fun onSuccess(success: Empty) {
                    // A new Empty is sent instead of the received object. The callback is typed
                    // Any, so the success value is not passed through.
                    callback.onSuccess(Empty())
                }

                override fun onFailure(failure: Error) {
                    callback.onFailure(failure)
                }

            })
    }

    /**
     * Method to get all the Accounts, registered by right now
     * this is the list of registered accounts, its maintained by upi core sdk
     *
     * @param activity reference of the activity
     */
    fun getLinkedAccounts(activity: Activity, helperListener: HelperListener<AllAccounts>) {
        RazorpayUpi.getInstance().getLinkedAccounts(object: Callback<AllAccounts> {
            override fun onSuccess(result: AllAccounts) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        }, activity)
    }

    /**
     * Method to get all the Bank Accounts
     */
    fun getLinkedBankAccounts(activity: Activity, helperListener: HelperListener<List<LinkedBankAccount>>) {
        RazorpayUpi.getInstance().getLinkedBankAccounts(activity, object: Callback<List<LinkedBankAccount>> {
            override fun onSuccess(result: List<LinkedBankAccount>) {
                helperListener.onSuccess(result)
            }

            override fun onFailure(error: Error) {
                helperListener.onFailure(error)
            }

        })
    }

    /**
     * Forwards the caller's Callback directly, with no HelperListener adapter.
     */
    fun getBalance(upiAccount: UpiAccount, activity: Activity, callback: Callback<AccountBalance>) {
        RazorpayUpi.getInstance().getBalance(upiAccount, callback, activity)
    }

    fun resetUpiPin(card: Card, upiAccount: UpiAccount, activity: Activity, callback: Callback<UpiAccount>) {
        // The parameter order here is card then upiAccount, but RazorpayUpi takes upiAccount first
        // and card second.
        RazorpayUpi.getInstance().resetUpiPin(upiAccount, card, callback, activity)
    }

    fun changeUpiPin(upiAccount: UpiAccount, activity: Activity, callback: Callback<UpiAccount>) {
        RazorpayUpi.getInstance().changeUpiPin(upiAccount, callback, activity)
    }

    @Throws(Exception::class)
    fun getMappedNumberToMerchantPassedMobileNumberForUI(merchantPassedNumber: String, activity: Activity): String {
        return RazorpayTurboUI.getMappedNumberToMerchantPassedMobileNumber(merchantPassedNumber, activity) ?: ""
    }

    fun pay(payRequest: PayRequest, activity: Activity, helperListener: HelperListener<Transaction>) {
        RazorpayUpi.getInstance().pay(payRequest, object : Callback<Transaction> {
            override fun onSuccess(success: Transaction) {
                helperListener.onSuccess(success)
            }

            override fun onFailure(failure: Error) {
                helperListener.onFailure(failure)
            }

        }, activity)
    }

    /**
     * Read from RazorpayUpi on every access and never cached in this class.
     */
    val prefetchData: PrefetchData
        get() = RazorpayUpi.getPrefetchData()

    fun resetUpiState() {
        RazorpayUpi.resetUpiState()
    }

    fun linkNewTPVUpiAccountForCheckout( activity: Activity, amountInDisplayFormat: String?, helperListener: HelperListener<HashMap<String, Any>>, mobileNumber: String, orderId : String) {

        // Same TPV builder as linkNewUpiAccountTPVForCheckout, but with a display amount and
        // without customer id or TPV account. orderId is non-null in this signature.
        RazorpayTurboUI.getTPVInstance()
            .setActivity(activity)
            .setMobileNumber(mobileNumber)
            .setOrderID(orderId)
            .setAmountToDisplay(amountInDisplayFormat)
            .linkNewUpiAccount(object : Callback<HashMap<String, Any>> {
                override fun onSuccess(result: HashMap<String, Any>) {
                    helperListener.onSuccess(result)
                }

                override fun onFailure(error: Error) {
                    helperListener.onFailure(error)
                }

            })
    }

    fun isPrefetchSupported(): Boolean {
        // Read as a property of RazorpayUpi, not a method call.
        return  RazorpayUpi.isPrefetchSupports
    }

    fun isRestrictedBankAccount(): Boolean {
        return  RazorpayUpi.isRestrictedBankAccount()
    }



    // The overloads below take the listeners RazorpayTurbo passes and answer them through the
    // HelperListener of the same call.
    private fun <T> relay(onSuccess: (T) -> Unit, onFailure: (Error) -> Unit) = object : HelperListener<T> {
        override fun onSuccess(success: T) = onSuccess(success)
        override fun onFailure(failure: Error) = onFailure(failure)
    }

    /** Answers the raw result of an accounts call: the list, or the error. */
    interface UpiAccountsListener {
        fun onError(error: Error?)
        fun onSuccess(accounts: Any?)
    }

    fun getUpiAccounts(activity: Activity, filterList: Boolean, listener: UpiAccountsListener) =
        getUpiAccounts(activity, filterList, relay<List<UpiAccount>>(listener::onSuccess, listener::onError))

    fun getUpiAccountsForCheckout(listener: UpiAccountsListener) =
        getUpiAccountsForCheckout(relay<List<UpiAccount>>(listener::onSuccess, listener::onError))

    fun getBankAccounts(bank: Bank, activity: Activity, listener: BankAccountListener) =
        getBankAccounts(bank, activity, relay<BankAccounts>(listener::onSuccess, listener::onError))

    fun linkVpa(bankAccount: BankAccount, activity: Activity, listener: BankAccountListener) =
        linkVpa(bankAccount, activity, relay<UpiAccount>(listener::onSuccess, listener::onError))

    fun getBankList(activity: Activity, listener: BanksListener) =
        getBankList(activity, relay<Banks>(listener::onSuccess, listener::onError))

    /** The popular banks, answered as Banks. */
    fun getPopularBanks(activity: Activity, listener: BanksListener) =
        getPopularBanks(activity, relay<PopularBanks>({ popularBanks ->
            listener.onSuccess(Banks(ArrayList(popularBanks.getPopularBanks().map { Bank(it.iin, "", it.display_name, it.bank_logo) })))
        }, listener::onError))

    fun getUserConsent(payRequest: PayRequest, activity: Activity, listener: PayRequestListener<CFBDisplayModel?>) =
        getUserConsent(payRequest, activity, relay<CFBDisplayModel>(listener::onSuccess, listener::onError))

    fun payForCheckout(payRequest: PayRequest, activity: Activity, listener: PayRequestListener<Any>) =
        payForCheckout(payRequest, activity, relay<Transaction>(listener::onSuccess, listener::onError))

    fun askPermissions(activity: Activity, listener: PermissionListener) =
        askPermissions(activity, relay<Permission>({ listener.onSuccess() }, listener::onError))

    fun linkNewUpiAccountForCheckout(activity: Activity, amountInDisplayFormat: String?, listener: UpiTurboLinkAccountForCheckoutResultListener, isPrefetchFlow: Boolean) =
        linkNewUpiAccountForCheckout(activity, amountInDisplayFormat, relay<HashMap<String, Any>>(listener::onSuccess, listener::onError), isPrefetchFlow)

    fun linkNewTPVUpiAccountForCheckout(activity: Activity, amountInDisplayFormat: String?, listener: UpiTurboLinkAccountForCheckoutResultListener, mobileNumber: String, orderId: String) =
        linkNewTPVUpiAccountForCheckout(activity, amountInDisplayFormat, relay<HashMap<String, Any>>(listener::onSuccess, listener::onError), mobileNumber, orderId)

    fun linkNewUpiAccountTPVForCheckout(activity: Activity, customerMobile: String, customerId: String?, orderId: String?, tpvBankAccount: TPVBankAccount?, listener: UpiTurboLinkTPVAccountForCheckoutResultListener) =
        linkNewUpiAccountTPVForCheckout(activity, customerMobile, customerId, orderId, tpvBankAccount, relay<HashMap<String, Any>>(listener::onResponse, listener::onError))

    fun setUpiPinWithUI(bankAccount: BankAccount, listener: UpiTurboSetPinResultListener) =
        setUpiPinWithUI(bankAccount, relay<UpiAccount>({ listener.onSuccess() }, listener::onError))
}
