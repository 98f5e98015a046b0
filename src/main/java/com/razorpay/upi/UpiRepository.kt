/*
 * Implements the wrapper's UPI operations over the NetworkWrapper SDK: setup, permissions and SIM
 * checks, bank and account discovery, VPA registration, cards, balance, account removal and
 * payments. Most calls look up a cached FundSource by id, hand an SDK request a ResponseCallback,
 * and then convert the SDK model or CustomError into the public callback's types. The fundSources
 * and fundSourceProviders caches are filled by getBankList, getBankAccounts, getUpiAccounts and
 * registerAccount and are read by almost every other method. As a result, account operations and
 * startPayment fail with Error.default until a fetch has cached the matching fund source.
 * initialize must run first, because it sets merchantInfo, baseURL and upiState.
 */
package com.razorpay.upi

import com.razorpay.upi.ModelMappers.toError
import android.Manifest
import android.app.Activity

import com.google.gson.Gson
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.FundSourceProviderResponse
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.networklayer.NetworkWrapper
import com.razorpay.upi.simselection.SIMDetailManager
import com.razorpay.upi.core.sdk.fundSource.model.Card as FundSourceCard

import org.json.JSONException

import kotlin.jvm.internal.Ref
import kotlin.random.Random

class UpiRepository : WrapperGeneric() {

    /**
     * Set in initialize and read by registerAccount for the VPA handle and for saving preferences,
     * so touching it before initialize throws.
     */
    lateinit var merchantInfo: MerchantInfo
    /**
     * Read only by submitPayment for the payee MCC; it has no initializer in this class, so
     * something must assign it before a payment is submitted.
     */
    lateinit var gatewayConfig: GatewayConfig

    /**
     * Cache of fund sources shared by every account and payment method here. Merges are
     * deduplicated by id, and registerAccount swaps in the server's copy after a VPA is created.
     */
    var fundSources: List<FundSource> = emptyList()
    var sessionKey: String? = null
    var uniqueId: String? = null
    var isAccountLinked = false
    var isDeviceBound = false
    /**
     * Counts retries of VPA creation after an already-created error. A value above zero makes
     * registerAccount use the passed username instead of a generated name, and each success path
     * resets it to 0.
     */
    var retryAddress = 0

    /**
     * Stays null until getBankList succeeds; getBankAccounts checks for null to decide whether to
     * fetch the list first.
     */
    var fundSourceProviders : List<FundSourceProvider>? = null

    /**
     * Builds session state from stored preferences before any network call. A stored mobile number
     * that differs from the new one clears all preferences and cached accounts and resets the
     * state to INITIAL. The stored link and bind flags then pick the starting upiState. Finally
     * the bank SDK config is fetched, and its callback chains into the session callback that
     * reports to the caller.
     */
    override fun initialize(
        merchantKey: String,
        rzpCustId: String,
        handle: String,
        packageName: String,
        mobileNumber: String?,
        activity: Activity,
        baseURL: String,
        callback: RegisterListener
    ) {
        val savedMobile = UtilSharedPreference.getProtectedValue(activity, MerchantInfo.Companion.SHARED_PREF_KEYS.MOBILE_NUMBER)
        SdkAnalyticsUtil.payerAccountTypeHashMap = RazorpayUpi.payerAccountTypeHashMap
        // The wipe runs only when a mobile number was saved before, so a first run with no saved
        // value keeps whatever preferences exist.
        if (!savedMobile.isNullOrEmpty()) {
            if (savedMobile != mobileNumber) {
                UtilSharedPreference.clearAllPrefs(activity)
                merchantInfo = MerchantInfo(merchantKey, rzpCustId, mobileNumber, handle, packageName)
                UPIAccountsCacheManager.getInstance(activity).removeAllCachedAccounts()
                merchantInfo.setSharedPreferences(activity)
                upiState = UpiState.INITIAL
                DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.ERROR, "WrapperRazorpayTwoParty.init: Executed soft logout since creds didnt match")
            }
        }
        WrapperGeneric.baseURL = baseURL
        // A missing unique id triggers an asynchronous request, and initialization continues
        // without waiting for it.
        uniqueId = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID)
        if (uniqueId == null) {
            requestUniqueId(activity, UniqueIdCallback(this, activity))
        }
        // A missing preference reads as null and converts to false, so only a stored "true" (any
        // case) marks the account linked or the device bound.
        isAccountLinked = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED).toBoolean()
        isDeviceBound = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_DEVICE_BOUND).toBoolean()
        // Rebuilt even after the soft logout above, so merchantInfo always holds this call's
        // credentials.
        merchantInfo = MerchantInfo(merchantKey, rzpCustId, mobileNumber, handle, packageName)
        WrapperGeneric.mobileNumber = mobileNumber
        customerId = rzpCustId

        // Only a session that is already linked or bound is checked against the stored customer. A
        // CUSTOMER_ID_MISMATCH wipes local data and restarts from INITIAL, while any other error
        // aborts initialize before the config fetch.
        if (isAccountLinked || isDeviceBound) {
            val error = MerchantInfo.getStoredObject(activity)?.checkCustomerIdMismatch(merchantInfo)
            error?.let {
                if (it.errorCode == "CUSTOMER_ID_MISMATCH") {
                    UPIAccountsCacheManager.getInstance(activity).removeAllCachedAccounts()
                    UtilSharedPreference.clearAllPrefs(activity)
                    merchantInfo.setSharedPreferences(activity)
                    upiState = UpiState.INITIAL
                } else {
                    callback.onFailure(it)
                    return
                }
            }

            // With no error, which includes having no stored MerchantInfo, the state comes from
            // the flags: a linked account wins over device binding, e.g. linked=false and
            // bound=true gives REGISTERED.
            if (error == null) {
                upiState = if (isAccountLinked) UpiState.ACTIVE else UpiState.REGISTERED
            }
        }

        val sessionCallback = SessionDataCallback(rzpCustId, mobileNumber, activity, this, callback)

        // The empty last argument and the current customerId are passed straight to the config
        // request, and the caller's callback is reached only through the session callback nested
        // inside MerchantConfigCallback.
        getBankSdkConfig(
            activity,
            MerchantConfigCallback(this, sessionCallback),
            customerId,
            ""
        )
    }

    /**
     * Resets only upiState; the caches, flags and stored preferences are left as they are.
     */
    override fun reset() {
        upiState = UpiState.INITIAL
    }

    override fun getAccountBalance(
        upiAccount: UpiAccount,
        callback: Callback<AccountBalance>,
        activity: Activity
    ) {
        // The account's bankId is used as the fund source id, so the balance can be read only for
        // accounts already in the cache.
        val fs = findFundSource(upiAccount.bankId, fundSources)
        if (fs == null) {
            callback.onFailure(Error.default)
            return
        }
        val balanceCallback: ResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                data as FundSource
                // The currency is fixed to "INR"; the id, balance and outstanding balance come
                // from the FundSource the SDK returns.
                val result = AccountBalance(
                    data.id,
                    data.balance,
                    "INR",
                    data.outstandingBalance
                )
                callback.onSuccess(result)
            }

            override fun onError(data: Any?) {
                data as CustomError
                callback.onFailure(toError(data))
            }
        }
        NetworkWrapper.sdk.getAccountBalance(fs, activity, balanceCallback)
    }

    /**
     * Reads SIM details synchronously and reports one of three results. Any SIM found is a
     * success. No SIM and no READ_PHONE_STATE permission is a permission error. No SIM despite the
     * permission means the feature is unsupported. The end event and exit log run after every
     * branch.
     */
    override fun getSims(callback: Callback<Sims>, activity: Activity) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.getSimDetails: entry"
        )
        val flow = AnalyticEventFlow(AnalyticEvent.get_sim_details)
        // The params capture the recurring-call flag before it is set to true, so the logged value
        // shows whether an earlier call happened in this process.
        val params = hashMapOf<String, Any?>(
            "isGetSimDetailsRecurringCall" to AnalyticsUtil.isGetSimDetailsRecurringCall
        )
        AnalyticsUtil.isGetSimDetailsRecurringCall = true
        flow.logEvent(AnalyticsEventAction.start, params)
        flow.logEvent(AnalyticsEventAction.called, params)
        val simCards = SIMDetailManager.getSimCardDetails(activity.applicationContext)
        // An empty SIM list is first blamed on a missing phone permission, because without it the
        // list cannot be read. Only when the permission is granted is the device reported as
        // unsupported.
        if (simCards.sims.size > 0) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperRazorpayTwoParty.getSimDetails: success: ${Gson().toJson(simCards)}"
            )
            val successParams = HashMap<String, Any?>()
            successParams.putAll(params)
            successParams.putAll(SdkAnalyticsUtil.toAnalyticsParams("response", simCards))
            flow.logEvent(AnalyticsEventAction.success, successParams)
            callback.onSuccess(simCards)
        } else if (!PermissionUtils.hasPermission(
                activity.applicationContext,
                Manifest.permission.READ_PHONE_STATE
            )
        ) {
            val error = Error(
                "EXCEPTION",
                "Please grant phone permission to continue"
            )

            flow.logError(error, "phone permission not granted")
            val tags = AdditionalTags(
                error.errorCode,
                error.errorDescription,
                "WrapperRazorpayTwoParty.getSimDetails",
                ErrorSource.TURBO_SDK
            )

            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperRazorpayTwoParty.getSimDetails: error: phone permission not granted",
                errorTags = tags
            )
            callback.onFailure(error)
        } else {
            val error = Error(
                "EXCEPTION",
                "This feature is not available on this device."
            )

            flow.logError(error, "sim list is empty")
            val tags = AdditionalTags(
                error.errorCode,
                error.errorDescription,
                "WrapperRazorpayTwoParty.getSimDetails",
                ErrorSource.TURBO_SDK
            )

            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperRazorpayTwoParty.getSimDetails: error: sim list is empty",
                errorTags = tags
            )
            callback.onFailure(error)
        }
        flow.logEvent(AnalyticsEventAction.end, params)
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.getSimDetails: exit"
        )
    }

    /**
     * Fetches the bank list and also stores the raw providers in fundSourceProviders, which
     * getBankAccounts needs to map a Bank back to its provider.
     */
    override fun getBankList(callback: Callback<Banks>, activity: Activity) {
        val providersCallback: ResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                data as FundSourceProviderResponse
                fundSourceProviders = data.items
                val result = Banks(data.items.map {
                    // The Bank id is the provider's upiIIN, and getBankAccounts matches on that
                    // same field.
                    Bank(
                        it.upiIIN,
                        it.ifsc,
                        it.name,
                        it.upiEnabled,
                        it.logoUrl
                    )
                })
                callback.onSuccess(result)
            }

            override fun onError(data: Any?) {
                data as CustomError
                callback.onFailure(toError(data))
            }
        }
        NetworkWrapper.sdk.getFundSourceProviders(activity, providersCallback)
    }

    /**
     * Takes one of two payment paths. If additionalDetail already holds an "apiResponse", the
     * payment starts directly from its ids. Otherwise a payment is created on the server first,
     * and ConsentResultHandler2 continues from its response. A getString on a missing key throws
     * JSONException to the caller.
     */
    @Throws(JSONException::class)
    override fun sendPayRequest(
        payRequest: PayRequest,
        callback: Callback<*>,
        activity: Activity
    ) {
        // PaymentRequestUtils.canRetry decides whether the request may go ahead at all; when it
        // refuses, nothing below runs and nothing is logged here.
        if (!PaymentRequestUtils.canRetry(activity, callback)) return

        if (payRequest.additionalDetail.has("apiResponse")) {
            val it = payRequest.additionalDetail.getJSONObject("apiResponse")
            // The first four characters of payment_id are dropped before use as the transaction
            // id, e.g. "pay_XYZ" becomes "XYZ", so a value shorter than four characters throws.
            val txnID = it.getString("payment_id").substring(4)
            val merchantVpa = it.getJSONObject("data").getString("vpa")
            val npciRefId = it.getJSONObject("data").getString("npci_txn_id")
            startPayment(payRequest, txnID, npciRefId, merchantVpa, callback, activity)
        } else {

            // "contact" is read only when the key exists, so a missing key and a blank value both
            // end in INVALID_MOBILE_NUMBER.
            val mobileNumber = payRequest.additionalDetail
                .let { if (it.has("contact")) it else null }
                ?.getString("contact")

            if (mobileNumber.isNullOrBlank()) {
                notifyFailure(
                    "INVALID_MOBILE_NUMBER",
                    "Invalid request. Mobile number is mandatory", true, callback
                )
                return
            }

            val flow = AnalyticEventFlow(AnalyticEvent.create_payment)
            // baseURL comes from initialize and must end with a slash for this concatenation to
            // form a valid path.
            val requestUrl = WrapperGeneric.baseURL + "v1/payments/create/ajax"
            val params = PaymentRequestUtils.buildUpiPayerPayload(payRequest, mobileNumber)
            NetworkWrapper.post(
                requestUrl,
                false,
                params,
                ConsentResultHandler2(callback, this, payRequest, activity),
                activity,
                flow
            )
        }

        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.sendMoney: exit"
        )
    }

    /**
     * Resolves the payer's VPA and cached fund source, then sends the money through submitPayment
     * with a PaymentResultHandler. The handler holds every value submitPayment needs, along with a
     * shared shouldRetry flag and a TransactionResultHandler2 that wraps the caller's callback.
     */
    fun startPayment(
        payRequest: PayRequest,
        paymentId: String,
        npciReferenceId: String,
        merchantVpa: String,
        callback: Callback<*>,
        activity: Activity
    ) {
        val amount = payRequest.amount.toLong()
        val shouldRetry = Ref.BooleanRef()
        // A payer account without a VPA address fails at once with Error.default, before any
        // request is sent.
        val payerVpa = payRequest.payerUpiAccount?.vpa?.address ?: run {
            callback.onFailure(Error.default)
            return
        }
        // The payer account is matched on both masked account number and IFSC against the cache. A
        // payRequest without payerUpiAccount compares against the string "null" and so finds
        // nothing.
        val payerAccount = fundSources.firstOrNull {
            it.maskedAccountNumber == payRequest.payerUpiAccount?.accountNumber.toString() &&
                    it.ifsc == payRequest.payerUpiAccount?.ifsc.toString()
        } ?: run {
            callback.onFailure(Error.default)
            return
        }

        val txCallback = TransactionResultHandler2(callback)
        val paymentCallback = PaymentResultHandler(
            callback,
            shouldRetry,
            this,
            activity,
            txCallback,
            npciReferenceId,
            paymentId,
            amount,
            payRequest,
            payerVpa,
            payerAccount,
            merchantVpa
        )

        submitPayment(
            npciReferenceId,
            paymentId,
            amount,
            payRequest,
            payerVpa,
            payerAccount,
            merchantVpa,
            this,
            activity,
            paymentCallback
        )
    }

    /**
     * Sends the cached fund source for the account's bankId to the SDK and, on success, returns
     * the caller's own upiAccount unchanged rather than a refreshed copy.
     */
    override fun updateAccount(
        upiAccount: UpiAccount,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
        val fs = findFundSource(upiAccount.bankId, fundSources) ?: run {
            callback.onFailure(Error.default)
            return
        }
        val updateCallback: ResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                callback.onSuccess(upiAccount)
            }

            override fun onError(data: Any?) {
                data as CustomError
                callback.onFailure(toError(data))
            }
        }
        NetworkWrapper.sdk.updateFundSource(fs, activity, updateCallback)
    }

    /**
     * Starts the permission prompt and reports success as soon as askPermissions returns, so the
     * Permission result does not reflect what the user chose; call checkPermission for the actual
     * grant state.
     */
    override fun getPermissionStatus(callback: Callback<Permission>, activity: Activity) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.askPermission: entry"
        )
        val flow = AnalyticEventFlow(AnalyticEvent.ask_permission)
        flow.logEvent(AnalyticsEventAction.start)
        flow.logEvent(AnalyticsEventAction.called)
        PermissionUtils.askPermissions(activity)
        flow.logEvent(AnalyticsEventAction.success)
        flow.logEvent(AnalyticsEventAction.end)
        callback.onSuccess(Permission())
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.askPermission: exit"
        )
    }

    /**
     * Verifies the chosen SIM by fetching the SIM list and passing it to SimVerificationCallback,
     * which receives the sim, the attempt flag and the caller's RegisterCallback.
     */
    override fun registerSimCallback(
        sim: Sim,
        callback: RegisterCallback,
        activity: Activity,
        attempt: Boolean
    ) {
        getSims(SimVerificationCallback(sim, activity, this, callback, attempt), activity)
    }


    /**
     * Succeeds only when hasAllPermissions is true. Otherwise it fails with PERMISSION_ERROR, and
     * the end event is logged on both branches.
     */
    override fun checkPermission(activity: Activity, callback: Callback<Empty>) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.checkPermission: entry"
        )
        val flow = AnalyticEventFlow(AnalyticEvent.check_permission)
        flow.logEvent(AnalyticsEventAction.start)
        flow.logEvent(AnalyticsEventAction.called)
        if (PermissionUtils.hasAllPermissions(activity)) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperRazorpayTwoParty.checkPermission: permissions are granted"
            )
            flow.logEvent(AnalyticsEventAction.success)
            flow.logEvent(AnalyticsEventAction.end)
            callback.onSuccess(Empty())
        } else {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.MESSAGE,
                "WrapperRazorpayTwoParty.checkPermission: permissions not granted"
            )
            val error = Error(
                "PERMISSION_ERROR",
                "We need the required permissions to proceed further. Enable them from your settings and try again."
            )
            flow.logError(error, "Permissions not granted by user.")
            flow.logEvent(AnalyticsEventAction.end)
            callback.onFailure(error)
        }
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.checkPermission: exit"
        )
    }


    /**
     * Despite its name, returns the entries of PermissionUtils.PERMISSIONS_LIST that are not
     * granted, in list order, and an empty list when all are granted.
     */
    override fun getAvailableBanks(activity: Activity): List<String> {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.getDeniedPermissions: entry"
        )
        val deniedPermissions = PermissionUtils.PERMISSIONS_LIST.filter { permission ->
            !PermissionUtils.hasPermission(activity, permission)
        }
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.getDeniedPermissions: exit: ${Gson().toJson(deniedPermissions)}"
        )
        return deniedPermissions
    }

    /**
     * A card can be added only to a fund source that has a VPA. When the cached fund source has
     * none, the account is registered first with an empty username, and the card is added once
     * that succeeds; a registration failure goes straight to the caller.
     */
    override fun addCardToBankAccount(
        bankAccount: BankAccount,
        card: Card,
        callback: Callback<BankAccount>,
        activity: Activity
    ) {
        val fs = findFundSource(bankAccount.id.toString(), fundSources)
        if (fs == null) {
            callback.onFailure(Error.default)
            return
        }
        if (fs.vpas!!.isEmpty()) {
            val registerCallback: Callback<UpiAccount> = object : Callback<UpiAccount> {
                override fun onSuccess(data: UpiAccount) {
                    val fundSourceCard = FundSourceCard(
                        card.lastSixDigits,
                        card.expiryMonth,
                        card.expiryYear
                    )
                    // Uses the fs captured before registration, not the FundSource returned by
                    // registerAccount, and reports through AddCardResultHandler with the original
                    // bankAccount.
                    NetworkWrapper.sdk.addCard(fs, fundSourceCard, activity, AddCardResultHandler(bankAccount, callback))
                }

                override fun onFailure(error: Error) {
                    callback.onFailure(error)
                }
            }
            registerAccount(bankAccount, "", registerCallback, activity)
        } else {
            val fundSourceCard = FundSourceCard(
                card.lastSixDigits,
                card.expiryMonth,
                card.expiryYear
            )
            NetworkWrapper.sdk.addCard(fs, fundSourceCard, activity, AddCardResultHandler(bankAccount, callback))
        }
    }

    /**
     * Unlike addCardToBankAccount, this never registers a VPA: a linked account without one fails
     * with VPA_DOES_NOT_EXIST, and on success the cached fund source is converted to the returned
     * UpiAccount.
     */
    override fun addCardToLinkedAccount(
        card: Card,
        bankAccount: LinkedBankAccount,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
        val fs = findFundSource(bankAccount.id, fundSources) ?: run {
            callback.onFailure(Error.default)
            return
        }
        if (fs.vpas!!.isEmpty()) {
            notifyFailure(
                "VPA_DOES_NOT_EXIST",
                "VPA does not exist for the linked bank account", true, callback
            )
        } else {
            val fundSourceCard = FundSourceCard(
                card.lastSixDigits,
                card.expiryMonth,
                card.expiryYear
            )
            val addCardCallback: ResponseCallback = object : ResponseCallback {
                override fun onSuccess(data: Any?) {
                    callback.onSuccess(fs.toUpiAccount())
                }

                override fun onError(data: Any?) {
                    data as CustomError
                    callback.onFailure(toError(data))
                }
            }
            NetworkWrapper.sdk.addCard(
                fs,
                fundSourceCard,
                activity,
                addCardCallback
            )
        }
    }

    /**
     * Delegates to addCardToBankAccount through the VPA's bank account, so a UpiAccount without a
     * vpa or bankAccount throws. Success reports the caller's original upiAccount.
     */
    override fun addCardToUpiAccount(
        upiAccount: UpiAccount,
        card: Card,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
        val bankAccount = upiAccount.vpa!!.bankAccount!!
        addCardToBankAccount(bankAccount, card, object : Callback<BankAccount> {
            override fun onSuccess(data: BankAccount) {
                callback.onSuccess(upiAccount)
            }

            override fun onFailure(error: Error) {
                callback.onFailure(error)
            }
        }, activity)
    }

    /**
     * Lists the accounts held at one bank. If the provider list has never loaded, it first calls
     * getBankList and then re-enters itself once. The re-entry happens only when the providers are
     * now cached, so a fetch that leaves them null ends in UNKNOWN_ERROR instead of looping.
     */
    override fun getBankAccounts(
        bank: Bank,
        callback: Callback<BankAccounts>,
        activity: Activity
    ) {
        val providers = fundSourceProviders ?: run{
            val banksCallback: Callback<Banks> = object : Callback<Banks> {
                override fun onSuccess(data: Banks) {
                    if (fundSourceProviders != null) {
                        getBankAccounts(bank, callback, activity)
                    } else {
                        callback.onFailure(Error("UNKNOWN_ERROR", "Unable to get FundSourceProviders list."))
                    }
                }

                override fun onFailure(error: Error) {
                    callback.onFailure(error)
                }
            }
            getBankList(banksCallback, activity)
            return
        }
        // bank.id must equal a provider's upiIIN, the same value getBankList stores as the Bank
        // id.
        val fsp = providers.firstOrNull{it.upiIIN == bank.id} ?: run {
            callback.onFailure(Error.default)
            return
        }
        val getFundSourcesCallback: ResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                data as GetFundSourcesResponse
                // The existing cache comes first in the sum, so distinctBy keeps the cached copy
                // of any id fetched again. getUpiAccounts uses the opposite order.
                fundSources = (fundSources + data.items).distinctBy { it.id }
                callback.onSuccess(
                    BankAccounts(
                        data.items.map {
                            val provider = it.fundSourceProvider
                            BankAccount(
                                it.id,
                                it.ifsc,
                                it.type.value,
                                it.maskedAccountNumber,
                                it.customerName,
                                AccountCredentials(
                                    Upipin(
                                        it.upiPinSet,
                                        it.upiPinLength
                                    )
                                ),
                                Bank(
                                    provider.upiIIN,
                                    it.ifsc,
                                    provider.name,
                                    provider.upiEnabled,
                                    provider.logoUrl
                                )
                            )
                        }
                    )
                )
            }

            override fun onError(data: Any?) {
                data as CustomError
                callback.onFailure(toError(data))
            }
        }
        NetworkWrapper.sdk.getFundSources(
            fsp,
            activity,
            getFundSourcesCallback
        )
    }

    /**
     * Fetches all accounts, merges them into the cache and returns only fund sources that have at
     * least one VPA. A non-empty result saves IS_ACCOUNT_LINKED and moves the state to ACTIVE,
     * while an empty result leaves the state unchanged.
     */
    override fun getUpiAccounts(
        callback: Callback<List<UpiAccount>>,
        activity: Activity,
        canLog: Boolean
    ) {
        val getFundSourcesCallback: ResponseCallback = object : ResponseCallback {
            override fun onSuccess(data: Any?) {
                data as GetFundSourcesResponse
                // The fresh items come first, so distinctBy keeps the server's copy over a cached
                // one with the same id, e.g. a cached balance of 10 is replaced by a fetched 20.
                fundSources = (data.items + fundSources).distinctBy { it.id }
                var accounts = fundSources
                    .filter { !it.vpas.isNullOrEmpty() }
                    .map { it.toUpiAccount() }
                if (accounts.isNotEmpty()) {
                    UtilSharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED, "true")
                    isAccountLinked = true
                    upiState = UpiState.ACTIVE
                }
                callback.onSuccess(accounts)
            }

            override fun onError(data: Any?) {
                data as CustomError
                callback.onFailure(toError(data))
            }
        }
        NetworkWrapper.sdk.fetchAccounts(activity, getFundSourcesCallback)
    }

    /**
     * Gives the fund source a VPA and returns it as a UpiAccount. If the fund source already has a
     * VPA, it returns at once. Otherwise it builds a name from the mobile number, or the customer
     * id before any "@", plus a numeric suffix not yet used. If the server says the VPA already
     * exists, it retries itself with a new suffix.
     */
    override fun registerAccount(
        bankAccount: BankAccount,
        username: String,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
        val fs = findFundSource(bankAccount.id.toString(), fundSources) ?: run {
            callback.onFailure(Error.default)
            return
        }

        // An existing VPA needs no server call, but the preferences, state and vpa are still
        // updated as if registration had just succeeded.
        if (!fs.vpas.isNullOrEmpty()) {
            merchantInfo.setSharedPreferences(activity)
            UtilSharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED, "true")
            upiState = UpiState.ACTIVE
            val account = fs.toUpiAccount()
            vpa = account.vpa
            retryAddress = 0
            callback.onSuccess(account)
            return
        }

        // Returns the part before the first "@" when there is one, otherwise the value itself:
        // "abc@x" gives "abc", "abc" gives "abc", and null stays null.
        fun String?.getHeadName(): String? = this?.takeIf { it.contains("@") }?.split("@")?.get(0) ?: this

        val headName = customerId.getHeadName()
        var virtualAddressName: String = (mobileNumber ?: headName)!!

        if (fundSources != null) {
            // The starting suffix is drawn from 0 to 998, then raised past any taken value: with
            // "9876543210-5" and "-6" already cached and a draw of 5, the loop settles on
            // "9876543210-7".
            var currentSuffix = Random.nextInt(0, 999)
            val sanitizedContact = virtualAddressName.substringBefore('-')
            // numeric suffixes already taken by this contact's VPAs
            val allUsedSuffixes = fundSources.asSequence()
                .flatMap { it.vpas.orEmpty() }
                .map { it.address.substringBefore('@') }
                .filter { it.startsWith("$sanitizedContact-") }
                .map { it.substringAfter('-').toIntOrNull() }
                .toSet()
            while (true) {
                virtualAddressName = "$sanitizedContact-$currentSuffix"
                if (!allUsedSuffixes.contains(currentSuffix)) break
                currentSuffix++
            }
        } else if (virtualAddressName.isEmpty()) {
            virtualAddressName = mobileNumber ?: customerId!!
        }

        // On a retry, the username passed by the error handler replaces the generated name, so the
        // suffix chosen in the previous call is kept.
        if (retryAddress > 0) {
            virtualAddressName = if (username.isEmpty()) (mobileNumber ?: headName)!! else username
        }

        val addVpaCallback: ResponseCallback = object : ResponseCallback {
            override fun onError(data: Any?) {
                data as CustomError
                // Any of three error texts counts as "already created", and only that error leads
                // to a retry; every other error goes straight to the caller.
                val alreadyCreated = data.description.contains("ErrVpaAlreadyCreated")
                        || data.reason?.lowercase()?.contains("vpa_already_created") == true
                        || data.description.lowercase().contains("vpa and already created")
                if (!alreadyCreated) {
                    callback.onFailure(toError(data))
                    return
                }
                // Compares the count before incrementing, so retries happen for counts 0 through
                // 4: five retries at most, after which the original error is returned.
                if (retryAddress++ <= 4) {
                    // A name that already has a "-" gets a random new suffix, while a plain name
                    // starts at 1. The loop then steps up past any suffix used in the cached VPAs.
                    var randomSuffix = 1
                    if (virtualAddressName.split("@")[0].contains("-")) {
                        randomSuffix = Random.nextInt(0, 999)
                    }
                    val sanitizedName = virtualAddressName.substringBefore('-')
                    // numeric suffixes already taken by this name's VPAs
                    val usedSuffixes = fundSources.asSequence()
                        .flatMap { it.vpas.orEmpty() }
                        .map { it.address.substringBefore('@') }
                        .filter { it.startsWith("$sanitizedName-") }
                        .map { it.substringAfter('-').toIntOrNull() }
                        .toSet()
                    while (true) {
                        val updatedName = "$sanitizedName-$randomSuffix"
                        if (!usedSuffixes.contains(randomSuffix)) {
                            registerAccount(bankAccount, updatedName, callback, activity)
                            return
                        }
                        randomSuffix++
                    }
                }
                callback.onFailure(toError(data))
            }

            override fun onSuccess(data: Any?) {
                retryAddress = 0
                val fundSource = data as FundSource
                // The cached entry is replaced by the FundSource the server returns, so later
                // lookups by id see the new VPA.
                fundSources = fundSources.filterNot { fs.id == it.id }
                fundSources += fundSource
                val account = fundSource.toUpiAccount()
                UtilSharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_ACCOUNT_LINKED, "true")
                isAccountLinked = true
                upiState = UpiState.ACTIVE
                vpa = account.vpa
                merchantInfo.setSharedPreferences(activity)
                callback.onSuccess(account)
            }
        }

        val sdk = NetworkWrapper.sdk
        sdk.addVpa(fs, "$virtualAddressName@${merchantInfo.handle}", activity, addVpaCallback)
    }

    /**
     * The RemoveFundSourceCallback gets this repository and the fund source, so any cache or state
     * change after removal is handled there.
     */
    override fun removeAccount(
        upiAccount: UpiAccount,
        callback: Callback<Empty>,
        activity: Activity
    ) {
        val fs = findFundSource(upiAccount.bankId, fundSources) ?: run {
            callback.onFailure(
                Error.default
            )
            return
        }
        NetworkWrapper.sdk.removeFundSource(fs, activity, RemoveFundSourceCallback(this, fs, callback))
    }

    /**
     * On success, returns the cached fund source as it was before the link call, converted to a
     * UpiAccount; the SDK result is not used.
     */
    override fun linkBankAccount(
        linkedBankAccount: LinkedBankAccount,
        callback: ProfileStatus,
        activity: Activity
    ) {
        val fs = findFundSource(linkedBankAccount.id, fundSources) ?: run {
            callback.onFailure(
                Error.default
            )
            return
        }
        val linkCallback: Callbacks.ResultCallback = object : Callbacks.ResultCallback {
            override fun onSuccess(result: Any?) {
                callback.onSuccess(fs.toUpiAccount())
            }

            override fun onFailure(error: Any?) {
                error as CustomError
                callback.onFailure(toError(error))
            }
        }
        NetworkWrapper.sdk.linkFundSource(fs, activity, linkCallback)
    }

    /**
     * Delegates entirely to the SDK and leaves this repository's caches, flags and upiState
     * untouched.
     */
    override fun clearSdkState(activity: Activity) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.clearSDKState: entry"
        )
        NetworkWrapper.sdk.clearSdkState(activity)
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.MESSAGE,
            "WrapperRazorpayTwoParty.clearSDKState: exit"
        )
    }

    companion object {
        /**
         * Kept static and driven entirely by its arguments, so a caller holding those same values,
         * such as PaymentResultHandler, can build an identical send request. A null description
         * becomes "", as does a null MCC in gatewayConfig. The payee name comes from
         * RazorpayUpi.beneficiaryName.
         */
        @JvmStatic
        fun submitPayment(
            npciReferenceId: String,
            paymentId: String,
            amount: Long,
            payRequest: PayRequest,
            payerVpa: String,
            payerAccount: FundSource,
            merchantVpa: String,
            repository: UpiRepository,
            activity: Activity,
            callback: ResponseCallback
        ) {
            NetworkWrapper.sdk.sendMoney(
                Upi(
                    npciReferenceId,
                    paymentId
                ),
                amount,
                PaymentType.PAY,
                payRequest.description ?: "",
                Payer(
                    payerVpa,
                    payerAccount.id
                ),
                Payee(
                    merchantVpa,
                    RazorpayUpi.beneficiaryName,
                    repository.gatewayConfig.mccCode ?: ""
                ),
                activity,
                callback
            )
        }
    }
}
