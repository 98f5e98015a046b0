/*
 * Implements the generic UPI wrapper by talking to the backend through NetworkWrapper, and sends
 * device-side requests such as permissions, SIM details and lifecycle events as JSON action
 * messages through NetworkWrapper.sdk.handleResponse. initialize must run first: it sets the
 * shared baseURL and auth token, checks stored merchant info and starts the auth check, and every
 * later call builds its URL from baseURL. Most backend calls follow one pattern: open an
 * AnalyticEventFlow, log start, issue the request, log end in the callback, then pass on a
 * FailureResult's Error or parse the SuccessResult JSON with Gson. The shared vpa and upiState are
 * set by registration and linking and read by payments and by later registration calls.
 */
package com.razorpay.upi

import android.Manifest
import android.app.Activity
import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkWrapper
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WrapperIndirectAxis : WrapperGeneric() {
    /**
     * Unique device id read from protected shared preferences; it is filled in by initialize and
     * again by registerSimCallback, and a null value makes SIM registration fetch an id first.
     */
    var uniqueId2: String? = null

    override fun addCardToUpiAccount(
        upiAccount: UpiAccount,
        card: Card,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
    }

    override fun updateAccount(
        upiAccount: UpiAccount,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
    }

    /**
     * The VPA list response is parsed by VpaListFetchHandler, and getUpiAccounts relies on that
     * handler passing a VpaList to onSuccess.
     */
    override fun fetchAccounts(activity: Activity, callback: Callback<Any?>) {
        checkInternetConnection(activity, callback)

        val fetchAccountsFlow = AnalyticEventFlow(AnalyticEvent.get_user_vpa)
        fetchAccountsFlow.logEvent(AnalyticsEventAction.start)

        NetworkWrapper.get(
            baseURL + "v1/upi/customer/vpa?deleted=1",
            true,
            VpaListFetchHandler(fetchAccountsFlow, callback),
            activity,
            fetchAccountsFlow
        )
    }

    /**
     * Only the failure path goes through the callback given here; the request is a GET_SIM_DETAILS
     * action with an empty content object.
     */
    override fun getSims(callback: Callback<Sims>, activity: Activity) {
        checkInternetConnection(activity, callback)

        val getSimsFlow = AnalyticEventFlow(AnalyticEvent.get_sim_details)

        // The map holds the flag's value from before it is set true on the next line, so the first
        // call in a session can log false and every later call logs true.
        val map = HashMap<String, Any>(mapOf("isGetSimDetailsRecurringCall" to AnalyticsUtil.isGetSimDetailsRecurringCall))
        AnalyticsUtil.isGetSimDetailsRecurringCall = true

        getSimsFlow.logEvent(AnalyticsEventAction.start, map)
        val jsonString = JSONObject()
        try {
            val json = JSONObject()
            json.put("action", "GET_SIM_DETAILS")
            json.put("content", jsonString)
            json.put("id", "TEST1234")
            getSimsFlow.logEvent(AnalyticsEventAction.called, map)
            NetworkWrapper.sdk.handleResponse(json, object : ErrorCallback {
                override fun onFailure(error: Error) {
                    getSimsFlow.logError(error, null)
                    getSimsFlow.logEvent(AnalyticsEventAction.end, map)
                    callback.onFailure(error)
                }
            })
        } catch (jsonException: JSONException) {
            reportError(jsonException)
            callback.onFailure(Error("UNKNOWN_ERROR", "Something went wrong. Please try again."))
        }
        // Runs after the request is handed off, whether or not building the JSON failed.
        postAnalyticsData()
    }

    override fun getBankList(callback: Callback<Banks>, activity: Activity) {
        checkInternetConnection(activity, callback)

        val bankListFlow = AnalyticEventFlow(AnalyticEvent.bank_list)
        bankListFlow.logEvent(AnalyticsEventAction.start)

        // The second argument is false here, while the customer-scoped endpoints pass true.
        NetworkWrapper.get(
            baseURL + "v1/upi/banks",
            false,
            { result ->
                bankListFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    val banks = gson.fromJson(response.toString(), Banks::class.java)
                    callback.onSuccess(banks)
                }
            },
            activity,
            bankListFlow
        )
    }

    /**
     * Only upiState goes back to INITIAL; the cached vpa, token and baseURL are left as they are.
     */
    override fun reset() {
        upiState = UpiState.INITIAL
    }

    /**
     * Builds a GET_PERMISSION action whose content lists the three SMS and phone-state
     * permissions; failures are forwarded to the caller.
     */
    override fun getPermissionStatus(
        callback: Callback<Permission>,
        activity: Activity
    ) {
        checkInternetConnection(activity, callback)

        val permission = arrayOf(
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS
        )

        val jsonString = JSONObject()
        val permJsonArray = JSONArray()

        for (perm in permission) {
            permJsonArray.put(perm)
        }
        try {
            // If adding the array fails, the request still goes out with an empty content object.
            jsonString.put("permission", permJsonArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val json = JSONObject()
            json.put("action", "GET_PERMISSION")
            json.put("content", jsonString)
            json.put("id", "TEST1234")
            NetworkWrapper.sdk.handleResponse(json, object : ErrorCallback {
                override fun onFailure(error: Error) {
                    callback.onFailure(error)
                }
            })
        } catch (jsonException: JSONException) {
            reportError(jsonException)
            callback.onFailure(Error("UNKNOWN_ERROR", "Something went wrong. Please try again."))
        }
    }

    override fun getAccountBalance(
        upiAccount: UpiAccount,
        callback: Callback<AccountBalance>,
        activity: Activity
    ) {
        checkInternetConnection(activity, callback)

        // Requires the VPA to have a bank account; a null one throws before any analytics or
        // request.
        val bankAccount = upiAccount.vpa.bankAccount!!

        val balanceFetchFlow = AnalyticEventFlow(AnalyticEvent.get_balance)
        balanceFetchFlow.logEvent(AnalyticsEventAction.start)

        // The bank account id goes into the path, and the POST has no body.
        NetworkWrapper.post(
            baseURL + "v1/upi/customer/bank_accounts/" + bankAccount.id + "/balance/initiate",
            true,
            null,
            { result ->
                balanceFetchFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    val accountBalance =
                        gson.fromJson(response.toString(), AccountBalance::class.java)
                    callback.onSuccess(accountBalance)
                }
            },
            activity,
            balanceFetchFlow
        )
    }

    /**
     * Reuses fetchAccounts and turns each returned Vpa into a UpiAccount, so an empty VPA list
     * produces an empty account list.
     */
    override fun getUpiAccounts(
        callback: Callback<List<UpiAccount>>,
        activity: Activity,
        isSilent: Boolean
    ) {
        fetchAccounts(activity,
            object : Callback<Any?> {
                override fun onFailure(error: Error) {
                    callback.onFailure(error)
                }

                override fun onSuccess(data: Any?) {
                    // The cast assumes fetchAccounts' handler delivers a VpaList; any other type
                    // throws a ClassCastException inside the callback.
                    val vpaList = data as VpaList
                    val accounts: MutableList<UpiAccount> = ArrayList<UpiAccount>()
                    for (vpa in vpaList.vpas) {
                        accounts.add(ErrorMapper2.toUpiAccount(vpa))
                    }
                    callback.onSuccess(accounts)
                }
            })
    }

    /**
     * Asks the backend for the customer's accounts at the given bank, using the bank id in the
     * path and no body, and parses the reply as BankAccounts.
     */
    override fun getBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity) {
        checkInternetConnection(activity, callback)

        val bankAccountFlow = AnalyticEventFlow(AnalyticEvent.bank_account)
        bankAccountFlow.logEvent(AnalyticsEventAction.start)

        NetworkWrapper.post(
            baseURL + "v1/upi/customer/bank_accounts/retrieve/" + bank.id + "/initiate",
            true,
            null,
            { result ->
                bankAccountFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    val accounts = gson.fromJson(response.toString(), BankAccounts::class.java)
                    callback.onSuccess(accounts)
                }
            },
            activity,
            bankAccountFlow
        )
    }

    override fun sendPayRequest(
        payRequest: PayRequest,
        callback: Callback<Any?>,
        activity: Activity
    ) {
        checkInternetConnection(activity, callback)
        // Picks the analytics event from the payee type: "bank_account" logs
        // send_money_to_account, and any other type keeps send_money_to_vpa.
        var event = AnalyticEvent.send_money_to_vpa
        if (payRequest.payee.type == "bank_account") {
            event = AnalyticEvent.send_money_to_account
        }
        val payFlow = AnalyticEventFlow(event)
        payFlow.logEvent(AnalyticsEventAction.start)

        // The body is built from the request and the shared vpa, so a VPA must be registered
        // before paying, because a null vpa throws at the !!. The reply is handled by
        // TransactionResultHandler.
        NetworkWrapper.post(
            baseURL + "v1/upi/customer/transactions/pay/initiate",
            true,
            ErrorMapper2
                .buildVpaPaymentJson(payRequest, vpa!!),
            TransactionResultHandler(payFlow, callback, payRequest),
            activity,
            payFlow
        )
    }

    /**
     * Assigns an existing VPA to a bank account by POSTing the bank account id to the VPA's assign
     * endpoint.
     */
    override fun linkVpaAccount(
        vpa: Vpa,
        bankAccount: BankAccount,
        callback: Callback<Vpa>,
        activity: Activity
    ) {
        checkInternetConnection(activity, callback)

        val generateTokenFlow = AnalyticEventFlow(AnalyticEvent.link_vpa)
        generateTokenFlow.logEvent(AnalyticsEventAction.start)

        val url = baseURL + "v1/upi/customer/vpa/" + vpa.id + "/assign"
        var linkJson: JSONObject? = null
        // If building the body throws, linkJson is set to null and the POST is made without a
        // body.
        try {
            linkJson = JSONObject()
            linkJson.put("bank_account_id", bankAccount.id)
        } catch (e: Exception) {
            e.printStackTrace()
            linkJson = null
        }

        NetworkWrapper.post(
            url,
            true, linkJson,
            { result ->
                generateTokenFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    val newVpa = gson.fromJson(response.toString(), Vpa::class.java)

                    // The shared vpa is replaced only when the linked account has the same id,
                    // ignoring case, as the VPA's current bank account. A null current id never
                    // matches a non-null one, and upiState becomes ACTIVE in every success case.
                    if ((vpa.bankAccount?.id).equals(
                            bankAccount.id,
                            ignoreCase = true
                        )
                    ) {
                        WrapperGeneric.vpa = newVpa
                    }

                    upiState = UpiState.ACTIVE
                    callback.onSuccess(newVpa)
                }
            },
            activity,
            generateTokenFlow
        )
    }

    /**
     * Saves the chosen SIM's id and slot in protected preferences before either path below runs,
     * so registration can read them later.
     */
    override fun registerSimCallback(
        sim: Sim,
        callback: RegisterListener,
        activity: Activity,
        isSilent: Boolean
    ) {
        checkInternetConnection(activity, callback)

        UtilSharedPreference.setProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.SIM_ID,
            sim.id
        )
        UtilSharedPreference.setProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.SIM_SLOT_NUM,
            sim.slotNumber.toString()
        )

        uniqueId2 = UtilSharedPreference.getProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID
        )

        // Without a stored unique id, one is fetched first and DeviceIdCallback continues the
        // registration with the same SIM and listener; otherwise registerSim runs at once.
        if (uniqueId2 == null) {
            UniqueIdProvider.fetchUniqueId(activity, DeviceIdCallback(this, activity, sim, callback))
        } else {
            registerSim(sim, callback, activity)
        }
    }

    /**
     * Sends the same permission list as getPermissionStatus but as a CHECK_PERMISSION action, and
     * FailureForwardingCallback passes errors to the caller.
     */
    override fun requestSmsPermission(activity: Activity, callback: Callback<Any?>) {
        checkInternetConnection(activity, callback)
        val permission = arrayOf(
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECEIVE_SMS
        )
        val jsonString = JSONObject()
        val permJsonArray = JSONArray()

        for (perm in permission) {
            permJsonArray.put(perm)
        }

        try {
            jsonString.put("permission", permJsonArray)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val json = JSONObject()
            json.put("action", "CHECK_PERMISSION")
            json.put("content", jsonString)
            json.put("id", "TEST1234")
            NetworkWrapper.sdk.handleResponse(json, FailureForwardingCallback(callback))
        } catch (jsonException: JSONException) {
            reportError(jsonException)
            callback.onFailure(Error("UNKNOWN_ERROR", "Something went wrong. Please try again."))
        }
    }

    /**
     * Starts UPI PIN setup for a bank account by POSTing action "set" with the card's expiry month
     * and year as integers and its last six digits.
     */
    override fun addCardToBankAccount(
        bankAccount: BankAccount,
        card: Card,
        callback: Callback<BankAccount>,
        activity: Activity
    ) {
        checkInternetConnection(activity, callback)

        val setPinFlow = AnalyticEventFlow(AnalyticEvent.set_pin)
        setPinFlow.logEvent(AnalyticsEventAction.start)

        val url = baseURL + "v1/upi/customer/bank_accounts/" + bankAccount.id + "/upipin/initiate"
        var setPinJson: JSONObject? = null
        // If any put or integer conversion throws, setPinJson becomes null and the request is
        // still sent, without a body.
        try {
            setPinJson = JSONObject()
            setPinJson.put("action", "set")
            val cardJson = JSONObject()
            cardJson.put("expiry_month", card.expiryMonth.toInt())
            cardJson.put("expiry_year", card.expiryYear.toInt())
            cardJson.put("last6", card.lastSixDigits)
            setPinJson.put("card", cardJson)
        } catch (e: Exception) {
            e.printStackTrace()
            setPinJson = null
        }

        NetworkWrapper.post(
            url,
            true, setPinJson,
            { result ->
                setPinFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    val acc = gson.fromJson(response.toString(), BankAccount::class.java)
                    callback.onSuccess(acc)
                }
            },
            activity,
            setPinFlow
        )
    }

    /**
     * Creates a VPA for the bank account and username, unless a cached VPA is already active.
     */
    override fun registerAccount(
        bankAccount: BankAccount,
        username: String,
        callback: Callback<UpiAccount>,
        activity: Activity
    ) {
        // Short-circuit: an active cached vpa is returned as a UpiAccount and the state is set
        // ACTIVE with no network call. An inactive or null vpa goes on to registration.
        if (vpa != null && vpa!!.isActive) {
            upiState = UpiState.ACTIVE
            vpa?.let { callback.onSuccess(ErrorMapper2.toUpiAccount(it)) }
            return
        }

        // Unlike the other methods, this one stops here when checkInternetConnection returns
        // false.
        if (!checkInternetConnection(activity, callback)) return
        val registerAcntFlow = AnalyticEventFlow(AnalyticEvent.create_vpa)
        registerAcntFlow.logEvent(AnalyticsEventAction.start)

        NetworkWrapper.post(
            baseURL + "v1/upi/customer/vpa/initiate",
            true,
            ErrorMapper2.buildBankAccountJson(bankAccount, username),
            { result ->
                registerAcntFlow.logEvent(AnalyticsEventAction.end)
                if (result is FailureResult) {
                    callback.onFailure(result.reason as Error)
                } else if (result is SuccessResult) {
                    val response = result.value as JSONObject
                    val gson = Gson()
                    // The parsed VPA becomes the shared vpa that sendPayRequest and later
                    // registerAccount calls use.
                    vpa = gson.fromJson(response.toString(), Vpa::class.java)
                    upiState = UpiState.ACTIVE
                    vpa?.let { callback.onSuccess(ErrorMapper2.toUpiAccount(it)) }
                }
            },
            activity,
            registerAcntFlow
        )
    }

    /**
     * Order matters: baseURL and the token must be set before the merchant check and the auth
     * check, because both later requests and the mismatch branch depend on them.
     */
    override fun initialize(
        merchantKey: String,
        rzpCustId: String,
        handle: String,
        packageName: String,
        monoType: String?,
        activity: Activity,
        baseURL: String,
        callback: SdkInitCallback
    ) {
        WrapperGeneric.baseURL = baseURL

        val protectedValue = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.AUTH_TOKEN)
        NetworkWrapper.token = protectedValue

        uniqueId2 = UtilSharedPreference.getProtectedValue(
            activity, Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID
        )

        val currentMerchantInfo = MerchantInfo(
            merchantKey, "NA",
            monoType, handle, packageName
        )

        // A stored token means an earlier session exists, so its merchant info is compared with
        // the current one; with no token the current info is simply saved.
        if (NetworkWrapper.token != null) {
            val oldMerchantInfo = MerchantInfo.getStoredObject(activity)
            val existingMerchantError: Error? =
                oldMerchantInfo?.checkCustomerIdMismatch(currentMerchantInfo)
            if (existingMerchantError != null) {
                // A customer id mismatch wipes all preferences, saves the new merchant info and
                // drops the token and state, so the auth check below starts fresh. Any other
                // mismatch error fails init and stops before the auth check.
                if (existingMerchantError.errorCode == "CUSTOMER_ID_MISMATCH") {
                    UtilSharedPreference.clearAllPrefs(activity)
                    currentMerchantInfo.saveToSharedPreferences(activity)
                    NetworkWrapper.token = null
                    upiState = UpiState.INITIAL
                } else {
                    callback.onFailure(existingMerchantError)
                    return
                }
            }
        } else {
            currentMerchantInfo.saveToSharedPreferences(activity)
        }

        val initFlow = AnalyticEventFlow(AnalyticEvent.sdk_init)
        initFlow.logEvent(AnalyticsEventAction.start)
        initFlow.logEvent(AnalyticsEventAction.called)

        // Init continues asynchronously in AuthCheckAction, which gets this wrapper, the callback
        // and the flow that was started.
        NetworkWrapper.sdk.checkAuth(
            activity,
            AuthCheckAction(
                activity,
                callback,
                this, initFlow
            )
        )
    }

    /**
     * Forwards an activity lifecycle event name to the SDK as an ACTIVITY_LIFECYCLE action.
     * Failures from the SDK are dropped, and a JSON error is only reported.
     */
    override fun handleLifecycleEvent(lifecycleEvent: String, activity: Activity) {
        val eventJsonString = JSONObject()
        try {
            eventJsonString.put("event", lifecycleEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val json = JSONObject()
            json.put("action", "ACTIVITY_LIFECYCLE")
            json.put("content", eventJsonString)
            json.put("id", "TEST1234")
            NetworkWrapper.sdk.handleResponse(json, object : ErrorCallback {
                override fun onFailure(error: Error) {
                    // ignore failures
                }
            })
        } catch (jsonException: JSONException) {
            reportError(jsonException)
        }
    }

    companion object {
        /**
         * True for any status outside 200 to 299, using integer division: 204 / 100 = 2 gives
         * false, while 404 / 100 = 4 and 199 / 100 = 1 give true.
         */
        fun isExceptionStatusCode(statusCode: Int): Boolean {
            return statusCode / 100 != 2
        }

        /**
         * Builds an Error from the payload's "error" object, which needs "code" and "description";
         * "action" and "sub_code" are optional and default to ErrorAction.none and null.
         */
        fun parseErrorFromException(responsePayload: JSONObject): Error {
            var error: Error
            try {
                if (responsePayload.has("error")) {
                    val errorJson = responsePayload.getJSONObject("error")
                    val code = errorJson.getString("code")
                    val description = errorJson.getString("description")
                    val action =
                        if (errorJson.has("action")) ErrorAction.valueOf(errorJson.getString("action")) else ErrorAction.none
                    val subCode =
                        if (errorJson.has("sub_code")) errorJson.getString("sub_code") else null
                    error = Error(
                        code,
                        description,
                        action,
                        subCode
                    )
                } else {
                    // A payload with no "error" key gives Error.default without reporting
                    // anything.
                    error = Error.default
                }
            } catch (e: Exception) {
                e.printStackTrace()
                WrapperGeneric.reportError(e)
                error = Error.default
            }
            return error
        }
    }
}
