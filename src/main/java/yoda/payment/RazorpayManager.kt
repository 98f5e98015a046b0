/*
 * Holds app-wide state for Razorpay UPI payments: a single Razorpay client tied to the current
 * activity, the cached list of linked UPI Turbo accounts, the device's UPI apps and the open
 * bottom sheet. init must run first, because the client is built lazily from the stored activity
 * and then registers a delegate that fetches merchant session tokens from the backend. Account
 * lookups go through fetchLinkedAccounts, which caches results, and then matchLinkedAccount, which
 * sets the single linkedAccount. Payments go through startIntentPayment or startTurboPayment,
 * which raise paymentInProgress so onActivityResult forwards results to the client; each payment
 * callback clears the flag before it notifies the listener.
 */
package yoda.payment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixtatix.network.ResponseCallback
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.payments.models.InstrumentItem
import com.lorvinor.customer.payments.models.UpiAccountItem
import com.lorvinor.customer.ui.TurboPaymentBridge
import com.lorvinor.paymentsreact.extension.logIfDogfood
import com.lorvinor.paymentsreact.extension.logLazy
import com.razorpay.ApplicationDetails
import com.razorpay.BaseRazorpay
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.razorpay.Razorpay
import com.razorpay.UpiTurboLinkAccountResultListener
import com.razorpay.UpiTurboManageAccountListener
import com.razorpay.UpiTurboResultListener
import com.razorpay.upi.Error
import com.razorpay.upi.TurboSessionDelegate
import com.razorpay.upi.UpiAccount
import com.razorpay.upi.model.Session
import org.json.JSONObject
import yoda.extensions.CoroutineExtensions
import yoda.extensions.equalsSafely
import yoda.extensions.isNotEmptyList
import yoda.extensions.isNotNullOrEmpty
import yoda.payment.http.PaymentApi
import yoda.payment.listeners.AppStateListener
import yoda.payment.listeners.PaymentFlowListener
import yoda.payment.listeners.ResultCallback
import yoda.payment.listeners.UpiAccountSelectionListener
import yoda.payment.model.AppDetails
import yoda.payment.model.Instrument
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.PaymentResponse
import yoda.payment.model.RazorpayBasePayload
import yoda.payment.model.RazorpayPaymentData
import yoda.payment.model.SessionResponseData
import yoda.payment.model.TransactionStatus
import yoda.payment.model.isEqual
import yoda.payment.ui.UPIAccountBottomSheet
import yoda.payment.ui.UPIIntentBottomSheet
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.core.BookingRepository
import yoda.rearch.map.utils.cabmarkermanager.MapCabImageUtils
import yoda.rearch.payment.vm.MerchantSessionTokenService

object RazorpayManager {
    /**
     * Built once, the first time the object is touched, from the application context, so it exists
     * before init; buildUpiApp falls back to it whenever an app icon is missing or cannot be
     * decoded.
     */
    private val defaultIcon: Bitmap =
        MapCabImageUtils.toBitmap(ContextCompat.getDrawable(OlaApp.appContext, R.drawable.icr_upi_logo))

    /**
     * Created on first use and kept afterwards; it is only reached through the session delegate
     * when the Turbo SDK asks for a token.
     */
    private val paymentViewModel by lazy {
        MerchantSessionTokenService(
            BookingRepository.getInstance().createService(
                PaymentApi::class.java
            )
        )
    }
    /**
     * Handed to the Turbo SDK in initTurbo. Every path through fetchToken calls completion exactly
     * once, so the SDK is never left waiting for an answer.
     */
    private val turboSessionDelegate = object : TurboSessionDelegate {
        override fun fetchToken(completion: (Session) -> Unit) {
            // The request body is always the fixed map {type: razorpay}; the token comes back in
            // sessionResponse.token.
            paymentViewModel.requestMerchantSessionToken(hashMapOf("type" to "razorpay"),
                object : ResponseCallback<SessionResponseData, HttpsErrorCodes> {
                    override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
                        // A network or server failure still completes, with an empty token,
                        // instead of propagating the error.
                        completion(Session(""))
                    }

                    override fun onSuccess(loaderData: SessionResponseData) {
                        val token = loaderData.sessionResponse?.token
                        // A null or empty token gets the same empty-token completion as a failure,
                        // so the !! below only runs on a non-empty value.
                        if (isNotNullOrEmpty(token))
                            completion(Session(token!!))
                        else
                            completion(Session(""))

                    }
                })
        }
    }
    /**
     * Read from the profile once and cached for the life of the process, so a later profile change
     * is not seen; it falls back to an empty string when no profile is loaded.
     */
    private val phoneNumber by lazy {
        val profile = BookingRepository.getInstance().stateLive.value as UserProfile?
        profile?.phoneNumber ?: ""
    }
    /**
     * Becomes true only after a successful refreshLinkedAccount and is never set back to false.
     */
    private var accountsRefreshed = false
    private var activity: AppCompatActivity? = null
    /**
     * Raised just before a submit and cleared in both payment callbacks; isActivityReady requires
     * it, so activity results are only forwarded while a payment is running.
     */
    private var paymentInProgress = false
    /**
     * Time of the last successful account fetch. It is null before the first fetch and after an
     * error, which forces the next fetchLinkedAccounts call to go to the SDK.
     */
    private var lastFetchMillis: Long? = null
    private var linkedAccounts: List<UpiAccount> = emptyList()
    /**
     * The single account chosen by the most recent matchLinkedAccount call; it is null when that
     * call found no match.
     */
    private var linkedAccount: UpiAccount? = null
    /**
     * Filled by fetchUpiApps or by findUpiApp's fallback; findUpiApp only reloads the list while
     * it is empty.
     */
    private var upiApps: List<ApplicationDetails> = emptyList()
    /**
     * The last sheet shown by either show method; its visibility decides whether a new sheet may
     * open.
     */
    private var bottomSheet: BottomSheetDialogFragment? = null
    /**
     * A Kotlin lazy block runs once and caches its result even when that result is null. The
     * activity set by the first init is therefore the one the client is bound to, and a later init
     * with a different activity reuses the same client.
     */
    private val razorpay by lazy {
        activity?.let {
            val mRzp =
                Razorpay(it, it.getString(R.string.razorpay_prod_keys))
            // Runs inside the lazy block, so the Google Play UTM handling happens only once, when
            // the client is first built.
            handleGooglePlayUtm()
            val webView = WebView(it)
            webView.visibility = View.GONE
            mRzp.setWebView(webView)
            mRzp
        }
    }

    /**
     * Same value as isAccountsRefreshed(), exposed as a property.
     */
    val isAccountsRefreshedFlag: Boolean
        get() = accountsRefreshed

    fun hasLinkedAccount(): Boolean = linkedAccount != null

    /**
     * Whether a UPI account is linked; the same as hasLinkedAccount.
     */
    fun isPaymentLinked(): Boolean = hasLinkedAccount()

    fun isAccountsRefreshed(): Boolean = accountsRefreshed

    /**
     * The linked accounts, as fetchLinkedAccounts gives them.
     */
    @JvmStatic
    fun fetchUpiAccounts(getList: Boolean, listener: ResultCallback<List<UpiAccount>>?) {
        fetchLinkedAccounts(getList, listener)
    }

    /**
     * Clears the in-progress flag once the page that started a payment has its answer.
     */
    @JvmStatic
    fun resetPaymentState() {
        paymentInProgress = false
    }

    /**
     * Needs a live activity to read the key strings and returns silently without one. The switch
     * affects every later submit until the next call, and calling it with no argument restores the
     * default key.
     */
    fun updateApiKey(toOndc: Boolean = false) {
        val activity = activity ?: return
        if (toOndc) {
            razorpay?.changeApiKey(activity.getString(R.string.razorpay_prod_keys_ondc))
        } else {
            razorpay?.changeApiKey(activity.getString(R.string.razorpay_prod_keys))
        }
    }

    /**
     * Opens the SDK's own linking UI for the cached phone number. A non-empty result passes only
     * its first account to the listener; an empty result calls neither listener method.
     */
    private fun linkNewAccount(listener: ResultCallback<UpiAccount>) {
        razorpay?.upiTurbo?.linkNewUpiAccountWithUI(phoneNumber, object :
            UpiTurboLinkAccountResultListener {
            override fun onSuccess(accountList: List<UpiAccount>) {
                logLazy("RazorpayManager") { "linkUpiTurboAccount onSuccess" }
                PaymentAnalytics.trackResult(true)

                if (accountList.isNotEmpty()) {
                    listener.onSuccess(accountList[0])
                }
            }

            override fun onError(error: Error) {
                logLazy("RazorpayManager") { "linkUpiTurboAccount onError" }
                PaymentAnalytics.trackResult(false)

                // The SDK's Error is not passed along, so callers only learn that linking failed.
                listener.onError(Exception())
            }
        }, "#323232")
    }

    /**
     * Opens the SDK's account management UI; an error is only logged and nothing is returned to
     * the caller.
     */
    fun manageAccounts() {
        razorpay?.upiTurbo?.manageUpiAccounts(
            phoneNumber,
            object : UpiTurboManageAccountListener {
                override fun onError(error: JSONObject) {
                    logLazy("RazorpayManager") { "manageTurboAccounts onError" }
                }
            })
    }

    /**
     * The result reaches the client only while a payment is in progress and the activity is not
     * finishing, so results that arrive at other times are dropped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isActivityReady()) {
            razorpay?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Loads the apps on a coroutine and only stores the list; a missing activity skips the load
     * entirely.
     */
    fun fetchUpiApps() {
        val activity = activity ?: return
        CoroutineExtensions.runOnCoroutine {
            BaseRazorpay.getAppsWhichSupportUpi(activity) {
                upiApps = it
            }
        }
    }

    /**
     * Passes getList=false, so a fetch made within the cache window is reused. The match then runs
     * against the linkedAccounts field, which fetchLinkedAccounts has already updated, rather than
     * the callback's data.
     */
    fun refreshLinkedAccount(upiAccount: OlaUpiAccount?) {
        fetchLinkedAccounts(false, object : ResultCallback<List<UpiAccount>>{
            override fun onSuccess(data: List<UpiAccount>) {
                matchLinkedAccount(upiAccount)
                // Set only after the match, so anyone reading the flag also sees the updated
                // linkedAccount.
                accountsRefreshed = true
                logLazy("RazorpayManager") { "refreshLinkedTurboAccount onSuccess" }
            }

            override fun onError(e: Exception?) {
                logLazy("RazorpayManager") { "refreshLinkedTurboAccount onError" }
            }
        })

    }

    /**
     * Does nothing without an activity or while the previous sheet is still visible; the package
     * name reaches the sheet through its arguments bundle.
     */
    fun showUpiIntentSheet(
        @Suppress("SameParameterValue") defaultApp: String?,
        listener: AppStateListener
    ) {
        val activity = activity ?: return
        if (bottomSheet?.isVisible == true) return

        val intentBottomSheet = UPIIntentBottomSheet()
        val args = Bundle()
        args.putString("default_app_package_name", defaultApp)
        intentBottomSheet.arguments = args
        intentBottomSheet.setListener(object : AppStateListener {
            override fun onStart() {
                listener.onStart()
            }

            override fun onEnd() {
                listener.onEnd()
            }

            override fun onAppChanged(app: AppDetails?) {
                // A null app choice is reported to the caller as the end of the flow, not as an
                // app change.
                if (app == null) {
                    listener.onEnd()
                } else {
                    listener.onAppChanged(app)
                }
            }
        })
        bottomSheet = intentBottomSheet
        intentBottomSheet.show(activity.supportFragmentManager, "UPIIntentBottomSheet")
    }

    /**
     * Chooses between three paths: link a new account when the list is empty, report onAddNew when
     * a sheet is already added or visible, or show the account sheet.
     */
    fun showUpiAccountSheet(
        dataList: List<UpiAccount>,
        defaultAccount: OlaUpiAccount?,
        listener: UpiAccountSelectionListener
    ) {
        val activity = activity ?: return
        // With no accounts there is nothing to pick from, so the flow goes straight to linking. A
        // successful link counts as a selection, and a failure is reported as onAddNew.
        if (dataList.isEmpty()) {
            linkNewAccount(object : ResultCallback<UpiAccount> {
                override fun onSuccess(data: UpiAccount) {
                    listener.onAccountSelected(data)
                    Log.e("ola_pay", "onSuccess")
                }

                override fun onError(e: Exception?) {
                    listener.onAddNew()
                    Log.e("ola_pay", "onError")

                }

            })
            return
        }
        // isAdded also catches a sheet that has been committed but is not yet visible, which stops
        // a second sheet from opening on a quick double tap.
        bottomSheet?.let {
            if (it.isAdded || it.isVisible) {
                listener.onAddNew()
                return
            }
        }
        val accountBottomSheet = UPIAccountBottomSheet()
        accountBottomSheet.setAccountData(dataList, defaultAccount)
        accountBottomSheet.setListener(object : UpiAccountSelectionListener {
            override fun onAddNew() {
                listener.onAddNew()
                logIfDogfood("ola_pay", "onCanceled")
            }

            override fun onAccountSelected(account: UpiAccount) {
                listener.onAccountSelected(account)
                logIfDogfood("ola_pay", "onAccountSelected")
            }

            // Clearing bottomSheet before dismissing lets the next showUpiAccountSheet call pass
            // the guard above.
            override fun onDismiss() {
                bottomSheet = null
                accountBottomSheet.dismiss()
                listener.onDismiss()
                logIfDogfood("ola_pay", "onDismiss")
            }
        })
        bottomSheet = accountBottomSheet
        accountBottomSheet.show(activity.supportFragmentManager, "UPIAccountBottomSheet")
    }

    /**
     * The header and subText fallbacks apply only to SUCCESS and FAILURE; NOT_FOUND always uses
     * fixed text, and any other status shows nothing.
     */
    @Suppress("unused")
    fun showStatusDialog(
        context: Context?,
        status: TransactionStatus,
        header: String?,
        subText: String?,
        appName: String?
    ) {
        context ?: return
        val dialog = BottomSheetMessageDialog(context)
        when (status) {
            TransactionStatus.SUCCESS -> {
                dialog.showOkMessageWithImage(
                    header ?: "Payment mode is updated",
                    subText
                        ?: "$appName is selected as your default payment mode for your upcoming rides",
                    R.drawable.ic_dialog_success
                )
            }
            TransactionStatus.FAILURE -> {
                dialog.showOkMessageWithImage(
                    header ?: "Something went wrong",
                    subText ?: "We encountered a technical error. Please try again later",
                    R.drawable.ic_dialog_failure
                )
            }
            TransactionStatus.NOT_FOUND -> {
                dialog.showOkMessageWithImage(
                    "UPI App not found",
                    "The UPI app is not found in your device. Please change to other payment method",
                    R.drawable.ic_dialog_failure
                )
            }
            else -> { /* do not show error dialog */
            }
        }
    }

    /**
     * Needs the target app to be installed and found through findUpiApp. Without it the listener
     * gets onCancelled and nothing is sent to Razorpay.
     */
    fun startIntentPayment(payload: RazorpayBasePayload, listener: PaymentFlowListener) {
        val app = findUpiApp(payload.packageName)
        if (app == null) {
            listener.onCancelled()
            return
        }
        val orderRequest = JSONObject()
        orderRequest.put("amount", payload.amount)
        orderRequest.put("currency", payload.currency)
        orderRequest.put("contact", payload.contact)
        orderRequest.put("email", payload.email)
        orderRequest.put("method", "upi")
        orderRequest.put("_[flow]", "intent")
        orderRequest.put("upi_app_package_name", payload.packageName)
        orderRequest.put("order_id", payload.orderId)

        // Raised before submit so that the activity result coming back from the UPI app passes the
        // check in isActivityReady.
        paymentInProgress = true
        logIfDogfood("RazorpayManager", "Initiating Payment for orderId: ${payload.orderId}")
        razorpay?.submit(orderRequest, object : PaymentResultWithDataListener {
            override fun onPaymentSuccess(paymentId: String?, data: PaymentData?) {
                paymentInProgress = false
                // The order id from Razorpay is preferred; when the SDK gives none, the payload's
                // id is used, so the listener always receives an order id.
                val successData =
                    RazorpayPaymentData(data?.orderId ?: payload.orderId, payload.requestId, paymentId)
                logIfDogfood(
                    "RazorpayManager",
                    "Payment Success callback received from callback for orderId: ${payload.orderId}"
                )
                listener.onComplete(successData)
            }

            override fun onPaymentError(
                code: Int,
                description: String?,
                data: PaymentData?,
            ) {
                paymentInProgress = false
                // Failure data carries a null payment id, and the error description reaches the
                // listener through onEvent rather than a separate error callback.
                val errorData =
                    RazorpayPaymentData(data?.orderId ?: payload.orderId, payload.requestId, null)
                logIfDogfood(
                    "RazorpayManager",
                    "Payment Failure callback received from callback for orderId: ${payload.orderId}"
                )
                listener.onEvent(description, errorData)
            }
        })
    }

    /**
     * Pays in-app through an already linked Turbo account. Unlike the intent flow, there is no app
     * lookup, and the account goes to submit alongside the order JSON.
     */
    fun startTurboPayment(
        upiAccount: UpiAccount,
        payload: RazorpayBasePayload,
        listener: PaymentFlowListener
    ) {
        val orderParams = JSONObject()
        orderParams.put("amount", payload.amount)
        orderParams.put("currency", payload.currency)
        orderParams.put("contact", payload.contact)
        orderParams.put("email", payload.email)
        orderParams.put("method", "upi")
        // The flow is nested under a "upi" object here, whereas the intent flow puts it in a
        // top-level key.
        val params = JSONObject("{\"flow\" : \"in_app\"}")
        orderParams.put("upi", params)
        orderParams.put("order_id", payload.orderId)

        // The SDK reads this map by its two keys, so the names payload and upiAccount must not
        // change.
        val paramsPayload: HashMap<String, Any?> =
            hashMapOf("payload" to orderParams, "upiAccount" to upiAccount)

        TurboPaymentBridge.log("startUpiTurboPayment $paramsPayload")
        paymentInProgress = true
        razorpay?.submit(paramsPayload, object : PaymentResultWithDataListener {
            override fun onPaymentSuccess(paymentId: String?, data: PaymentData?) {
                paymentInProgress = false
                // Only the Turbo success path passes the signature on; the intent path builds its
                // data without one.
                val payData =
                    RazorpayPaymentData(
                        data?.orderId ?: payload.orderId,
                        payload.requestId,
                        paymentId,
                        data?.signature
                    )
                TurboPaymentBridge.log("startUpiTurboPayment Payment Success() paymentId => $paymentId")
                listener.onComplete(
                    payData
                )
            }

            override fun onPaymentError(
                code: Int,
                description: String?,
                data: PaymentData?,
            ) {
                paymentInProgress = false
                val payData =
                    RazorpayPaymentData(
                        data?.orderId ?: payload.orderId,
                        payload.requestId,
                        null
                    )
                TurboPaymentBridge.log("startUpiTurboPayment onPaymentError() code => $code, description => $description")
                listener.onEvent(description, payData)
            }
        })
    }

    /**
     * Runs only on items whose instrument type is upi_account and that are UpiAccountItem
     * instances. The other items and a null list are left untouched.
     */
    fun markUpiInstruments(pmList: MutableList<out InstrumentItem>?) {
        pmList?.forEach {
            val instrument = it.mInstrument
            if (equalsSafely(
                    "upi_account",
                    instrument?.attributes?.type
                )
            ) {
                val item = it as? UpiAccountItem ?: return@forEach
                // The subtitle is cut at its first space, so "Savings 1234" becomes "1234"; with
                // no space the whole subtitle is kept. A null title becomes the text "null"
                // through toString.
                val acc = OlaUpiAccount(
                    (instrument?.attributes?.title).toString(),
                    instrument?.attributes?.subTitle?.substringAfter(" "),
                    instrument?.attributes?.bankIfsc,
                    ""
                )
                // matchLinkedAccount also overwrites linkedAccount, so after the loop it holds the
                // match for the last upi_account item that was checked.
                if (matchLinkedAccount(acc) != null) {
                    item.title = instrument?.attributes?.title
                    item.subTitle = instrument?.attributes?.subTitle
                    item.imageUrl = instrument?.attributes?.iconUrl
                    item.textColor = instrument?.attributes?.textColor
                }
            }
        }
    }

    /**
     * All three conditions must hold; once a payment callback clears paymentInProgress, this
     * returns false even while the activity is alive.
     */
    fun isActivityReady(): Boolean {
        if (activity != null && activity?.isFinishing == false && paymentInProgress)
            return true
        return false
    }

    fun getDefaultIcon(): Bitmap {
        return defaultIcon
    }

    fun getLinkedAccount(): UpiAccount? {
        return linkedAccount
    }

    /**
     * getList=true always skips the cache. When the cache is skipped or has expired, the SDK is
     * asked, and its answer replaces linkedAccounts and either stamps or clears lastFetchMillis.
     */
    fun fetchLinkedAccounts(getList: Boolean, listener: ResultCallback<List<UpiAccount>>?) {
        val lastCalled = lastFetchMillis
        // Serve the cached list if it was fetched within the last two minutes
        if (lastCalled != null && !getList) {
            val delta = System.currentTimeMillis() - lastCalled
            // Example: after a fetch at t=0, a call at 90 s returns the cached list and a call at
            // 130 s fetches again.
            if (delta < 2 * 60 * 1000) {
                listener?.onSuccess(linkedAccounts)
                logLazy("RazorpayManager") { "LastCalled $lastCalled" }
                return
            }
        }
        razorpay?.upiTurbo?.getLinkedUpiAccounts(
            phoneNumber, null,
            object : UpiTurboResultListener() {
                override fun onError(error: Error) {
                    PaymentAnalytics.trackPerformance(
                        false,
                        "Error while getting accounts : ${error.errorDescription}"
                    )
                    // An error empties the cache and clears the timestamp, so callers stop seeing
                    // stale accounts and the next call retries.
                    linkedAccounts = emptyList()
                    lastFetchMillis = null
                    logLazy("RazorpayManager") { "getLinkedTurboAccount() ERROR ${linkedAccounts.size}" }
                    listener?.onError(Exception(error.errorDescription))
                }

                override fun onSuccess(accList: List<UpiAccount>) {
                    PaymentAnalytics.trackPerformance(true, "Account List Size: ${accList.size}")
                    // The timestamp is stamped only on success, which starts the cache window used
                    // above.
                    linkedAccounts = accList
                    lastFetchMillis = System.currentTimeMillis()
                    logLazy("RazorpayManager") { "getLinkedTurboAccount() SUCCESS ${linkedAccounts.size}" }
                    listener?.onSuccess(accList)
                }
            }
        )
    }

    fun getLinkedAccounts(): List<UpiAccount> {
        return linkedAccounts
    }

    /**
     * Walks the latest payment response: first upi_intent type, its first type detail, then that
     * detail's first instrument id, which is looked up in the instruments map. Any missing step
     * returns null.
     */
    fun getUpiIntentInstrument(): Instrument? {
        val paymentResponse = BookingRepository.getInstance().paymentResultLive.value as PaymentResponse?
            ?: return null
        val type = paymentResponse.paymentsTypes
            ?.firstOrNull { equalsSafely("upi_intent", it.type) } ?: return null
        val instrumentId = type.typeDetails
            ?.firstOrNull()?.instrumentIds?.firstOrNull() ?: return null
        return paymentResponse.instruments?.get(instrumentId)
    }

    /**
     * Compares the given account with each cached account. A null input or no match sets
     * linkedAccount to null, so every call replaces the previous choice.
     */
    fun matchLinkedAccount(olaAccount: OlaUpiAccount?): UpiAccount? {
        var turboAccount: UpiAccount? = null
        if (olaAccount != null) {
            linkedAccounts.forEach { account ->
                TurboPaymentBridge.log("turboAccountList " + account.accountNumber)
                TurboPaymentBridge.log("olaUpiAccount " + olaAccount.accountNumber)
                TurboPaymentBridge.log("turboAccountList " + account.bankName)
                TurboPaymentBridge.log("olaUpiAccount " + olaAccount.bankName)
                TurboPaymentBridge.log("turboAccountList " + account.ifsc)
                TurboPaymentBridge.log("olaUpiAccount " + olaAccount.ifscCode)
                // The loop does not stop at a match, so when several accounts are equal, the last
                // one wins.
                if (account.isEqual(olaAccount)) {
                    TurboPaymentBridge.log("turbo account set 2")
                    turboAccount = account
                }
            }
        }
        linkedAccount = turboAccount
        return linkedAccount
    }

    /**
     * A blank package name or a missing activity returns null. With apps already cached, the
     * lookup runs on that list; otherwise the list is loaded through the SDK and cached by
     * onUpiAppsLoaded.
     */
    fun findUpiApp(packageName: String?): AppDetails? {
        if (packageName.isNullOrBlank()) return null
        val activity = activity ?: return null
        var result: AppDetails? = null
        if (upiApps.isNotEmptyList()) {
            result = upiApps.buildUpiApp(packageName)
        } else {
            BaseRazorpay.getAppsWhichSupportUpi(activity) {
                result = onUpiAppsLoaded(packageName, it)
            }
        }
        return result
    }

    /**
     * Stores the loaded list before searching it, so later lookups use the cache.
     */
    private fun onUpiAppsLoaded(upiPackage: String, upiList: List<ApplicationDetails>): AppDetails? {
        upiApps = upiList
        val result = upiApps.buildUpiApp(upiPackage)
        return result
    }


    /**
     * Must be called before any other method that needs the client. It also clears any stale
     * in-progress flag left over from an earlier activity.
     */
    fun init(activity: AppCompatActivity) {
        this.activity = activity
        this.paymentInProgress = false
        initTurbo()
    }

    /**
     * Its first call builds the client through the lazy block; with no activity set, the call does
     * nothing.
     */
    private fun initTurbo() {
        razorpay?.upiTurbo?.initialize(turboSessionDelegate)
    }

    /**
     * Only a google-play UTM source is marked as handled and completed; any other deep link is
     * left for its own handling.
     */
    private fun handleGooglePlayUtm() {
        val dataManager = DataManager.getInstance(activity)
        val deepLinkInfo = dataManager.deepLinkInfo
        if (deepLinkInfo != null && equalsSafely("google-play", deepLinkInfo.utmSource)) {
            deepLinkInfo.setUtmSourceHandled()
            deepLinkInfo.setHandlingCompleted()
        }
    }

    /**
     * Matches the package name exactly. Base64 icons are decoded from the text after the first
     * comma, so a data URI prefix is dropped. An icon that is missing or cannot be decoded falls
     * back to defaultIcon.
     */
    private fun List<ApplicationDetails>.buildUpiApp(upiPackage: String): AppDetails? {
        val result = this.find { it.packageName == upiPackage } ?: return null
        val bitmap = if (result.iconBase64 != null) {
            val iconByte =
                Base64.decode(result.iconBase64.substringAfter(","), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(iconByte, 0, iconByte.size)
        } else {
            defaultIcon
        }
        return AppDetails(result.appName, result.packageName, bitmap ?: defaultIcon, false)
    }
}
