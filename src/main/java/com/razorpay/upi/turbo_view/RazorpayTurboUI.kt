/*
 * Gives one shared UI layer over RazorpayUpi for the Turbo UPI flows: initialisation, linking
 * accounts, setting a UPI PIN, paying and fetching rewards. Most entry points wrap the caller's
 * callback with tokenRetryWrapper, which can rerun the same call, and store it in a field. They
 * then open an activity, usually BottomSheetTransparentActivity with a "custom_view_class_name"
 * extra that names the view to show. Those screens report back through the on... methods, which
 * pick the stored callback, deliver the result, finish the SDK activities and usually empty the
 * field. The transaction callback, pay request, amount and link callbacks are static in the
 * companion, so they outlive the instance fields. Methods that read activity with !! need init to
 * have run.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.razorpay.upi.AdditionalTags
import com.razorpay.upi.AllAccounts
import com.razorpay.upi.AnalyticEvent
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.AnalyticsEventAction
import com.razorpay.upi.BankAccount
import com.razorpay.upi.Callback
import com.razorpay.upi.Constants
import com.razorpay.upi.CustomerReward
import com.razorpay.upi.DebugLogger
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.ErrorSource
import com.razorpay.upi.PayRequest
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Sim
import com.razorpay.upi.Sims
import com.razorpay.upi.Transaction
import com.razorpay.upi.TurboSessionDelegate
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.UpiState
import com.razorpay.upi.turbo_view.model.ModelBank
import com.razorpay.upi.turbo_view.model.ModelBankAccount
import java.lang.reflect.Type

/**
 * Held once in InstanceHolder and reached through getInstance, so the screens and
 * TransactionResultCallback report to the same object that started the flow.
 */
@Keep
class RazorpayTurboUI {
    /**
     * Set by init and read with !! by showPaymentDialog, setUpiPin, setAccentColor, the result
     * handlers and getUpiAccounts; after releaseActivityReference those calls need init to run
     * again first.
     */
    @JvmField
    internal var activity: Activity? = null
    /**
     * Analytics properties shared by the link flow's events; linkNewUpiAccount creates a new map
     * if destroy left this null, and onUPIAccountLinkSuccess adds the linked accounts under
     * "upi_account".
     */
    private var properties: HashMap<String, Any>? = HashMap()
    /**
     * Replaced on every linkNewUpiAccount call; the link result handlers read it with !!, so they
     * expect a link flow to have started since the last destroy.
     */
    private var eventFlow: AnalyticEventFlow? = null
    /**
     * init sets it to the default colour and its success callback reads it with !!, so a
     * setAccentColor call made before init completes is applied at that point.
     */
    private var accentColorHexCode: String? = null
    private var orderId: String? = ""
    private var customerId: String? = ""
    @JvmField
    var isRoamingProfilesRoute: Boolean = false

    /**
     * Delegates to RazorpayUpi; the wrapper's retry block repeats this call with the same
     * arguments and the original callback.
     */
    fun getRewardForCustomer(
        merchantId: String,
        transactionId: String,
        customerToken: String,
        activity: Activity,
        callback: Callback<CustomerReward>
    ) {
        val errorCallback = RazorpayUpi.tokenRetryWrapper(callback) {
            getRewardForCustomer(
                merchantId,
                transactionId,
                customerToken,
                activity,
                callback
            )
        }
        RazorpayUpi.getInstance().getRewardForCustomer(
            merchantId,
            transactionId,
            customerToken,
            activity,
            errorCallback
        )
    }

    companion object {
        /**
         * Returns the one TurboTpvProtocol held by InstanceHolder, so every caller shares its
         * state.
         */
        @JvmStatic
        fun getTPVInstance(): TurboTpvProtocol {
            return InstanceHolder.tpvInstance
        }

        private val LOCK = Any()
        /**
         * Slot for the caller of the current payment; pay and the first linkNewUpiAccount overload
         * fill it, and it is emptied after one delivered result or a cancellation.
         */
        private var transactionCallback: Callback<Transaction>? = null
        @JvmField
        internal var payRequest: PayRequest? = null

        @Keep
        @JvmStatic
        fun getOnboardedNumber(activity: Activity): String? {
            return UtilApp.getOnboardedNumber(activity)
        }

        @Keep
        @JvmStatic
        @Throws(Exception::class)
        fun getMappedNumberToMerchantPassedMobileNumber(
            merchantPassedNumber: String,
            activity: Activity
        ): String? {
            return PhoneNumberMapper.getInstance(activity)
                .getMappedEntry(merchantPassedNumber, null)
        }

        @Keep
        @JvmStatic
        @Throws(Exception::class)
        fun getMappedMerchantPassedMobileNumber(
            phoneNumberMappedByUPIApps: String,
            activity: Activity
        ): String? {
            return PhoneNumberMapper.getInstance(activity)
                .getMappedEntry(null, phoneNumberMappedByUPIApps)
        }

        const val DEFAULT_FLAGS: Int = 0
        /**
         * Amount text from the last linkNewUpiAccount call; a null there also turns the payment
         * dialog off.
         */
        @JvmField
        internal var amountInDisplayFormat: String? = ""
        /**
         * Link callbacks are split by RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog:
         * onboardingCallback when the flag is false, linkAccountCallback when it is true.
         */
        private var onboardingCallback: Callback<HashMap<String, Any>>? = null
        private var linkAccountCallback: Callback<HashMap<String, Any>>? = null

        @JvmStatic
        fun getInstance(): RazorpayTurboUI {
            return InstanceHolder.instance
        }
    }

    /**
     * Kotlin object, created when first used; both instances are built then and shared afterwards.
     */
    object InstanceHolder {
        @JvmField
        val instance: RazorpayTurboUI = RazorpayTurboUI()
        @JvmField
        val tpvInstance: TurboTpvProtocol = TurboTpvProtocol()
    }

    /**
     * Picks the number to register with, wipes stored SDK data when that number differs from the
     * saved one, writes the merchant and customer details, then initialises RazorpayUpi; on
     * success it applies the accent colour and starts the account rank manager before answering
     * callback.
     */
    fun init(
        activity: Activity,
        merchantKey: String,
        mobileNumber: String,
        clientToken: String,
        turboSessionDelegate: TurboSessionDelegate,
        orderId: String?,
        customerId: String?,
        callback: Callback<Empty>
    ) {
        this.activity = activity
        accentColorHexCode = Constants.DEFAULT_COLOR
        // Written first because the no-mapping branch below reads this value back from storage.
        putSecure(
            activity,
            UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER,
            mobileNumber
        )
        // Look up the number already mapped to the merchant passed number
        val phoneNumberMapper = PhoneNumberMapper.getInstance(activity)
        // TURBO_UI_NUMBER_MAP is a JSON map of merchant passed number to number; the key whose
        // value equals mobileNumber is taken. With {"A":"B"} stored and mobileNumber "B", the
        // result is "A"; with "C" nothing matches.
        val numberMapJson = getSecure(
            phoneNumberMapper.context,
            UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP
        )
        var validatedMobileNumber: String? = null
        if (numberMapJson != null) {
            val mapType: Type = object : TypeToken<HashMap<String, String>?>() {}.type
            val numberMap: HashMap<String, String> = Gson().fromJson(numberMapJson, mapType)
            validatedMobileNumber = numberMap.entries.firstOrNull { it.value == mobileNumber }?.key
        }
        // No entry maps to this number: the stored map is replaced by a single entry pairing the
        // stored merchant passed number with mobileNumber, dropping earlier entries, and
        // mobileNumber is used as is. In the "C" example the map becomes {"C":"C"}.
        if (validatedMobileNumber == null) {
            // No mapping yet, store the merchant passed number as its own mapping
            val numberMapper = PhoneNumberMapper.getInstance(activity)
            val newNumberMap = HashMap<String, String>()
            val merchantPassedNumber = getSecure(
                numberMapper.context,
                UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER
            )!!
            newNumberMap[merchantPassedNumber] = mobileNumber
            putSecure(
                numberMapper.context,
                UtilConstants.SHARED_PREF_KEYS.TURBO_UI_NUMBER_MAP,
                Gson().toJson(newNumberMap)
            )
            validatedMobileNumber = mobileNumber
        }
        val savedMobileNumber = getSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER)
        // A saved number that differs from the chosen one means the stored data belongs to another
        // number, so everything is cleared; a null saved number skips the wipe.
        if (savedMobileNumber != null && savedMobileNumber != validatedMobileNumber) {
            // Cache mismatch condition
            val merchantPassedMobileNumber = getSecure(
                activity,
                UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER
            )

            clearAll(activity)

            putSecure(
                activity,
                UtilConstants.SHARED_PREF_KEYS.MERCHANT_PASSED_MOBILE_NUMBER,
                merchantPassedMobileNumber
            )
            DebugLogger.log(
                activity,
                DebugLogger.TYPE.ERROR,
                "RazorpayTurboUI.init: Executed clear cache since creds didnt match",
                null,
                AdditionalTags(null, null, "RazorpayTurboUI.init", ErrorSource.TURBO_SDK)
            )
        }
        // These writes come after any clear so the wipe cannot remove them; the MOBILE_NUMBER
        // written here is what the next init compares against.
        this.orderId = orderId
        this.customerId = customerId
        putSecure(activity, UtilConstants.SHARED_PREF_KEYS.MERCHANT_KEY, merchantKey)
        putSecure(activity, UtilConstants.SHARED_PREF_KEYS.RZP_CUST_ID, customerId)
        putSecure(activity, UtilConstants.SHARED_PREF_KEYS.HANDLE, "axis")
        putSecure(activity, UtilConstants.SHARED_PREF_KEYS.PACKAGE_NAME, activity.packageName)
        putSecure(activity, UtilConstants.SHARED_PREF_KEYS.MOBILE_NUMBER, validatedMobileNumber)
        RazorpayUpi.init(
            merchantKey,
            validatedMobileNumber,
            clientToken,
            turboSessionDelegate,
            activity,
            object : Callback<Empty> {
                override fun onSuccess(response: Empty) {
                    val colorManager = DynamicColorManager.getInstance()
                    val applicationContext = activity.applicationContext
                    // Reads the field at success time, so a setAccentColor call made while init
                    // was running wins over the default set above.
                    val colorHexCode = accentColorHexCode!!
                    colorManager.applicationContext = applicationContext
                    colorManager.colorHexCode = colorHexCode
                    // Reset cached colours so they are rebuilt from the accent colour
                    DynamicColorManager.cachedPrimaryColor = null
                    DynamicColorManager.cachedSecondaryColor = null
                    // The rank manager is initialised before callback.onSuccess, so the caller
                    // sees success only after it is ready.
                    UPIAccountRankManager.getInstance(activity).init()
                    callback.onSuccess(response)
                }

                override fun onFailure(error: Error) {
                    callback.onFailure(error)
                }
            },
            orderId,
            customerId
        )
    }

    fun isInitDone(): Boolean {
        return RazorpayUpi.isInit()
    }

    private fun clearSharedPreferences() {
    }

    /**
     * Stores a retrying wrapper in the static slot that onUPITransactionSuccess and
     * onUPITransactionFailure answer, records the request, raises the payer account's rank, then
     * starts the payment with a TransactionResultCallback.
     */
    fun pay(activity: Activity, paymentRequest: PayRequest, callback: Callback<Transaction>) {
        transactionCallback =
            RazorpayUpi.tokenRetryWrapper(callback) { pay(activity, paymentRequest, callback) }
        payRequest = paymentRequest
        val upiAccountRankManager = UPIAccountRankManager.getInstance(activity)
        // payerUpiAccount must be set; a null account fails here before the payment starts, but
        // after the slot and request above are stored.
        upiAccountRankManager.incrementRank(paymentRequest.payerUpiAccount!!)

        RazorpayUpi.getInstance()
            .pay(paymentRequest, TransactionResultCallback(activity), activity)
    }

    /**
     * Drops only the activity; callbacks and static state stay until destroy.
     */
    fun releaseActivityReference() {
        activity = null
    }

    fun clearSDKState(activity: Activity) {
        clearAll(activity)
    }

    /**
     * When a SIM is saved under SELECTED_SIM and UPI is ACTIVE or REGISTERED, registers that SIM
     * again; with no saved SIM or any other state it goes through SIM selection. Gson returns null
     * for a null string, which sends a missing SIM to the else branch.
     */
    private fun linkNewUpiAccountOnPermissionSuccess(activity: Activity, prefetchPermission: Boolean) {
        val selectedSim = getSecure(activity, UtilConstants.SELECTED_SIM)
        val selectedSimDetails: Sim? = Gson().fromJson(selectedSim, Sim::class.java)
        if (selectedSimDetails != null &&
            (RazorpayUpi.getInstance().upiState == UpiState.ACTIVE ||
                RazorpayUpi.getInstance().upiState == UpiState.REGISTERED)) {
            RazorpayUpi.getInstance()
                .register(
                    selectedSimDetails,
                    object : Callback<Empty> {
                        override fun onSuccess(response: Empty) {
                            // The onboarded number is recorded before bank selection opens.
                            UtilApp.setOnboardedNumber(activity, selectedSimDetails.number)
                            handleAccountLinking(activity)
                        }

                        override fun onFailure(error: Error) {
                            handleRegisterOrSimFailure(error, prefetchPermission, activity)
                        }
                    },
                    activity,
                    true
                )
        } else {
            startNewRegistration(activity, prefetchPermission)
        }
    }

    /**
     * TPV sessions choose a bank in BankSelectionSheetView inside the bottom sheet host; all
     * others go to BankSelectionActivity with the link-and-set-PIN action.
     */
    private fun handleAccountLinking(activity: Activity) {
        if (RazorpayUpi.isTpv()) {
            // Bank Selection flow for TPV
            val intent =
                Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                    putExtra(
                        "custom_view_class_name",
                        BankSelectionSheetView::class.java.simpleName
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            activity.startActivity(intent)
        } else {
            // Regular bank selection flow
            val intent = Intent(activity, BankSelectionActivity::class.java).apply {
                putExtra("action", "link_vpa_and_set_upi_pin")
            }
            activity.startActivity(intent)
        }
    }

    private fun startNewRegistration(activity: Activity, hasPermission: Boolean) {
        clearSharedPreferences()
        fetchSimDetailsAndLinkNewUpiAccount(activity, hasPermission)
    }

    /**
     * Once SIM details arrive, opens the prefetch permission dialog when no consent is stored,
     * prefetch is supported and hasPermission is true; otherwise opens the view chosen from the
     * SIM list.
     */
    private fun fetchSimDetailsAndLinkNewUpiAccount(activity: Activity, hasPermission: Boolean) {
        RazorpayUpi.getInstance()
            .getSimDetails(object : Callback<Sims> {
                override fun onSuccess(response: Sims) {
                    val isUserConsent =
                        getSecure(activity, "user_consent")?.toBoolean() ?: false
                    val intent = Intent(activity, BottomSheetTransparentActivity::class.java)

                    if (!isUserConsent && RazorpayUpi.isPrefetchSupports && hasPermission) {
                        intent.putExtra(
                            "custom_view_class_name",
                            UtilApp.getPermissionDialogNameAsPerPermissionDeniedCount(activity)
                        )
                        intent.putExtra(
                            "prefetch_permission_title",
                            "Allow to fetch and link all your accounts"
                        )
                        intent.putExtra("prefetch_allow_button_title", "Yes, link my accounts")
                        intent.putExtra(
                            "prefetch_consent_message",
                            RazorpayUpi.prefetchConsentMessage
                        )
                    } else {
                        // Show the view that matches the available SIMs
                        val simDetails = response.sims
                        intent.putExtra("custom_view_class_name", UtilApp.getClassNameAsPerSimDetails(activity, ArrayList(simDetails)))
                        intent.putExtra("user_consent", RazorpayUpi.isConsentGiven)
                    }

                    // Set on both branches and true only when prefetch is supported and
                    // hasPermission holds.
                    intent.putExtra("prefetch_support_flag", RazorpayUpi.isPrefetchSupports && hasPermission)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }

                override fun onFailure(error: Error) {
                    handleRegisterOrSimFailure(error, hasPermission, activity)
                }
            }, activity)
    }

    /**
     * Shared failure handler for register and getSimDetails. SIM_NOT_FOUND opens
     * BankErrorDialogView with the error description. Any other code opens SimErrorDialogView with
     * the prefetch and consent extras.
     */
    private fun handleRegisterOrSimFailure(
        error: Error,
        hasPermission: Boolean,
        activity: Activity
    ) {
        val intent = Intent(activity, BottomSheetTransparentActivity::class.java)
        if (error.errorCode == "SIM_NOT_FOUND") {
            intent.putExtra("error_message", error.errorDescription)
            intent.putExtra(
                "custom_view_class_name",
                "BankErrorDialogView"
            )
        } else {
            intent.putExtra(
                "custom_view_class_name",
                "SimErrorDialogView"
            )
            intent.putExtra("prefetch_support_flag", RazorpayUpi.isPrefetchSupports && hasPermission)
            intent.putExtra("prefetch_consent_message", RazorpayUpi.prefetchConsentMessage)
            intent.putExtra("user_consent", RazorpayUpi.isConsentGiven)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Link-then-pay entry. It stores the retrying callback as the transaction callback and saves
     * the request, then runs the other overload. Success there only opens the payment dialog; the
     * Transaction reaches callback later through the transaction slot. Failure there goes straight
     * to callback.
     */
    fun linkNewUpiAccount(
        activity: Activity,
        payRequest: PayRequest,
        callback: Callback<Transaction>
    ) {
        val errorCallback = RazorpayUpi.tokenRetryWrapper(callback) {
            linkNewUpiAccount(
                activity,
                payRequest,
                callback
            )
        }
        transactionCallback = errorCallback
        RazorpayTurboUI.payRequest = payRequest
        // A non-null amount leaves RazorpayUpi.showPaymentDialog untouched, and hasPermission
        // false keeps every prefetch flag in this flow false.
        linkNewUpiAccount(activity, "amountInDisplayFormat", object : Callback<HashMap<String, Any>> {
            override fun onFailure(error: Error) {
                errorCallback.onFailure(error)
            }

            override fun onSuccess(response: HashMap<String, Any>) {
                showPaymentDialog()
            }
        }, false)
    }

    /**
     * Starts account linking. It logs the start events, stores the retrying callback in the slot
     * chosen by isLinkNewAccountCalledFromPaymentDialog and checks permissions. If they are
     * granted it continues to registration or SIM selection; if not it opens the permission dialog
     * picked from the denied count.
     */
    fun linkNewUpiAccount(
        activity: Activity,
        amountInDisplayFormat: String?,
        callback: Callback<HashMap<String, Any>>,
        hasPermission: Boolean
    ) {
        val errorCallback = RazorpayUpi.tokenRetryWrapper(callback) {
            linkNewUpiAccount(
                activity,
                amountInDisplayFormat,
                callback,
                hasPermission
            )
        }
        // A new event flow per call, so the later link result events are logged against this call.
        eventFlow = AnalyticEventFlow(AnalyticEvent.get_sim_details, null)
        if (properties == null) properties = HashMap()
        eventFlow!!.logEvent(AnalyticsEventAction.start, properties!!)
        eventFlow!!.logEvent(AnalyticsEventAction.called, properties!!)
        // Null amount means linking without paying; onUPIAccountLinkSuccess for onboarding, and
        // onUPIAccountLinkFailure when finishing, set the dialog back on.
        if (amountInDisplayFormat == null) {
            RazorpayUpi.showPaymentDialog = false
        }
        // The result handlers read this flag again to find the slot, so it must not change between
        // here and the result.
        if (RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog) {
            linkAccountCallback = errorCallback
        } else {
            onboardingCallback = errorCallback
        }
        RazorpayTurboUI.amountInDisplayFormat = amountInDisplayFormat

        RazorpayUpi.getInstance()
            .checkPermission(activity, object : Callback<Empty> {
                override fun onSuccess(response: Empty) {
                    linkNewUpiAccountOnPermissionSuccess(activity, hasPermission)
                }

                override fun onFailure(error: Error) {
                    val permissionDialog: String =
                        UtilApp.getPermissionDialogNameAsPerPermissionDeniedCount(activity)

                    // Start TransparentActivity for the dialog
                    val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
                        putExtra("custom_view_class_name", permissionDialog)
                        putExtra("prefetch_support_flag", RazorpayUpi.isPrefetchSupports && hasPermission)
                        putExtra("prefetch_consent_message", RazorpayUpi.prefetchConsentMessage)
                        putExtra("user_consent", RazorpayUpi.isConsentGiven)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    activity.startActivity(intent)
                }
            })
    }

    fun manageUpiAccounts(activity: Activity) {
        val intent = Intent(activity, LinkedAccountsActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Closes the open SDK activities first, then opens UpiPaymentDialogView from the stored
     * activity.
     */
    fun showPaymentDialog() {
        UtilApp.finishAllActivities(activity!!)
        val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
            putExtra("custom_view_class_name", "UpiPaymentDialogView")
        }
        activity!!.startActivity(intent)
    }

    fun showRewardDetailsDialog(activity: Activity) {
        val intent = Intent(activity, BottomSheetTransparentActivity::class.java).apply {
            putExtra("custom_view_class_name", TurboBottomSheet::class.java.simpleName)
        }
        activity.startActivity(intent)
    }

    /**
     * Filled by setUpiPin and read with !! by onPrefetchLinkSuccess and onPrefetchLinkFailure,
     * which leave it set; destroy clears it.
     */
    private var prefetchSetUpiPinCallback: Callback<UpiAccount>? = null

    /**
     * Turns the payment dialog off, saves the bank under SELECTED_BANK, and opens
     * CardDetailsActivity with the account as JSON and the prefetch flag on; the result returns
     * through onPrefetchLinkSuccess or onPrefetchLinkFailure.
     */
    fun setUpiPin(bankAccount: BankAccount, callback: Callback<UpiAccount>) {
        prefetchSetUpiPinCallback = RazorpayUpi.tokenRetryWrapper(callback) {
            setUpiPin(
                bankAccount,
                callback
            )
        }
        RazorpayUpi.showPaymentDialog = false
        val intent = Intent(activity, CardDetailsActivity::class.java).apply {
            val selectedBankAccount = ModelBankAccount(bankAccount)
            val selectedBank = ModelBank(bankAccount.bank)
            putSecure(activity!!, UtilConstants.SELECTED_BANK, Gson().toJson(selectedBank))
            putExtra("selected_bank_account", Gson().toJson(selectedBankAccount))
            putExtra("action", "link_vpa_and_set_upi_pin")
            putExtra("prefetch_support_flag", true)
        }

        activity!!.startActivity(intent)
    }

    /**
     * Resets flow state and the static slots but keeps activity and the shared instance.
     * properties and eventFlow become null, so the link result handlers expect a new
     * linkNewUpiAccount call before they run.
     */
    fun destroy() {
        accentColorHexCode = null
        onboardingCallback = null
        linkAccountCallback = null
        transactionCallback = null
        payRequest = null
        properties = null
        eventFlow = null
        amountInDisplayFormat = null
        orderId = null
        customerId = null
        isRoamingProfilesRoute = false
        prefetchSetUpiPinCallback = null
    }

    /**
     * Needs activity from init; clearing the cached colours makes them rebuild from the new hex
     * code.
     */
    fun setAccentColor(accentColorHexCode: String) {
        this.accentColorHexCode = accentColorHexCode
        val colorManager = DynamicColorManager.getInstance()
        val applicationContext = activity!!.applicationContext
        colorManager.applicationContext = applicationContext
        colorManager.colorHexCode = accentColorHexCode
        // Reset cached colours so they are rebuilt from the new accent colour
        DynamicColorManager.cachedPrimaryColor = null
        DynamicColorManager.cachedSecondaryColor = null
    }

    /**
     * Delivers once: the caller gets the error, SDK activities close, then the slot and request
     * are cleared, so a second result only logs.
     */
    fun onUPITransactionFailure(transactionError: Error) {
        if (transactionCallback != null) {
            transactionCallback!!.onFailure(transactionError)
            UtilApp.finishAllActivities(activity!!)
            transactionCallback = null
            payRequest = null
        } else {
            val logs = Gson().toJson(transactionError)
            DebugLogger.log(
                activity!!,
                DebugLogger.TYPE.ERROR,
                "RazorpayTurboUI.onUPITransactionFailure: Callback is null when attempting to return Transaction error details: $logs",
                null,
                AdditionalTags(transactionError.errorCode, transactionError.errorDescription, "RazorpayTurboUI.onUPITransactionFailure", ErrorSource.TURBO_SDK)
            )
        }
    }

    fun onUPITransactionSuccess(transaction: Transaction) {
        if (transactionCallback != null) {
            transactionCallback!!.onSuccess(transaction)
            UtilApp.finishAllActivities(activity!!)
            transactionCallback = null
            payRequest = null
        } else {
            DebugLogger.log(
                activity!!,
                DebugLogger.TYPE.ERROR,
                "RazorpayTurboUI.onUPITransactionSuccess: Callback is null when attempting to return Transaction success details.",
                null,
                AdditionalTags(null, null, "RazorpayTurboUI.onUPITransactionSuccess", ErrorSource.TURBO_SDK)
            )
        }
    }

    /**
     * Logs the error on the link event flow, then answers the slot chosen by
     * isLinkNewAccountCalledFromPaymentDialog. Only when shouldFinishAllActivities is true are
     * activities finished, the payment dialog turned back on and both slots cleared. Otherwise the
     * callback stays set for a later result. The flag must be non-null when a callback exists.
     */
    fun onUPIAccountLinkFailure(error: Error, shouldFinishAllActivities: Boolean?) {
        eventFlow!!.logError(error, null)
        if ((if (RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog) linkAccountCallback else onboardingCallback) == null) {
            val logs = Gson().toJson(error)
            DebugLogger.log(
                activity!!,
                DebugLogger.TYPE.ERROR,
                "RazorpayTurboUI.onUPIAccountLinkFailure: Callback is null when attempting to return error details: $logs",
                null,
                AdditionalTags(error.errorCode, error.errorDescription, "RazorpayTurboUI.onUPIAccountLinkFailure", ErrorSource.TURBO_SDK)
            )
        } else {
            if (RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog) {
                linkAccountCallback!!.onFailure(error)
            } else {
                onboardingCallback!!.onFailure(error)
            }
            if (shouldFinishAllActivities!!) {
                UtilApp.finishAllActivities(activity!!)
                RazorpayUpi.showPaymentDialog = true
                onboardingCallback = null
                linkAccountCallback = null
            }
        }
    }

    /**
     * Adds the accounts to analytics, then gives the callback a map. For two accounts with
     * selectedIndex 1 it holds accountsList=[a, b], initiatePayment and selectedAccountIndex=1.
     * Only the callback used is cleared. For onboarding, activities close before the callback runs
     * and the payment dialog is turned back on.
     */
    fun onUPIAccountLinkSuccess(
        upiAccountList: List<UpiAccount>,
        selectedIndex: Int,
        initiatePayment: Boolean
    ) {
        properties!!["upi_account"] = upiAccountList
        eventFlow!!.logEvent(AnalyticsEventAction.success, properties!!)
        if ((if (RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog) linkAccountCallback else onboardingCallback) != null) {
            val result = HashMap<String, Any>()
            result["accountsList"] = upiAccountList
            result["initiatePayment"] = initiatePayment
            result["selectedAccountIndex"] = selectedIndex
            if (RazorpayUpi.isLinkNewAccountCalledFromPaymentDialog) {
                linkAccountCallback!!.onSuccess(result)
                linkAccountCallback = null
            } else {
                UtilApp.finishAllActivities(activity!!)
                onboardingCallback!!.onSuccess(result)
                RazorpayUpi.showPaymentDialog = true
                onboardingCallback = null
            }
        } else {
            DebugLogger.log(
                activity!!,
                DebugLogger.TYPE.ERROR,
                "RazorpayTurboUI.onUPIAccountLinkSuccess: Callback is null when attempting to return UPIAccount details.",
                null,
                AdditionalTags(null, null, "RazorpayTurboUI.onUPIAccountLinkSuccess", ErrorSource.TURBO_SDK)
            )
        }
    }

    /**
     * onboardingCallback takes priority: when both slots are set only it hears the cancel and the
     * transaction slot stays set; linkAccountCallback is not told here.
     */
    fun onUserCancellation() {
        val userCancellationError = Error("USER_CANCELED", "Flow aborted by the user", false)
        if(onboardingCallback != null) {
            onboardingCallback!!.onFailure(userCancellationError)
            onboardingCallback = null
        }else if(transactionCallback != null) {
            transactionCallback!!.onFailure(userCancellationError)
            transactionCallback = null
            payRequest = null
        }
    }

    /**
     * Prefetch form of link success. The map uses key allAccounts instead of accountsList, goes
     * only to onboardingCallback, and leaves that slot set.
     */
    fun onPrefetchAndLinkAccountResponse(
        allAccounts: AllAccounts,
        selectedIndex: Int,
        initiatePayment: Boolean
    ) {
        UtilApp.finishAllActivities(activity!!)
        val allResult = HashMap<String, Any>()
        allResult["allAccounts"] = allAccounts
        allResult["initiatePayment"] = initiatePayment
        allResult["selectedAccountIndex"] = selectedIndex
        onboardingCallback!!.onSuccess(allResult)
    }

    fun onPrefetchLinkSuccess(bankAccount: UpiAccount) {
        prefetchSetUpiPinCallback!!.onSuccess(bankAccount)
    }

    fun onPrefetchLinkFailure(error: Error) {
        prefetchSetUpiPinCallback!!.onFailure(error)
    }

    /**
     * With no saved SIM, or an empty string, it returns an empty list at once without calling
     * RazorpayUpi. Otherwise it registers that SIM again, records its number, then fetches the
     * accounts. Errors from either step go to the retrying wrapper.
     */
    fun getUpiAccounts(callback: Callback<List<UpiAccount>>) {
        val errorCallback = RazorpayUpi.tokenRetryWrapper(callback) { getUpiAccounts(callback) }
        val selectedSimString = getSecure(activity!!, UtilConstants.SELECTED_SIM)
        if (selectedSimString != null && !selectedSimString.isEmpty()) {
            val selectedSim = Gson().fromJson(selectedSimString, Sim::class.java)
            RazorpayUpi.getInstance().register(
                selectedSim,
                object : Callback<Empty> {
                    override fun onSuccess(response: Empty) {
                        UtilApp.setOnboardedNumber(activity!!, selectedSim.number)
                        RazorpayUpi.getInstance().getUpiAccounts(
                            object : Callback<List<UpiAccount>> {
                                override fun onSuccess(response: List<UpiAccount>) {
                                    errorCallback.onSuccess(response)
                                }

                                override fun onFailure(error: Error) {
                                    errorCallback.onFailure(error)
                                }
                            },
                            activity!!,
                            true
                        )
                    }

                    override fun onFailure(error: Error) {
                        errorCallback.onFailure(error)
                    }
                },
                activity!!,
                false
            )
        } else {
            errorCallback.onSuccess(ArrayList<UpiAccount>())
        }
    }
}
