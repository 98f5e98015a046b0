/*
 * Turns UPI customer operations (payments, mandates, beneficiaries, VPAs, concerns, token refresh,
 * consent and rewards) into REST calls through NetworkWrapper, and routes each response to a
 * result handler that parses it and settles the caller's Callback. A typical method opens an
 * AnalyticEventFlow, logs its start, joins the shared companion baseURL with a path, fills a JSON
 * body, and posts, gets or deletes it. The companion holds process-wide state that every instance
 * reads: baseURL, the customer's mobile number and id, the gateway name, the current UpiState and
 * the active Vpa. baseURL must be assigned before any of these methods builds a URL.
 */
package com.razorpay.upi

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.razorpay.upi.networklayer.CallbackLauncher
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.NetworkWrapper
import com.razorpay.upi.networklayer.SuccessResult
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance holds only uniqueId and apiVersion. All customer and session state lives in the
 * companion, so every instance sees the same customer, state and VPA.
 */
open class WrapperGeneric : UpiService, CallbackLauncher {
  /**
   * Read from protected preferences in launch. registerSim sends it as uuid, and as the simid
   * fallback when the SIM has no id.
   */
  var uniqueId: String? = null
  var apiVersion = 1

  /**
   * Only the shared state goes back to INITIAL. vpa, stored tokens and preferences are left
   * untouched.
   */
  override fun reset() {
    Companion.upiState = UpiState.INITIAL
  }

  override fun removeAccount(upiAccount: UpiAccount, callback: Callback<Empty>, activity: Activity) {}
  override fun getAccountBalance(upiAccount: UpiAccount, callback: Callback<AccountBalance>, activity: Activity) {}
  override fun getSims(callback: Callback<Sims>, activity: Activity) {}
  override fun changeCredentials(merchantKey: String, rzpCustId: String, mobileNumber: String?, handle: String, callback: Callback<Empty>, activity: Activity) {
    DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.changeCredentials: entry")
    // Checking initialisation comes first, so nothing is read from or written to preferences
    // before the SDK is set up.
    if(!RazorpayUpi.isInit()) {
      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.changeCredentials: Error: RazorpayUpi is not initialised", null, AdditionalTags("INIT_NOT_CALLED", "RazorpayUpi has not been initialized.", null, null, true))
      callback.onFailure(Error("INIT_NOT_CALLED", "RazorpayUpi has not been initialized.", ErrorAction.none, true))
      return
    }

    val storedMerchantInfo = MerchantInfo.getStoredObject(activity)
    // The package name always comes from the stored record, or is empty when none exists, so this
    // method cannot change it.
    val packageName = storedMerchantInfo?.packageName ?: ""
    val merchantInfo =
      MerchantInfo(merchantKey, rzpCustId, mobileNumber, handle, packageName)

    // checkCustomerIdMismatch returning non-null marks a mismatch. The safe call makes a missing
    // stored record count as no mismatch, so a first call simply saves. On a mismatch the callback
    // fails first, then all cached UPI accounts are cleared, and the new credentials are never
    // saved.
    if(storedMerchantInfo?.checkCustomerIdMismatch(merchantInfo) != null) {
      callback.onFailure(Error("CREDENTIALS_MISMATCH", "Credentials can't be changed once the user is registered.", ErrorAction.none, true))
      UPIAccountsCacheManager.getInstance(activity).removeAllCachedAccounts()
      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.changeCredentials: Error: credentials changed. Need soft logout.", null, AdditionalTags("CREDENTIALS_MISMATCH", "Credentials can't be changed once the user is registered.", null, null, true))
      return
    }

    // Saving only after the mismatch check keeps a registered customer's stored credentials from
    // being replaced by different ones.
    merchantInfo.saveToSharedPreferences(activity)
    DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.changeCredentials: credentials verified. Can continue. Exit")
    callback.onSuccess(Empty())
  }

  override fun initialize(merchantKey: String, rzpCustId: String, handle: String, packageName: String, mobileNumber: String?, activity: Activity, baseURL: String, callback: RazorpayUpi.InitializeCallback) { }

  override fun getAvailableBanks(activity: Activity): List<String>? {
    return null
  }

  override fun getUpiAccounts(callback: Callback<List<UpiAccount>>, activity: Activity, refreshAccount: Boolean) {}

  // Basic methods from UpiService

  override fun onActivityStart(activity: Activity) { }
  override fun handleLifecycleEvent(lifecycleEvent: String, activity: Activity) { }
  override fun getPermissionStatus(callback: Callback<Permission>, activity: Activity) { }
  final override fun payVpa(payRequest: PayRequest, callback: Callback<Transaction>, activity: Activity) {
    // An offline device fails here through the callback before any analytics start event is
    // logged.
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow: AnalyticEventFlow
    // The order of the checks matters: a self-transfer wins even when the payee is a bank account.
    // Otherwise a payee type of bank_account picks the account event, and any other type picks the
    // VPA event.
    if(payRequest.isSelfTransfer) {
      analyticEventFlow = AnalyticEventFlow(AnalyticEvent.self_transfer)
    } else if(payRequest.payee.type == "bank_account") {
      analyticEventFlow = AnalyticEventFlow(AnalyticEvent.send_money_to_account)
    } else {
      analyticEventFlow = AnalyticEventFlow(AnalyticEvent.send_money_to_vpa)
    }
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/transactions/pay/initiate"

    // payRequest.payer must be set, because a null payer throws here before any request is made.
    // The handler also gets the original request along with the flow and the callback.
    val payloadJSON = ErrorMapper2.buildVpaPaymentJson(payRequest, payRequest.payer!!)
    networkWrapper.post(url, true, payloadJSON, FlowPayTransactionHandler(analyticEventFlow, callback, payRequest), activity, analyticEventFlow)
  }

  override fun getBankList(callback: Callback<Banks>, activity: Activity) { }

  /**
   * Sends a DELETE with no body to the deregister endpoint, logged under the deregister event.
   * LogoutHandler gets the activity as well as the flow and the callback.
   */
  override fun getBanks(callback: Callback<Empty>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.deregister)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val url = baseURL + "v1/upi/customer/deregister"

    NetworkWrapper.delete(url, true, null, LogoutHandler(activity, analyticEventFlow, callback), activity, analyticEventFlow)
  }

  @Throws(JSONException::class)
  override fun sendPayRequest(payRequest: PayRequest, callback: Callback<*>, activity: Activity) {}
  override fun fetchAccounts(activity: Activity, callback: Callback<*>) { }
  override fun registerSim(sim: Sim, callback: RazorpayUpi.RegisterListener, activity: Activity, forceRegister: Boolean) { }
  override fun updateAccount(upiAccount: UpiAccount, callback: Callback<UpiAccount>, activity: Activity) {}

  override fun getUpiState2(): UpiState {
    // Read straight from the companion, so every instance returns the same value.
    return Companion.upiState
  }

  override fun getVpa2(): Vpa? {
    return Companion.vpa
  }

  // UpiService
  final override fun postConsentData(consent: Consent, activity: Activity, callback: Callback<*>) {
    // When prefetch is not supported, the consent is reported as a success with no network call
    // and no analytics. The cast to Callback<Empty> is unchecked, so the callback must accept
    // Empty.
    if (!RazorpayUpi.isPrefetchSupports) {
      (callback as Callback<Empty>).onSuccess(Empty())
      return
    }
    DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.postConsentData: entry")

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.post_consent_data)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    // This log reads the companion fields directly. The locals below copy the same fields, and the
    // payload uses those copies.
    DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.postConsentData: posting consent data for mobile ${mobileNumber ?: customerId}")

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/turbo/customer/consent"
    val prefetchData = RazorpayUpi.prefetchData
    val mobileNumber = mobileNumber
    val customerId = customerId

    val consentPayloadJSON = JSONObject()
    try {
      val metadataBanks = JSONObject()
      // Consent data from the caller is used as it is. When it is null or empty, a map with a
      // single banks key is built from the prefetched banks, or from an empty list when none were
      // prefetched. Either way buildPrefetchBanksJson receives a map, and its result goes under
      // metadata.prefetch_bank.
      val consentData = if (!consent.data.isNullOrEmpty()) consent.data as HashMap<String, Any?> else {
        val prefBank: HashMap<*, *> = hashMapOf("banks" to (prefetchData.banks ?: ArrayList<PrefetchBank>()))
        prefBank as HashMap<String, Any?>
      }
      metadataBanks.put("prefetch_bank", ErrorMapper2.buildPrefetchBanksJson(consentData))

      consentPayloadJSON.put("type", consent.type.value)
      consentPayloadJSON.put("message", consent.message)
      // A non-blank mobile number is written first. The string comparison below always holds, so a
      // non-blank customer id then overwrites both identifier keys. With a mobile number and a
      // customer id, the body carries customer_id and the id. With only the mobile number it
      // carries mobile_number and the number. With neither, both keys are absent.
      if (!mobileNumber.isNullOrBlank()) {
        consentPayloadJSON.put("customer_identifier_type", "mobile_number")
        consentPayloadJSON.put("customer_identifier_value", mobileNumber)
      }
      if ("twoParty_axis" == "twoParty_axis" && !customerId.isNullOrBlank()) {
        consentPayloadJSON.put("customer_identifier_type", "customer_id")
        consentPayloadJSON.put("customer_identifier_value", customerId)
      }
      consentPayloadJSON.put("acknowledge", consent.acknowledge)
      consentPayloadJSON.put("timestamp", consent.timeStamp)
      consentPayloadJSON.put("metadata", metadataBanks)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    networkWrapper.post(url, false, consentPayloadJSON, ConsentResultHandler(activity, analyticEventFlow, callback as Callback<Empty>), activity, analyticEventFlow)
    DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.postConsentData: exit")

  }

  /**
   * Builds the device payload for the token endpoint from stored SIM values and the given
   * uniqueId, then posts it with FlowEmptyActivityHandler, which also gets this service.
   * referenceId ties the analytics flow to the caller's flow; launch passes its
   * flowReferenceIdTime here.
   */
  fun refreshToken(activity: Activity, callback: Callback<*>, referenceId: String?, uniqueId: String?) {
    val analyticEventFlow =  AnalyticEventFlow(AnalyticEvent.refresh_token, referenceId)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper

    val url = baseURL + "v1/upi/customer/token/initiate"
    val simId = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.SIM_ID)
    val simSlotNumber = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.SIM_SLOT_NUM)
    var payloadJSON: JSONObject? = null
    try {
      payloadJSON = JSONObject()
      // Calling getDeviceIpAddress() method to get the device IP address.
      payloadJSON.put("ip", ErrorMapper2.getDeviceIpAddress(activity))
      payloadJSON.put("os", "android")
      payloadJSON.put("os_version", ErrorMapper2.getOsVersion())
      // A stored SIM id that is absent or empty falls back to uniqueId, in which case simid and
      // uuid carry the same value.
      if(simId == null || simId.isEmpty()) {
        payloadJSON.put("simid", uniqueId)
      }else {
        payloadJSON.put("simid", simId)
      }
      payloadJSON.put("uuid", uniqueId)
      payloadJSON.put("type", "mobile")
      payloadJSON.put("geocode", "0,0")
      val merchantInfo = MerchantInfo.getStoredObject(activity)
      payloadJSON.put("app_name", merchantInfo?.packageName)

      // Creating json object for additional information
      val additionalInfoJsonObject = JSONObject()
      // The nested sdk object carries the stored slot number under simId, separate from the
      // top-level simid.
      additionalInfoJsonObject.put("simId", simSlotNumber)
      payloadJSON.put("sdk", additionalInfoJsonObject)
    } catch (e: Exception) {
      // If building fails, the body becomes null and the request is still posted without a
      // payload.
      e.printStackTrace()
      payloadJSON = null
    }

    // The unchecked cast requires the caller's callback to accept Empty.
    networkWrapper.post(url, true, payloadJSON, FlowEmptyActivityHandler(analyticEventFlow, callback as Callback<Empty>, this, activity), activity, analyticEventFlow)
  }

  /**
   * Unlike refreshToken, this takes the SIM id and slot from the Sim argument and the uuid from
   * this instance's uniqueId. uniqueId must therefore be filled in first, or uuid and any simid
   * fallback are sent as null.
   */
  fun registerSim(sim: Sim, callback: Callback<Empty>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.register)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customers/verification/initiate"

    val simId = sim.id
    // The slot number is sent as a string, for example slot 1 becomes "1" in sdk.simId.
    val simSlotNumber = sim.slotNumber.toString()
    val uniqueId = this.uniqueId

    var payloadJSON: JSONObject? = null
    try {
      val storedMerchantInfo = MerchantInfo.getStoredObject(activity)
      // No payload is sent when no merchant info is stored
      if (storedMerchantInfo != null) {
        // The customer id comes from the stored merchant record, not from the companion's
        // customerId.
        val customerId = storedMerchantInfo.customerId
        payloadJSON = JSONObject()
        payloadJSON.put("customer_id", customerId)
        // Calling getDeviceIpAddress() method to get the device IP address.
        payloadJSON.put("ip", ErrorMapper2.getDeviceIpAddress(activity))
        payloadJSON.put("os", "android")
        payloadJSON.put("os_version", ErrorMapper2.getOsVersion())
        if (simId == null || simId.isEmpty()) {
          payloadJSON.put("simid", uniqueId)
        } else {
          payloadJSON.put("simid", simId)
        }
        payloadJSON.put("uuid", uniqueId)
        payloadJSON.put("type", "mobile")
        payloadJSON.put("geocode", "0,0")
        val merchantInfo = MerchantInfo.getStoredObject(activity)
        payloadJSON.put("app_name", merchantInfo?.packageName)

        // Creating json object for additional information
        val additionalInfoJsonObject = JSONObject()
        additionalInfoJsonObject.put("simId", simSlotNumber)
        payloadJSON.put("sdk", additionalInfoJsonObject)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // Any failure while building drops the whole body, and the request is still posted with no
      // payload.
      payloadJSON = null
    }

    // EmptyResultHandler gets this service and the activity as well as the flow and the callback.
    networkWrapper.post(url, false, payloadJSON, EmptyResultHandler(analyticEventFlow, callback, this, activity), activity, analyticEventFlow)
  }


  /**
   * History, active and pending lists all go through fetchMandates, which logs the start event
   * itself. These wrappers only choose the response filter and the analytics event.
   */
  final override fun getHistoryMandates(callback: Callback<Mandates>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.history_mandate_list)
    fetchMandates("history", analyticEventFlow, callback, activity)
  }

  final override fun getActiveMandates(callback: Callback<Mandates>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.active_mandate_list)
    fetchMandates("active", analyticEventFlow, callback, activity)
  }

  final override fun getMandatesByStatus(status: MandateStatus, callback: Callback<Mandates>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.mandate_list)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Filters with the query key status rather than the response key that fetchMandates uses. The
    // value is MandateStatus.status, for example a status string "x" gives
    // mandates?status=x&expand[]=payee&expand[]=payer.
    val url = baseURL + "v1/upi/customer/mandates?status=${status.status}&expand[]=payee&expand[]=payer"

    networkWrapper.get(url, true, MandatesResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun getPendingMandates(callback: Callback<Mandates>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.pending_mandate_list)
    fetchMandates("pending", analyticEventFlow, callback, activity)
  }

  final override fun getMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.get_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // The mandate id is appended as a path segment, and the response is read by
    // MandateDataHandler.
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id

    networkWrapper.get(url, true, MandateDataHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun authorizeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.authorize_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Each mandate action posts to mandates/{id}/{action}/initiate. Authorize, reject, revoke and
    // unpause send no body, and each action uses its own handler class.
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id + "/authorize/initiate"
    networkWrapper.post(url, true, null, MandateFetchHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  /**
   * JSONException is declared rather than caught, so a failed put reaches the caller before any
   * request is sent. startDate and endDate are passed on unchanged as pause_start and pause_end.
   */
  @Throws(JSONException::class)
  final override fun pauseMandate(mandate: Mandate, pauseMandateRequest: PauseMandateRequest, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.pause_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id + "/pause/initiate"

    val payloadJSON = JSONObject()
    payloadJSON.put("pause_start", pauseMandateRequest.startDate)
    payloadJSON.put("pause_end", pauseMandateRequest.endDate)
    networkWrapper.post(url, true, payloadJSON, FlowMandateHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun rejectMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.reject_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id + "/reject/initiate"
    networkWrapper.post(url, true, null, FlowMandateFallbackHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun revokeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.revoke_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id + "/revoke/initiate"
    networkWrapper.post(url, true, null, FlowMandateUpdateHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun unpauseMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.unpause_mandate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/mandates/" + mandate.id + "/unpause/initiate"
    networkWrapper.post(url, true, null, MandateResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun linkVpaAccount(vpa: Vpa, bankAccount: BankAccount, callback: Callback<Vpa>, activity: Activity) {}

  override fun addCardToLinkedAccount(card: Card, bankAccount: LinkedBankAccount, callback: Callback<UpiAccount>, activity: Activity) {}
  final override fun getTransactionHistory(skip: Int, count: Int, callback: Callback<Transactions>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.transaction_history)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper

    // skip and count are passed straight into the query. For example, skip 20 and count 10 end the
    // URL with skip=20&count=10, which asks for the third page of ten. Payer, payee, upi and
    // concern details are expanded.
    val url = baseURL + "v1/upi/customer/transactions?expand[]=payer&expand[]=payee&expand[]=upi&expand[]=concern&response=history&skip=$skip&count=$count"
    networkWrapper.get(url, true, FlowTransactionsGsonHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun checkTransactionStatus(transaction: Transaction, callback: Callback<Transaction>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.check_transaction_status)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Posts with no body to the per-transaction check endpoint, and the handler returns a
    // Transaction.
    val url = baseURL + "v1/upi/customer/transactions/" + transaction.id + "/check/initiate"

    networkWrapper.post(url, true, null, TransactionResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun checkQueryStatus(transaction: Transaction, callback: Callback<Concern>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.check_query)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Concern status is fetched by transaction id with a POST that has no body.
    val url = baseURL + "v1/upi/customer/concerns/transactions/" + transaction.id + "/status"

    networkWrapper.post(url, true, null, ConcernResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun addCardToUpiAccount(upiAccount: UpiAccount, card: Card, callback: Callback<UpiAccount>, activity: Activity) {}
  override fun addCardToBankAccount(bankAccount: BankAccount, card: Card, callback: Callback<BankAccount>, activity: Activity) {}
  override fun getBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity) {}
  override fun checkVpaAvailability(vpa: Vpa, callback: Callback<VpaAvailability>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.check_available_vpa)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)
    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/vpa/available/initiate"
    var payloadJSON: JSONObject? = null
    try {
      payloadJSON = JSONObject()
      // The VPA's address is sent under the username key. A failed build posts a null body.
      payloadJSON.put("username", vpa.address)
    } catch (e: Exception) {
      e.printStackTrace()
      payloadJSON = null
    }
    networkWrapper.post(url, true, payloadJSON, VpaAvailabilityHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun fetchVpa(bankAccount: BankAccount, username: String, callback: Callback<Vpa>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.get_vpa_fetch)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/vpa/initiate"
    // buildBankAccountJson forms the body from the bank account and the chosen username.
    val payloadJSON = ErrorMapper2.buildBankAccountJson(bankAccount, username)
    networkWrapper.post(url, true, payloadJSON, VpaCreateHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun addBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.add_beneficiary)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/beneficiaries"

    var payloadJSON: JSONObject? = null
    try {
      // Only the validation flag, type and id of the beneficiary are sent.
      payloadJSON = JSONObject()
      payloadJSON.put("validated", beneficiary.isValidated)
      payloadJSON.put("type", beneficiary.type)
      payloadJSON.put("id", beneficiary.id)
    } catch (e: Exception) {
      e.printStackTrace()
      payloadJSON = null
    }
    networkWrapper.post(url, true, payloadJSON, BeneficiaryResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun getQueries(skip: Int, count: Int, callback: Callback<Transactions>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.get_queries)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Expands fields of the nested transaction, since each concern wraps a transaction. Paging
    // works as in getTransactionHistory.
    val url = baseURL + "v1/upi/customer/concerns/transactions?expand[]=transaction.payee&expand[]=transaction.payer&expand[]=transaction.upi&skip=$skip&count=$count"
    networkWrapper.get(url, true, FlowTransactionsListHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun getBlockedBeneficiaries(callback: Callback<Beneficiaries>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.get_blocked_beneficiaries)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper

    // Blocked beneficiaries
    val unblockUrl = baseURL + "v1/upi/customer/beneficiaries?blocked=1"

    networkWrapper.get(unblockUrl, true, BeneficiariesResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun getBeneficiaries(activity: Activity, callback: Callback<*>) {
    if (!checkInternetConnection(activity, callback)) return

    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.get_beneficiary)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)


    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/beneficiaries"
    // The unchecked cast requires the caller's callback to accept Beneficiaries.
    networkWrapper.get(url, true, BeneficiariesResultHandler(analyticEventFlow, callback as Callback<Beneficiaries>), activity, analyticEventFlow)
  }

  override fun acceptTransaction(transaction: Transaction, callback: Callback<Transaction>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.accept_transaction)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)


    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/transactions/" + transaction.id + "/authorize/initiate"

    // The handler gets the original transaction together with the server response.
    networkWrapper.post(url, true, null, TransactionWithPartiesHandler(analyticEventFlow, callback, transaction), activity, analyticEventFlow)
  }

  override fun deleteVpa(vpa: Vpa, callback: Callback<Empty>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.delete_user_vpa)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/vpa/" + vpa.id

    // Sends a DELETE with the VPA id in the path and no body. EmptySuccessHandler reports an Empty
    // result.
    networkWrapper.delete(url, true, null, EmptySuccessHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun requestMoney(collectRequest: CollectRequest, callback: Callback<Transaction>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.request_money)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)


    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/transactions/collect/initiate"

    // Creating collect request building the request json
    var collectRequestJSON: JSONObject? = null
    try {
      collectRequestJSON = JSONObject()
      collectRequestJSON.put("amount", collectRequest.amount)
      collectRequestJSON.put("currency", collectRequest.currency)
      collectRequestJSON.put("expire_at", collectRequest.expireAt)
      // A null or empty description is sent as "UPI", so the field is never blank.
      collectRequestJSON.put(
        "description",
        if (TextUtils.isEmpty(collectRequest.description)) "UPI" else collectRequest.description
      )

      // Creating payee json
      val payeeJson = JSONObject()
      // A missing payee or payer throws inside the try. The catch then sets the body to null, and
      // the request is still posted.
      payeeJson.put("id", collectRequest.payee!!.id)
      payeeJson.put("type", "vpa")
      collectRequestJSON.put("payee", payeeJson)

      // Creating payer json
      val payerJSON = JSONObject()
      payerJSON.put("validated", collectRequest.payer!!.isValidated)
      payerJSON.put("type", "vpa")
      payerJSON.put("id", collectRequest.payer!!.id)
      payerJSON.put("address", collectRequest.payer!!.address)
      // The payer's userName is sent as beneficiary_name, and both payee and payer are typed as
      // vpa.
      payerJSON.put("beneficiary_name", collectRequest.payer!!.userName)
      collectRequestJSON.put("payer", payerJSON)

    } catch (e: Exception) {
      e.printStackTrace()
      collectRequestJSON = null
    }
    networkWrapper.post(url, true, collectRequestJSON, FlowCollectTransactionHandler(analyticEventFlow, callback, collectRequest), activity, analyticEventFlow)
  }

  override fun validateVpa(activity: Activity, callback: Callback<*>, username: String?, handle: String?) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.validate_vpa)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // Shares its endpoint with validateBankAccount. The type field tells the server which kind of
    // check to run.
    val url = baseURL + "v1/upi/customer/beneficiaries/validate"

    var payloadJSON: JSONObject? = null
    try {
      payloadJSON = JSONObject()
      payloadJSON.put("type", "vpa")
      payloadJSON.put("username", username)
      payloadJSON.put("handle", handle)
    } catch (e: Exception) {
      e.printStackTrace()
      payloadJSON = null
    }

    // The unchecked cast requires the caller's callback to accept Beneficiary.
    networkWrapper.post(url, true, payloadJSON, BeneficiaryValidationHandler(analyticEventFlow, callback as Callback<Beneficiary>), activity, analyticEventFlow)
  }

  override fun validateBankAccount(accountNumber: String, activity: Activity, ifsc: String, callback: Callback<*>, beneficiaryName: String?) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.validate_bank_account)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/beneficiaries/validate"

    var payloadJSON: JSONObject? = null
    try {
      payloadJSON = JSONObject()
      payloadJSON.put("type", "bank_account")
      payloadJSON.put("account_number", accountNumber)
      payloadJSON.put("ifsc", ifsc)
      payloadJSON.put("beneficiary_name", beneficiaryName)
    } catch (e: Exception) {
      e.printStackTrace()
      payloadJSON = null
    }

    // Here the type is bank_account, with account number, IFSC and an optional beneficiary name. A
    // null name is passed to put as it is.
    networkWrapper.post(url, true, payloadJSON, BeneficiaryResultHandler(analyticEventFlow, callback as Callback<Beneficiary>), activity, analyticEventFlow)
  }

  override fun rejectTransaction(transaction: Transaction, beneficiary: Beneficiary, callback: Callback<Transaction>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(if(beneficiary.isBlocked) AnalyticEvent.blocked_beneficiaries else AnalyticEvent.reject_transaction)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/transactions/" + transaction.id + "/reject/initiate"

    var payloadJSON: JSONObject? = null
    // adding beneficiary and spam details
    try {
      // A body is sent only when the beneficiary is blocked or marked as spam. Otherwise
      // payloadJSON stays null and the reject carries no body.
      if(beneficiary.isBlocked || beneficiary.isSpam) {
        val beneficiaryJSON = JSONObject()
        beneficiaryJSON.put("blocked", beneficiary.isBlocked)
        beneficiaryJSON.put("spammed", beneficiary.isSpam)
        // The address is split at "@", so "alice@bank" gives username "alice" and handle "bank".
        // An address without "@" throws at index 1 before payloadJSON is assigned, so the request
        // goes without a body.
        val vpaArray =  beneficiary.address.split("@").toTypedArray()
        beneficiaryJSON.put("username", vpaArray[0])
        beneficiaryJSON.put("handle", vpaArray[1])
        beneficiaryJSON.put("type", "vpa")
        payloadJSON = JSONObject()
        payloadJSON.put("beneficiary", beneficiaryJSON)
      }
    }catch (e: Exception) {
      e.printStackTrace()
    }
    // TransactionGsonHandler gets only the callback. The analytics flow is passed only to the post
    // call.
    networkWrapper.post(url, true, payloadJSON, TransactionGsonHandler(callback), activity, analyticEventFlow)
  }

  override fun requestSmsPermission(activity: Activity, permissionCallback: Callback<*>) { }

  final override fun generateQrCodeUrl(transactionId: String?, amount: String): String {
    val collectRequestPayer =
      vpa?.address + "&pn=" + vpa?.bankAccount?.beneficiaryName
    var qrURL = "upi://pay?pa=" + collectRequestPayer
    // Creating QR Code string
    qrURL += "&tn=" + transactionId + "&am=" + amount + "&mam=null&cu=INR&"
    try {
      qrURL =
        "https://api.qrserver.com/v1/create-qr-code/?data=" + URLEncoder.encode(qrURL, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
      e.printStackTrace()
      // If the encoding is not supported, an empty string is returned instead of a URL.
      qrURL = ""
    }
    return qrURL
  }

  override fun raiseQuery(transaction: Transaction, concernText: String, activity: Activity, callback: Callback<*>) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.raise_query)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/concerns/transactions/" + transaction.id

    var payloadJSON: JSONObject? = null
    try {
      payloadJSON = JSONObject()
      // The concern text goes in the comment field, and the URL targets the concern for this
      // transaction id.
      payloadJSON.put("comment", concernText)
    } catch (e: Exception) {
      e.printStackTrace()
      payloadJSON = null
    }
    networkWrapper.post(url, true, payloadJSON, ConcernResultHandler(analyticEventFlow, callback as Callback<Concern>), activity, analyticEventFlow)
  }

  override fun getPendingTransactions(callback: Callback<Transactions>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.pending_transaction_history)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)


    val networkWrapper = NetworkWrapper
    // Returns at most the first 100 pending transactions, with no paging parameters. The handler
    // gets only the callback.
    val url = baseURL + "v1/upi/customer/transactions?expand[]=payer&expand[]=payee&expand[]=upi&response=pending&count=100"

    networkWrapper.get(url, true, TransactionsGsonHandler(callback), activity, analyticEventFlow)
  }

  override fun unblockBeneficiary(blockBeneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.unblock_blocked_beneficiaries)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    val url = baseURL + "v1/upi/customer/beneficiaries/handle"

    var beneficiaryPayloadJSON: JSONObject? = null
    try {
      beneficiaryPayloadJSON = JSONObject()
      beneficiaryPayloadJSON.put("blocked", blockBeneficiary.isBlocked)
      beneficiaryPayloadJSON.put("spammed", blockBeneficiary.isSpam)

      // Only the part of the address before "@" is used, for username. The handle comes from the
      // beneficiary's own handle field, not from the split.
      val user = blockBeneficiary.address.split("@")

      beneficiaryPayloadJSON.put("username", user[0])

      beneficiaryPayloadJSON.put("handle", blockBeneficiary.handle)

      // The blocked and spammed flags are sent as they are, so the same endpoint also accepts a
      // blocked state of true.
      beneficiaryPayloadJSON.put("type", "vpa")


    } catch (e: Exception) {
      e.printStackTrace()
      beneficiaryPayloadJSON = null
    }

    networkWrapper.post(url, true, beneficiaryPayloadJSON, BeneficiaryResponseHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  override fun linkBankAccount(linkedBankAccount: LinkedBankAccount, callback: RazorpayUpi.LinkBankAccountCallback, activity: Activity) {}
  override fun registerAccount(bankAccount: BankAccount, username: String, callback: Callback<UpiAccount>, activity: Activity) {}
  override fun setDefaultVpa(vpa: Vpa, callback: Callback<Vpa>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // analytics
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.set_user_vpa)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // The VPA id goes in the path, and the request has no body.
    val url = baseURL + "v1/upi/customer/vpa/" + vpa.id + "/default"

    networkWrapper.post(url, true, null, FlowVpaHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun launch(flowReferenceIdTime: String, callback: Callback<*>, activity: Activity) {
    if (!checkInternetConnection(activity, callback)) return

    // The stored id is reused on later launches. A fresh one is generated only when none is saved
    // yet.
    uniqueId = UtilSharedPreference.getProtectedValue(activity, Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID)
    if (uniqueId == null) {
      // Generation is handed to UniqueIdProvider along with a PrefUniqueIdSaver that carries this
      // service, the flow reference and the callback, cast to Callback<Empty>.
      UniqueIdProvider.generateUniqueId(activity,
        PrefUniqueIdSaver(this, activity, flowReferenceIdTime, callback as Callback<Empty>)
      )
    } else {
      // With an id already stored, the token is refreshed directly, under the same flow reference.
      refreshToken(activity, callback, referenceId = flowReferenceIdTime, uniqueId = uniqueId)
    }
  }

  final override fun calculateFees(payRequest: PayRequest, callback: RazorpayUpi.FeeCalculationCallback, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.calculate_cfb)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    val networkWrapper = NetworkWrapper
    // The companion mobileNumber must be set, because a null value throws here before any request.
    // The call goes to a fixed absolute URL, not to baseURL.
    val contactNumber = mobileNumber!!
    val payloadJSON = ErrorMapper2.buildUpiPaymentPayload(payRequest, contactNumber)
    networkWrapper.post("https://api.razorpay.com/v1/payments/calculate/fees", false, payloadJSON, CfbDisplayResultHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun checkRewardEligibility(activity: Activity, callback: RazorpayUpi.RewardEligibilityCallback, action: String, amount: String?) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.reward_eligibility)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    // Stays 0 when amount is null, and 0 is what a payment action then sends.
    var amountValue = 0
    // Without a mobile number the customer is reported as not eligible, and the flow is closed
    // with no network call.
    if (mobileNumber == null) {
      callback.onSuccess(CustomerReward(false, null))
      analyticEventFlow.logEvent(AnalyticsEventAction.end)
      return
    }

    val networkWrapper = NetworkWrapper
    val contactNumber = mobileNumber!!
    val payloadJSON = JSONObject()
    // As in the payment payload, a whole number is taken as paise and a decimal as rupees
    if (amount != null) {
      // A whole-number string is sent unchanged, while anything with a fraction is scaled by 100.
      // So "10.5" becomes 1050, "250" stays 250, and "2.50" also becomes 250. A string that is not
      // numeric reports the customer as ineligible and closes the flow, without a network call.
      amountValue = amount.toIntOrNull() ?: amount.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: run {
        callback.onSuccess(CustomerReward(false, null))
        analyticEventFlow.logEvent(AnalyticsEventAction.end)
        return
      }
    }
    try {
      payloadJSON.put("action", action)
      payloadJSON.put("contact", contactNumber)
      // Only the payment action carries a data object with the amount. Other actions send just
      // action and contact.
      if (action == "payment") {
        val dataJSON = JSONObject()
        dataJSON.put("amount", amountValue)
        payloadJSON.put("data", dataJSON)
      }
    } catch (e: Exception) {
      // A failed put is logged. The partly filled payload is still posted.
      DebugLogger.log(activity, DebugLogger.TYPE.EXCEPTION, "UtilApp.getRewardEligibilityPayload: exception", e)
    }
    networkWrapper.post("https://api.razorpay.com/v1/upi/turbo/reward/eligibility", false, payloadJSON, RewardResultHandler(analyticEventFlow, callback), activity, analyticEventFlow)
  }

  final override fun allocateReward(action: String, amount: String?, sdkSessionId: String?, paymentId: String?, callback: Callback<Boolean>, activity: Activity) {
    val analyticEventFlow = AnalyticEventFlow(AnalyticEvent.reward_allocate)
    analyticEventFlow.logEvent(AnalyticsEventAction.start)

    // Without a mobile number the allocation reports false through onSuccess rather than
    // onFailure, and no request is sent.
    if (mobileNumber == null) {
      callback.onSuccess(false)
      analyticEventFlow.logEvent(AnalyticsEventAction.end)
      return
    }

    val networkWrapper = NetworkWrapper
    val contactNumber = mobileNumber!!
    val payloadJSON = JSONObject()
    try {
      payloadJSON.put("action", action)
      payloadJSON.put("contact", contactNumber)
      val dataJSON = JSONObject()
      // A payment action identifies the reward by payment id. Any other action uses the SDK
      // session id, and a null value is passed to put as it is.
      if (action == "payment") {
        dataJSON.put("payment_id", paymentId)
      } else {
        dataJSON.put("sdk_session_id", sdkSessionId)
      }
      payloadJSON.put("data", dataJSON)
    } catch (e: Exception) {
      DebugLogger.log(activity, DebugLogger.TYPE.EXCEPTION, "UtilApp.getRewardAllocatePayload: exception", e)
    }
    // SuccessRetryHandler gets this service and every original argument, including amount, which
    // the payload itself never carries.
    networkWrapper.post("https://api.razorpay.com/v1/upi/turbo/reward/allocate", false, payloadJSON,
      SuccessRetryHandler(analyticEventFlow, callback, this, action, amount, sdkSessionId, paymentId, activity), activity, analyticEventFlow)
  }

  /**
   * Shared state for all instances, and the static helpers used from Java and from the handlers.
   */
  companion object {
    var baseURL: String? = null
    var customerName: String? = null
    var mobileNumber: String? = null
    var customerId: String? = null
    var gatewayName: String? = null
    var minUsableVersion: String? = null
    var blockedVersionList: List<String>? = null
    /**
     * Set to REGISTERED or ACTIVE by handleRegistrationResponse, and back to INITIAL by reset.
     */
    var upiState: UpiState = UpiState.INITIAL

    /**
     * Parsed from the registration response and read by getVpa2 and generateQrCodeUrl.
     */
    var vpa: Vpa? = null
    var errorMappings: ErrorMappings? = null

    /**
     * The JvmName keeps this function from clashing on the JVM with the getter that Kotlin
     * generates for errorMappings. The two setters below use it for the same reason.
     */
    @JvmName("errorMappingsValue")
    fun getErrorMappings(): ErrorMappings? = errorMappings

    /** Setter forms of upiState and vpa for the callers that call them. */
    @JvmName("changeUpiState")
    fun setUpiState(state: UpiState) {
      upiState = state
    }

    @JvmName("changeVpa")
    fun setVpa(newVpa: Vpa?) {
      vpa = newVpa
    }

    fun postAnalyticsData() {
      AnalyticsUtil.postData()
    }

    /**
     * Prints the trace, records the exception with its message in analytics, then flushes the
     * analytics data at once.
     */
    fun reportError(e: Exception) {
      e.printStackTrace()
      AnalyticsUtil.reportError(e, "error", e.message)
      postAnalyticsData()
    }

    /**
     * Checks whether the device is connected to the internet. If not then call callback and
     * returns false
     * @param context app context
     * @param callback callback to be executed if there is no internet connection detected.
     * @return returns true if the internet is connected, false otherwise.
     */
    @JvmStatic
    fun checkInternetConnection(context: Context, callback: Callback<*>): Boolean {
      // Checking the internet connectivity
      // If internet is not connected
      return if (!BaseUtils.isConnected(context)) {
        // This error is built from code and message only, while the init failure in
        // changeCredentials also passes ErrorAction.none and true.
        val errorMessage = "There is no internet connection to proceed further. Turn on your mobile data and try again."
        callback.onFailure(
          Error(
            "NO_INTERNET_CONNECTION",
            errorMessage
          )
        )
        false
      } else {
        true
      }
    }

    @JvmStatic
    fun handleRegistrationResponse(
      upiService: WrapperGeneric,
      callback: Callback<*>,
      responseJson: JSONObject,
      activity: Activity
    ) {
      try {
        // Both id and auth_token must be present. Without them the callback fails with
        // UNKNOWN_ERROR, and no state or preference changes.
        if (responseJson.has("id") && responseJson.has("auth_token")) {
          // A VPA counts only when the vpa key exists, is not JSON null, and has a non-null id.
          // Otherwise the customer is only REGISTERED, and the shared vpa is left as it was.
          if (responseJson.has("vpa") && !responseJson.isNull("vpa") && responseJson.getJSONObject("vpa").has("id") &&
            !responseJson.getJSONObject("vpa").isNull("id")) {
            val vpaJSON = responseJson.getJSONObject("vpa")
            // A JSON null bank_account reads as an object whose text is "null", which gives
            // REGISTERED, while any real account gives ACTIVE. A missing bank_account key throws
            // and ends in UNKNOWN_ERROR.
            val bankAccount = vpaJSON["bank_account"]
              if (bankAccount == null || bankAccount.toString().equals(
                  "null",
                  ignoreCase = true
                )
              ) {
                upiState = UpiState.REGISTERED
              } else {
                upiState = UpiState.ACTIVE
              }
            vpa = Gson().fromJson(vpaJSON.toString(), Vpa::class.java)
          } else {
            upiState = UpiState.REGISTERED
          }
          val sharedPreference = UtilSharedPreference
          // The device id and auth token are saved to protected preferences, and the token is also
          // given to NetworkWrapper for later calls. Success is reported only after both are done.
          sharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.DEVICE_ID, responseJson.getString("id"))
          sharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.AUTH_TOKEN, responseJson.getString("auth_token"))
          NetworkWrapper.setToken(responseJson.getString("auth_token"))
          val jsonData = JSONObject()
          jsonData.put("success", true)
          (callback as Callback<Empty>).onSuccess(Empty())
        } else {
          callback.onFailure(Error("UNKNOWN_ERROR", "Something went wrong. Please try again."))
        }
      } catch (e: Exception) {
        callback.onFailure(Error("UNKNOWN_ERROR", "Something went wrong. Please try again."))
        reportError(e)
      }
    }



    /**
     * Fetches the mandates of the given response type from the server
     * @param status response type of the mandates to fetch
     * @param analyticEventFlow flow used for logging the request
     * @param callback
     * @param activity
     */
    @JvmStatic
    fun fetchMandates(status: String, analyticEventFlow: AnalyticEventFlow, callback: Callback<Mandates>, activity: Activity) {
      analyticEventFlow.logEvent(AnalyticsEventAction.start)

      val networkWrapper = NetworkWrapper
      val url = baseURL + "v1/upi/customer/mandates?response=$status&expand[]=payee&expand[]=payer"
      // The analytics end event is logged before the result is examined, so it is recorded for
      // success and failure alike. A result that is neither FailureResult nor SuccessResult calls
      // neither callback method.
      networkWrapper.get(url, true, { result: NetworkResult<*, *> ->
        analyticEventFlow.logEvent(AnalyticsEventAction.end)
        if (result is FailureResult) {
          // The failure reason is cast to Error, and the success value is cast to JSONObject and
          // parsed with Gson into Mandates.
          callback.onFailure(result.reason as Error)
        } else if (result is SuccessResult) {
          val jsonResponse = (result.value as JSONObject).toString()
          val mandatesResponse: Mandates = Gson().fromJson<Mandates>(jsonResponse, Mandates::class.java)
          callback.onSuccess(mandatesResponse)
        }
      }, activity, analyticEventFlow)
    }



    @JvmStatic
    fun getBankSdkConfig(activity: Activity, callback: Callback<*>, customerId: String?, flowReferenceIdTime: String) {
      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.getBankSDKConfig: entry")

      // An empty flowReferenceIdTime opens a standalone flow. Otherwise the flow is tied to the
      // caller's reference.
      val analyticEventFlow = if(flowReferenceIdTime.isEmpty()) AnalyticEventFlow(AnalyticEvent.get_bank_sdk_config) else AnalyticEventFlow(AnalyticEvent.get_bank_sdk_config, flowReferenceIdTime)
      analyticEventFlow.logEvent(AnalyticsEventAction.start)

      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.getBankSDKConfig: getting config for custId $customerId & mobile $mobileNumber")
      val networkWrapper = NetworkWrapper
      // Uses the v2 path with the shared gatewayName as a path segment.
      val url = baseURL + "v2/upi/turbo/$gatewayName/config"

      // The body holds the given customer id and the shared mobile number. The unchecked cast
      // requires the caller's callback to accept MerchantConfig.
      networkWrapper.post(url, false, ErrorMapper2.buildCustomerJson(customerId, mobileNumber, null), BankSdkConfigHandler(activity, analyticEventFlow, callback as Callback<MerchantConfig>), activity, analyticEventFlow)
      DebugLogger.log(activity.applicationContext, DebugLogger.TYPE.MESSAGE, "WrapperGeneric.getBankSDKConfig: exit")

    }

  }

}
