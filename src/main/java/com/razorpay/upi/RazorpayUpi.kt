package com.razorpay.upi

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.NetworkWrapper
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

/**
 * The UPI SDK's entry: initialised once with the merchant key and the customer's mobile number,
 * it holds the wrapper that runs the flows, the merchant's session delegate and the settings the
 * backend's config sends (TPV, prefetch, payer account types, timeouts).
 */
class RazorpayUpi private constructor() {

    /** Answers init: success once the SDK is set up for the customer. */
    interface InitializeCallback : Callback<Empty>

    interface SdkInitCallback : InitializeCallback

    /** Answers device (SIM) registration. */
    interface RegisterListener : Callback<Empty>

    interface CustomerRewardCallback : Callback<CustomerReward>

    interface RewardEligibilityCallback : CustomerRewardCallback

    interface LinkedAccountCallback : Callback<UpiAccount>

    interface LinkBankAccountCallback : Callback<UpiAccount>

    interface FeeCalculationCallback : Callback<CFBDisplayModel>

    private fun <T> wrapperOrFail(callback: Callback<T>): WrapperGeneric? {
        val wrapper = wrapperInstance
        if (wrapper == null) callback.onFailure(Error("INIT_NOT_CALLED", "RazorpayUpi has not been initialized."))
        return wrapper
    }

    fun getUpiState(): UpiState = wrapperInstance?.getUpiState2() ?: UpiState.INITIAL

    val upiState: UpiState
        @JvmName("currentUpiState") get() = getUpiState()

    /** The customer's default VPA; null before one is set up. */
    val vpa: Vpa?
        get() = wrapperInstance?.getVpa2()

    fun getRegisteredMobileNumber(activity: Activity): String? = WrapperGeneric.mobileNumber

    /** The permissions device binding needs that are not granted yet. */
    fun getDeniedPermissions(activity: Activity): List<String> =
        PermissionUtils.PERMISSIONS_LIST.filter { !PermissionUtils.hasPermission(activity, it) }

    /** Success when every permission device binding needs is granted. */
    fun checkPermission(activity: Activity, callback: Callback<Empty>) {
        if (PermissionUtils.hasAllPermissions(activity)) {
            callback.onSuccess(Empty())
        } else {
            callback.onFailure(Error("PERMISSION_DENIED", "Permissions required for device binding are not granted"))
        }
    }

    fun askPermission(callback: Callback<Permission>, activity: Activity) {
        wrapperOrFail(callback)?.requestSmsPermission(activity, callback)
    }

    fun getSimDetails(callback: Callback<Sims>, activity: Activity) {
        wrapperOrFail(callback)?.getSims(callback, activity)
    }

    @JvmOverloads
    fun register(sim: Sim, callback: Callback<Empty>, activity: Activity, isLinkNewAccountFlow: Boolean = false) {
        // The wrapper's device registration (the SIM bound with the bank), not the backend-only verification call.
        wrapperOrFail(callback)?.registerSim(sim, object : RegisterListener {
            override fun onSuccess(result: Empty) = callback.onSuccess(result)
            override fun onFailure(error: Error) = callback.onFailure(error)
        }, activity, isLinkNewAccountFlow)
    }

    fun getBankList(callback: Callback<Banks>, activity: Activity) {
        wrapperOrFail(callback)?.getBankList(callback, activity)
    }

    /** Links the bank account: registers it and creates its VPA. */
    fun linkVPA(bankAccount: BankAccount, callback: Callback<UpiAccount>, activity: Activity) {
        wrapperOrFail(callback)?.registerAccount(bankAccount, "", callback, activity)
    }

    @JvmOverloads
    fun getUpiAccounts(callback: Callback<List<UpiAccount>>, activity: Activity, refreshAccount: Boolean = false) {
        wrapperOrFail(callback)?.getUpiAccounts(callback, activity, refreshAccount)
    }

    fun getBalance(upiAccount: UpiAccount, callback: Callback<AccountBalance>, activity: Activity) {
        wrapperOrFail(callback)?.getAccountBalance(upiAccount, callback, activity)
    }

    fun removeAccount(upiAccount: UpiAccount, callback: Callback<Empty>, activity: Activity) {
        wrapperOrFail(callback)?.removeAccount(upiAccount, callback, activity)
    }

    fun pay(payRequest: PayRequest, callback: Callback<Transaction>, activity: Activity) {
        wrapperOrFail(callback)?.payVpa(payRequest, callback, activity)
    }

    fun postUserConsent(consent: Consent, activity: Activity, callback: Callback<Empty>) {
        wrapperOrFail(callback)?.postConsentData(consent, activity, callback)
    }

    /** Removes the UPI account of the linked bank account (the account with its id). */
    fun removeAccount(linkedBankAccount: LinkedBankAccount, callback: Callback<Empty>, activity: Activity) {
        getUpiAccounts(object : Callback<List<UpiAccount>> {
            override fun onSuccess(result: List<UpiAccount>) {
                val upiAccount = result.firstOrNull { it.getId() == linkedBankAccount.id }
                if (upiAccount == null) {
                    callback.onFailure(Error("ACCOUNT_NOT_FOUND", "No UPI account is linked to this bank account"))
                } else {
                    removeAccount(upiAccount, callback, activity)
                }
            }

            override fun onFailure(error: Error) = callback.onFailure(error)
        }, activity)
    }

    /** The linked accounts; all of them have their UPI PIN set. */
    fun getLinkedAccounts(callback: Callback<AllAccounts>, activity: Activity) {
        getUpiAccounts(object : Callback<List<UpiAccount>> {
            override fun onSuccess(result: List<UpiAccount>) = callback.onSuccess(AllAccounts(result, emptyList()))
            override fun onFailure(error: Error) = callback.onFailure(error)
        }, activity)
    }

    /** The bank accounts behind the linked UPI accounts. */
    fun getLinkedBankAccounts(activity: Activity, callback: Callback<List<LinkedBankAccount>>) {
        getUpiAccounts(object : Callback<List<UpiAccount>> {
            override fun onSuccess(result: List<UpiAccount>) = callback.onSuccess(result.map { it.toLinkedBankAccount() })
            override fun onFailure(error: Error) = callback.onFailure(error)
        }, activity)
    }

    /** The popular banks of the backend's config. */
    fun getPopularBanks(activity: Activity, callback: Callback<PopularBanks>) {
        callback.onSuccess(popularBanks)
    }

    /** The top banks the backend's config names for prefetching accounts. */
    fun getPrefetchTopBanks(activity: Activity, callback: Callback<List<PrefetchBank>>) {
        callback.onSuccess(prefetchData.banks ?: emptyList())
    }

    /** Fetches and links the accounts of the given banks, with the backend config's prefetch settings. */
    fun prefetchAndLinkAccounts(prefetchBanks: List<PrefetchBank>, linkAccountsWithUPIPinNotSet: Boolean, activity: Activity, callback: Callback<AllAccounts>) {
        PrefetchManager.prefetchAndLinkAccounts(prefetchData.copy(banks = prefetchBanks), linkAccountsWithUPIPinNotSet, activity, callback)
    }

    /** The fee and tax the customer bears for the payment, with the consent to ask for. */
    fun getUserConsentAndCalculateFees(payRequest: PayRequest, callback: Callback<CFBDisplayModel>, activity: Activity) {
        wrapperOrFail(callback)?.calculateFees(payRequest, object : FeeCalculationCallback {
            override fun onSuccess(result: CFBDisplayModel) = callback.onSuccess(result)
            override fun onFailure(error: Error) = callback.onFailure(error)
        }, activity)
    }

    /** A prefetched bank account whose UPI PIN is now set moves to the accounts with PIN set. */
    fun updatePrefetchAccounts(bankAccount: BankAccount) {
        PrefetchManager.updateAccounts(bankAccount)
    }

    /** A prefetched bank account now linked stands as its UPI account among the accounts with PIN set. */
    fun updatePrefetchAccounts(upiAccount: UpiAccount) {
        PrefetchManager.replaceBankAccountWithLinkedUpiAccount(upiAccount)
    }

    /** The reward the customer is eligible for on a payment (the backend's reward eligibility). */
    fun getRewardForCustomer(merchantId: String, transactionId: String, customerToken: String, activity: Activity, callback: Callback<CustomerReward>) {
        wrapperOrFail(callback)?.checkRewardEligibility(activity, object : RewardEligibilityCallback {
            override fun onSuccess(result: CustomerReward) = callback.onSuccess(result)
            override fun onFailure(error: Error) = callback.onFailure(error)
        }, "payment", null)
    }

    /** Resets the UPI PIN with the debit card's details. */
    fun resetUpiPin(upiAccount: UpiAccount, card: Card, callback: Callback<UpiAccount>, activity: Activity) {
        wrapperOrFail(callback)?.addCardToUpiAccount(upiAccount, card, callback, activity)
    }

    fun changeUpiPin(upiAccount: UpiAccount, callback: Callback<UpiAccount>, activity: Activity) {
        wrapperOrFail(callback)?.updateAccount(upiAccount, callback, activity)
    }

    /** Forgets the customer's session on this device. */
    fun clearSDKState(activity: Activity) {
        wrapperInstance?.reset()
        resetUpiState()
    }

    /** Drops the SDK's state and wrapper; the merchant's session delegate stays for the next init (as its callers
     * re-initialise with it). */
    fun destroy(activity: Activity) {
        clearSDKState(activity)
        wrapperInstance = null
        sharedInstance = null
    }

    companion object {
        /** The SDK's backend; the setting backend.url points it at this machine. */
        private val BASE_URL = System.getProperty("backend.url", "").ifEmpty { "https://api.razorpay.com/" }
        private const val PREFS = "rzp_upi_sdk"
        private const val KEY_ONBOARDED = "device_onboarded"

        private var sharedInstance: RazorpayUpi? = null
        private var sessionDelegate: TurboSessionDelegate? = null
        private var initialised = false

        /** The wrapper that runs the flows; null until init. */
        @JvmField
        var wrapperInstance: WrapperGeneric? = null

        @JvmField
        var showPaymentDialog = false

        @JvmField
        var hideRazorpayBranding = false

        @JvmField
        var isLinkNewAccountCalledFromPaymentDialog = false

        @JvmField
        var isConsentGiven = false

        @JvmField
        var isPrefetchSupports = false

        @JvmField
        var isRewardEnable = false

        /** Time limit of a bank SDK call in milliseconds; 0 means none. */
        @JvmField
        var oliveSDKTimeOut: Long = 0L

        @JvmField
        var beneficiaryName: String? = null

        @JvmField
        var prefetchConsentMessage: String? = null

        @JvmField
        var sdKSessionId: String = ""

        /** The accounts linked in this session. */
        @JvmField
        var linkedAccountsList: ArrayList<UpiAccount> = ArrayList()

        /** The order's TPV bank accounts, when the merchant restricts payment to them. */
        @JvmField
        var tpvBankList: MutableList<TPVBankAccount> = ArrayList()

        /** The payer account types the backend's config allows (savings, current, credit...). */
        @JvmField
        var supportedPayerAccountTypes: List<String> = listOf("savings", "current")

        @JvmField
        var payerAccountTypeHashMap: HashMap<String, Any> = HashMap()

        @JvmField
        var popularBanks: PopularBanks = PopularBanks(emptyList())

        /** The backend config's prefetch settings; all unset until the config arrives. */
        @JvmField
        var prefetchData: PrefetchData = PrefetchData(null, null, null, null, null, null)

        /** Whether the order restricts payment to its TPV bank accounts; set by the preferences. */
        @JvmField
        var isRestrictedBankAccount = false

        @JvmStatic
        fun getInstance(): RazorpayUpi = sharedInstance ?: RazorpayUpi().also { sharedInstance = it }

        @JvmStatic
        val instance: RazorpayUpi?
            @JvmName("instanceOrNull") get() = sharedInstance

        @JvmStatic
        fun getWrapperInstance(): WrapperGeneric? = wrapperInstance

        @JvmStatic
        fun isInit(): Boolean = initialised

        /** Whether the order restricts payment to its TPV bank accounts; set by the backend's config. */
        @JvmField
        var isTpv = false

        @JvmStatic
        fun isTpv(): Boolean = isTpv

        @JvmStatic
        fun getTpvBankList(): MutableList<TPVBankAccount> = tpvBankList

        @JvmStatic
        fun getTpv(): TPVProtocol = TPV()

        @JvmStatic
        fun isRestrictedBankAccount(): Boolean = isRestrictedBankAccount

        /**
         * Loads the SDK's preferences for the customer and the order, if one is given, and applies
         * them (popular banks, TPV, prefetch, rewards, timeouts; see ConfigFetchCallback), then
         * answers callback. A failed request answers its error.
         */
        @JvmStatic
        fun getRazorpayPreferences(mobile: String, activity: Activity, orderId: String?, callback: Callback<Any>, customerId: String?) {
            val flow = AnalyticEventFlow(AnalyticEvent.get_preferences)
            flow.logEvent(AnalyticsEventAction.start)
            NetworkWrapper.post(
                WrapperGeneric.baseURL + "v1/upi/turbo/preferences", false,
                ErrorMapper2.buildCustomerJson(customerId, mobile, orderId),
                { result: NetworkResult<JSONObject, Error> ->
                    flow.logEvent(AnalyticsEventAction.end)
                    when (result) {
                        is FailureResult<*> -> callback.onFailure(result.reason as Error)
                        is SuccessResult<*> -> {
                            val gson = Gson()
                            val config = gson.fromJson((result.value as JSONObject).toString(), JsonObject::class.java)
                            ConfigFetchCallback(gson, config, result, activity, if (orderId.isNullOrEmpty()) "NA" else "order", null,
                                object : Callback<Empty> {
                                    override fun onSuccess(result: Empty) = callback.onSuccess(result)
                                    override fun onFailure(error: Error) = callback.onFailure(error)
                                }).onSuccess(Empty())
                        }
                    }
                }, activity, flow
            )
        }

        /** Whether the payer may pay from a credit account; set with the payer account types. */
        @JvmField
        var isCreditSupported = false

        @JvmStatic
        fun isCreditSupported(): Boolean = isCreditSupported

        @JvmStatic
        fun getPrefetchData(): PrefetchData = prefetchData

        @JvmStatic
        fun getSessionDelegate(): TurboSessionDelegate? = sessionDelegate

        @JvmStatic
        fun setSessionDelegate(delegate: TurboSessionDelegate) {
            sessionDelegate = delegate
        }

        @JvmStatic
        fun isSessionDelegateInitialised(): Boolean = sessionDelegate != null

        /** Whether this device finished device binding for a customer before. */
        @JvmStatic
        fun isDeviceOnboarded(context: Context): Boolean =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ONBOARDED, false)

        /**
         * Sets the SDK up for the customer: keeps the session delegate and builds the wrapper,
         * which checks the stored customer and device state. A missing merchant key or mobile
         * number fails at once.
         */
        @JvmStatic
        fun init(
            merchantKey: String?,
            mobileNumber: String?,
            sessionId: String?,
            sessionDelegate: TurboSessionDelegate?,
            activity: Activity,
            callback: Callback<Empty>
        ) {
            if (merchantKey.isNullOrEmpty()) {
                callback.onFailure(Error("INVALID_MERCHANT_KEY", "Merchant key is missing"))
                return
            }
            if (mobileNumber.isNullOrEmpty()) {
                callback.onFailure(Error("INVALID_MOBILE_NUMBER", "Mobile number can't be null"))
                return
            }
            sessionDelegate?.let { setSessionDelegate(it) }
            sdKSessionId = sessionId ?: ""
            WrapperGeneric.mobileNumber = mobileNumber
            // The key of the SDK's protected preferences, as the SDK's config gives it (empty by default).
            AnalyticsUtil.setConfig(LumberjackKeys("", "", ""))
            // The flows of the bank's UPI library (FlowController) over that library (SdkOlive).
            if (!NetworkWrapper.hasSdk()) NetworkWrapper.sdk = SdkOlive()
            // The bank library's gateway: the handle the turbo views register the customer under.
            WrapperGeneric.gatewayName = "axis"
            val wrapper = FlowController()
            wrapperInstance = wrapper
            wrapper.initialize(merchantKey, "", "", activity.packageName, mobileNumber, activity, BASE_URL,
                object : InitializeCallback {
                    override fun onSuccess(result: Empty) {
                        initialised = true
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putBoolean(KEY_ONBOARDED, true).apply()
                        callback.onSuccess(result)
                    }

                    override fun onFailure(error: Error) {
                        callback.onFailure(error)
                    }
                })
        }

        /** Init for the customer (and the order, if any): once set up, the preferences are fetched for them (popular
         * banks, TPV accounts, payer account types...), which the linking screens read. */
        @JvmStatic
        fun init(merchantKey: String?, mobileNumber: String?, sessionId: String?, sessionDelegate: TurboSessionDelegate?,
                 activity: Activity, callback: Callback<Empty>, orderId: String?, customerId: String?) {
            init(merchantKey, mobileNumber, sessionId, sessionDelegate, activity, object : Callback<Empty> {
                override fun onSuccess(result: Empty) {
                    getRazorpayPreferences(mobileNumber!!, activity, orderId, object : Callback<Any> {
                        override fun onSuccess(result: Any) = callback.onSuccess(Empty())
                        override fun onFailure(error: Error) = callback.onFailure(error)
                    }, customerId)
                }

                override fun onFailure(error: Error) = callback.onFailure(error)
            })
        }

        @JvmStatic
        fun init(merchantKey: String?, mobileNumber: String?, sessionId: String?, activity: Activity, callback: Callback<Empty>) {
            init(merchantKey, mobileNumber, sessionId, sessionDelegate, activity, callback)
        }

        /**
         * Wraps a callback so that a failure from an expired session fetches a new session token
         * through the merchant's delegate and runs the call again once; other results pass through.
         */
        @JvmStatic
        fun <T> tokenRetryWrapper(callback: Callback<T>, retry: () -> Unit): Callback<T> {
            return object : Callback<T> {
                private var retried = false

                override fun onSuccess(result: T) = callback.onSuccess(result)

                override fun onFailure(error: Error) {
                    val delegate = sessionDelegate
                    if (!retried && delegate != null && OliveAccountUtils.isSessionExpired(error)) {
                        retried = true
                        delegate.fetchToken { retry() }
                    } else {
                        callback.onFailure(error)
                    }
                }
            }
        }

        /** Back to the state before init, keeping the device's onboarding. */
        @JvmStatic
        fun resetUpiState() {
            initialised = false
            linkedAccountsList.clear()
            tpvBankList.clear()
            isConsentGiven = false
        }

        @JvmStatic
        fun clearSession() {
            resetUpiState()
            wrapperInstance = null
            sessionDelegate = null
            sharedInstance = null
        }
    }
}
