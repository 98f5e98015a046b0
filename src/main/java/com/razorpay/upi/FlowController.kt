/*
 * Implements the wrapper's UPI operations on top of the bank SDK reached through
 * NetworkWrapper.sdk: initialization from stored preferences, SDK handshake and device binding,
 * VPA linking, payments and account queries. Many operations first check connectivity, then call
 * getSims with a SimCheckCallback that turns the SIM list into a Boolean for an operation-specific
 * handler. Long-running SDK calls share a Ref flag between an optional TimeoutTimer and the result
 * callback. Fields carry state between calls: initialize must set merchantInfo before a handshake,
 * a successful config fetch sets gatewayConfig before payments, and registerSim sets the
 * currentSim that SIM checks compare against.
 */
package com.razorpay.upi

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.calbedor.upi.OliveUpiManager
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.Account
import com.calbedor.upi.transport.model.BeneVpa
import com.calbedor.upi.transport.model.CustomerBankAccounts
import com.calbedor.upi.transport.model.sdk.SDKHandshake
import com.razorpay.upi.DebugLogger.TYPE
import com.razorpay.upi.OliveAccountUtils.findAccountOrFirst
import com.razorpay.upi.OliveAccountUtils.findFreeVpaHandle
import com.razorpay.upi.OliveAccountUtils.findMatchingAccount as findCustomerAccount
import com.razorpay.upi.OliveAccountUtils.resolveFreeVpaSuffix
import com.razorpay.upi.OliveAccountUtils.wrapAsMap
import com.razorpay.upi.networklayer.BankListApi
import com.razorpay.upi.networklayer.BankListApiManager
import com.razorpay.upi.networklayer.NetworkWrapper
import com.razorpay.upi.simselection.SIMDetailManager
import com.razorpay.upi.turbo_view.UtilCryptLib

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FlowController : WrapperGeneric() {

    companion object {
        /**
         * Used as the size of an absent list when registerAccount counts existing VPAs.
         */
        const val ZERO_VALUE = 0

        /**
         * True only when the argument is a Result whose code is "10002" and whose result is
         * "USER_ABORTED". A null or non-Result argument makes the cast throw; the exception is
         * logged and the answer is false.
         */
        internal fun isUserAbortedError(flowController: FlowController, context: Context, o: Any?): Boolean {
            return try {
                val result = o as Result<String>
                result.code == "10002" && result.result == "USER_ABORTED"
            } catch (e: Exception) {
                DebugLogger.log(
                    context, TYPE.ERROR,
                    message = "WrapperAxisOlive.isUserAbortedError: exception: "
                            + Gson().toJson(e),
                    additionalTags = AdditionalTags(
                        "USER_CANCELED", "Flow aborted by the user",
                        "WrapperAxisOlive.isUserAbortedError", ErrorSource.TURBO_SDK
                    )
                )
                false
            }
        }

        /**
         * Hands the caller its accounts in one of three ways. They come back unchanged when
         * needToSync is false. They are enriched from the cache when UPIAccountsCacheManager
         * reports no change. Otherwise they are merged with a freshly fetched bank list. Only the
         * last path is asynchronous; the first two call back before returning.
         */
        internal fun syncAccounts(
            flowController: FlowController,
            activity: Activity,
            accountList: List<UpiAccount>,
            callback: Callback<List<UpiAccount>>,
            needToSync: Boolean
        ) {

            val cacheManager = UPIAccountsCacheManager.getInstance(activity)
            // This is a copy, so the caller's own list is not the one handed to the cache or the
            // merger.
            val upiAccounts = ArrayList(accountList)

            if (!needToSync) {
                callback.onSuccess(upiAccounts)
            } else if (cacheManager.isAccountsChanged(upiAccounts)) {
                // Two separate BankListApi clients are built on the same base URL: one is handed
                // to BankDataMerger and one is used for the fetch. A null WrapperGeneric.baseURL
                // falls back to a fixed default.
                val bankListApi = Retrofit.Builder().baseUrl(WrapperGeneric.baseURL ?: "https://api.payments.example/")
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(BankListApi::class.java)
                val cacheApiManager = BankListApiManager(bankListApi)
                val fetchApi = Retrofit.Builder().baseUrl(WrapperGeneric.baseURL ?: "https://api.payments.example/")
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(BankListApi::class.java)
                val fetchApiManager = BankListApiManager(fetchApi)
                // The bank list answers on the IO thread; the accounts go back to the caller on the main thread.
                val main = android.os.Handler(android.os.Looper.getMainLooper())
                val syncCallback = BankDataMerger(cacheApiManager, upiAccounts, object : Callback<List<UpiAccount>> {
                    override fun onSuccess(result: List<UpiAccount>) { main.post { callback.onSuccess(result) } }
                    override fun onFailure(error: Error) { main.post { callback.onFailure(error) } }
                })
                // The fetch manager's callback is set before the coroutine starts. Its job is part
                // of the scope's context, so cancelling that job cancels the fetch.
                fetchApiManager.callback = syncCallback
                CoroutineScope(Dispatchers.IO + fetchApiManager.job).launch {
                    fetchApiManager.fetchBankList(syncCallback)
                }
            } else {
                // With no change reported, bank names and logos are filled in from the cache and
                // the result is delivered synchronously on the calling thread.
                cacheManager.setBankNameAndLogoFromCache(upiAccounts)
                callback.onSuccess(upiAccounts)
            }
        }

        /**
         * Resolves the payer's SDK account, normalizes the amount, builds the beneficiary and
         * starts sendMoney. The outcome arrives later through InitiatePaymentResponseHandler,
         * which also receives the pending flag.
         */
        internal fun initiatePayment(
            flowController: FlowController,
            payRequest: PayRequest,
            orderId: String,
            transactionId: String,
            payeeVpa: String,
            flowReferenceId: String?,
            callback: Callback<Transaction>,
            activity: Activity
        ) {
            // A shared, mutable flag: it is created true and handed to the response handler, which
            // holds the same object.
            val isPaymentPending = Ref.BooleanRef()
            isPaymentPending.element = true

            DebugLogger.log(
                activity.applicationContext, TYPE.MESSAGE, message = "WrapperAxisOlive.initiatePayment: entry")

            val flowData = AnalyticEventFlow(AnalyticEvent.send_money_pay_olive, flowReferenceId)
            flowData.logEvent(AnalyticsEventAction.start)

            // A PayRequest without payerUpiAccount throws here, after the start event has been
            // logged.
            val payerUpiAccount = payRequest.payerUpiAccount!!
            val userBankAccountList = flowController.userBankAccounts
            val customerBankAccounts = flowController.customerBankAccounts

            // Prefer the customer's bank accounts, fall back to the accounts linked in the SDK
            val account: Account? = if (customerBankAccounts.isNotEmpty() && userBankAccountList.isNotEmpty()) {
                // With both lists filled, a match among the customer accounts wins; only when that
                // lookup returns null is the SDK-linked list searched with findAccountOrFirst.
                // With just the customer list, a miss leaves account null and the method fails
                // below.
                findCustomerAccount(payerUpiAccount.accountNumber, payerUpiAccount.ifsc, customerBankAccounts)
                    ?: findAccountOrFirst(payerUpiAccount.accountNumber, payerUpiAccount.ifsc, userBankAccountList)
            } else if (customerBankAccounts.isNotEmpty()) {
                findCustomerAccount(payerUpiAccount.accountNumber, payerUpiAccount.ifsc, customerBankAccounts)
            } else if (userBankAccountList.isNotEmpty()) {
                findAccountOrFirst(payerUpiAccount.accountNumber, payerUpiAccount.ifsc, userBankAccountList)
            } else {
                // With neither list filled, a fresh Account() goes on to the VPA check below.
                Account()
            }

            // With no resolved account the method fails before any SDK call or logging.
            if (account == null) {
                callback.onFailure(
                    Error("UNKNOWN_ERROR", "Something went wrong. Please try again with another bank account.")
                )
                return
            }

            // An account with an empty or whitespace-only VPA gets the same error as a missing
            // one.
            if (account.vpa.trim().isEmpty()) {
                callback.onFailure(
                    Error("UNKNOWN_ERROR", "Something went wrong. Please try again with another bank account.")
                )
                return
            }

            // The formatted amount is written back into payRequest, so both the log below and the
            // SDK call see it.
            payRequest.amount = ErrorMapper2.formatAmount(payRequest.amount)

            val beneficiaryName = RazorpayUpi.beneficiaryName
            val beneVpa = BeneVpa()
            // The beneficiary name is taken from the global RazorpayUpi value and is left unset
            // when that value is null; the VPA is always the payeeVpa argument.
            if (beneficiaryName != null) {
                beneVpa.setName(beneficiaryName)
            }
            beneVpa.setVpa(payeeVpa)

            DebugLogger.log(
                activity.applicationContext, TYPE.MESSAGE,
                message = "PAY INITIATED; payRequest: " + Gson().toJson(payRequest) + "; txnId: " + transactionId
                        + "; orderId: " + orderId
            )

            // This JSON is built only for the analytics event; the SDK call receives the objects
            // themselves.
            val requestJson = JSONObject()
            requestJson.put("account", account)
            requestJson.put("pay_request", payRequest)
            requestJson.put("gateway_config", flowController.gatewayConfig)
            requestJson.put("order_id", orderId)
            requestJson.put("transaction_id", transactionId)
            requestJson.put("bene_vpa", beneVpa)
            flowData.logEvent(AnalyticsEventAction.called, wrapAsMap("request", requestJson))

            NetworkWrapper.sdk.sendMoney(
                account, payRequest, flowController.gatewayConfig, orderId, transactionId, beneVpa, activity,
                InitiatePaymentResponseHandler(
                    activity, flowData, payRequest, transactionId, beneVpa, account, orderId,
                    flowController, isPaymentPending, callback
                )
            )

            DebugLogger.log(
                activity.applicationContext, TYPE.MESSAGE, message = "WrapperAxisOlive.initiatePayment: exit")
        }

        internal fun getErrorMappings2(flowController: FlowController): ErrorMappings? =
            flowController.errorMappings

        /**
         * Runs the SDK handshake again under a refresh_token flow, logging start and called first.
         * GatewayInitCallback receives both continuations and serves as the listener for the
         * handshake.
         */
        internal fun refreshGatewayToken(
            flowController: FlowController,
            onSuccess: () -> Unit,
            onFailure: (Error) -> Unit,
            flowReferenceId: String?,
            activity: Activity
        ) {
            DebugLogger.log(
                activity.applicationContext, TYPE.MESSAGE, message = "WrapperAxisOlive.refreshGatewayToken: entry")

            val flowData = AnalyticEventFlow(AnalyticEvent.refresh_token, flowReferenceId)
            flowData.logEvent(AnalyticsEventAction.start)
            flowData.logEvent(AnalyticsEventAction.called)

            // A blank Sim() is passed, so the handshake sets a subscription id only if that Sim's
            // id is non-empty. The flow's reference id is reused so the init_bank_sdk events share
            // it.
            flowController.initializeSDKAndDeviceBinding(
                Sim(),
                GatewayInitCallback(activity, flowData, onSuccess, onFailure),
                activity,
                flowData.flowReferenceId
            )

            DebugLogger.log(
                activity.applicationContext, TYPE.MESSAGE, message = "WrapperAxisOlive.refreshGatewayToken: exit")
        }

    }

    /**
     * Set by initialize; reading it earlier throws UninitializedPropertyAccessException, and the
     * handshake reads its packageName.
     */
    internal lateinit var merchantInfo: MerchantInfo
    /**
     * Set when the bank SDK config fetch in initializeSDKAndDeviceBinding succeeds;
     * initiatePayment sends it with each payment.
     */
    internal lateinit var gatewayConfig: GatewayConfig
    /**
     * Read from protected preferences in initialize. When absent there, it is filled later by the
     * UniqueIdProvider callback, and the handshake uses whatever value it holds at that moment,
     * null included.
     */
    internal var uniqueId4: String? = null
    /**
     * Both flags are loaded from preferences in initialize and decide the upiState set there:
     * linked gives ACTIVE, and bound alone gives REGISTERED.
     */
    internal var isAccountLinked = false
    internal var isDeviceBound = false
    /** The flow of the current send-money request; set where the request starts. */
    internal lateinit var sendMoneyEventFlow: AnalyticEventFlow
    /** The flow of the current registration; set where it starts. */
    internal lateinit var registerEventFlow: AnalyticEventFlow
    /**
     * Above zero, registerAccount skips name construction and sends the username as given; it is
     * reset to zero when an account already has a VPA.
     */
    internal var vpaRetryCount = 0

    internal var pendingFlow: AnalyticEventFlow? = null
    internal lateinit var lastFlow: AnalyticEventFlow

    /**
     * Set by registerSim; SimCheckCallback compares it with the device SIMs.
     */
    internal var currentSim: Sim? = null
    /**
     * Replaced in initialize by the map held in RazorpayUpi.
     */
    internal var payerAccountTypeHashMap: HashMap<String, Any> = HashMap()
    /**
     * The SDK-linked and customer account lists searched by initiatePayment, registerAccount and
     * SimCheckHandler; both start empty.
     */
    internal var userBankAccounts: MutableList<Account> = ArrayList()
    internal var customerBankAccounts: List<CustomerBankAccounts> = listOf()
    internal val accounts: ArrayList<UpiAccount> = ArrayList()
    val requestMap: LinkedHashMap<String, Int> = LinkedHashMap()
    /**
     * Reported by handleBankAccounts when both of its flags are false.
     */
    var defaultError: Error = Error.default
    /**
     * Loaded from the cached, compressed preference value in initialize; the same object is also
     * stored in WrapperGeneric.errorMappings.
     */
    internal var errorMappings: ErrorMappings? = null

    internal fun getErrorMappings2(): ErrorMappings? = errorMappings

    /**
     * The getter is renamed on the JVM because its default name, getErrorMappings2, would clash
     * with the function above; both return errorMappings.
     */
    internal val errorMappings2: ErrorMappings?
        @JvmName("errorMappings2") get() = errorMappings

    /**
     * These members forward to the companion functions, passing this instance as flowController.
     */
    internal fun isUserAbortedError(context: Context, o: Any?): Boolean = isUserAbortedError(this, context, o)

    internal fun syncAccounts(activity: Activity, accountList: List<UpiAccount>, callback: Callback<List<UpiAccount>>, needToSync: Boolean) =
        syncAccounts(this, activity, accountList, callback, needToSync)

    /** Refreshes the gateway token, then runs onSuccess (the request again) or onFailure. */
    internal fun refreshGatewayToken(onSuccess: () -> Unit, onFailure: (Error) -> Unit, flowRefId: String?, context: Activity) =
        refreshGatewayToken(this, onSuccess, onFailure, flowRefId, context)


    /**
     * Requests the permissions and reports success with a new Permission right after the request
     * call, without reading what the user chose. The callback is cast unchecked to
     * Callback<Permission>.
     */
    override fun requestSmsPermission(activity: Activity, callback: Callback<*>) {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.askPermission: entry"
        )

        val flowData = AnalyticEventFlow(AnalyticEvent.ask_permission)
        flowData.logEvent(AnalyticsEventAction.start)
        flowData.logEvent(AnalyticsEventAction.called)
        PermissionUtils.askPermissions(activity)
        flowData.logEvent(AnalyticsEventAction.success)
        flowData.logEvent(AnalyticsEventAction.end)
        (callback as Callback<Permission>).onSuccess(Permission())

        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.askPermission: exit"
        )
    }

    override fun getAccountBalance(upiAccount: UpiAccount, callback: Callback<AccountBalance>, activity: Activity) {
        // The result of checkInternetConnection gates the rest: on false, the method returns at
        // once and no SIM lookup starts. The same pattern repeats in the other SIM-checked
        // operations below.
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        val balanceBase = BalanceSimCheck(activity, callback, upiAccount, this)
        // BalanceSimCheck receives true only when currentSim is among the device SIMs; it receives
        // false when the SIM lookup fails.
        getSims(SimCheckCallback(this, balanceBase), activity)
    }

    /**
     * Reads the device SIMs synchronously and calls back before returning; in either branch, the
     * end event is logged after the callback has run.
     */
    override fun getSims(callback: Callback<Sims>, activity: Activity) {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.getSimDetails: entry"
        )
        val flowData = AnalyticEventFlow(AnalyticEvent.get_sim_details)
        flowData.logEvent(AnalyticsEventAction.start)
        flowData.logEvent(AnalyticsEventAction.called)

        val simDetails: Sims = SIMDetailManager.getSimCardDetails(context)

        // An empty SIM list is reported as the EXCEPTION error, logged as no SIM cards found.
        if (simDetails.sims.isNotEmpty()) {
            DebugLogger.log(
                context, TYPE.MESSAGE, message = "WrapperAxisOlive.getSimDetails: success: "
                        + Gson().toJson(simDetails)
            )
            flowData.logEvent(AnalyticsEventAction.success, wrapAsMap("response", simDetails))
            callback.onSuccess(simDetails)
        } else {
            val error = Error(
                errorCode = "EXCEPTION", errorDescription = "This feature is not available on this device."
            )
            flowData.logError(error, "No SIM cards found on device.")
            DebugLogger.log(
                context, TYPE.ERROR,
                message = "WrapperAxisOlive.getSimDetails: error: sim list is empty",
                additionalTags = AdditionalTags(
                    error.errorCode, error.errorDescription, "WrapperAxisOlive.getSimDetails",
                    ErrorSource.TURBO_SDK
                )
            )
            callback.onFailure(error)
        }

        flowData.logEvent(AnalyticsEventAction.end)
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.getSimDetails: exit"
        )
    }

    override fun getBankList(callback: Callback<Banks>, activity: Activity) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        val bankListBase = BankListSimCheck(activity, callback, this)
        getSims(SimCheckCallback(this, bankListBase), activity)
    }

    override fun sendPayRequest(payRequest: PayRequest, callback: Callback<*>, activity: Activity) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        // The generic callback is cast unchecked to Callback<Transaction> for SendMoneySimCheck.
        val sendMoneyBase = SendMoneySimCheck(activity, callback as Callback<Transaction>, payRequest, this)
        getSims(SimCheckCallback(this, sendMoneyBase), activity)
    }

    override fun updateAccount(upiAccount: UpiAccount, callback: Callback<UpiAccount>, activity: Activity) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        val updateUpiAccountBase = SimCheckChangePin(activity, callback, upiAccount, this)
        getSims(SimCheckCallback(this, updateUpiAccountBase), activity)
    }

    /**
     * Only the state goes back to INITIAL; fields, preferences and cached accounts are left as
     * they are.
     */
    override fun reset() {
        upiState = UpiState.INITIAL
    }

    /**
     * Returns the entries of PermissionUtils.PERMISSIONS_LIST that the activity does not hold, in
     * list order; an empty list means every listed permission is granted.
     */
    override fun getAvailableBanks(activity: Activity): List<String> {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.getDeniedPermissions: entry"
        )
        val deniedPermissions = mutableListOf<String>()
        PermissionUtils.PERMISSIONS_LIST.forEach {
            if (!PermissionUtils.hasPermission(activity, it)) deniedPermissions.add(it)
        }
        DebugLogger.log(
            context,
            TYPE.MESSAGE,
            message = "WrapperAxisOlive.getDeniedPermissions: exit: "
                    + Gson().toJson(deniedPermissions)
        )
        return deniedPermissions
    }

    /**
     * Restores state from protected preferences in a fixed order: cached number and error map, a
     * possible soft logout on a changed mobile number, base URL, device id, the linked and bound
     * flags, then merchantInfo. When linked or bound, the stored merchant info is checked for a
     * customer-id mismatch, which forces another soft logout; any other error fails
     * initialization. Otherwise upiState follows the flags and the callback gets Empty. Both
     * outcomes are reported before the method returns.
     */
    override fun initialize(
        merchantKey: String, rzpCustId: String, handle: String,
        packageName: String, mobileNumber: String?, activity: Activity,
        baseURL: String, callback: RazorpayUpi.InitializeCallback
    ) {

        val sharedPrefManager = UtilSharedPreference
        // Read before anything is cleared, so it can be compared with the mobileNumber argument.
        val cachedMobileNumber = sharedPrefManager.getProtectedValue(
            activity, MerchantInfo.Companion.SHARED_PREF_KEYS.MOBILE_NUMBER
        )

        //load the error map from cache
        UtilCryptLib.decompressAndDecode(
            sharedPrefManager.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.CACHED_ERROR_MAPPING)
        )?.let {
            // Reached only when decoding gave a value; otherwise errorMappings keeps its previous
            // value.
            val mappings = Gson().fromJson(it, ErrorMappings::class.java)
            errorMappings = mappings
            WrapperGeneric.errorMappings = mappings
        }

        payerAccountTypeHashMap = RazorpayUpi.payerAccountTypeHashMap

        // Soft logout runs only when a number was cached and differs from the argument; a first
        // launch with nothing cached skips it. Preferences, cached accounts and SDK state are
        // cleared, and a fresh merchantInfo is saved.
        if (!cachedMobileNumber.isNullOrEmpty() && cachedMobileNumber != mobileNumber) {
            sharedPrefManager.clearAllPrefs(activity)
            UPIAccountsCacheManager.getInstance(activity).removeAllCachedAccounts()
            OliveUpiManager.getInstance(activity).clearSDK()
            merchantInfo = MerchantInfo(merchantKey, "NA", mobileNumber, handle, packageName)
            merchantInfo.saveToSharedPreferences(activity)
            upiState = UpiState.INITIAL
            DebugLogger.log(
                activity.applicationContext, TYPE.ERROR, message = "WrapperAxisOlive.init: Executed soft logout since creds didnt match"
            )
        }

        DebugLogger.log(
            activity.applicationContext, TYPE.MESSAGE, message = "WrapperAxisOlive.init: entry"
        )

        // Stored before any network use; syncAccounts builds its Retrofit clients from it.
        WrapperGeneric.baseURL = baseURL
        uniqueId4 = sharedPrefManager.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID)
        // Generation reports back through a callback, so uniqueId4 may still be null after
        // initialize returns.
        if (uniqueId4 == null) {
            UniqueIdProvider.generateUniqueId(activity, object : UniqueIdProvider.UniqueIdCallback {
                override fun onUniqueIdReceived(uniqueId: String?) {
                    uniqueId4 = uniqueId
                }
            })
        }

        // These flags are read after the possible clear above. toBoolean yields true only for a
        // stored "true", ignoring case, so an absent value reads as false.
        isAccountLinked = sharedPrefManager.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED).toBoolean()

        DebugLogger.log(
            activity.applicationContext,
            TYPE.MESSAGE,
            message = "WrapperAxisOlive.init: isAccountLinked: $isAccountLinked"
        )

        sharedPrefManager.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_DEVICE_BOUND).toBoolean().let {
            this.isDeviceBound = it
            DebugLogger.log(
                activity.applicationContext,
                TYPE.MESSAGE,
                message = "WrapperAxisOlive.init: isDeviceBound: ${this.isDeviceBound}"
            )
        }

        // Rebuilt on every call, with "NA" as the second argument, overwriting the one from a soft
        // logout. The mobile number must be non-null, as the !! below throws otherwise.
        merchantInfo = MerchantInfo(merchantKey, "NA", mobileNumber, handle, packageName)
        WrapperGeneric.mobileNumber = mobileNumber!!

        DebugLogger.log(
            activity.applicationContext, TYPE.MESSAGE,
            message = "WrapperAxisOlive.init: merchantInfo: ${Gson().toJson(merchantInfo)}"
        )

        // Without either flag, upiState is not touched here.
        if (isAccountLinked || isDeviceBound) {

            // A missing stored MerchantInfo also yields null, which counts as no mismatch.
            val error: Error? = MerchantInfo.getStoredObject(activity)?.checkCustomerIdMismatch(merchantInfo)
            if (error != null) {
                // A customer-id mismatch clears everything as the mobile-number logout does and
                // saves the new merchantInfo for the next comparison. Initialization still ends in
                // success, with upiState INITIAL.
                if (error.errorCode == "CUSTOMER_ID_MISMATCH") {
                    sharedPrefManager.clearAllPrefs(activity)
                    UPIAccountsCacheManager.getInstance(activity).removeAllCachedAccounts()
                    OliveUpiManager.getInstance(activity).clearSDK()
                    merchantInfo.saveToSharedPreferences(activity)
                    upiState = UpiState.INITIAL
                    DebugLogger.log(
                        activity.applicationContext,
                        TYPE.ERROR,
                        message = "WrapperAxisOlive.init: Executed soft logout since creds didnt match",
                        additionalTags = AdditionalTags(
                            error.errorCode,
                            error.errorDescription,
                            "WrapperAxisOlive.init",
                            ErrorSource.TURBO_SDK
                        )
                    )
                } else {
                    DebugLogger.log(
                        activity.applicationContext,
                        TYPE.ERROR,
                        message = "WrapperAxisOlive.init: error: ${Gson().toJson(error)}",
                        additionalTags = AdditionalTags(
                            error.errorCode,
                            error.errorDescription,
                            "WrapperAxisOlive.init",
                            ErrorSource.TURBO_SDK
                        )
                    )
                    // Any other check error stops initialization here, so onSuccess is not called.
                    callback.onFailure(error)
                    return
                }
            }

            if (error == null) {
                // Example: linked and bound give ACTIVE; bound but not linked gives REGISTERED.
                if (isAccountLinked) {
                    upiState = UpiState.ACTIVE
                } else {
                    upiState = UpiState.REGISTERED
                }
            }

            DebugLogger.log(
                activity.applicationContext,
                TYPE.MESSAGE,
                message = "WrapperAxisOlive.init: upiState: ${upiState.name}"
            )

        }

        DebugLogger.log(
            activity.applicationContext,
            TYPE.MESSAGE,
            message = "WrapperAxisOlive.init: exit with success"
        )

        callback.onSuccess(Empty())
    }

    /**
     * Stores the chosen SIM first, since later SIM checks compare against currentSim, then hands
     * the device SIM list to RegisterCallback2.
     */
    override fun registerSim(sim: Sim, callback: RazorpayUpi.RegisterListener, activity: Activity, forgotPin: Boolean) {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.register: entry"
        )

        this.currentSim = sim

        getSims(RegisterCallback2(sim, activity, this, callback), activity)

        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.register: exit"
        )
    }

    /**
     * Fetches the bank SDK config and stores gatewayConfig. It then builds an SDKHandshake from
     * merchant, device and SIM data and calls performHandshake with a DeviceBindingCallback. The
     * same isSdkInitiated flag goes to the config failure path, the optional InitTimeoutHandler
     * and DeviceBindingCallback.
     */
    fun initializeSDKAndDeviceBinding(
        sim: Sim,
        listener: Callback<Empty>,
        activityContext: Activity,
        flowRefId: String
    ) {
        // Shared by the config-failure branch, InitTimeoutHandler and DeviceBindingCallback, which
        // all receive this same object.
        val isSdkInitiated = Ref.BooleanRef()
        isSdkInitiated.element = true

        // Error scenario if no internet connection
        ErrorMapper2.checkInternetConnection(activityContext, listener).takeIf { it } ?: return

        val context = activityContext.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE,
            message = "WrapperAxisOlive.initializeSDKAndDeviceBinding: entry"
        )

        WrapperGeneric.getBankSdkConfig(
            activityContext,
            object : Callback<Any?> {
                override fun onFailure(e: Error) {
                    DebugLogger.log(
                        activityContext.applicationContext, TYPE.ERROR, message =
                        "WrapperAxisOlive.initializeSDKAndDeviceBinding.getBankSDKConfig: onFailure: "
                                + Gson().toJson(e),
                        additionalTags = AdditionalTags(
                            e.errorCode,
                            e.errorDescription,
                            "WrapperAxisOlive.initializeSDKAndDeviceBinding.getBankSDKConfig",
                            ErrorSource.TURBO_BACKEND
                        )
                    )
                    // The flag is cleared before reporting, so once it is false the listener hears
                    // nothing more from this branch.
                    if (isSdkInitiated.element) {
                        isSdkInitiated.element = false
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(response: Any?) {
                    val merchantConfig = response as MerchantConfig
                    // Stored on the controller before the handshake; a config without
                    // gatewayConfig throws here.
                    gatewayConfig = merchantConfig.gatewayConfig!!

                    // An empty flowRefId starts a new init_bank_sdk flow; otherwise the events
                    // join the given reference.
                    val flowData = if (flowRefId.isEmpty()) AnalyticEventFlow(
                        AnalyticEvent.init_bank_sdk
                    ) else AnalyticEventFlow(AnalyticEvent.init_bank_sdk, flowRefId)
                    flowData.logEvent(AnalyticsEventAction.start)

                    val packageName = merchantInfo.packageName!!
                    val mobileNumber = WrapperGeneric.mobileNumber!!

                    val sdkHandshakeRequest2 = SDKHandshake()
                    sdkHandshakeRequest2.setAppid(packageName)
                    sdkHandshakeRequest2.setCustName(WrapperGeneric.customerName)
                    // uniqueId4 can still be null here if its generation has not reported back.
                    sdkHandshakeRequest2.setDeviceid(uniqueId4)
                    sdkHandshakeRequest2.setMcccode(merchantConfig.gatewayConfig?.mccCode)
                    sdkHandshakeRequest2.setMerchChanId(merchantConfig.gatewayConfig?.merchantChannelId)
                    sdkHandshakeRequest2.setMerchId(merchantConfig.gatewayConfig?.merchantId)
                    sdkHandshakeRequest2.setMerchanttoken(merchantConfig.token?.gatewayToken)
                    sdkHandshakeRequest2.setMobileNumber(mobileNumber)
                    // The subscription id is set only for a SIM with a non-empty id.
                    if (!sim.id.isNullOrEmpty()) {
                        sdkHandshakeRequest2.setSubscriptionId(sim.id)
                    }
                    sdkHandshakeRequest2.setSubmerchantid(merchantConfig.gatewayConfig?.subMerchantId)
                    // The transaction id is the mobile number, an underscore and a random
                    // 36-character UUID string, so each handshake gets a fresh one.
                    sdkHandshakeRequest2.setUnqTxnId(mobileNumber + "_" + UUID.randomUUID())

                    flowData.logEvent(
                        AnalyticsEventAction.called, wrapAsMap("request", sdkHandshakeRequest2)
                    )

                    // Stays null when no timeout is configured; DeviceBindingCallback gets the
                    // reference either way.
                    val timeoutTimer = Ref.ObjectRef<TimeoutTimer?>()
                    val timeoutSpan = startSpan(
                        ErrorSource2.AXIS_SDK,
                        fnName = "SdkOlive.initiateSDK",
                        name = "startTransaction(\n      …rce\n                    )"
                    )
                    // A timeout of zero or below starts no timer.
                    if (RazorpayUpi.oliveSDKTimeOut > 0L) {
                        val timer = TimeoutTimer(
                            RazorpayUpi.oliveSDKTimeOut,
                            InitTimeoutHandler(
                                timeoutSpan,
                                flowData,
                                isSdkInitiated,
                                activityContext,
                                listener
                            )
                        )
                        timeoutTimer.element = timer
                        timer.start()
                    }

                    NetworkWrapper.sdk.performHandshake(
                        activityContext, sdkHandshakeRequest2,
                        DeviceBindingCallback(
                            timeoutSpan,
                            timeoutTimer,
                            activityContext,
                            flowData,
                            this@FlowController,
                            flowRefId,
                            isSdkInitiated,
                            listener
                        )
                    )
                }
            },
            null,
            flowRefId
        )

        DebugLogger.log(
            context, TYPE.MESSAGE, message =
            "WrapperAxisOlive.initializeSDKAndDeviceBinding: exit"
        )

    }

    override fun getBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return

        val bankAccountsBase =
            BankAccountsSimCheck(activity, bank, callback, this)
        getSims(SimCheckCallback(this, bankAccountsBase), activity)
    }

    /**
     * Success needs only one of the flags to be true, even with an empty list; with both false,
     * defaultError is reported whatever the list holds.
     */
    internal fun handleBankAccounts(
        hasCustomerAccounts: Boolean,
        hasUserAccounts: Boolean,
        bankAccountListResponse: ArrayList<BankAccount>,
        callback: Callback<BankAccounts>
    ) {
        when {
            hasCustomerAccounts || hasUserAccounts -> {
                callback.onSuccess(BankAccounts(bankAccountListResponse))
            }
            else -> {
                callback.onFailure(defaultError)
            }
        }
    }

    /**
     * Looks up a bank's accounts through the SDK's checkVpaAvailability, with the bank id as bank
     * code. It is guarded by the same pending-flag and optional-timer pattern as the handshake.
     * The analytics flow here is new and does not take iinFlowReferenceId, which goes only to the
     * SDK call.
     */
    fun fetchAccountsByIin(
        bank: Bank,
        activity: Activity,
        iinFlowReferenceId: String,
        callback: Callback<BankAccounts>
    ) {

        val isBankAccountsPending = Ref.BooleanRef()
        isBankAccountsPending.element = true

        val flowData = AnalyticEventFlow(AnalyticEvent.bank_account)
        flowData.logEvent(AnalyticsEventAction.start)
        flowData.logEvent(
            AnalyticsEventAction.called,
            wrapAsMap("request", bank)
        )
        val bankAccountsSpan =
            startSpan(
                ErrorSource2.AXIS_SDK,
                fnName = "SdkOlive.fetchAccountsByIIN",
                name = "startTransaction(\n      …AXIS_SDK.source\n        )"
            )
        val bankAccountsTimeoutTimer = Ref.ObjectRef<TimeoutTimer?>()

        if (RazorpayUpi.oliveSDKTimeOut > 0L) {
            val timer = TimeoutTimer(
                RazorpayUpi.oliveSDKTimeOut, BankAccountsTimeout(
                    bankAccountsSpan,
                    flowData, isBankAccountsPending, callback
                )
            )
            bankAccountsTimeoutTimer.element = timer
            timer.start()
        }

        // A Bank without an id throws here, after the timer may already have started.
        NetworkWrapper.sdk.checkVpaAvailability(
            bankcode = bank.id!!,
            iinFlowReferenceId = iinFlowReferenceId,
            activity = activity,
            restCallback = IinAccountsCallback(
                bankAccountsSpan,
                bankAccountsTimeoutTimer,
                activity,
                flowData,
                this,
                bank,
                isBankAccountsPending,
                callback
            )
        )

    }


    /**
     * Runs synchronously: success when PermissionUtils reports every permission granted,
     * PERMISSION_ERROR otherwise. The end event is logged before the callback in both branches.
     */
    fun checkPermission(activity: Activity, callback: Callback<Empty>) {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.checkPermission: entry"
        )

        val flowData = AnalyticEventFlow(AnalyticEvent.check_permission)
        flowData.logEvent(AnalyticsEventAction.start)
        flowData.logEvent(AnalyticsEventAction.called)

        if (PermissionUtils.hasAllPermissions(activity)) {
            DebugLogger.log(
                context, TYPE.MESSAGE, message = "WrapperAxisOlive.checkPermission: permissions are granted"
            )
            flowData.logEvent(AnalyticsEventAction.success)
            flowData.logEvent(AnalyticsEventAction.end)
            callback.onSuccess(Empty())
        } else {
            DebugLogger.log(
                context, TYPE.MESSAGE, message = "WrapperAxisOlive.checkPermission: permissions not granted"
            )
            val error = Error(
                    "PERMISSION_ERROR",
                    "We need the required permissions to proceed further. Enable them from your settings and try again."
            )
            flowData.logError(
                error,
                "Permissions not granted by user."
            )
            flowData.logEvent(AnalyticsEventAction.end)
            callback.onFailure(error)
        }
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.checkPermission: exit"
        )
    }

    /**
     * The setu flag is passed through to UpiAccountsSimCheck unchanged.
     */
    override fun getUpiAccounts(
        callback: Callback<List<UpiAccount>>, activity: Activity, setu: Boolean
    ) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        val upiAccountsBase =
            UpiAccountsSimCheck(activity, callback, this, setu)
        getSims(SimCheckCallback(this, upiAccountsBase), activity)
    }

    override fun addCardToBankAccount(
        bankAccount: BankAccount,
        card: Card,
        callback: Callback<BankAccount>,
        activity: Activity
    ) {
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return
        val simCheckHandlerBase =
            SimCheckHandler(activity, bankAccount, callback, card, this)
        getSims(SimCheckCallback(this, simCheckHandlerBase), activity)
    }

    /**
     * Links a VPA to a bank account. If the matched SDK account already has one, the account is
     * marked linked and returned without any SDK call. Otherwise a VPA name is built from the
     * username and the existing accounts, and activateAccount2 is called, with VpaCallback and an
     * optional ChangePinTimeout sharing one pending flag.
     */
    override fun registerAccount(
        bankAccount: BankAccount,
        username: String,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {

        val isVpaSDKTimeOutPending = Ref.BooleanRef()
        isVpaSDKTimeOutPending.element = true

        // Error scenario if no internet connection
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return

        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.createDefaultVpa: entry"
        )

        // The SDK-linked list is searched by account number and IFSC.
        val userBankAccount = findAccountOrFirst(
            bankAccount.accountNumber, bankAccount.ifsc, userBankAccounts
        )

        // If the account is already linked, its VPA is reused and the linked flag is persisted as
        // "true", which initialize reads back as isAccountLinked. The retry counter is cleared,
        // and no analytics flow is started on this path.
        if (!userBankAccount.vpa.isNullOrBlank()) {
            DebugLogger.log(
                context, TYPE.MESSAGE, message = "WrapperAxisOlive.createDefaultVpa: return as vpa already linked"
            )
            userBankAccount.bankName = bankAccount.bank?.name


            merchantInfo.saveToSharedPreferences(activity)
            UtilSharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED, "true")
            upiState = UpiState.ACTIVE
            val upiAccount = ErrorMapper2.toUpiAccount(OliveAccountUtils.toVpa(userBankAccount))
            WrapperGeneric.vpa = upiAccount.vpa
            vpaRetryCount = 0
            callback.onSuccess(upiAccount)
            return
        }

        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.createDefaultVpa: No vpa found. Setting up a new one."
        )

        val flowData = AnalyticEventFlow(AnalyticEvent.link_vpa)
        flowData.logEvent(AnalyticsEventAction.start)

        val constructedVpaName = Ref.ObjectRef<String>()
        // The name comes from the username, the existing accounts and vpaCount; the second let
        // replaces it with the raw username whenever vpaRetryCount is above zero.
        constructedVpaName.element = username.let {
            val existingVpas: List<CustomerBankAccounts>? = customerBankAccounts
            val existingVpaHandles: List<Account>? = userBankAccounts

            if (existingVpas == null && existingVpaHandles == null) {
                return@let if (username.isEmpty()) WrapperGeneric.mobileNumber!! else username
            }

            // Example: two customer accounts and three SDK-linked accounts give vpaCount 3.
            val vpaCount = maxOf(
                existingVpas?.size ?: ZERO_VALUE, existingVpaHandles?.size ?: ZERO_VALUE
            )

            // The customer list takes precedence; the SDK-linked list is used only when the
            // customer list is null.
            when {
                existingVpas != null -> resolveFreeVpaSuffix(
                    username, existingVpas, vpaCount
                )

                existingVpaHandles != null -> findFreeVpaHandle(
                    username, existingVpaHandles, vpaCount
                )

                else -> WrapperGeneric.mobileNumber!!
            }
        }.let {
            if (vpaRetryCount > 0) username else it
        }

        // Built only for the analytics event, with the name actually sent.
        val requestJson = JSONObject()
        requestJson.put("username", constructedVpaName.element)
        requestJson.put("account", bankAccount)
        flowData.logEvent(
            AnalyticsEventAction.called, wrapAsMap("request", requestJson)
        )


        val vpaSdkTimeoutTimer = Ref.ObjectRef<TimeoutTimer?>()
        val linkVpaSpan =
            startSpan(
                ErrorSource2.AXIS_SDK,
                fnName = "SdkOlive.linkVpa",
                name = "startTransaction(\"SdkOli…peration.AXIS_SDK.source)"
            )

        // The timer uses ChangePinTimeout with the same pending flag that VpaCallback receives; no
        // timer starts when the configured timeout is zero or below.
        if (RazorpayUpi.oliveSDKTimeOut > 0L) {
            val timer = TimeoutTimer(
                RazorpayUpi.oliveSDKTimeOut,
                ChangePinTimeout(
                    linkVpaSpan,
                    flowData,
                    isVpaSDKTimeOutPending,
                    callback
                )
            )
            vpaSdkTimeoutTimer.element = timer
            timer.start()
        }

        // VpaCallback gets the name holder, the original username and the matched account, along
        // with the span, timer reference and flag.
        NetworkWrapper.sdk.activateAccount2(
            constructedVpaName.element, userBankAccount, activity,
            VpaCallback(
                linkVpaSpan,
                this,
                vpaSdkTimeoutTimer,
                activity,
                bankAccount,
                flowData,
                isVpaSDKTimeOutPending,
                callback,
                userBankAccount,
                constructedVpaName,
                username)
        )


        DebugLogger.log(
            context, TYPE.MESSAGE,
            message = "WrapperAxisOlive.createDefaultVpa: exit"
        )

    }

    override fun removeAccount(upiAccount: UpiAccount, callback: Callback<Empty>, activity: Activity) {
        // Error scenario if no internet connection
        ErrorMapper2.checkInternetConnection(activity, callback).takeIf { it } ?: return

        val removeBankBase =
            RemoveAccountSimCheck(activity, callback, upiAccount, this)
        getSims(SimCheckCallback(this, removeBankBase), activity)
    }

    /**
     * Runs the card-based PIN setup through addCardToBankAccount, which does the connectivity and
     * SIM checks. The result is wrapped so the caller receives the UpiAccount; the flow here is
     * logged as reset_pin.
     */
    override fun addCardToUpiAccount(
        upiAccount: UpiAccount, card: Card,
        callback: Callback<UpiAccount>, activity: Activity
    ) {
        val flowData = AnalyticEventFlow(AnalyticEvent.reset_pin)
        flowData.logEvent(AnalyticsEventAction.start)
        flowData.logEvent(
            AnalyticsEventAction.called, wrapAsMap("request", upiAccount)
        )

        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.resetUpiPin: entry"
        )

        // An account whose VPA carries no bankAccount throws here, after start and called are
        // logged.
        addCardToBankAccount(
            upiAccount.vpa.bankAccount!!, card,
            SetupUpiPinCallback(
                activity,
                flowData,
                callback, upiAccount
            ), activity
        )
    }

    /**
     * Only calls startSdk with the activity, between its two log lines.
     */
    override fun onActivityStart(activity: Activity) {
        val context = activity.applicationContext
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.clearSDKState: entry"
        )
        NetworkWrapper.sdk.startSdk(activity)
        DebugLogger.log(
            context, TYPE.MESSAGE, message = "WrapperAxisOlive.clearSDKState: exit"
        )
    }


    /**
     * Bridges a BankAccount callback to the caller's UpiAccount callback, ending the reset_pin
     * flow on either outcome.
     */
    internal class SetupUpiPinCallback(
        private val activity: Activity,
        private val flow: AnalyticEventFlow,
        private val callback: Callback<UpiAccount>,
        private val account: UpiAccount
    ): Callback<BankAccount> {

        override fun onFailure(error: Error) {
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.resetUpiPin.setupUpiPin: error: ${Gson().toJson(error)}"
            )
            flow.logError(error, null)
            flow.logEvent(AnalyticsEventAction.end)
            callback.onFailure(error)
        }

        override fun onSuccess(arg: BankAccount) {
            val bankAccount = arg as BankAccount

            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.resetUpiPin.setupUpiPin: success: ${Gson().toJson(bankAccount)}"
            )
            flow.logEvent(
                AnalyticsEventAction.success, OliveAccountUtils.wrapAsMap("response", bankAccount)
            )

            flow.logEvent(AnalyticsEventAction.end)
            // The caller gets back the UpiAccount it passed in, not a value built from the
            // returned bank account.
            callback.onSuccess(account)
        }
    }

    /**
     * Runs after the SIM check. With the SIM present, it finds the SDK account for the bank
     * account and calls validateVpa with card digits and a normalized expiry, under a new set_pin
     * flow. UpiPinCallback receives the flow, flag, card and controller.
     */
    internal class SimCheckHandler(
        val activity: Activity,
        val bankAccount: BankAccount,
        val callback: Callback<BankAccount>,
        val card: Card,
        val flowController: FlowController
    ): (Any?) -> Unit {
        override fun invoke(arg: Any?) {
            val isPresent = arg as Boolean

            // A missing SIM fails before any analytics flow is started.
            if(!isPresent) {
                callback.onFailure(
                    Error("SIM_NOT_FOUND",
                        "Required SIM is not present in device. Please try again."))
                return
            }

            val success = Ref.BooleanRef().apply { element = true }
            DebugLogger.log(
                activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.setupUpiPin: entry"
            )
            val flow =
                AnalyticEventFlow(AnalyticEvent.set_pin)
            flow.logEvent(AnalyticsEventAction.start)
            flow.logEvent(
                AnalyticsEventAction.called,
                OliveAccountUtils.wrapAsMap("request", bankAccount)
            )

            // Both the SDK-linked and the customer account lists are given to the lookup.
            val account = OliveAccountUtils.findAccountFor(bankAccount, flowController.userBankAccounts, flowController.customerBankAccounts)
            if (account == null) {
                val error = Error("ACCOUNT_NOT_FOUND", "Requested bank account was not found. Please try again.")
                flow.logError(error, null)
                flow.logEvent(AnalyticsEventAction.end)
                callback.onFailure(error)
                return
            }
            account?.let {
                // Expiry becomes month/four-digit year: month "07" with year "29" gives "07/2029",
                // while year "2031" stays as is; the month is used unchanged.
                val cardExpiry =
                    "${card.expiryMonth}/${
                        if (card.expiryYear.length == 2) ("20" + card.expiryYear) else {
                            card.expiryYear
                        }
                    }"
                NetworkWrapper.instance.getSdk().validateVpa(
                    account,
                    card.lastSixDigits,
                    cardExpiry,
                    activity,
                    UpiPinCallback(
                        activity,
                        flow,
                        bankAccount,
                        success,
                        callback,
                        flowController,
                        card
                    )
                )
                DebugLogger.log(
                    activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperAxisOlive.setupUpiPin: exit"
                )
            }

        }


    }
}
