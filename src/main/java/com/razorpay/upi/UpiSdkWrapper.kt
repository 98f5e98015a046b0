/*
 * Implements the wrapper contract over Android platform APIs. initialize checks stored credentials
 * against the new ones, persists merchant info and starts network-layer initialization. The
 * permission and SIM methods query runtime permissions and telephony subscription info. Results,
 * success or failure, reach the caller through the supplied Callback or listener, not through a
 * return value. The exceptions are the two state getters, which return directly.
 */
package com.razorpay.upi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.razorpay.upi.RazorpayUpi.RegisterListener
import com.razorpay.upi.networklayer.NetworkWrapper
import java.util.HashMap

class UpiSdkWrapper() : WrapperGeneric() {
    /**
     * These three fields are set by initialize from its arguments and stay null until it has run
     * past the customer id check.
     */
    var merchantKey: String? = null
    var rzpCustomerId: String? = null
    var handle: String? = null

    init {
        val state = UpiState.INITIAL
    }

    /**
     * If an auth token is stored, the earlier merchant info must agree on customer id; otherwise
     * the callback fails and nothing is saved or sent. With no token, every preference is cleared
     * first. The new merchant info is then persisted, the fields are set, and the network layer's
     * initialize is invoked. Its outcome reaches the caller only through UpiSdkInitCallback.
     */
    override fun initialize(
        merchantKey: String,
        rzpCustId: String,
        handle: String,
        packageName: String,
        deviceId: String?,
        activity: Activity,
        baseURL: String,
        callback: RazorpayUpi.InitializeCallback,
    ) {
        // Read before any clearing, so the token handed to UpiSdkInitCallback is the one that
        // existed on entry. A null value selects the clear-all branch below.
        val authToken = UtilSharedPreference.getProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.AUTH_TOKEN
        )

        val merchantInfo =
            MerchantInfo(merchantKey, rzpCustId, deviceId, handle, packageName)

        if (authToken != null) {
            //The merchantInfo from the previous initialization is compared with the
            //newly created merchantInfo object and a customerId mismatch is reported
            //to the callback
            val storedMerchantInfo = MerchantInfo.getStoredObject(activity)
            // Precondition: a stored token implies stored merchant info. The !! throws
            // NullPointerException otherwise, before the callback hears anything.
            val customerIdCheckError =
                storedMerchantInfo!!.checkCustomerIdMismatch(merchantInfo)
            // Returning here leaves the previously saved merchant info and this wrapper's fields
            // unchanged, and skips the network call.
            if (customerIdCheckError != null) {
                callback.onFailure(customerIdCheckError)
                return
            }
        } else {
            // Without a token, earlier stored values are wiped first, so the save that follows
            // starts from empty preferences.
            UtilSharedPreference.clearAllPrefs(activity)
        }
        //After validations saving merchantInfo to SharedPreferences so that it is available for further request.
        merchantInfo.saveToSharedPreferences(activity)
        this.merchantKey = merchantKey
        this.rzpCustomerId = rzpCustId
        this.handle = handle
        //After setting the required fields sending the request to initialize api

        val params = HashMap<String, String?>()
        params["merchantKey"] = this.merchantKey
        params["rzpCustomerId"] = this.rzpCustomerId
        params["handle"] = this.handle
        NetworkWrapper.getSdk().initialize(
            activity,
            UpiSdkInitCallback(this, authToken, callback, activity)
        )
    }

    override fun reset() {
        val state = UpiState.INITIAL
    }

    /**
     * Only checks and never prompts. Success needs all three of SEND_SMS, READ_PHONE_STATE and
     * ACCESS_NETWORK_STATE to be granted; if any one is missing, the callback gets NO_PERMISSION.
     */
    override fun requestSmsPermission(activity: Activity, callback: Callback<*>) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.SEND_SMS
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            callback.onFailure(
                Error(
                    "NO_PERMISSION",
                    "One or more required permissions have not been granted"
                )
            )
        } else {
            // The callback is star-projected, so onSuccess cannot accept Empty without this
            // unchecked cast to Callback<Any?>.
            @Suppress("UNCHECKED_CAST")
            (callback as Callback<Any?>).onSuccess(Empty())
        }
    }

    /**
     * Only READ_PHONE_STATE is checked before reading active subscriptions. On denial it fails
     * with PERMISSION_ERROR and returns before touching the list. A null or empty subscription
     * list still yields success, with an empty Sims.
     */
    override fun getSims(callback: Callback<Sims>, activity: Activity) {
        val manager =
            activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val permissionCheckResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_PHONE_STATE
        )
        //verifying if permissions are given for READ_PHONE_STATE
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            callback.onFailure(
                Error(
                    "PERMISSION_ERROR",
                    "We need the required permissions to proceed further. Enable them from your settings and try again."
                )
            )
            return
        }
        //reading subscriptionInfos
        val subscriptionInfos = manager.activeSubscriptionInfoList
        val sims = ArrayList<Sim>()
        //if list of subscriptionInfos is null or empty we return an empty list
        if (subscriptionInfos != null && subscriptionInfos.size > 0) {
            for (subscriptionInfo in subscriptionInfos) {
                // Fetched once per subscription inside the loop. If it is null, the Sim gets null
                // slot info but still carries the carrier name and slot index.
                val utilTelephonyInfo =
                    UtilTelephonyInfo.getInstance(activity)
                sims.add(
                    Sim(
                        utilTelephonyInfo?.let {
                            // Slot index 0 maps to firstSlotInfo, and every other index, such as
                            // 1, maps to secondSlotInfo.
                            if (subscriptionInfo.simSlotIndex == 0)
                                it.firstSlotInfo
                            else
                                it.secondSlotInfo
                        },
                        subscriptionInfo.carrierName.toString(),
                        subscriptionInfo.simSlotIndex
                    )
                )
            }
        }
        callback.onSuccess(Sims(sims))
    }

    /**
     * Reads state held on WrapperGeneric itself rather than on this instance, so every wrapper
     * sees the same value.
     */
    override fun getUpiState2(): UpiState {
        return WrapperGeneric.upiState
    }

    override fun getVpa2(): Vpa? {
        return null
    }

    /**
     * Succeeds at once only when all three permissions are already granted. Otherwise it shows the
     * system prompt for all three and reports NO_PERMISSION in the same call.
     */
    override fun getPermissionStatus(callback: Callback<Permission>, activity: Activity) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.SEND_SMS
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            callback.onSuccess(Permission())
            return
        }
        // Request code 1 identifies this prompt in the activity's permission-result handling. The
        // prompt is asynchronous, so execution continues to the failure below without waiting for
        // the user's answer. A caller must call again after the user responds to see a grant.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE
            ),
            1
        )
        //if the permissions are not granted by the user we return an error to callback
        callback.onFailure(
            Error(
                "NO_PERMISSION",
                "One or more required permissions have not been granted"
            )
        )
    }

    override fun registerSim(
        sim: Sim,
        callback: RegisterListener,
        activity: Activity,
        isRetryTxn: Boolean,
    ) {
    }

    override fun getBanks(callback: Callback<Empty>, activity: Activity) {
    }

    override fun addBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity) {
    }

    override fun getUpiAccounts(callback: Callback<List<UpiAccount>>, activity: Activity, forceRefresh: Boolean) {
    }

    override fun updateAccount(upiAccount: UpiAccount, callback: Callback<UpiAccount>, activity: Activity) {
    }

    override fun registerAccount(bankAccount: BankAccount, username: String, callback: Callback<UpiAccount>, activity: Activity) {
    }

    override fun deleteVpa(vpa: Vpa, callback: Callback<Empty>, activity: Activity) {
    }

    override fun acceptTransaction(transaction: Transaction, callback: Callback<Transaction>, activity: Activity) {
    }

    override fun raiseQuery(transaction: Transaction, concernText: String, activity: Activity, callback: Callback<*>) {
    }

    override fun requestMoney(collectRequest: CollectRequest, callback: Callback<Transaction>, activity: Activity) {
    }

    override fun validateVpa(activity: Activity, callback: Callback<*>, vpaString: String?, payee: String?) {
    }

    override fun rejectTransaction(transaction: Transaction, beneficiary: Beneficiary, callback: Callback<Transaction>, activity: Activity) {
    }

    override fun unblockBeneficiary(blockBeneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity) {
    }

    fun checkQuery(transaction: Transaction, callback: Callback<Concern>, activity: Activity) {
    }

    override fun getAccountBalance(upiAccount: UpiAccount, callback: Callback<AccountBalance>, activity: Activity) {
    }

    fun getBeneficiaries(callback: Callback<Beneficiaries>, activity: Activity) {
    }

    override fun sendPayRequest(payRequest: PayRequest, callback: Callback<*>, activity: Activity) {
    }

    override fun getBankList(callback: Callback<Banks>, activity: Activity) {
    }

    override fun addCardToUpiAccount(upiAccount: UpiAccount, card: Card, callback: Callback<UpiAccount>, activity: Activity) {
    }

    override fun setDefaultVpa(vpa: Vpa, callback: Callback<Vpa>, activity: Activity) {
    }

    override fun linkVpaAccount(
        vpa: Vpa,
        bankAccount: BankAccount,
        callback: Callback<Vpa>,
        activity: Activity,
    ) {
    }

    override fun fetchVpa(
        bankAccount: BankAccount,
        username: String,
        callback: Callback<Vpa>,
        activity: Activity,
    ) {
    }

    override fun getBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity) {
    }

    override fun validateBankAccount(accountNumber: String, activity: Activity, ifsc: String, callback: Callback<*>, mode: String?) {
    }

    override fun changeCredentials(merchantKey: String, rzpCustId: String, deviceId: String?, handle: String, callback: Callback<Empty>, activity: Activity) {
    }

    fun refreshBeneficiaries(activity: Activity, callback: Callback<*>) {
    }

    override fun checkVpaAvailability(vpa: Vpa, callback: Callback<VpaAvailability>, activity: Activity) {
    }

    override fun addCardToBankAccount(bankAccount: BankAccount, card: Card, callback: Callback<BankAccount>, activity: Activity) {
    }

    override fun fetchAccounts(activity: Activity, callback: Callback<*>) {
    }

    override fun getPendingTransactions(callback: Callback<Transactions>, activity: Activity) {
    }
}
