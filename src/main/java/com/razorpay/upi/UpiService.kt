/*
 * Declares the UPI operations an SDK wrapper exposes, extending CallbackLauncher. Nearly every
 * member takes an Activity and returns nothing, delivering its outcome asynchronously to a
 * Callback or a RazorpayUpi listener. The few synchronous members return state, a VPA, a bank list
 * or a QR URL directly. Result types vary from typed models to Empty and untyped Callback<*>, so
 * callers of the untyped ones must cast what they receive.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.CallbackLauncher
import org.json.JSONException

interface UpiService: CallbackLauncher {
    /**
     * mobileNumber is the only nullable argument; the outcome arrives on the InitializeCallback.
     */
    fun initialize(merchantKey: String, rzpCustId: String, handle: String, packageName: String, mobileNumber: String?, activity: Activity, baseURL: String, callback: RazorpayUpi.InitializeCallback)
    /**
     * Takes neither an Activity nor a callback, so an implementation can only act on state it
     * already holds and cannot report failure.
     */
    fun reset()
    /**
     * The untyped Callback<*> leaves the success payload type to the implementation.
     */
    fun postConsentData(consent: Consent, activity: Activity, callback: Callback<*>)
    fun setDefaultVpa(vpa: Vpa, callback: Callback<Vpa>, activity: Activity)
    fun onActivityStart(activity: Activity)
    fun checkVpaAvailability(vpa: Vpa, callback: Callback<VpaAvailability>, activity: Activity)
    fun getAccountBalance(account: UpiAccount, callback: Callback<AccountBalance>, activity: Activity)
    /**
     * SimVerificationCallback assigns this listener type to a Callback<Empty>, so registration
     * outcomes arrive as an Empty success or an Error such as SIM_NOT_FOUND. forceRegister is
     * passed through for the implementation to decide on.
     */
    fun registerSim(
        sim: Sim,
        callback: RazorpayUpi.RegisterListener,
        activity: Activity,
        forceRegister: Boolean,
    )
    /**
     * The event is a plain String rather than an enum, so the compiler accepts any value and
     * implementations must handle unknown names.
     */
    fun handleLifecycleEvent(lifecycleEvent: String, activity: Activity)
    /**
     * username and handle are nullable, so implementations have to accept either being absent.
     */
    fun validateVpa(activity: Activity, callback: Callback<*>, username: String?, handle: String?)
    /**
     * Only beneficiaryName may be null; the account number and IFSC are required.
     */
    fun validateBankAccount(accountNumber: String, activity: Activity, ifsc: String, callback: Callback<*>, beneficiaryName: String?)
    fun getPermissionStatus(callback: Callback<Permission>, activity: Activity)
    /**
     * Synchronous read; UpiState.INITIAL is the value that both UpiInitAction and
     * SimVerificationCallback set.
     */
    fun getUpiState2(): UpiState
    fun requestSmsPermission(activity: Activity, permissionCallback: Callback<*>)
    /**
     * The Activity parameter here is named view, unlike every other member.
     */
    fun addBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, view: Activity)
    fun unblockBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity)
    fun getBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity)
    fun addCardToBankAccount(bankAccount: BankAccount, card: Card, callback: Callback<BankAccount>, activity: Activity)
    fun deleteVpa(vpa: Vpa, callback: Callback<Empty>, activity: Activity)
    /**
     * Takes the same identity arguments as initialize except packageName and baseURL, and
     * mobileNumber is again the only nullable one.
     */
    fun changeCredentials(merchantKey: String, rzpCustId: String, mobileNumber: String?, handle: String, callback: Callback<Empty>, activity: Activity)
    fun fetchVpa(bankAccount: BankAccount, appId: String, callback: Callback<Vpa>, activity: Activity)
    fun getBeneficiaries(activity: Activity, callback: Callback<*>)
    /**
     * amount is nullable, so eligibility can be checked for an action without an amount.
     */
    fun checkRewardEligibility(activity: Activity, callback: RazorpayUpi.RewardEligibilityCallback, action: String, amount: String?)
    /**
     * Only action is required. amount, sdkSessionId and paymentId may be null, and the result is a
     * Boolean.
     */
    fun allocateReward(action: String, amount: String?, sdkSessionId: String?, paymentId: String?, callback: Callback<Boolean>, activity: Activity)
    fun getSims(callback: Callback<Sims>, activity: Activity)
    fun fetchAccounts(activity: Activity, callback: Callback<*>)
    fun registerAccount(bankAccount: BankAccount, username: String, callback: Callback<UpiAccount>, activity: Activity)
    fun removeAccount(account: UpiAccount, callback: Callback<Empty>, activity: Activity)
    fun linkBankAccount(account: LinkedBankAccount, callback: RazorpayUpi.LinkBankAccountCallback, activity: Activity)
    fun addCardToLinkedAccount(card: Card, account: LinkedBankAccount, callback: Callback<UpiAccount>, activity: Activity)
    fun addCardToUpiAccount(account: UpiAccount, card: Card, callback: Callback<UpiAccount>, activity: Activity)
    /**
     * Rejecting needs a Beneficiary while accepting needs only the transaction.
     */
    fun rejectTransaction(transaction: Transaction, beneficiary: Beneficiary, callback: Callback<Transaction>, activity: Activity)
    fun acceptTransaction(transaction: Transaction, callback: Callback<Transaction>, activity: Activity)
    fun checkTransactionStatus(transaction: Transaction, callback: Callback<Transaction>, activity: Activity)
    fun calculateFees(payRequest: PayRequest, callback: RazorpayUpi.FeeCalculationCallback, activity: Activity)
    fun payVpa(payRequest: PayRequest, callback: Callback<Transaction>, activity: Activity)
    fun requestMoney(collectRequest: CollectRequest, callback: Callback<Transaction>, activity: Activity)
    fun checkQueryStatus(transaction: Transaction, callback: Callback<Concern>, activity: Activity)
    fun raiseQuery(transaction: Transaction, concernText: String, activity: Activity, callback: Callback<*>)
    /**
     * skip and count are plain Ints with no range enforced by this declaration, so any bounds
     * checking is left to implementations.
     */
    fun getTransactionHistory(skip: Int, count: Int, callback: Callback<Transactions>, activity: Activity)
    fun getPendingTransactions(callback: Callback<Transactions>, activity: Activity)
    /**
     * refreshAccount lets the caller choose whether accounts are fetched again rather than served
     * as they are.
     */
    fun getUpiAccounts(callback: Callback<List<UpiAccount>>, activity: Activity, refreshAccount: Boolean)
    fun updateAccount(account: UpiAccount, callback: Callback<UpiAccount>, activity: Activity)
    fun sendPayRequest(payRequest: PayRequest, callback: Callback<*>, activity: Activity)
    fun linkVpaAccount(vpa: Vpa, bankAccount: BankAccount, callback: Callback<Vpa>, activity: Activity)
    /**
     * Same skip/count shape and Transactions result as getTransactionHistory.
     */
    fun getQueries(
        skip: Int,
        count: Int,
        callback: Callback<Transactions>,
        activity: Activity,
    )
    /**
     * Reports Empty, whereas getBankList delivers a Banks result.
     */
    fun getBanks(callback: Callback<Empty>, activity: Activity)
    /**
     * Synchronous and nullable; callers must handle the case where no VPA is set.
     */
    fun getVpa2(): Vpa?
    fun getBankList(callback: Callback<Banks>, activity: Activity)
    fun getBlockedBeneficiaries(callback: Callback<Beneficiaries>, activity: Activity)
    /**
     * Returns the list directly rather than through a callback; null when there is none.
     */
    fun getAvailableBanks(activity: Activity): List<String>?
    /**
     * Returns the URL directly; transactionId may be null while amount is required.
     */
    fun generateQrCodeUrl(transactionId: String?, amount: String): String
    fun getPendingMandates(callback: Callback<Mandates>, activity: Activity)
    fun getActiveMandates(callback: Callback<Mandates>, activity: Activity)
    fun getHistoryMandates(callback: Callback<Mandates>, activity: Activity)
    fun getMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun unpauseMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    /**
     * The only mandate operation that takes a separate request object alongside the mandate.
     */
    fun pauseMandate(mandate: Mandate, pauseMandateRequest: PauseMandateRequest, callback: Callback<Mandate>, activity: Activity)
    fun revokeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun authorizeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun rejectMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    /**
     * Filters by any MandateStatus, unlike the three fixed pending, active and history getters.
     */
    fun getMandatesByStatus(status: MandateStatus, callback: Callback<Mandates>, activity: Activity)
}
