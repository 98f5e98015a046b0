/*
 * Connects host checkout and custom SDKs to the com.razorpay.upi library. Each public entry point
 * copies its activity, mobile number, ids and listener into fields, checks for a session delegate,
 * initialises the helper when razorpayTurboHelper.isTurboInit() is false, then runs an internal
 * step. Headless linking is a chain of callbacks running from permissions through SIM
 * registration, existing accounts, banks, bank accounts and UPI PIN to linking, and each step
 * reports UpiTurboLinkAction values through returnResponse to generalListener. With the UI
 * integrated, entry points hand off to the helper's UI calls and answer the typed result
 * listeners. Payments enter through the processPayment overloads.
 */
package com.razorpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.razorpay.upi.AccountBalance
import com.razorpay.upi.AccountCredentials
import com.razorpay.upi.Bank
import com.razorpay.upi.BankAccount
import com.razorpay.upi.Banks
import com.razorpay.upi.CFBDisplayModel
import com.razorpay.upi.Callback
import com.razorpay.upi.Card
import com.razorpay.upi.Consent
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.LinkedBankAccount
import com.razorpay.upi.PayRequest
import com.razorpay.upi.PrefetchBank
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Sim
import com.razorpay.upi.Sims
import com.razorpay.upi.TPVBankAccount
import com.razorpay.upi.TurboSessionDelegate
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.turbo_view.RazorpayTurboUI
import java.lang.reflect.Field
import java.lang.reflect.Method
import org.json.JSONException
import org.json.JSONObject

/**
 * All flows share this one set of fields, so starting another entry point overwrites the activity,
 * mobile number, listeners and flags that a flow still in progress reads from its callbacks.
 */
class RazorpayTurbo : RzpPlugin, RzpTurboExternalPlugin {
    /**
     * Assigned by the entry points and cleared by releaseActivityReference, and by destroy when
     * the helper was initialised. Internal steps dereference it with !!, so running one after a
     * release throws NullPointerException.
     */
    var activity: Activity? = null
    /**
     * Set by checkForCFBAndProceed and both processPayment overloads. Because it is lateinit, code
     * that can run before any payment has to check isInitialized before reading it, as
     * initializeTurboUISdk does.
     */
    private lateinit var rzpInternalCallback: RzpInternalCallback
    /**
     * User name of the Basic authorisation header built in pay. Only the processPayment overloads
     * assign it, and only from a non-null key. If pay runs without it, the read throws inside
     * pay's try and the exception's message goes to onPaymentError.
     */
    internal lateinit var merchantApiKey: String
    /**
     * Mobile number the flows compare with SIM numbers. checkAndRegisterSimStatus replaces it with
     * the helper's registered number when customerId is set, and validateAndBindSim may shorten it
     * to ten digits, so later steps see the changed value.
     */
    var customerMobile: String? = null
    var customerId: String? = null
    /**
     * Set true after a successful headless or checkout init. The entry points here decide whether
     * to initialise through razorpayTurboHelper.isTurboInit(), not through this flag.
     */
    var isTurboInitialized = false
    /**
     * Chooses the analytics event that linkNewUpiAccountCheckout records: the merchant-triggered
     * one when true, the checkout one otherwise.
     */
    var triggeredByMerchant = false
    /**
     * The lateinit listeners below are each assigned by the entry point that reports to them.
     * Reading one before that entry point has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var upiTurboResultListener : UpiTurboResultListener
    lateinit var upiTurboLinkAccountResultListener : UpiTurboLinkAccountResultListener
    lateinit var upiTurboTpvLinkAccountListener : UpiTurboLinkAccountListener
    lateinit var prefetchLinkAccountsResultListener : UpiTurboPrefetchLinkAccountsResultListener
    lateinit var manageAccountListener : UpiTurboManageAccountListener
    private lateinit var upiTurboTpvResultListener : UpiTurboTpvResultListener
    /**
     * Nullable rather than lateinit because setUpiPinWithUI forwards results with ?.; while this
     * is null a PIN result is dropped.
     */
    var setPinResultListener: UpiTurboSetPinResultListener?=null
    /**
     * Account waiting for UPI PIN setup, stored by selectedBankAccount,
     * setUpiPinForSelectedBankAccount and setUpiPinWithUI. setupUpiPin checks isInitialized and
     * reports BANK_ACCOUNT_NOT_SELECTED when none was stored.
     */
    private lateinit var bankAccountForSetupUpiPin:BankAccount
    /**
     * Typed Any so it can hold either a UpiTurboLinkAccountListener or a
     * UpiTurboPrefetchLinkAccountsListener. returnResponse and sendLoaderData do nothing while it
     * is unset, and returnResponse ignores a value of any other type.
     */
    internal lateinit var generalListener : Any
    private var doesMerchantConsentPassed = true
    /**
     * Initialised while the object is built, before any constructor body or entry point assigns
     * activity, so its first value comes from getConsent(null). fetchExistingAccounts and
     * passUserConsent refresh it. shouldExecutePrefetchFlow and getUpiAccounts read it.
     */
    internal var doesUserConsentPassed = RazorpayTurboUtil.getConsent(activity)?.acknowledge ?: false
    /**
     * One-shot request to look up existing accounts, raised by the three link entry points when no
     * SIM is stored. fetchExistingAccounts clears it before its asynchronous call, so the lookup
     * happens at most once until an entry point raises it again.
     */
    private var shouldSendExistingAccounts = false
    /**
     * Set by prefetchAndLinkNewUpiAccount from linkAccountsWithUPIPinNotSet and passed through to
     * the helper's prefetchAndLinkAccounts.
     */
    private var shouldLinkAccountsWithUPIPinNotSet = false
    /**
     * A non-null value switches linkNewUpiAccountCheckout to the preferences and TPV linking path
     * and changes which checks linkTPVAccount applies. It also makes getLinkedUpiAccountsCheckout
     * initialise a non-TPV helper again.
     */
    internal var orderId: String? = null
    /**
     * Accent colour passed to RazorpayTurboUI.setAccentColor before UI flows and to initWithUI;
     * null leaves the accent as it is.
     */
    private var color: String? = null
    /**
     * Bank account given for TPV linking. selectTpvBank compares its IFSC with the bank list, and
     * getPreferences receives it.
     */
    internal var tpvBankAccount: TPVBankAccount? = null
    /**
     * Receives the results of the checkout entry points and the failures of initializeTurboUISdk.
     * preloadUpiAccountsCheckout replaces it with a callback that ignores everything.
     */
    lateinit var genericPluginCallback: GenericPluginCallback
    /**
     * Cached user consent. fetchExistingAccounts fills it from storage when it is null, and
     * passUserConsent replaces it. prefetchAndLinkAccount dereferences it with !!, so one of those
     * must have produced a non-null value first.
     */
    private var consent:Consent? = null
    /**
     * Amount text passed unchanged to the helper's checkout linking calls; only
     * linkNewUpiAccountCheckout sets it.
     */
    private var amountInDisplayFormat: String? = null
    /**
     * Null until one of the two link entry points sets it to "Prefetch" or "LinkNewUpiAccount".
     * shouldExecutePrefetchFlow requires "Prefetch".
     */
    private var currentLinkingFlow: String? = null
    /**
     * Most library calls in this class go through this helper; the secondary constructor lets a
     * caller supply one.
     */
    var razorpayTurboHelper: RazorpayTurboHelper = RazorpayTurboHelper()
    /**
     * Receiver registered by setupMigrationReceiver. The closure in deregisterMigrationReceiver
     * unregisters it and sets this field back to null.
     */
    var migrationReceiver:BroadcastReceiver? = null
    /**
     * Set once in linkNewUpiAccount and not reset anywhere in this class. The
     * clear-and-reinitialise branch there therefore runs at most once per instance, which also
     * keeps the re-entry from its onSuccess from clearing a second time.
     */
    private var clearDataJustCalled = false
    private var isTurboUpiUiInitTriggered = false

    /**
     * Unregister action for the current receiver. setupMigrationReceiver invokes it before
     * registering a new one, and destroy and releaseActivityReference invoke it too. It is null
     * until the first receiver is set up.
     */
    var deregisterMigrationReceiver:(()->Unit)? = null

    constructor()

    /**
     * Lets a caller inject the helper and listeners up front. A link listener goes into
     * generalListener, so returnResponse can reach it before any entry point has run. A null
     * listener leaves the matching lateinit unset.
     */
    constructor(
        razorpayTurboHelper: RazorpayTurboHelper,
        activity: Activity,
        customerMobile: String,
        upiTurboLinkAccountListener: UpiTurboLinkAccountListener?,
        upiTurboResultListener: UpiTurboResultListener?
    ) {
        this.razorpayTurboHelper = razorpayTurboHelper
        this.activity = activity
        this.customerMobile = customerMobile
        if (upiTurboResultListener != null) {
            this.upiTurboResultListener = upiTurboResultListener
        }
        if(upiTurboLinkAccountListener!=null){
            generalListener = upiTurboLinkAccountListener
        }

    }

    internal val USER_CANCELLED = "cancelled_by_user"


    private fun cachedNumberMismatch(): Boolean {
        val simFromStorage = RazorpayTurboUtil.getSimFromStorage(activity!!)
        if (simFromStorage == null) {
            // Collect the prospective sim number
            shouldSendExistingAccounts = true
            return false
        }
        if (simFromStorage.number != customerMobile) {
            // User is trying to use a different number. Clear the cached sim preference
            // and destroy turbo
            RazorpayTurboUtil.clearSimFromStorage(activity!!)
            razorpayTurboHelper.destroy(activity!!)
            return true

        }
        return false
    }

    /**
     * Check if sim registered for given customer mobile number and re-register if necessary.
     * Applicable if custom turbo is being used.
     */
    internal fun checkAndRegisterSimStatus(
        onRegisterSuccess: () -> Unit,
        onRegisterFailure: (Error) -> Unit,
        isLinkNewAccountFlow: Boolean
    ): Boolean {
        // Returns false after reporting a failure synchronously, or true once registration has
        // started; the outcome then arrives later through onRegisterSuccess or onRegisterFailure.
        // With no SIM stored there is nothing to re-register, so DEVICE_BINDING_INCOMPLETE is
        // reported.
        val sim = RazorpayTurboUtil.getSimFromStorage(activity!!)
        if (sim == null) {
            val error = Error("DEVICE_BINDING_INCOMPLETE", "Please complete device binding by calling linkNewUpiAccount")
            AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
            onRegisterFailure(error)
            return false
        }
        // With a customer id, the number checked is the one the helper reports as registered
        // rather than the one the caller passed, and that value is written back into
        // customerMobile.
        if (!customerId.isNullOrBlank()) {
            customerMobile = razorpayTurboHelper.getRegisteredMobileNumber(activity!!)
        }
        var areBothMobileNumbersSame: Boolean? = null
        if (customerMobile!= null) {
            // Compares the first ten characters. For example, customerMobile 9000000001 against a
            // stored SIM 9000000001 gives true, while 9000000001 against 9000000002 gives false
            // and ends in DEVICE_BINDING_CHECK_FAILED. A null customerMobile leaves the value
            // null, which takes the same failure path.
            areBothMobileNumbersSame = customerMobile?.take(10)?.contains(sim.number.take(10))
        }
        if (areBothMobileNumbersSame == true) {
            // A matching SIM is registered again. Any error goes to onRegisterFailure with the
            // stored SIM left in place. On success the SIM is written to storage only when storage
            // is empty, so an existing entry is kept.
            razorpayTurboHelper.register(sim, activity!!, isLinkNewAccountFlow, object : SimRegistrationListener {
                override fun onError(error: Error) {
                    // dont clear sim and short circuit
                    onRegisterFailure(error)
                }

                override fun onLinkedAccounts(data: Any?) {
                    // registration was a success, track analytics
                    AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))

                }

                override fun onAllUpiAccounts(data: Any?) {
                    // registration was a success, track analytics
                    AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))

                }

                override fun onSuccess() {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_REGISTER_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(sim))

                    // registration was a success, track analytics and cache sim number
                    if (RazorpayTurboUtil.getSimFromStorage(activity!!) == null) {
                        RazorpayTurboUtil.addSimToStorage(activity!!, sim)
                    }
                    onRegisterSuccess()
                }

                override fun sendLoaderData(message: String) {
                    this@RazorpayTurbo.sendLoaderData(message)

                }

            })
            return true
        }
        val error : Error = Error("DEVICE_BINDING_CHECK_FAILED", "Looks like the number provided is different from previously used. Please change number or complete device binding again")

        onRegisterFailure(error)
        return false
    }

    // function to check if CFB on merchant side is true or false, and act accordingly
    internal fun checkForCFBAndProceed(
        payload: HashMap<String, Any>,
        rzpInternalCallback: RzpInternalCallback?
    ) {
        // A missing callback throws instead of failing the payment, because there is nothing to
        // report the failure through.
        if (rzpInternalCallback == null) {
            // show some generic error
            throw RuntimeException(
                "Something went wrong. Please try again."
            )
        }

        this.rzpInternalCallback= rzpInternalCallback
        // The map must carry upiAccount as a UpiAccount, SDK_VERSION as a String and payload as a
        // JSONObject. A missing key or a value of another type makes these casts throw before any
        // payment starts.
        val upiAccount = payload["upiAccount"] as UpiAccount
        val SDK_VERSION = payload["SDK_VERSION"] as String
        val paymentPayload = payload["payload"] as JSONObject

        // if CFB, fetch consent and then pay
        if (feeBearer) {
            // feeBearer is the companion flag set through setFeeBearer and shared by every
            // instance. When it is false, the payment is posted without asking for fee details.
            getUserConsent(upiAccount, paymentPayload, object : Callback<CFBDisplayModel?> {
                override fun onSuccess(result: CFBDisplayModel?) {
                    val fee = result?.fees
                    val tax = result?.tax
                    // A missing model, fee or tax, or a zero in either number, pays with the
                    // payload unchanged. For example, fees 0.0 with tax 1.5 adds nothing.
                    if (result == null || fee == null || tax == null || fee == 0.0 || tax == 0.0) {
                        pay(upiAccount, paymentPayload, SDK_VERSION, rzpInternalCallback)
                        return
                    }

                    // The data object is turned into a map, given fee and tax, and written back.
                    // For example, data {"note":"x"} with fees 2.0 and tax 0.36 becomes
                    // {"note":"x","fee":2.0,"tax":0.36}. Without a data object, the payment goes
                    // ahead with the payload unchanged.
                    val paymentPayloadData = RazorpayTurboUtil.json2Map(paymentPayload).get("data") as MutableMap<String, Any?>?
                    if (paymentPayloadData != null) {
                        paymentPayloadData["fee"] = fee
                        paymentPayloadData["tax"] = tax
                        paymentPayload.put("data",JSONObject(paymentPayloadData))
                    }
                    pay(upiAccount, paymentPayload, SDK_VERSION, rzpInternalCallback)
                }

                override fun onFailure(error: Error) {
                    // A failure to get fee details ends the payment here; pay is not called.
                    rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse(error.errorDetail))
                }
            })
        } else {
            pay(upiAccount, paymentPayload, SDK_VERSION, rzpInternalCallback)
        }
    }

    /**
     * Matches the account's IFSC against the bank list in two passes: first an exact
     * case-insensitive match, then the first bank sharing the four-character bank code at the
     * start of an IFSC. For example, account IFSC ABCD0001234 with no exact entry matches a bank
     * listed as abcd0000001. An empty or null list gives null.
     */
    private fun checkWithIfscCode(banks: List<Bank>?, tpvAccount : TPVBankAccount?): Bank? {
        if (banks.isNullOrEmpty()) return null
        banks.firstOrNull { it.ifsc != null && it.ifsc.equals(tpvAccount?.ifsc, ignoreCase = true) }
            ?.let { return it }
        for (bank in banks) {
            val bankIfsc = bank.ifsc?.substring(0, 4)
            val ifsc = tpvAccount?.ifsc?.substring(0, 4)

            if (bankIfsc.equals(ifsc, ignoreCase = true)) {
                return bank
            }
        }
        return null
    }

    /**
     * Runs the existing-accounts lookup when shouldSendExistingAccounts is set and otherwise goes
     * straight to the bank list. Consent is loaded from storage when none is cached, and
     * doesUserConsentPassed is refreshed from it on every call, which decides
     * shouldExecutePrefetchFlow below.
     */
    internal fun fetchExistingAccounts() {
        if (consent == null) {
            consent = RazorpayTurboUtil.getConsent(activity)
        }
        doesUserConsentPassed = consent?.acknowledge ?: false

        if (shouldSendExistingAccounts) {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_EXISTING_ACCOUNTS_CALLED)
            // Cleared before the asynchronous call, so that re-entering this method from
            // onPublicLinkedAccounts takes the else branch to getBankList instead of looking up
            // accounts again.
            shouldSendExistingAccounts = false

            sendLoaderData("Fetching existing accounts")
            if (shouldExecutePrefetchFlow()) {
                // Prefetch path: after the helper fetches linked accounts, this method runs again
                // and, with the flag now clear, continues to the bank list.
                razorpayTurboHelper.getLinkedAccounts(
                    activity!!, object : LinkedAccountsListener {
                        override fun onError(error: Error) {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_GET_LINKED_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                        }

                        override fun onPublicLinkedAccounts(prefetchData: Map<Any, Any?>?) {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_GET_LINKED_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(prefetchData))
                            fetchExistingAccounts()
                        }
                    })

            } else {
                razorpayTurboHelper.getUpiAccounts(
                    activity!!, true,
                    object : RazorpayTurboHelper.UpiAccountsListener {
                        override fun onError(error: Error?) {
                            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                        }

                        override fun onSuccess(accounts: Any?) {
                            // Only accounts with a non-empty address are kept, and only for the
                            // analytics payload; getBankList runs whatever came back.
                            val accountsWithVpa = (accounts as List<Any?>).filter { x: Any? ->
                                x is UpiAccount && x.address?.isNotEmpty() == true
                            }
                            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accountsWithVpa))
                            getBankList()
                        }
                    })
            }
        } else {
            getBankList()
        }
    }

    /**
     * Loads the selected bank's accounts and hands them to the host as SELECT_BANK_ACCOUNT. The
     * host's choice comes back through selectedBankAccount.
     */
    private fun getBankAccounts(bank: Bank) {
        sendLoaderData("Fetching bank accounts")
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_ACCOUNT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(bank))

        razorpayTurboHelper.getBankAccounts(bank, activity!!, object : BankAccountListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_ACCOUNT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }

            override fun onSuccess(accounts: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_ACCOUNT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accounts))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_BANK_ACCOUNT, accounts, null, this@RazorpayTurbo))
            }
        })
    }

    /**
     * First step of bank selection. On success it passes the full list to getPopularBanks, whose
     * result becomes the SELECT_BANK action.
     */
    internal fun getBankList() {
        sendLoaderData("Fetching banks")
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_CALLED)

        razorpayTurboHelper.getBankList(activity!!, object : BanksListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }

            override fun onSuccess(banks: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_BANK_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(banks as Banks))
                getPopularBanks(banks)
            }
        })
    }

    /**
     * Decides between asking for permissions and ending the flow from the error code alone. For
     * example, PERMISSION_ERROR matches the case-insensitive pattern and gives ASK_FOR_PERMISSION
     * carrying data. permission_denied has no "error" after "permission", so it gives STATUS with
     * the error.
     */
    private fun getCheckPermissionFailureAction(data: Any?, error: Error): UpiTurboLinkAction {
        val errorCode = error.errorCode
        val regex = ".*permission.*error.*".toRegex(RegexOption.IGNORE_CASE)

        if (regex.containsMatchIn(errorCode)) {
            return RazorpayTurboUtil.linkAction(UpiTurboLinkAction.ASK_FOR_PERMISSION, data, null, this)
        }

        return RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this)
    }

    /**
     * Maps loader messages to LoaderDataEnum values by exact text, so a message passed to
     * sendLoaderData must match one of these strings. Anything else, even the same words in a
     * different case, gives null, and no loader action is sent.
     */
    private fun getLoaderData(message: String): LoaderData? {
        when (message) {
            "Checking for permissions" -> {
                return LoaderData(LoaderDataEnum.CHECKING_PERMISSIONS, message)
            }

            "Asking for permissions" -> {
                return LoaderData(LoaderDataEnum.ASKING_PERMISSIONS, message)
            }

            "Fetching SIM Details" -> {
                return LoaderData(LoaderDataEnum.FETCHING_SIM_DETAILS, message)
            }

            "Registering SIM" -> {
                return LoaderData(LoaderDataEnum.REGISTERING_SIM, message)
            }

            "Fetching bank accounts" -> {
                return LoaderData(LoaderDataEnum.FETCHING_ACCOUNTS, message)

            }
            "Fetching existing accounts" -> {
                return LoaderData(LoaderDataEnum.FETCHING_EXISTING_ACCOUNTS, message)

            }

            "Fetching banks" -> {
                return LoaderData(LoaderDataEnum.FETCHING_BANKS, message)


            }
            "Linking bank account" -> {
                return LoaderData(LoaderDataEnum.LINKING_ACCOUNT, message)
            }

            "Account(s) linked" -> {
                return LoaderData(LoaderDataEnum.ACCOUNTS_LINKED, message)
            }

            "Account VPA set" -> {
                return LoaderData(LoaderDataEnum.ACCOUNT_VPA_SET, message)
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Builds the SELECT_BANK payload from two lists: all banks from getBankList and the popular
     * subset fetched here. A failure here ends the flow with STATUS even though the full list was
     * already fetched.
     */
    internal fun getPopularBanks(allBanks: Banks) {
        val newAllBanks = AllBanks(null, allBanks.banks)
        var fromManageUpi = true

        razorpayTurboHelper.getPopularBanks(activity!!, object : BanksListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_POPULAR_BANKS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }

            override fun onSuccess(result: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_POPULAR_BANKS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(result as Banks))

                if (fromManageUpi) {
                    newAllBanks.popularBanks = result.banks
                }
                returnResponse(
                    RazorpayTurboUtil.linkAction(
                        UpiTurboLinkAction.SELECT_BANK,
                        newAllBanks,
                        null,
                        this@RazorpayTurbo
                    )
                )
            }
        })
    }

    /**
     * Copies the list stored under "banks" in the consent data into a new list; when the consent
     * has no data, the result is empty.
     */
    private fun getPrefetchBanksFromConsent(consent: Consent): List<PrefetchBank> {
        val banks = mutableListOf<PrefetchBank>()
        if (consent.data!= null) {
            val localBanks = consent.data?.let { it["banks"] as List<PrefetchBank> } ?: mutableListOf<PrefetchBank>()
            banks.addAll(localBanks)
        }
        return banks
    }

    private fun getTPVMappedAccount(): TPVBankAccount? {
        var mappedAccount: TPVBankAccount? = null
        for (tpvAccount in razorpayTurboHelper.getTPVAccounts()) {
            val localAccountNumber = tpvAccount.accountNumber?.take(4)
            val tpvAccountNumber = mappedAccount?.accountNumber?.take(4)
            if (localAccountNumber == tpvAccountNumber) {
                mappedAccount = tpvAccount
            }
        }
        return mappedAccount
    }

    /**
     * TPV variant of getUpiAccounts. It throws when the helper is not in TPV mode and otherwise
     * follows the same path.
     */
    internal fun getTPVUpiAccounts() {
        if (!razorpayTurboHelper.isTPV()) {
            throw RuntimeException(
                "getTPVUpiAccounts :: Not a TPV flow. Please rectify and retry"
            )
        }
        getUpiAccounts()
    }

    /**
     * Has two branches. With the UI integrated, accounts come from getUpiAccountsForCheckout and
     * go to upiTurboResultListener. Headless, the stored SIM is registered again first, and the
     * accounts then go through returnResponse to generalListener.
     */
    internal fun getUpiAccounts() {
        if (RazorpayTurboUtil.isTurboUiIntegrated()) {
            razorpayTurboHelper.getUpiAccountsForCheckout(object : RazorpayTurboHelper.UpiAccountsListener{
                override fun onError(error: Error?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

                    // The accounts were asked for by getLinkedUpiAccounts: its listener hears the answer.
                    upiTurboResultListener.onError(error ?: Error.default)
                }
                override fun onSuccess(data: Any?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))

                    // Elements that are not UpiAccount are dropped, and a result that is not a
                    // list becomes an empty list.
                    upiTurboResultListener.onSuccess((data as? List<*>)?.filterIsInstance<UpiAccount>() ?: emptyList())
                }
            })
            return
        }
        // checkAndRegisterSimStatus returns true only when registration was started, and analytics
        // are posted only in that case.
        if (this.checkAndRegisterSimStatus(fun() {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_UPI_ACCOUNTS_CALLED)
                // doesUserConsentPassed is passed as the helper's flag, so the value from its last
                // refresh applies here.
                razorpayTurboHelper.getUpiAccounts(activity!!, doesUserConsentPassed, object : RazorpayTurboHelper.UpiAccountsListener {
                    override fun onError(error: Error?) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

                        returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                    }

                    override fun onSuccess(accounts: Any?) {
                        val mappedAccounts = accounts as? List<*> ?: emptyList<Any>()

                        AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accounts))

                        // With no linked accounts, the method starts the existing-accounts and
                        // bank selection steps instead of returning an empty list.
                        if (mappedAccounts.isEmpty()) {
                            fetchExistingAccounts()
                        } else {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.UPI_ACCOUNT_LIST_VIEW)
                            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, mappedAccounts, null, this@RazorpayTurbo))
                        }
                    }
                })
            }, fun(error: Error) {
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this))
            }, false
            )
        ) {
            // start sending analytics data, only if it is going to be fired.
            AnalyticsUtil.postData()
        }
    }

    /**
     * The payload exists only for analytics and is built by string interpolation, so a null
     * customerMobile appears as the text "null". Results and errors go to genericPluginCallback.
     */
    internal fun getUpiAccountsCheckout() {
        val payload = JSONObject("""
                        {
                            "mobile_number":"$customerMobile"
                        }
                    """.trimIndent())
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))

        razorpayTurboHelper.getUpiAccountsForCheckout(object : RazorpayTurboHelper.UpiAccountsListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                genericPluginCallback.onError(error as Any?)
            }

            override fun onSuccess(accounts: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accounts))
                genericPluginCallback.onResponse(accounts)
            }
        })
    }

    /**
     * Builds a PayRequest from the payment payload and asks the helper for the fee consent model.
     * getString throws JSONException when amount or currency is absent; description falls back to
     * "No description".
     */
    private fun getUserConsent(upiAccount: UpiAccount, callbackData: JSONObject, callback: Callback<CFBDisplayModel?>) {
        val amount = callbackData.getString("amount")
        val currency = callbackData.getString("currency")
        val description = callbackData.optString("description", "No description")

        val requestOptions = JSONObject() // Represents the {}
        val payRequest = PayRequest(amount, currency, description,
            null /*details*/, upiAccount, requestOptions)

        // These keys are removed from a copy, so the caller's JSONObject still reaches pay with
        // amount, currency and description. Whatever remains in the copy is attached to the
        // request as additional detail.
        val additionalDetail = JSONObject(callbackData.toString())
        additionalDetail.remove("amount")
        additionalDetail.remove("currency")
        additionalDetail.remove("description")

        payRequest.additionalDetail = additionalDetail
        razorpayTurboHelper.getUserConsent(payRequest, activity!!, object: PayRequestListener<CFBDisplayModel?>() {
            override fun onError(error: Error) {
                callback.onFailure(error)
            }

            override fun onSuccess(model: CFBDisplayModel?) {
                callback.onSuccess(model)
            }
        })
    }

    /**
     * Sends the permission failure to either type of link listener, with different data. A link
     * listener gets the permission names. A prefetch listener gets the prefetched banks when the
     * prefetch flow applies and an empty list otherwise. With any other listener type, nothing is
     * sent.
     */
    internal fun handleCheckPermissionFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_CHECK_PERMISSION_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

        when (generalListener) {
            is UpiTurboLinkAccountListener -> {
                val permissionsList = RazorpayTurboUtil.PERMISSIONS_LIST
                val permissionsArray = permissionsList.toTypedArray()
                val action = getCheckPermissionFailureAction(permissionsArray, error)
                (generalListener as UpiTurboLinkAccountListener).onResponse(action)
            }
            is UpiTurboPrefetchLinkAccountsListener -> {
                val permissionsList =  if(shouldExecutePrefetchFlow()) razorpayTurboHelper.prefetchData.banks else ArrayList<Any>()
                val action = getCheckPermissionFailureAction(permissionsList, error)
                (generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(action)
            }
        }
    }

    /**
     * Starts the helper in UI or headless mode and reports through that mode's error lambda or
     * through onSuccess. The default delegate is read at call time. isMissingSessionDelegate gets
     * neither a callback nor a listener here, so a missing delegate throws RuntimeException.
     */
    private fun initializeTurboSdk(
        sessionDelegate: TurboSessionDelegate? = RazorpayUpi.getSessionDelegate(),
        onErrorForUI: (Error) -> Unit,
        onErrorForHeadless: (Error) -> Unit,
        onSuccess: () -> Unit
    ) {
        if (isMissingSessionDelegate(sessionDelegate)) return
        if (RazorpayTurboUtil.isTurboUiIntegrated()) {
            // In UI mode, a null mobile number shows a toast and returns without calling any of
            // the three lambdas.
            if (customerMobile == null) {
                Toast.makeText(activity, "mobile number can't be null", Toast.LENGTH_LONG).show()
                return
            }
            razorpayTurboHelper.initWithUI(activity!!, customerMobile!!, sessionDelegate!!, color, customerId, orderId,
                object : newInitListener {
                    override fun onSuccess() {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_SUCCESS)
                        onSuccess()
                    }

                    override fun onError(error: Error?) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                        onErrorForUI(error!!)
                    }
                }
            )
        } else {
            AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_CALLED)
            razorpayTurboHelper.init(customerMobile, sessionDelegate!!, customerId, activity!!, orderId,
                object : InitListener {
                    override fun onError(error: Error?) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                        onErrorForHeadless(error!!)
                    }

                    override fun onSuccess() {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_SUCCESS)
                        isTurboInitialized = true
                        onSuccess()
                    }

                    override fun sendAnalyticsEvents(events: HashMap<String, Any>) {
                        AnalyticsUtil.trackEvents(events)
                    }
                }
            )
        }
    }

    /**
     * Initialisation for the checkout entry points. Failures, including a null mobile number
     * reported as INVALID_MOBILE_NUMBER, go to genericPluginCallback; nextAction runs after a
     * successful init.
     */
    private fun initializeTurboUISdk(
        nextAction : ()->Unit,
        sessionDelegate: TurboSessionDelegate? = RazorpayUpi.getSessionDelegate()
    ){
        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_CALLED)
        if (customerMobile == null) {
            AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload("INVALID_MOBILE_NUMBER"))
            genericPluginCallback.onError(RazorpayTurboUtil.getGenericErrorPayload("INVALID_MOBILE_NUMBER", "Mobile number can't be null"))
            return
        }
        // Passed on only when it has been set. Otherwise isMissingSessionDelegate has neither a
        // callback nor a listener and throws when the delegate is missing.
        val internalCallback = if (::rzpInternalCallback.isInitialized) rzpInternalCallback else null
        if (isMissingSessionDelegate(sessionDelegate, internalCallback)) return
        razorpayTurboHelper.initWithUI(
            activity!!, customerMobile!!, sessionDelegate!!, color, customerId, orderId,
            object : newInitListener {
                override fun onError(error: Error?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    genericPluginCallback.onError(error as Any?)
                }
                override fun onSuccess() {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_TURBO_INIT_SUCCESS)
                    isTurboInitialized = true
                    nextAction()
                }

            }
        )

    }

    /**
     * Returns true when no delegate is passed and RazorpayUpi has none. The failure goes to
     * rzpInternalCallback if one is given, else to the stored listener field matching the
     * listener's type, else it throws RuntimeException. Callers assign that field before calling.
     * A listener of any other type also throws.
     */
    private fun isMissingSessionDelegate(
        sessionDelegate: TurboSessionDelegate? = null,
        rzpInternalCallback: RzpInternalCallback? = null,
        listener : Any?=null
    ): Boolean {
        if (sessionDelegate == null && !RazorpayUpi.isSessionDelegateInitialised()) {
            if(rzpInternalCallback!=null){
                rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("Session delegate is missing, please check SDK initialization"))
            } else if (listener != null) {
                val error = Error("5","Session delegate is missing, please check SDK initialization")
                when (listener) {
                    is UpiTurboManageAccountListener -> {
                        // The manage listener takes a JSON object, so the same description is
                        // built into one with code 5.
                        val sessionDelegateMissingErrorPayload = JSONObject().apply {
                            put("code", 5)
                            put("description", "Session delegate is missing, please check SDK initialization")
                        }
                        manageAccountListener.onError(sessionDelegateMissingErrorPayload)
                    }
                    is UpiTurboResultListener -> {
                        upiTurboResultListener.onError(error)
                    }
                    is UpiTurboLinkAccountResultListener -> {
                        upiTurboLinkAccountResultListener.onError(error)
                    }
                    is UpiTurboPrefetchLinkAccountsResultListener -> {
                        prefetchLinkAccountsResultListener.onError(error)
                    }
                    is UpiTurboTpvResultListener -> {
                        upiTurboTpvResultListener.onError(error)
                    }
                    else -> {
                        throw RuntimeException(
                            "Session delegate is missing, please check SDK initialization"
                        )
                    }
                }
            }else {
                throw RuntimeException(
                    "Session delegate is missing, please check SDK initialization"
                )
            }
            return true
        }
        return false
    }

    /**
     * Links the chosen account. Leading and trailing characters up to space are trimmed from the
     * error code. A code containing fetch_bank_accounts gives HANDLE_FALLBACK, and any other error
     * gives STATUS. Analytics are posted right after the asynchronous call starts.
     */
    internal fun linkBankAccount(selectedAccount: BankAccount) {
        sendLoaderData("Linking bank account")
        razorpayTurboHelper.linkVpa(selectedAccount, activity!!, object : BankAccountListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_BANK_ACCOUNT_LINK_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                var errorCode = error?.errorCode
                if (errorCode != null) {
                    errorCode = errorCode.trim { it <= ' ' }
                }

                // If errorCode contains 'fetch_bank_accounts' allow the user to try again
                if (errorCode != null && errorCode.contains("fetch_bank_accounts")) {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.HANDLE_FALLBACK, null, error, this@RazorpayTurbo))
                } else {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                }
            }

            override fun onSuccess(account: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_BANK_ACCOUNT_LINK_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(account))
                sendLoaderData("Account(s) linked")
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, account, null, this@RazorpayTurbo))
            }
        })
        AnalyticsUtil.postData()
    }

    /**
     * Headless TPV linking starts from the merchant preferences. Only allowOtherAccounts true
     * continues to requestPermissions; false or null preferences end with
     * MANDATE_ERROR_CANCEL_FLOW. customerMobile and activity must be set, because both are
     * dereferenced with !!.
     */
    internal fun linkNewTpvUpiAccount() {
        val customerMobile = this.customerMobile!!
        val activity = this.activity!!

        razorpayTurboHelper.getPreferences(customerMobile, activity, orderId, tpvBankAccount, customerId,object: PreferencesListener{
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PREFERENCES_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }

            override fun onPreferences(preferences: Preferences?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PREFERENCES_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(preferences))
                if(preferences?.allowOtherAccounts == true){
                    sendLoaderData("Asking for permissions")
                    requestPermissions()
                }else {
                    val error = Error("MANDATE_ERROR_CANCEL_FLOW", "Mandate based payments only allowed. Please enter a valid mandate amount.")
                    AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_MANDATE_ONLY, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    returnResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.STATUS,
                            null,
                            error,
                            this@RazorpayTurbo
                        )
                    )
                }
            }

        } )
    }
    /**
     * Checkout TPV linking. customerMobile and orderId are dereferenced with !!, and
     * linkNewUpiAccountCheckout calls this only on its non-null orderId path.
     */
    internal fun linkNewTpvUpiAccountsForCheckout() {
        val activity = this.activity!!
        val amount = amountInDisplayFormat
        razorpayTurboHelper.linkNewTPVUpiAccountForCheckout(
            activity,
            amount,
            object : UpiTurboLinkAccountForCheckoutResultListener {
                override fun onSuccess(response: Any?) {
                    genericPluginCallback.onResponse(response)

                }

                override fun onError(error: Error?) {
                    genericPluginCallback.onError(error as Any?)
                }
            },
            customerMobile!!,
            orderId!!
        )
    }

    /**
     * Entry into TPV linking. With the UI integrated, the helper's TPV checkout flow answers
     * upiTurboLinkAccountResultListener. Headless, when the helper restricts bank accounts, the
     * given order id and bank account are validated first, and a rejected combination goes to
     * upiTurboTpvLinkAccountListener as SELECT_BANK with an error.
     */
    internal fun linkTPVAccount() {
        val payload = JSONObject("""
                    {
                    "mobile_number":"$customerMobile"
                    }
                """.trimIndent())

       if(orderId != null){
           payload.put("order_id",orderId)
       }

        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_TPV_UPI_ACCOUNT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))

        if(RazorpayTurboUtil.isTurboUiIntegrated()){

            // set the accent color if present
            color?.let {
                RazorpayTurboUI.getInstance().setAccentColor(it)
            }
            razorpayTurboHelper.linkNewUpiAccountTPVForCheckout(
                activity!!,
                customerMobile!!,
                customerId,
                orderId,
                tpvBankAccount,
                object: UpiTurboLinkTPVAccountForCheckoutResultListener{
                    override fun onError(error: Error?) {
                        val errorPayload = JSONObject().apply {
                            put("code", error?.errorCode)
                            put("description", error?.errorDetail)
                        }
                        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_TPV_UPI_ACCOUNT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(errorPayload))

                        upiTurboLinkAccountResultListener.onError(error ?: Error.default)
                    }

                    override fun onResponse(response: Any?) {
                        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_TPV_UPI_ACCOUNT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(response))

                        // The response must be a map whose accountsList is a list of accounts; any
                        // other shape makes the cast throw.
                        upiTurboLinkAccountResultListener.onSuccess((response as Map<*, *>)["accountsList"] as List<UpiAccount>)
                    }
                }
            )
            return
        }

        if(razorpayTurboHelper.isRestrictedBankAccount()){
            // Without an order id, the checks run in this order. A customer id with no whitelisted
            // accounts and no account number gives TPV_BANK_ACCOUNT_NOT_FOUND. A customer id with
            // no account number gives INVALID_REQUEST, bank account required. A customer id with
            // no whitelisted accounts gives INVALID_REQUEST, no whitelisted account. A call
            // without a customer id passes all three.
            if(orderId.isNullOrEmpty()){
                // customer id is present but no whitelisted accounts and no bank account passed
                if(!customerId.isNullOrEmpty()
                    && razorpayTurboHelper.getTPVAccounts().isEmpty()
                ){
                    if(tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                        upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK,
                                null,
                                Error(
                                    "TPV_BANK_ACCOUNT_NOT_FOUND",
                                    "Account not found. Please contact customer care."
                                ),
                                this
                            )
                        )
                        return
                    }
                }
                if(!customerId.isNullOrEmpty()){
                    if(tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                        upiTurboTpvLinkAccountListener.onResponse(
                            RazorpayTurboUtil.linkAction(
                                UpiTurboLinkAction.SELECT_BANK,
                                null,
                                Error(
                                    "INVALID_REQUEST",
                                    "Invalid request. Bank account required along with customer id"
                                ),
                                this
                            )
                        )
                        return
                    }
                }

                if(!customerId.isNullOrEmpty() && razorpayTurboHelper.getTPVAccounts().isEmpty() ){
                    upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SELECT_BANK,
                            null,
                            Error(
                                "INVALID_REQUEST",
                                "No whitelisted account found for the customer"
                            ),
                            this
                        )
                    )
                    return
                }
            } else {
                // With an order id, passing an account number as well is rejected.
                if(!tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                    upiTurboTpvLinkAccountListener.onResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SELECT_BANK,
                            null,
                            Error(
                                "INVALID_REQUEST",
                                "Invalid request. Both order and bank account cannot be passed"
                            ),
                            this
                        )
                    )
                    return
                }
            }
        }
        // UI mode has already returned above, so linkNewUpiAccount takes its headless branch here
        // and accepts this wrapper, which forwards every action to upiTurboTpvLinkAccountListener.
        linkNewUpiAccount(activity!!, customerMobile, customerId, object: UpiTurboLinkAccountListener{
            override fun onResponse(action: UpiTurboLinkAction) {
                upiTurboTpvLinkAccountListener.onResponse(action)
            }
        }, null)
    }

    /**
     * Last step shared by both manage entry points. It resets the stored list in preferences,
     * applies the accent colour and opens the helper's manage screen; nothing is reported back
     * from here.
     */
    internal fun manageUpiAccountsFun() {
        RazorpayTurboUtil.resetListInPreferences(activity!!)
        color?.let {
            RazorpayTurboUI.getInstance().setAccentColor(it)
        }
        AnalyticsUtil.trackEvent(AnalyticsEvent.MANAGE_UPI_ACCOUNT_CHECKOUT)
        razorpayTurboHelper.manageUpiAccounts(activity!!)
    }

    /**
     * Posts the payment directly to the payments endpoint, with the merchant key as Basic
     * authorisation. Only a payload whose method is "upi" is posted; for any other payload the
     * method returns without calling rzpInternalCallback. Exceptions thrown before the post become
     * onPaymentError with the exception's message.
     */
    internal fun pay(
        upiAccount: UpiAccount,
        finalPayload: JSONObject,
        sdkVersion: String,
        rzpInternalCallback: RzpInternalCallback
    ) {
        try {
            if (finalPayload.has("method") && finalPayload.getString("method") == "upi") {
                // The analytics payload travels inside the request under the key "_".
                finalPayload.put("_", RazorpayTurboUtil.getAnalyticsPayload(activity!!, sdkVersion))
                // post the finalPayload to payments/create/ajax
                val headers = HashMap<String, String>()
                headers["content-type"] = "application/json"
                // HTTP Basic authorisation with the merchant key as user name and an empty
                // password, so "key:" is what gets Base64 encoded.
                // NO_WRAP: a header value can't carry the line break DEFAULT ends with.
                headers["authorization"] =
                    "Basic " + Base64.encodeToString((merchantApiKey + ":").toByteArray(Charsets.UTF_8),
                        Base64.NO_WRAP
                    )
                AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PROCESS_PAYMENT_CALLED)
                Owl.post(
                    // The SDK's host, which the setting backend.url points at this machine.
                    (com.razorpay.upi.WrapperGeneric.baseURL ?: "https://api.razorpay.com/") + "v1/payments/create/ajax",
                    finalPayload.toString(),
                    headers, object : Owl.Callback {
                        override fun onResponse(owlResponse: OwlResponse) {
                            // Any 2xx status counts as success and passes razorpay_payment_id on.
                            // Other statuses report the description from the response's error
                            // object.
                            if (owlResponse.statusCode >= 200 && owlResponse.statusCode <= 299) {
                                // A recurring payment from an account with no address that comes
                                // back with a payment_id in data also records an extra analytics
                                // event.
                                if (finalPayload.optString("recurring", "") == "1"
                                    && upiAccount.address == null
                                    && RazorpayTurboUtil.json2Map(owlResponse.getString("data")).get("payment_id") != null) {
                                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PAYMENTS_CREATE_AJAX)
                                }

                                rzpInternalCallback.onPaymentSuccess(owlResponse.getString("razorpay_payment_id"))
                            } else {
                                val error = owlResponse.getJSONObject("error")
                                val description = error.optString("description")
                                rzpInternalCallback.onPaymentError(
                                    5,
                                    BaseUtils.getGenericPaymentErrorResponse(description)
                                )

                            }
                        }

                        override fun onError(owlFailureResponse: OwlFailureResponse) {
                            rzpInternalCallback.onPaymentError(5,
                                BaseUtils.getGenericPaymentErrorResponse("Network Error")
                            )

                        }
                    }
                )
                return
            }
        } catch (e: Exception) {
            rzpInternalCallback.onPaymentError(5, e.message)
        }
    }

    // Process payment for checkout here
    @Throws(JSONException::class)
    private fun payCheckout(
        upiAccount: UpiAccount,
        payload: JSONObject,
        rzpInternalCallback: RzpInternalCallback
    ) {
        // Checkout payment through the helper. The amount string must parse as an integer, or
        // parseInt throws NumberFormatException out of this method; apiPayload.amount, when
        // present, replaces it. For example, amount "50000" with apiPayload {"amount":49000} sends
        // 49000. The whole payload goes in as request options.
        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_PROCESS_PAYMENT_CALLED)
        val amount = payload.getString("amount")
        val intAmount = Integer.parseInt(amount)
        val apiAmount =
            if (payload.has("apiPayload") && payload.getJSONObject("apiPayload").has("amount"))
                payload.getJSONObject("apiPayload").getInt("amount")
            else intAmount
        val currency = payload.getString("currency")
        val description = payload.optString("description")
        val payRequest = PayRequest(
            apiAmount.toString(),
            currency,
            description,
            /* additionalDetails */ null,
            upiAccount,
            payload
        )

        razorpayTurboHelper.payForCheckout(
            payRequest,
            activity!!,
            object : PayRequestListener<Any>() {
                override fun onError(error: Error) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_PROCESS_PAYMENT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    // Errors reach the checkout as a JSON string shaped
                    // {"error":{"code":...,"description":...}}.
                    val errorPayload = JSONObject().put(
                        "error",
                        JSONObject().put("code", error.errorCode).put("description", error.errorDetail)
                    )
                    rzpInternalCallback.onPaymentError(5, errorPayload.toString())
                }

                override fun onSuccess(data: Any) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_PROCESS_PAYMENT_SUCCESS)
                    rzpInternalCallback.onPaymentSuccess(data.toString())
                }
            })
    }

    /**
     * Links accounts from the banks recorded in the consent. consent must be non-null here, either
     * set by passUserConsent or loaded by fetchExistingAccounts, or the !! throws. Success goes
     * back to fetchExistingAccounts.
     */
    internal fun prefetchAndLinkAccount() {
        AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_AND_LINK_ACCOUNTS_CALLED)
        val activity = this.activity!!
        val consent = consent!!
        razorpayTurboHelper.prefetchAndLinkAccounts(activity, getPrefetchBanksFromConsent(consent),shouldLinkAccountsWithUPIPinNotSet, object: PrefetchAndLinkAccountsListener{
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_AND_LINK_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }
            override fun onPrefetchAndLinkData(response: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_AND_LINK_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(response))
                fetchExistingAccounts()
            }
        })
    }

    /**
     * Registers the chosen SIM and continues with fetchExistingAccounts once registration
     * succeeds. An empty SIM number is filled from customerMobile, or left empty when that is
     * null.
     */
    internal fun registerSim(sim: Sim, isLinkNewAccountFlow:Boolean) {
        if (sim.number.isEmpty()) sim.number = customerMobile ?: ""

        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_REGISTER_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(sim))

        sendLoaderData("Registering SIM")
        razorpayTurboHelper.register(sim, activity!!,isLinkNewAccountFlow, object : SimRegistrationListener {
                override fun onError(error: Error) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_REGISTER_SIM_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    // These two codes retry registration once, with isLinkNewAccountFlow false. A
                    // repeat of either during that retry, or any other error, ends the flow with a
                    // STATUS action.
                    if (isLinkNewAccountFlow && (error.errorCode == "USER_NOT_REGISTERED" || error.errorCode == "PLATFORM_ERROR")) {
                        registerSim(sim, false)
                        return
                    }
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                }

                override fun onLinkedAccounts(data: Any?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_REGISTER_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))
                    // Each success callback stores the SIM only when storage is empty, so a SIM
                    // stored earlier is kept.
                    if (RazorpayTurboUtil.getSimFromStorage(activity!!) == null) {
                        RazorpayTurboUtil.addSimToStorage(activity!!, sim)
                    }
                    fetchExistingAccounts()
                }

            override fun onAllUpiAccounts(data: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_REGISTER_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))
                if (RazorpayTurboUtil.getSimFromStorage(activity!!) == null) {
                    RazorpayTurboUtil.addSimToStorage(activity!!, sim)
                }
                fetchExistingAccounts()
            }

            override fun onSuccess() {
                AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_REGISTER_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(sim))

                // registration was a success, track analytics and cache sim number
                if (RazorpayTurboUtil.getSimFromStorage(activity!!) == null) {
                    RazorpayTurboUtil.addSimToStorage(activity!!, sim)
                }
                fetchExistingAccounts()

            }

            override fun sendLoaderData(message:String) { this@RazorpayTurbo.sendLoaderData(message) }
        })
    }

    /**
     * Delivers a link action to generalListener when it holds one of the two link listener types.
     * When the field is unset or holds another type, the action is dropped.
     */
    internal fun returnResponse(result: UpiTurboLinkAction) {
            if (::generalListener.isInitialized) {
                if (generalListener is UpiTurboLinkAccountListener) {
                    (generalListener as UpiTurboLinkAccountListener).onResponse(result)
                }else if (generalListener is UpiTurboPrefetchLinkAccountsListener){
                    (generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(result)
                }
            }
    }

    /**
     * Picks the TPV account to match against banks. With no order id but with a customer id and an
     * account number, it is the first whitelisted account with the same first four account digits
     * and exactly the same IFSC, or null. For example, 1234567890 with IFSC X matches a
     * whitelisted 1234000011 with IFSC X. Otherwise it is the helper's TPV account.
     */
    internal fun selectTpvAccountFromWhiteListing(): TPVBankAccount? {
        return if (orderId.isNullOrEmpty()
            && !customerId.isNullOrEmpty()
            && !tpvBankAccount?.accountNumber.isNullOrEmpty()) {
            razorpayTurboHelper.getTPVAccounts().firstOrNull {
                it.accountNumber?.take(4) == tpvBankAccount?.accountNumber?.take(4) &&
                        it.ifsc == tpvBankAccount?.ifsc
            }
        } else {
            razorpayTurboHelper.getTPVBankAccount()
        }
    }
    /**
     * Replaces the host's bank choice in TPV linking. The SELECT_BANK data must be AllBanks, and
     * the bank is chosen by IFSC from the whitelisted or given account. A match goes straight on
     * to its bank accounts; no match ends with NO_BANK_FOUND.
     */
    internal fun selectTpvBank(linkAction: UpiTurboLinkAction) {
        val banks = (linkAction.data as AllBanks?)
        // When the helper has whitelisted accounts, they take precedence over the bank account
        // passed in.
        val matchedBank = if (razorpayTurboHelper.getTPVAccounts().isNotEmpty()) {
            checkWithIfscCode(banks?.banks, selectTpvAccountFromWhiteListing())
        } else {
            checkWithIfscCode(banks?.banks, tpvBankAccount)
        }
        if (matchedBank != null) {
            selectedBank(matchedBank)
        } else {
            upiTurboTpvLinkAccountListener.onResponse(
                RazorpayTurboUtil.linkAction(
                    UpiTurboLinkAction.STATUS,
                    null,
                    Error(
                        "NO_BANK_FOUND",
                        "Selected bank is not available on UPI. Please try with a different bank"
                    ),
                    this
                )
            )
        }
    }

    /**
     * Loader updates go out only when a link listener is set and the message maps through
     * getLoaderData.
     */
    internal fun sendLoaderData(message: String) {
        if (::generalListener.isInitialized) {
            val loaderData = getLoaderData(message) ?: return
            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.LOADER_DATA, loaderData, null, this))
        }

    }
    /**
     * Replaces any earlier receiver with one for two broadcasts. The migration trigger fetches
     * accounts again and reports them as STATUS, and the empty-list action restarts SIM selection.
     * Unregistering first keeps at most one receiver registered by this instance. The receiver is
     * registered as not exported, so other apps cannot deliver to it. With no activity, nothing is
     * registered.
     */
    private fun setupMigrationReceiver(){
        deregisterMigrationReceiver?.invoke()
        deregisterMigrationReceiver = {
            migrationReceiver?.let {
                // The closure uses whatever activity is held when it runs, so it has to run before
                // activity is released, as it does in releaseActivityReference and destroy.
                activity?.unregisterReceiver(it)
                migrationReceiver = null
            }
        }
        migrationReceiver = object :BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.razorpay.upi.action-turbo-migration-ui-trigger") {
                    sendLoaderData("Fetching existing accounts")
                    razorpayTurboHelper.getUpiAccountsForCheckout(object : RazorpayTurboHelper.UpiAccountsListener{
                        override fun onError(error: Error?) {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
                        }

                        override fun onSuccess(data: Any?) {
                            AnalyticsUtil.trackEvent(
                                AnalyticsEvent.TURBO_GET_UPI_ACCOUNTS_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(
                                    data
                                )
                            )
                            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, data, null, this@RazorpayTurbo))
                        }
                    })
                }
                if (intent?.action == "com.razorpay.upi.action-return-empty-list") {
                    getSimDetails()
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction("com.razorpay.upi.action-turbo-migration-ui-trigger")
            addAction("com.razorpay.upi.action-return-empty-list")
        }
        val activity = this.activity
        if(activity!=null)
        // Context.RECEIVER_NOT_EXPORTED exists from API 33; on older versions ContextCompat
        // applies the not-exported flag instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            activity.registerReceiver(migrationReceiver, filter,Context.RECEIVER_NOT_EXPORTED)

        }else{
            ContextCompat.registerReceiver(activity, migrationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Prefetch applies only when the helper supports it, the user has consented, and the current
     * flow was started by prefetchAndLinkNewUpiAccount.
     */
    internal fun shouldExecutePrefetchFlow(): Boolean {
        return razorpayTurboHelper.isPrefetchSupported() && doesUserConsentPassed  && currentLinkingFlow == "Prefetch"
    }

    /**
     * Picks the SIM to register. A single SIM is registered without any number check. With
     * several, a +91 prefix or twelve-digit form is stripped to ten digits, and the first equal
     * number is registered; false means none matched. For example, customer +919000000001 and SIM
     * +919000000001 both become 9000000001 and match. Both customerMobile and each SIM number stay
     * rewritten afterwards.
     */
    internal fun validateAndBindSim(result: Sims): Boolean {
        val sims = result.sims
        if (sims.size == 1) {
            val sim = sims.first()
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_INTERNAL_SIM_VALIDATED, RazorpayTurboUtil.getAnalyticsEventPayload(sim))
            this.registerSim(sim, true)
            return true
        }

        for (sim in sims) {
            if (this.customerMobile != null) {
                if (this.customerMobile!!.startsWith("+91") && sim.number.length == 13)
                { this.customerMobile = this.customerMobile!!.substring(3); }         // converting customerMobile from E164 format to 10 digit
                if (this.customerMobile!!.length == 12) { this.customerMobile = this.customerMobile!!.substring(2); }      // converting from 12 digit to 10 digit
            }
            if (sim.number.startsWith("+91") && sim.number.length == 13) { sim.number = sim.number.substring(3); }    // converting sim.number from E164 format to 10 digit
            if (sim.number.length == 12) { sim.number = sim.number.substring(2); }                                    // converting from 12 digit to 10 digit
            if (this.customerMobile == sim.number) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_INTERNAL_SIM_VALIDATED, RazorpayTurboUtil.getAnalyticsEventPayload(sim))
                this.registerSim(sim, true)
                return true
            }
        }
        return false
    }

    /**
     * Only "init" does anything, and its lambdas are empty, so the result shows only in analytics
     * and the helper's state. Other names are ignored.
     */
    internal fun callMethod(funcName: String) {
        if (funcName == "init") {
            initializeTurboSdk(
                onErrorForUI = {},
                onErrorForHeadless = {},
                onSuccess = {}
            )
        }
    }

    /**
     * Arguments of the wrong type record a failure event and throw. An exception while starting
     * the change goes to the callback as CHANGE_UPI_PIN_EXCEPTION, and the helper reports its
     * result to the same callback.
     */
    override fun changeUpiPin(upiAccount: Any, callback: Any) {
        // Validate the parameters
        if (upiAccount !is UpiAccount || !(callback is Callback<*>)) {
            val error = Error(
                "PARAMETER_MISMATCH",
                "UpiAccount | Callback passed is not the right parameter"
            )
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_CHANGE_UPI_PIN_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
            throw RuntimeException(
                "changeUpiPin parameters needs to be upiAccount & com.razorpay.upi.Callback<BankAccount>"
            )
        }

        try {
            val callbackCasted = callback as Callback<UpiAccount>

            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_CHANGE_UPI_PIN_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(upiAccount ))

            razorpayTurboHelper.changeUpiPin(upiAccount, activity!!, callbackCasted)
        } catch (e: Exception) {
            // An exception without a message is reported with the exception's text instead.
            val error = Error("CHANGE_UPI_PIN_EXCEPTION", e.message ?: e.toString())
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_CHANGE_UPI_PIN_FAILURE, error?.let {
                RazorpayTurboUtil.getAnalyticsEventPayload(
                    it
                )
            })
            if (error != null) {
                (callback as Callback<*>).onFailure(error)
            }

        }
    }


    /**
     * Start of the headless link flow. Success continues with fetchExistingAccounts; failure goes
     * to handleCheckPermissionFailure, which may ask for permissions.
     */
    internal fun checkPermissions() {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_CHECK_PERMISSION_CALLED)

        razorpayTurboHelper.checkPermissions(activity!!, object : PermissionListener {
            override fun onError(error: Error?) {
                handleCheckPermissionFailure(error!!)
            }

            override fun onSuccess() {
                fetchExistingAccounts()
            }
        })
    }

    override fun clearSession(){
        razorpayTurboHelper.clearSession()
    }

    /**
     * Accepts a UpiAccount or a LinkedBankAccount, and the smart cast picks the helper overload.
     * Argument and exception handling work as in changeUpiPin, with DELINK codes.
     */
    override fun delink(upiAcOrLinkedBankAc: Any, callback: Any) {
        // Validate the parameters
        if ((upiAcOrLinkedBankAc !is UpiAccount && upiAcOrLinkedBankAc !is LinkedBankAccount)  || !(callback is Callback<*>)) {
            val error = Error(
                "PARAMETER_MISMATCH",
                "UpiAccount | LinkedBankAccount | Callback passed is not the right parameter"
            )
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_DELINK_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))

            throw RuntimeException(
                "delink parameters needs to be upiAccount & com.razorpay.upi.Callback<Empty>"
            )
        }

        try {
            val callbackCasted = callback as Callback<Empty>

            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_DELINK_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(upiAcOrLinkedBankAc ))

            if(upiAcOrLinkedBankAc is UpiAccount)
                razorpayTurboHelper.delink(upiAcOrLinkedBankAc, activity!!, callbackCasted)
            else if(upiAcOrLinkedBankAc is LinkedBankAccount){
                razorpayTurboHelper.delink(upiAcOrLinkedBankAc, activity!!, callbackCasted)
            }
        } catch (e: Exception) {
            // An exception without a message is reported with the exception's text instead.
            val error = Error("DELINK_EXCEPTION", e.message ?: e.toString())
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_DELINK_FAILURE, error?.let {
                RazorpayTurboUtil.getAnalyticsEventPayload(
                    it
                )
            })
            if (error != null) {
                (callback as Callback<*>).onFailure(error)
            }
        }
    }

    override fun destroy() {
        // The receiver is always released. The helper is released only when it was initialised
        // and an activity is held. Analytics are posted in every case.
        deregisterMigrationReceiver?.invoke()
        if (razorpayTurboHelper.isTurboInit() && activity != null) {
            razorpayTurboHelper.destroy(activity!!)
            activity = null
        }
        AnalyticsUtil.postData()
    }

    /**
     * Claims a payload when method is "upi" with upi.flow set to in_app or intent, or when
     * provider is UPI_TURBO with action PAY. For example,
     * {"method":"upi","upi":{"flow":"collect"}} is not claimed.
     */
    override fun doesHandlePayload(
        merchantApiKey: String?,
        payload: JSONObject?,
        activity: Activity?
    ): Boolean {
        if (payload != null) {
            if (payload.has("method") && payload.getString("method") == "upi") {
                return payload.has("upi") && payload.getJSONObject("upi")
                    .has("flow") && (payload.getJSONObject("upi")
                    .getString("flow") == "in_app" || payload.getJSONObject("upi")
                    .getString("flow") == "intent")
            } else if(payload.has("provider") && payload.getString("provider") == "UPI_TURBO" && payload.has("action")&& payload.getString("action") == "PAY"){
                return true
            }
        }
        return false
    }

    /**
     * Same validation and exception handling as changeUpiPin, reported as GET_BALANCE_EXCEPTION.
     */
    override fun getBalance(upiAccount: Any, callback: Any) {
        // Validate the parameters
        if (upiAccount !is UpiAccount || !(callback is Callback<*>)) {
            val error = Error(
                "PARAMETER_MISMATCH",
                "UpiAccount | Callback passed is not the right parameter"
            )
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_BALANCE_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
            throw RuntimeException(
                "getBalance parameters needs to be upiAccount & com.razorpay.upi.Callback<AccountBalance>"
            )
        }

        try {
            val callbackCasted = callback as Callback<AccountBalance>

            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_BALANCE_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(upiAccount ))

            razorpayTurboHelper.getBalance(upiAccount, activity!!, callbackCasted)
        } catch (e: Exception) {
            // An exception without a message is reported with the exception's text instead.
            val error = Error("GET_BALANCE_EXCEPTION", e.message ?: e.toString())
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_GET_BALANCE_FAILURE, error?.let { RazorpayTurboUtil.getAnalyticsEventPayload(error)})
            if (error != null) {
                (callback as Callback<*>).onFailure(error)
            }
        }
    }

    /**
     * Headless entry for linked bank accounts. Init errors and results go to the listener. After
     * initialisation the work continues in the internal getLinkedBankAccounts, which throws when
     * the UI is integrated.
     */
    override fun getLinkedBankAccounts(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        listener: Any
    ) {
        if (listener !is UpiTurboResultListener) {
            throw RuntimeException(
                "Listener implementation for getLinkedBankAccounts function is of type UpiTurboResultListener. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        upiTurboResultListener = listener
        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = { error ->
                    listener.onError(error)
                },
                onErrorForHeadless = { error ->
                    listener.onError(error)
                },
                onSuccess = {
                    getLinkedBankAccounts(listener)
                }
            )
            return
        }
        getLinkedBankAccounts(listener)
    }

    /**
     * TPV account listing. The bound references below capture the listener stored just above, and
     * getTPVUpiAccounts throws when the helper is not in TPV mode.
     */
    override fun getLinkedTPVUpiAccounts(
        activity: Activity,
        customerMobile: String,
        orderId: String?,
        listener: Any
    ) {
        if (listener !is UpiTurboTpvResultListener) {
            throw RuntimeException(
                "Listener implementation for getLinkedTPVUpiAccounts function is of type UpiTurboTpvResultListener. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        this.orderId = orderId
        upiTurboTpvResultListener = listener
        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = upiTurboTpvResultListener::onError,
                onErrorForHeadless = upiTurboTpvResultListener::onError,
                onSuccess = ::getTPVUpiAccounts
            )
            return
        }
        getTPVUpiAccounts()
    }

    /**
     * Also registers the migration receiver, so the two broadcasts it listens for during this call
     * can refresh the list or restart SIM selection. customerId is kept only in headless mode.
     */
    override fun getLinkedUpiAccounts(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        listener: Any,
    ) {
        if (listener !is UpiTurboResultListener) {
            throw RuntimeException(
                "Listener implementation for getLinkedUpiAccounts function is of type UpiTurboResultListener. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        setupMigrationReceiver()
        if(!RazorpayTurboUtil.isTurboUiIntegrated()){
            this.customerId = customerId
        }
        upiTurboResultListener = listener
        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = upiTurboResultListener::onError,
                onErrorForHeadless = upiTurboResultListener::onError,
                onSuccess = ::getUpiAccounts
            )
            return
        }
        getUpiAccounts()
    }

    /**
     * Handles three cases. An uninitialised helper is initialised before fetching. An initialised
     * non-TPV helper given an order id is destroyed and initialised again, so the init receives
     * that order. Otherwise accounts are fetched at once. The listener must be a
     * GenericPluginCallback or the cast throws.
     */
    override fun getLinkedUpiAccountsCheckout(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        color: String?,
        listener: Any,
        orderId: String?
    ) {
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        this.color = color
        this.orderId = orderId
        this.genericPluginCallback = listener as GenericPluginCallback
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboUISdk(::getUpiAccountsCheckout)
        } else if (!razorpayTurboHelper.isTPV() && orderId != null) {
            razorpayTurboHelper.destroy(activity)
            initializeTurboUISdk(::getUpiAccountsCheckout)
        } else {
            getUpiAccountsCheckout()
        }
    }

    /**
     * Reads the device SIMs and offers them to the host as SELECT_SIM; the choice comes back
     * through selectedSim. Only the exact code PERMISSION_ERROR becomes ASK_FOR_PERMISSION with
     * the permission list; other errors end with STATUS.
     */
    internal fun getSimDetails() {
        sendLoaderData("Fetching SIM Details")
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_SIM_CALLED)

        RazorpayUpi.getInstance().getSimDetails(object : SimsListener {
            override fun onError(error: Error) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_SIM_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                if (error.errorCode == "PERMISSION_ERROR") {
                    val permissionsList = RazorpayTurboUtil.PERMISSIONS_LIST
                    val permissionsArray = permissionsList.toTypedArray()
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.ASK_FOR_PERMISSION, permissionsArray, error, this@RazorpayTurbo))
                    return
                }
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, error, this@RazorpayTurbo))
            }

            override fun onSimDetails(data: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(data))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_SIM, (data as Sims).sims, null, this@RazorpayTurbo))
            }
        }, activity!!)
    }

    /**
     * Initialises only when RazorpayUpi reports it is not initialised, with nothing to run
     * afterwards. Errors go to genericPluginCallback, which must already be set.
     */
    override fun initTurboSdk(activity: Activity, customerMobile: String?, customerId: String?) {
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        if (!RazorpayUpi.isInit()) {
            initializeTurboUISdk(nextAction = {})
        }

    }

    /**
     * A delegate of any other type throws. The delegate is only stored on the helper; nothing is
     * initialised here.
     */
    override fun initialize(activity: Activity, sessionDelegate: Any, customerMobile: String?, customerId: String?) {
        if (sessionDelegate !is TurboSessionDelegate) {
            throw RuntimeException("Please retry with correct implementation of sessionDelegate")
        }
        this.activity = activity
        this.customerMobile = customerMobile
        razorpayTurboHelper.setSessionDelegate(sessionDelegate)
    }

    /**
     * Accepts custom SDKs with versionCode above 43 and standard SDKs above 59, matching the type
     * case-insensitively. For example, custom 44 passes, custom 43 gets the custom update message,
     * and any other type gets the generic message.
     */
    override fun isCompatible(
        sdkType: String?,
        versionCode: Int,
        versionName: String?
    ): RzpPluginCompatibilityResponse {
        if (sdkType.equals("custom", ignoreCase = true) && versionCode > 43) {
            return RzpPluginCompatibilityResponse(true, null)
        } else if (sdkType.equals("standard", ignoreCase = true) && versionCode > 59) {
            return RzpPluginCompatibilityResponse(true, null)
        } else {
            var message: String
            if (sdkType.equals("custom", ignoreCase = true)) {
                message =
                    "Razorpay's UPI Turbo plugin requires a min SDK Version 3.9.16 Please update."
            } else if (sdkType.equals("standard", ignoreCase = true)) {
                message =
                    "Razorpay's UPI Turbo plugin requires a min SDK Version 1.5.6 Please update."
            } else {
                message = "Incompatible Razorpay sdk version. Please update the base sdk"
            }
            return RzpPluginCompatibilityResponse(false, message)
        }
    }

    override fun isRegistered(context: Context?) {
        // This is just a place-holder function. No impl needed
    }

    /**
     * Answers true whenever a callback is given.
     */
    override fun isRegistered(context: Context?, registerCallback: RzpPluginRegisterCallback?) {
        registerCallback?.onResponse(true)
    }

    /**
     * Checks the listener type for the mode, stores the TPV inputs, and raises the
     * existing-accounts lookup when no SIM is stored. An empty mobile number is reported to the
     * mode's listener before initialisation. After init, both modes continue with
     * linkNewTpvUpiAccount, which checks preferences.
     */
    override fun linkNewTPVUpiAccount(
        activity: Activity,
        customerMobile: String,
        orderId: String?,
        tpvBankAccount: Any?,
        customerId: String,
        listener: Any
    ) {
        if(RazorpayTurboUtil.isTurboUiIntegrated()){
            if (listener !is UpiTurboLinkAccountResultListener) {
                throw RuntimeException(
                    "Listener implementation for linkNewUpiAccount function is of type UpiTurboLinkAccountResultListener. Please rectify and retry"
                )
            }
            upiTurboLinkAccountResultListener = listener
            this.color = color
        }else {
            if (listener !is UpiTurboLinkAccountListener) {
                throw RuntimeException(
                    "Listener implementation for linkNewTPVUpiAccount function is of type UpiTurboTpvLinkAccountListener. Please rectify and retry"
                )
            }
            upiTurboTpvLinkAccountListener = listener
        }

        // A value that is not a TPVBankAccount makes this cast throw.
        this.tpvBankAccount  = tpvBankAccount as TPVBankAccount?
        this.orderId = orderId
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        val sim = RazorpayTurboUtil.getSimFromStorage(activity)
        if (sim == null) {
            shouldSendExistingAccounts = true
        }
        if (this.customerMobile.isNullOrEmpty()) {
            val error = Error("INVALID_MOBILE_NUMBER","Invalid request. Mobile number is mandatory")
            if (RazorpayTurboUtil.isTurboUiIntegrated()) {
                upiTurboLinkAccountResultListener.onError(error)
            } else {
                upiTurboTpvLinkAccountListener.onResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null,
                    error ,this))
            }
            return
        }

        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = {
                    upiTurboLinkAccountResultListener.onError(it)
                },
                onErrorForHeadless = {
                    upiTurboTpvLinkAccountListener.onResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null, it,this))
                },
                onSuccess = ::linkNewTpvUpiAccount
            )
            return
        }
        linkNewTpvUpiAccount()
    }

    /**
     * Link entry for both modes. It marks the flow as LinkNewUpiAccount, stores the listener where
     * its mode expects it, and raises the existing-accounts lookup when no SIM is stored.
     */
    override fun linkNewUpiAccount(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        listener: Any,
        color: String?
    ) {
        currentLinkingFlow = "LinkNewUpiAccount"
        if(RazorpayTurboUtil.isTurboUiIntegrated()){
            if (listener !is UpiTurboLinkAccountResultListener) {
                throw RuntimeException(
                    "Listener implementation for linkNewUpiAccount function is of type UpiTurboLinkAccountResultListener. Please rectify and retry"
                )
            }
            upiTurboLinkAccountResultListener = listener
            this.color = color
        }else {
            if (listener !is UpiTurboLinkAccountListener) {
                throw RuntimeException(
                    "Listener implementation for linkNewUpiAccount function is of type UpiTurboLinkAccountListener. Please rectify and retry"
                )
            }
            generalListener = listener
        }
        this.activity = activity
        this.customerMobile = customerMobile
        if(!RazorpayTurboUtil.isTurboUiIntegrated()){
            this.customerId = customerId
        }
        val sim = RazorpayTurboUtil.getSimFromStorage(activity)
        if (sim == null) {
            shouldSendExistingAccounts = true
        }
        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, it, this))
                },
                onErrorForHeadless = {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null, it, this))
                },
                onSuccess = ::linkNewUpiAccount
            )
            return
        }
        linkNewUpiAccount()
        AnalyticsUtil.postData()
    }

    /**
     * Checkout linking entry. It stores the inputs and continues with the internal
     * linkNewUpiAccountCheckout, initialising the UI SDK first when needed.
     */
    override fun linkNewUpiAccountCheckout(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        color: String?,
        amountInDisplayFormat:String?,
        listener: Any,
        orderId: String?,
        triggeredByMerchant: Boolean
    ) {
        if (listener !is GenericPluginCallback) {
            throw RuntimeException(
                "Listener implementation for linkNewUpiAccount function is of type GenericPluginCallback. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        this.color = color
        this.triggeredByMerchant = triggeredByMerchant

        genericPluginCallback = listener
        this.amountInDisplayFormat = amountInDisplayFormat
        this.orderId = orderId

        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboUISdk(::linkNewUpiAccountCheckout)
        } else {
            linkNewUpiAccountCheckout()
        }
    }

    /**
     * Checkout manage entry. Here genericPluginCallback hears only initialisation failures, since
     * manageUpiAccountsFun reports nothing back.
     */
    override fun manageUpiAccounts(
        activity: Activity,
        customerMobile: String,
        color: String?,
        listener: Any
    ) {
        if (listener !is GenericPluginCallback) {
            throw RuntimeException(
                "Listener implementation for manageUpiAccounts function is of type GenericPluginCallback. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        this.color = color
        genericPluginCallback = listener
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboUISdk(::manageUpiAccountsFun)
        } else {
            manageUpiAccountsFun()
        }
    }

    /**
     * Custom manage entry. Init errors are converted to a JSON object with code and description
     * for the listener.
     */
    override fun manageUpiAccountsCustom(activity: Activity, customerMobile: String, listener: Any) {
        if (listener !is UpiTurboManageAccountListener) {
            throw RuntimeException(
                "Listener implementation for manageUpiAccounts function is of type UpiTurboManageAccountListener. Please rectify and retry"
            )
        }
        this.activity = activity
        this.customerMobile = customerMobile
        manageAccountListener = listener

        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = {
                    manageAccountListener.onError(JSONObject().apply {
                        put("code", it.errorCode)
                        put("description", it.errorDetail)
                    })
                },
                onErrorForHeadless = {
                    manageAccountListener.onError(JSONObject().apply {
                        put("code", it.errorCode)
                        put("description", it.errorDetail)
                    })
                },
                onSuccess = ::manageUpiAccountsFun
            )
        } else {
            manageUpiAccountsFun()
        }
    }

    override fun onActivityResult(
        merchantApiKey: String?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
    }

    /**
     * Runs after a permission prompt. Success continues by listener type: link listeners go to
     * fetchExistingAccounts and prefetch listeners to prefetchAndLinkAccount. Failure goes to
     * handleCheckPermissionFailure.
     */
    override fun onPermissionsRequestResult() {
        razorpayTurboHelper.checkPermissions(activity!!, object : PermissionListener {
            override fun onError(error: Error?) {
                handleCheckPermissionFailure(error!!)
            }

            override fun onSuccess() {
                when (generalListener) {
                    is UpiTurboLinkAccountListener -> {
                        fetchExistingAccounts()
                    }
                    is UpiTurboPrefetchLinkAccountsListener -> {
                        prefetchAndLinkAccount()
                    }
                }
            }
        })
    }

    /**
     * The consent is stored before posting, so prefetchAndLinkAccount can read it. After a
     * successful post, an unacknowledged consent ends the flow with CONSENT_NOT_GRANTED, and an
     * acknowledged one continues with prefetchAndLinkAccount.
     */
    internal fun passUserConsent(consent: Consent) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_POST_USER_CONSENT_CALLED)
        this.consent = consent
        razorpayTurboHelper.postUserConsent(activity!!, consent, object : PostUserConsentListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_POST_USER_CONSENT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null, error, this@RazorpayTurbo))
            }

            override fun onPostUserConsent() {
                AnalyticsUtil.trackEvent(AnalyticsEvent.PREFETCH_POST_USER_CONSENT_SUCCESS)
                doesUserConsentPassed = consent.acknowledge
                if (!doesUserConsentPassed) {
                    val error = Error("CONSENT_NOT_GRANTED", "User has not granted consent")
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null, error, this@RazorpayTurbo))
                    return
                }
                prefetchAndLinkAccount()
            }
        })
    }

    /**
     * Prefetch entry. It marks the flow as Prefetch so that shouldExecutePrefetchFlow can pass,
     * and records whether accounts without a UPI PIN are linked too.
     */
    override fun prefetchAndLinkNewUpiAccount(
        activity: Activity,
        customerMobile: String?,
        customerId: String?,
        listener: Any,
        color: String?,
        linkAccountsWithUPIPinNotSet:Boolean,
    ) {
        currentLinkingFlow= "Prefetch"
        if(RazorpayTurboUtil.isTurboUiIntegrated()){
            if (listener !is UpiTurboPrefetchLinkAccountsResultListener) {
                throw RuntimeException(
                    "Listener implementation for prefetchAndLinkNewUpiAccount function is of type UpiTurboPrefetchLinkAccountsResultListener. Please rectify and retry"
                )
            }
            this.prefetchLinkAccountsResultListener = listener
            this.color = color
        }else {
            if (listener !is UpiTurboPrefetchLinkAccountsListener) {
                throw RuntimeException(
                    "Listener implementation for linkNewUpiAccount function is of type UpiTurboLinkAccountListener. Please rectify and retry"
                )
            }
            generalListener = listener
        }
        this.activity = activity
        this.customerMobile = customerMobile
        shouldLinkAccountsWithUPIPinNotSet = linkAccountsWithUPIPinNotSet
        if(!RazorpayTurboUtil.isTurboUiIntegrated()){
            this.customerId = customerId
        }
        val sim = RazorpayTurboUtil.getSimFromStorage(activity)
        if (sim == null) {
            shouldSendExistingAccounts = true
            doesMerchantConsentPassed = false
        }
        if (isMissingSessionDelegate(listener = listener)) return
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboSdk(
                onErrorForUI = {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, it, this))
                },
                onErrorForHeadless = {
                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS,null, it, this))
                },
                onSuccess = ::prefetchAndLinkNewUpiAccount
            )
            return
        }
        prefetchAndLinkNewUpiAccount()
        AnalyticsUtil.postData()
    }

    /**
     * Loads the account list for checkout in advance, using a callback that discards results and
     * errors. It replaces any genericPluginCallback stored by an earlier call.
     */
    override fun preloadUpiAccountsCheckout(
        activity: Activity,
        customerMobile: String?,
        customerId: String?
    ) {
        this.activity = activity
        this.customerMobile = customerMobile
        this.customerId = customerId
        this.genericPluginCallback = object : GenericPluginCallback{
            override fun onError(error: Any?) {}
            override fun onResponse(accounts: Any?) {}
        }
        if (!razorpayTurboHelper.isTurboInit()) {
            initializeTurboUISdk(::preloadUpiAccountsCheckout)
        } else {
            preloadUpiAccountsCheckout()
        }
    }

    /**
     * JSON payment entry. The payload must contain an upiAccount object, or getJSONObject throws
     * JSONException. The object is removed from the payload before payCheckout, so the request
     * options sent do not include it.
     */
    override fun processPayment(
        merchantApiKey: String?,
        payload: JSONObject?,
        activity: Activity?,
        rzpInternalCallback: RzpInternalCallback?
    ) {
        if (rzpInternalCallback == null) {
            // show some generic error
            throw RuntimeException(
                "Something went wrong. Please try again."
            )
        }

        this.rzpInternalCallback= rzpInternalCallback
        if (payload==null){
            rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("Payload cannot be null"))
            return
        }
        // The activity and key change only when given, so earlier values stay in use otherwise.
        if (activity != null) {
            this.activity = activity
        }
        if (merchantApiKey != null) {
            this.merchantApiKey = merchantApiKey
        }

        val upiAccountJson = payload.getJSONObject("upiAccount")
        payload.remove("upiAccount")
        val parsedUpiAccount = RazorpayTurboUtil.getUpiAccountWithId(upiAccountJson)
        // When the account cannot be parsed, an error is reported to rzpInternalCallback.
        parsedUpiAccount?.let {
            payCheckout(parsedUpiAccount, payload, rzpInternalCallback)
        } ?: rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("Invalid upiAccount object."))
    }

    /**
     * Map payment entry. A missing delegate fails the payment, and a payload without a UpiAccount
     * under upiAccount fails with an error. Otherwise the headless helper is initialised if needed
     * before checkForCFBAndProceed runs.
     */
    override fun processPayment(
        merchantApiKey: String?,
        payload: HashMap<String, Any>?,
        activity: Activity,
        rzpInternalCallback: RzpInternalCallback?
    ) {
        if (rzpInternalCallback == null) {
            throw RuntimeException(
                "Something went wrong. Please try again."
            )
        }

        this.rzpInternalCallback = rzpInternalCallback
        if (payload == null) {
            rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("Payload cannot be null"))
            return
        }
        this.activity = activity
        if (merchantApiKey != null) {
            this.merchantApiKey = merchantApiKey
        }
        if (isMissingSessionDelegate(rzpInternalCallback = rzpInternalCallback)) return
        val sessionDelegate = RazorpayUpi.getSessionDelegate()
        if (payload.containsKey("upiAccount") && payload["upiAccount"] is UpiAccount) {
            if (!razorpayTurboHelper.isTurboInit()) {
                razorpayTurboHelper.init(customerMobile, sessionDelegate!!, customerId, activity, orderId,
                    object : InitListener {
                        override fun onError(error: Error?) {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                            rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse(error?.errorDetail))
                        }

                        override fun onSuccess() {
                            AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOM_TURBO_INIT_SUCCESS)
                            isTurboInitialized = true
                            checkForCFBAndProceed(payload, rzpInternalCallback)
                        }

                        override fun sendAnalyticsEvents(events: HashMap<String, Any>) {
                            AnalyticsUtil.trackEvents(events)
                        }
                    }
                )
                return
            }
            checkForCFBAndProceed(payload, rzpInternalCallback)
            return
        }
        rzpInternalCallback.onPaymentError(5, BaseUtils.getGenericPaymentErrorResponse("Payload must contain upiAccount object."))
    }

    /**
     * Unregisters the receiver while the activity is still held, then drops the activity. Steps
     * that dereference it throw until an entry point sets it again.
     */
    override fun releaseActivityReference() {
        deregisterMigrationReceiver?.invoke()
        activity = null
    }

    /**
     * Asks for permissions at most twice, counting in preferences. For example, a stored count of
     * 0 asks and saves 1, a count of 1 asks and saves 2, and a count of 2 sends
     * SHOW_PERMISSION_ERROR. The listener passed here is empty; onPermissionsRequestResult checks
     * the outcome, and a successful permission check resets the count to 0.
     */
    internal fun requestPermissions(){
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_REQUEST_PERMISSION_CALLED)
        sendLoaderData("Asking for permissions")
        doesMerchantConsentPassed = true
        val permissionCount = PreferenceUtils.getPermissionCount(activity!!)
        if (permissionCount < 2) {
            PreferenceUtils.savePermissionCount(activity!!, permissionCount + 1)
            razorpayTurboHelper.askPermissions(activity!!, object : PermissionListener {
                override fun onError(error: Error?) {
                }

                override fun onSuccess() {
                }
            })
        } else {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SHOW_PERMISSION_ERROR_CALLED)
            val permissionsList = RazorpayTurboUtil.PERMISSIONS_LIST
            val permissionsArray = permissionsList.toTypedArray()
            returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SHOW_PERMISSION_ERROR,permissionsArray, null, this))
        }
    }

    override fun resetUpiPin(card: Any, upiAccount: Any, callback: Any) {
        // Validate the parameters
        if (upiAccount !is UpiAccount || !(callback is Callback<*>) || card !is Card) {
            val error = Error(
                "PARAMETER_MISMATCH",
                "UpiAccount | Card | Callback passed is not the right parameter"
            )
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_RESET_UPI_PIN_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
            throw RuntimeException(
                "resetUpiPin parameters needs to be card, upiAccount & com.razorpay.upi.Callback<UpiAccount>"
            )
        }

        try {
            val callbackCasted = callback as Callback<UpiAccount>
            val payload = JSONObject()
            payload.put("upiAccount",Gson().toJson(upiAccount))
            payload.put("card",Gson().toJson(card))
            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_RESET_UPI_PIN_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload ))
            razorpayTurboHelper.resetUpiPin(card, upiAccount, activity!!, callbackCasted)
        } catch (e: Exception) {
            // An exception without a message is reported with the exception's text instead.
            val error = Error("RESET_UPI_PIN_EXCEPTION", e.message ?: e.toString())

            AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_RESET_UPI_PIN_FAILURE, error?.let { RazorpayTurboUtil.getAnalyticsEventPayload(error)})
            if (error != null) {
                (callback as Callback<*>).onFailure(error)
            }
        }
    }

    /**
     * The host's bank choice from SELECT_BANK; loads that bank's accounts.
     */
    internal fun selectedBank(bank: Bank) {
        getBankAccounts(bank)
    }
    /**
     * An account whose UPI PIN is set is linked at once. Otherwise it is kept and the host gets
     * SETUP_UPI_PIN with no data; setupUpiPin later uses the kept account.
     */
    internal fun selectedBankAccount(bankAccount:BankAccount){
        val accountCredentials: AccountCredentials? = bankAccount.accountCredentials
        if (accountCredentials != null && accountCredentials.isUpiPinSet) {
            linkBankAccount(bankAccount)
        } else {
            bankAccountForSetupUpiPin = bankAccount
            returnResponse(
                RazorpayTurboUtil.linkAction(
                    UpiTurboLinkAction.SETUP_UPI_PIN,
                    null,
                    null,
                    this
                )
            )
        }
    }
    /**
     * Passes true, so registerSim retries once on USER_NOT_REGISTERED or PLATFORM_ERROR.
     */
    internal fun selectedSim(sim:Sim){
        registerSim(sim, true)
    }

    /**
     * Writes the companion flag, so the setting applies to every instance of this class.
     */
    override fun setFeeBearer(feeBearer: Boolean) {
        RazorpayTurbo.feeBearer = feeBearer
    }

    /**
     * Makes the same decision as selectedBankAccount, but since a card is at hand, PIN setup
     * starts at once instead of going through the host.
     */
    @Throws(JSONException::class)
    internal fun setUpiPinForSelectedBankAccount(bankAccount: BankAccount,card: Card){
        val accountCredentials: AccountCredentials? = bankAccount.accountCredentials
        if (accountCredentials != null && accountCredentials.isUpiPinSet) {
            linkBankAccount(bankAccount)
        } else {
            bankAccountForSetupUpiPin = bankAccount
            setupUpiPin(card)
        }
    }

    /**
     * Acts only with the UI integrated; in headless mode the call does nothing.
     */
    override fun setUpiPinWithUI(bankAccount: Any, listener: Any) {
        if(RazorpayTurboUtil.isTurboUiIntegrated()) {
            if (listener !is UpiTurboSetPinResultListener) {
                throw RuntimeException(
                    "Listener implementation for setUpiPinWithUI function is of type UpiTurboSetPinResultListener. Please rectify and retry"
                )
            }
            if (bankAccount !is BankAccount) {
                throw RuntimeException(
                    "First argument for setUpiPinWithUI function should be of type BankAccount. Please rectify and retry"
                )
            }
            setPinResultListener = listener
            bankAccountForSetupUpiPin = bankAccount
            setUpiPinWithUI()
        }
    }

    /**
     * Sets the PIN for the kept account with the card, then links it. Errors, and a call with no
     * account kept, come back as SETUP_UPI_PIN carrying the error.
     */
    @Throws(JSONException::class)
    internal fun setupUpiPin(card: Card){
        if (::bankAccountForSetupUpiPin.isInitialized) {
            val payload = JSONObject()
            payload.put("bankAccount",Gson().toJson(bankAccountForSetupUpiPin))
            payload.put("card",Gson().toJson(card))
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))

            bankAccountForSetupUpiPin.setupUpiPin(card, object : UpiPinListener {
                override fun onError(error: Error?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    returnResponse(
                        RazorpayTurboUtil.linkAction(
                            UpiTurboLinkAction.SETUP_UPI_PIN,
                            null,
                            error,
                            this@RazorpayTurbo
                        )
                    )
                }

                override fun onSuccess() {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_SUCCESS)
                    linkBankAccount(bankAccountForSetupUpiPin)
                }
            }, activity!!)
        } else {
            val error = Error(
                "BANK_ACCOUNT_NOT_SELECTED",
                "Please select bank account before calling setupUpiPin function."
            )
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SET_UP_UPI_PIN_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
            returnResponse(
                RazorpayTurboUtil.linkAction(
                    UpiTurboLinkAction.SETUP_UPI_PIN,
                    null,
                    error,
                    this
                )
            )
        }
    }

    /**
     * Same fetch as getUpiAccountsCheckout. When reached from the preload entry point,
     * genericPluginCallback is the discarding callback that entry point installed.
     */
    internal fun preloadUpiAccountsCheckout() {
        val payload = JSONObject("""
                        {
                            "mobile_number":"$customerMobile"
                        }
                    """.trimIndent())
        AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))

        razorpayTurboHelper.getUpiAccountsForCheckout(object : RazorpayTurboHelper.UpiAccountsListener {
            override fun onError(error: Error?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                genericPluginCallback.onError(error as Any?)
            }

            override fun onSuccess(accounts: Any?) {
                AnalyticsUtil.trackEvent(AnalyticsEvent.GET_LINKED_UPI_ACCOUNTS_CHECKOUT_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(accounts))
                genericPluginCallback.onResponse(accounts)
            }
        })
    }

    /**
     * Results go to whatever setPinResultListener holds when they arrive, not when the call is
     * made.
     */
    private fun setUpiPinWithUI() {
        razorpayTurboHelper.setUpiPinWithUI(bankAccountForSetupUpiPin, object : UpiTurboSetPinResultListener{
            override fun onError(error: Error?) {
                setPinResultListener?.onError(error)
            }

            override fun onSuccess() {
                setPinResultListener?.onSuccess()
            }
        })
    }

    /**
     * Registers the stored SIM again, then lists accounts with the helper flag false; errors from
     * either step go to the listener. Throws when the UI is integrated.
     */
    internal fun getLinkedBankAccounts(listener: UpiTurboResultListener) {
        if (RazorpayTurboUtil.isTurboUiIntegrated()) {
            throw RuntimeException("This functionality is not available")
        }
        checkAndRegisterSimStatus({
            razorpayTurboHelper.getUpiAccounts(activity!!, false, object : RazorpayTurboHelper.UpiAccountsListener {
                override fun onError(error: Error?) {
                    listener.onError(error!!)
                }

                override fun onSuccess(accounts: Any?) {
                    listener.onSuccess(accounts as List<UpiAccount>)
                }
            })
        }, { error ->
            listener.onError(error)
        }, false)
    }

    /**
     * Checkout linking. Without an order id, the helper links directly, and a null response is
     * replaced by the account list read before the flow started. With an order id, the preferences
     * are fetched first, and TPV checkout linking follows whatever they contain.
     */
    internal fun linkNewUpiAccountCheckout() {
        var accList = RazorpayTurboUtil.getAccList()
        color?.let {
            RazorpayTurboUI.getInstance().setAccentColor(it)
        }
        val payload = JSONObject("""
                        {
                            "mobile_number":"$customerMobile"
                        }
                    """.trimIndent())
        if (triggeredByMerchant) {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_MERCHANT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))
        } else {
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CHECKOUT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))
        }
        if (orderId == null) {
            razorpayTurboHelper.linkNewUpiAccountForCheckout(activity!!, amountInDisplayFormat,
                object : UpiTurboLinkAccountForCheckoutResultListener {
                    override fun onSuccess(response: Any?) {
                        genericPluginCallback.onResponse(response ?: accList)
                    }

                    override fun onError(error: Error?) {
                        genericPluginCallback.onError(error as Any?)
                    }
                }, false)
            return
        }
        razorpayTurboHelper.getPreferences(customerMobile!!, activity!!, orderId, tpvBankAccount, customerId,
            object : PreferencesListener {
                override fun onError(error: Error?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PREFERENCES_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
                    genericPluginCallback.onError(error as Any?)
                }

                override fun onPreferences(preferences: Preferences?) {
                    AnalyticsUtil.trackEvent(AnalyticsEvent.TURBO_PREFERENCES_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(preferences))
                    linkNewTpvUpiAccountsForCheckout()
                }
            })
    }

    /**
     * In UI mode with no customer id, the SDK state may be cleared first. If the device is
     * onboarded to a number that differs from the mapped merchant number, or neither number is
     * known, the state is cleared, the helper is destroyed and initialised again, and this method
     * is re-entered once. Headless mode starts with the permission check.
     */
    internal fun linkNewUpiAccount() {
        setupMigrationReceiver()
        if (RazorpayTurboUtil.isTurboUiIntegrated()) {
            if (customerId == null && customerMobile != null) {
                try {
                    val utilities = UpiTurboUtilities
                    // the SDK state helpers are not public, so they are reached through reflection
                    val clearSdkStateMethod: Method = UpiTurboUtilities::class.java
                        .getDeclaredMethod("clearSDKState", Activity::class.java)
                    val isDeviceOnboardedMethod: Method = UpiTurboUtilities::class.java
                        .getDeclaredMethod("isDeviceOnboarded", Activity::class.java)
                    val instanceField: Field = UpiTurboUtilities::class.java.getDeclaredField("INSTANCE")
                    instanceField.isAccessible = true
                    val instance = instanceField.get(null)
                    clearSdkStateMethod.isAccessible = true
                    isDeviceOnboardedMethod.isAccessible = true
                    val registeredMobileNumber = razorpayTurboHelper.getRegisteredMobileNumberFromUISDK(activity!!)
                    val mappedMobileNumber = razorpayTurboHelper.getMappedNumberToMerchantPassedMobileNumberForUI(customerMobile!!, activity!!)
                    val isDeviceOnboarded = isDeviceOnboardedMethod.invoke(instance, activity) as Boolean
                    // The numbers count as the same when both are known and the first ten
                    // characters of the registered one contain the first ten of the mapped one.
                    // For example, registered 9000000001 and mapped 9000000002 differ, so an
                    // onboarded device is cleared.
                    val isSameNumber = registeredMobileNumber != null
                            && mappedMobileNumber.isNotEmpty()
                            && registeredMobileNumber.take(10).contains(mappedMobileNumber.take(10))
                    if (!clearDataJustCalled && (isDeviceOnboarded && !isSameNumber
                                || mappedMobileNumber == "" && registeredMobileNumber == null)) {
                        try {
                            clearSdkStateMethod.invoke(instance, activity)
                            razorpayTurboHelper.destroy(activity!!)
                            clearDataJustCalled = true
                            initializeTurboSdk(
                                onErrorForUI = {
                                    upiTurboLinkAccountResultListener.onError(it)
                                },
                                onErrorForHeadless = {
                                    returnResponse(RazorpayTurboUtil.linkAction(UpiTurboLinkAction.STATUS, null, it, this))
                                },
                                onSuccess = {
                                    linkNewUpiAccount()
                                }
                            )
                            return
                        } catch (e: Exception) {
                            // A failure while clearing is logged, and the method returns without
                            // reporting to any listener.
                            Log.e("linkNewUpiAccount", "Exception: Data clearance issue" + e.message)
                            e.printStackTrace()
                            return
                        }
                    }
                } catch (e: Exception) {
                    // A reflection failure is only logged, and linking continues with the current
                    // state.
                    Log.e("linkNewUpiAccount", "Exception: Reflection Usage" + e.message)
                }
            }
            color?.let {
                RazorpayTurboUI.getInstance().setAccentColor(it)
            }
            razorpayTurboHelper.linkNewUpiAccountForCheckout(activity!!, amountInDisplayFormat,
                object : UpiTurboLinkAccountForCheckoutResultListener {
                    override fun onSuccess(response: Any?) {
                        upiTurboLinkAccountResultListener.onSuccess((response as Map<*, *>)["accountsList"] as List<UpiAccount>)
                    }

                    override fun onError(error: Error?) {
                        upiTurboLinkAccountResultListener.onError(error ?: Error.default)
                    }
                }, false)
            return
        }
        val payload = JSONObject("""
                        {
                            "mobile_number":"$customerMobile"
                        }
                    """.trimIndent())
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_NEW_UPI_ACCOUNT_CALLED, RazorpayTurboUtil.getAnalyticsEventPayload(payload))
        sendLoaderData("Checking for permissions")
        checkPermissions()
    }

    /**
     * Prefetch counterpart of linkNewUpiAccount. In UI mode the helper's checkout linking runs
     * with its flag true and answers prefetchLinkAccountsResultListener; headless, it starts with
     * the permission check.
     */
    internal fun prefetchAndLinkNewUpiAccount() {
        if (RazorpayTurboUtil.isTurboUiIntegrated()) {
            color?.let {
                RazorpayTurboUI.getInstance().setAccentColor(it)
            }
            razorpayTurboHelper.linkNewUpiAccountForCheckout(activity!!, amountInDisplayFormat,
                object : UpiTurboLinkAccountForCheckoutResultListener {
                    override fun onSuccess(response: Any?) {
                        prefetchLinkAccountsResultListener.onSuccess(response)
                    }

                    override fun onError(error: Error?) {
                        prefetchLinkAccountsResultListener.onError(error)
                    }
                }, true)
            return
        }
        sendLoaderData("Checking for permissions")
        checkPermissions()
    }

    /**
     * Holds feeBearer at class level, so setFeeBearer on one instance changes
     * checkForCFBAndProceed on all of them.
     */
    companion object {
        private var feeBearer: Boolean = false
    }
}
