package com.razorpay

import android.app.Activity
import android.content.pm.PackageManager
import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Banks
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.Sim
import com.razorpay.upi.UpiAccount
import org.json.JSONObject

/**
 * Drives the UPI Turbo account-linking flow. Each step hands a listener to razorpayTurboHelper and
 * reports its outcome through returnResponse as a UpiTurboLinkAction. Most steps dereference
 * activity with !!, so activity must be set before they run.
 */
internal class RazorpayTurbo {

    var activity: Activity? = null
    var razorpayTurboHelper: RazorpayTurboHelper
    private lateinit var sdkVersion: String
    var customerId: String? = null
    var customerMobile: String? = null
    init {
        // The key id read from preferences is shared by the helper and the analytics setup below.
        val keyId: String = PrefsStore.getRazorpayKeyId(context = activity!!)
        razorpayTurboHelper = RazorpayTurboHelper(keyId)
        AnalyticsUtil.initAnalytics(context = activity!!, keyId)
    }

    /**
     * Success moves on to getPopularBanks. Failure is returned as a SELECT_BANK error.
     */
    fun getBankList() {
        razorpayTurboHelper?.let { helper ->
            val listener = RazorpayTurboGetBankListListener(this)
            helper.getBankList(listener)
        }
    }

    private fun getBankAccounts(bankCode: String) {
        razorpayTurboHelper?.let { helper ->
            val listener = RazorpayTurboGetBankAccountsListener(this)
            helper.getBankAccounts(bankCode, activity!!, listener)
        }
    }

    /**
     * If the helper call throws, this falls back to prefetchAndLinkAccount. The fallback runs only
     * once listener was assigned, so a throw while building the listener skips it.
     */
    private fun fetchExistingAccounts() {
        var listener: RazorpayTurboHelper.HelperListener<AllAccounts>? = null
        try {
            listener = RazorpayTurboFetchExistingAccountsListener1(this)
            razorpayTurboHelper?.fetchExistingAccounts(activity!!, listener)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (listener != null) {
                // Default fallback
                prefetchAndLinkAccount()
            }
        }
    }

    /**
     * Re-enters onActivityResult with PREFETCH_REQ_CODE, RESULT_CANCELED and no data, the same
     * path as a cancelled prefetch screen. It does nothing while activity is null.
     */
    fun prefetchAndLinkAccount() {
        activity?.let { act ->
            onActivityResult(RazorpayTurboHelper.PREFETCH_REQ_CODE, Activity.RESULT_CANCELED, null, act)
        }
    }

    /**
     * On failure the full bankList passed in is shown instead of popular banks, so the user still
     * gets a SELECT_BANK choice rather than an error.
     */
    fun getPopularBanks(bankList: Banks) {
        razorpayTurboHelper?.let { helper ->
            helper.getPopularBanks(object : HelperListener<List<Bank>> {
                override fun onSuccess(bankList1: List<Bank>) {
                    sendLoaderData("Select your bank")
                    val action1 = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_BANK, bankList1, null, this@RazorpayTurbo)
                    returnResponse(action1)
                }

                override fun onFailure(error: Error) {
                    val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_BANK, bankList, null, this@RazorpayTurbo)
                    returnResponse(action)
                }
            })
        }
    }

    fun checkAndRegisterSimStatus(onRegisterSuccess: (() -> Unit), onRegisterFailure: ((Error) -> Unit), shouldReadInternalSim: Boolean) {
        razorpayTurboHelper?.let { helper ->
            val simObj: Sim? = RazorpayTurboUtil.getSimFromStorage(activity!!)
            val listener = RazorpayTurboCheckAndRegisterSimStatusListener(onRegisterFailure, this, simObj, onRegisterSuccess)
            helper.checkAndRegisterSimStatus(activity!!, listener, shouldReadInternalSim)
        }
    }

    fun handleCheckPermissionFailure(error: Error) {
        val event = AnalyticsEvent.LINK_ACCOUNT_CHECK_PERMISSION_FAILURE
        AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        // DEEMED_APPROVED counts as a pass. Only the first device SIM is registered, through the
        // internal reader, and only when that SIM has a number.
        if(error.errorCode.equals(UpiTurboException.DEEMED_APPROVED)){
            val simNumber: String? = getSimsList()?.get(0)?.number
            if(simNumber != null)
                registerSim(simObj = getSimsList()?.get(0), isInternalSimReader = true)
        }
        else {
            // Other errors are wrapped by failureErrorResponse, and shouldTryAgain marks whether
            // the user may retry.
            val shouldTryAgain: Boolean = RazorpayTurboUtil.shouldTryAgain(error,activity!!)
            val newError = RazorpayTurboUtil.failureErrorResponse(error = error, shouldTryAgain = shouldTryAgain)
            val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.ERROR, null, newError, this@RazorpayTurbo)
            returnResponse(action)
        }
    }

    private fun getSimsList() : List<Sim?>?{
        // A new TelephonyUtils is built on every call, so each call reads the SIM list again.
        val utils: TelephonyUtils = TelephonyUtils(context = activity!!)
        return utils.simsList
    }

    private fun checkPermissions() {
        val listener: RazorpayTurboHelper.HelperListener<Empty> = RazorpayTurboCheckPermissionsListener(this)
        razorpayTurboHelper?.checkPermissions(activity!!, sdkVersion, listener)
    }

    private fun checkForCFBAndProceed(upiAccount: UpiAccount, payload: JSONObject, rzpInternalCallback: RzpInternalCallback) {
        val listener: RazorpayTurboCheckForCFBAndProceedCallback = RazorpayTurboCheckForCFBAndProceedCallback(rzpInternalCallback, payload, upiAccount,
            this,sdkVersion)
        razorpayTurboHelper?.checkForCFB(upiAccount, payload, listener, sdkVersion)
    }

    /**
     * Builds "<headerUrl>?source_type=<sourceType>&linking_token=<linkingToken>". For example,
     * "h", "s" and "t" give "h?source_type=s&linking_token=t". Values are appended without URL
     * encoding, and a null part appends "null".
     */
    private fun getAuthUrlForPrefetchAndLink(requestCode: Int) {
        val listener: HelperListener<PaymentAuthResponse> = object: HelperListener<PaymentAuthResponse> {
            override fun onSuccess(result: PaymentAuthResponse?) {
                try {
                    val sb: StringBuilder = StringBuilder()
                    sb.append(result?.headerUrl)
                    sb.append("?source_type=")
                    sb.append(result?.sourceType)
                    sb.append("&linking_token=")
                    sb.append(result?.linkingToken)
                    val auth: String = sb.toString()
                    redirectToSynapse(auth, requestCode, activity!!)
                } catch (e: PackageManager.NameNotFoundException) {
                    val event = AnalyticsEvent.START_SYNAPSE_TRANSACTION_CALLBACK_FAILURE
                    AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(null, e, result?.repeat))
                    returnErrorResponse(e, null)
                }
            }

            override fun onFailure(error: Error?) {
                val event = AnalyticsEvent.START_SYNAPSE_TRANSACTION_CALLBACK_FAILURE
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(null, error, null))
                returnErrorResponse(null, error)
            }
        }
        razorpayTurboHelper?.getPaymentAuthUrlForPrefetchAndLink(listener, sdkVersion)
    }

    /**
     * Success returns STATUS with no account data and then flushes analytics with postData.
     * Failure returns the raw error, without failureErrorResponse wrapping.
     */
    private fun linkAccounts() {
        val event = AnalyticsEvent.LINK_ACCOUNT_LINK_UPI_ACCOUNT_CALLED
        AnalyticsUtil.trackEvent(event, null)
        val listener: RazorpayTurboHelper.HelperListener<List<String>> = object: HelperListener<List<String>?> {
            override fun onSuccess(result: List<String>?) {
                sendLoaderData("Account(s) linked")
                val event = AnalyticsEvent.LINK_UPI_ACCOUNT_SUCCESS
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                val action: UpiTurboLinkAction = UpiTurboLinkAction.STATUS
                val action1 = RazorpayTurboUtil.linkAction(action, null, null, this@RazorpayTurbo)
                returnResponse(action1)
                AnalyticsUtil.postData()
            }

            override fun onFailure(error: Error?) {
                val event = AnalyticsEvent.LINK_UPI_ACCOUNT_FAILURE
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.ERROR, null, error, this@RazorpayTurbo)
                returnResponse(action)
            }
        }
        razorpayTurboHelper?.linkAccounts(listener, activity!!)
    }

    /**
     * Failure uses the PAY_GET_LINKED_UPI_ACCOUNTS_FAILURE action, not ERROR.
     */
    private fun getLinkedAccounts() {
        val listener: HelperListener<Accounts?> = object: HelperListener<Accounts?> {
            override fun onSuccess(result: Accounts?) {
                val event = AnalyticsEvent.PAY_GET_LINKED_UPI_ACCOUNTS_SUCCESS
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(result))
                val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, result?.upiAccs, null, this@RazorpayTurbo)
                returnResponse(action)
            }

            override fun onFailure(error: Error?) {
                val event = AnalyticsEvent.PAY_GET_LINKED_UPI_ACCOUNTS_FAILURE
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.PAY_GET_LINKED_UPI_ACCOUNTS_FAILURE, null, error, this@RazorpayTurbo)
                returnResponse(action)
            }
        }
        // This reads context, not activity, and requires it to be non-null.
        razorpayTurboHelper?.getAccounts(context = context!!, listener)
    }

    /**
     * simObj must be non-null because of the !! below. On success the optional bind and SMS steps
     * run first. The Sim is then saved, the permission count is reset and linking starts.
     */
    fun registerSim(simObj: Sim?, isInternalSimReader: Boolean) {
        razorpayTurboHelper?.let { helper ->
            val listener = object: HelperListener<Empty> {
                override fun onSuccess(empty: Empty) {
                    // These optional steps are driven by flags carried on the Sim itself.
                    if (simObj?.shouldSynapseBindSim == true) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.REGISTER_SIM_SYNAPSE_BIND_SIM_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(simObj))
                        razorpayTurboHelper!!.synapseBindSims(context!!)
                    }

                    if (simObj?.triggerSmsInOtherApp == true) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.REGISTER_SIM_SEND_SMS_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(simObj))
                        razorpayTurboHelper!!.sendSms(simObj, activity!!)
                    }
                    AnalyticsUtil.trackEvent(AnalyticsEvent.REGISTER_SIM_SUCCESS)
                    RazorpayTurboUtil.setSimToStorage(activity!!, simObj)
                    if (simObj == null) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.REGISTER_SIM_NO_PERSIST, RazorpayTurboUtil.getAnalyticsEventPayload(simObj))
                    }
                    // A registered SIM resets the permission attempt count to 0.
                    PreferenceUtils.savePermissionCount(activity!!, 0)
                    sendLoaderData("Linking account")
                    linkAccounts()
                }

                override fun onFailure(error: Error?) {
                    val event = AnalyticsEvent.REGISTER_SIM_FAILURE
                    AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    // SINGLE_SIM_STATUS retries registration with the first device SIM through the
                    // internal reader.
                    if(error?.errorCode.equals(UpiTurboException.SINGLE_SIM_STATUS)){
                        registerSim(simObj = getSimsList()?.get(0), isInternalSimReader = true)
                    }
                    else {
                        val shouldTryAgain: Boolean = RazorpayTurboUtil.shouldTryAgain(error = error,activity = activity!!)
                        val error: Error = RazorpayTurboUtil.failureErrorResponse(error = error, shouldTryAgain = shouldTryAgain)
                        val action: UpiTurboLinkAction =  UpiTurboLinkAction.ERROR
                        val action1: UpiTurboAction? = RazorpayTurboUtil.linkAction(action, null, error, this@RazorpayTurbo)
                        returnResponse(action1)
                    }

                }
            }
            helper.registerSim(simObj!!, listener, isInternalSimReader)
        }
    }

    /**
     * Success means the SIM details came back from outside the app, so the Sim is registered with
     * isInternalSimReader false. Failure asks the user to choose a SIM out of the app.
     */
    internal fun getSimDetails() {
        val listener: HelperListener<Sim> = object: HelperListener<Sim?> {
            override fun onSuccess(simObj: Sim?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.SEND_SMS_REQUIRED, null)
                val event: AnalyticsEvent = AnalyticsEvent.USER_SENT_SMS
                AnalyticsUtil.trackEvent(event, null)
                registerSim(simObj, isInternalSimReader = false)
            }

            override fun onFailure(error: Error?) {
                var event = AnalyticsEvent.SEND_SMS_REQUIRED
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                event = AnalyticsEvent.SEND_SMS_FAILURE
                AnalyticsUtil.trackEvent(event, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                val action = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.OUT_OF_APP_SELECT_SIM, null, error, this@RazorpayTurbo)
                returnResponse(action)
            }
        }
        razorpayTurboHelper?.let { helper ->
            helper.getSimDetails(
                activity!!,
                listener,
                "RazorpayTurbo"
            )
        }
    }

    companion object

}
