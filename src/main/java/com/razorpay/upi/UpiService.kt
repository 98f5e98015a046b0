package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.networklayer.CallbackLauncher
import org.json.JSONException

/**
 * Apart from the few members that return a value directly, every result or error arrives through
 * the callback argument, so nothing is ready when a call returns.
 */
interface UpiService: CallbackLauncher {
    /**
     * packageName is the only nullable argument; the outcome arrives on the SdkInitCallback.
     */
    fun initializeSdk(merchantKey: String, appId: String, bankAccountId: String, packageId: String, packageName: String?, context: Activity, merchantId: String, callback: RazorpayUpi.SdkInitCallback)
    fun reset()
    fun submitConsent(consent: Consent, view: Activity, cb: Callback<*>)
    fun setPrimaryVpa(vpa: Vpa, cb: Callback<Vpa>, view: Activity)
    fun startFlow(activity: Activity)
    fun checkVpaAvailability(vpa: Vpa, callback: Callback<VpaAvailability>, activity: Activity)
    fun getAccountBalance(account: UpiAccount, callback: Callback<AccountBalance>, activity: Activity)
    fun registerSimWithListener(
        sim: Sim,
        listener: RazorpayUpi.RegisterListener,
        activity: Activity,
        isFirstAttempt: Boolean,
    )
    fun handleEvent(tag: String, context: Activity)
    /**
     * extra is the only optional argument; the payload travels as a String.
     */
    fun sendRequest(action: String, activity: Activity, payload: String, callback: Callback<*>, extra: String?)
    /**
     * mobileNumber and token are nullable, so implementations have to accept either being absent.
     */
    fun verifyDevice(context: Activity, callback: Callback<*>, mobileNumber: String?, token: String?)
    fun validateBankAccountDetails(branchIfsc: String, beneficiaryName: String?, identifier: String?, identifierType: String?, callback: Callback<Boolean>, context: Activity)
    fun getPermissionStatus(context: Activity, callback: Callback<*>)
    /**
     * Returns the state synchronously, without a callback, unlike most members here.
     */
    fun getUpiState2(): UpiState
    fun fetchPermissions(callback: Callback<Permission>, context: Activity)
    fun addBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, view: Activity)
    fun unblockBeneficiary(beneficiary: Beneficiary, callback: Callback<Beneficiary>, activity: Activity)
    fun fetchBankAccounts(bank: Bank, callback: Callback<BankAccounts>, activity: Activity)
    fun attachCard(bankAccount: BankAccount, card: Card, callback: Callback<BankAccount>, activity: Activity)
    fun deleteVpa(vpa: Vpa, callback: Callback<Empty>, activity: Activity)
    fun changeCredentials(fromCredential: String, toCredential: String, type: String?, otp: String, callback: Callback<Empty>, activity: Activity)
    fun fetchVpa(bankAccount: BankAccount, appId: String, callback: Callback<Vpa>, activity: Activity)
    fun fetchSessionInfo(context: Activity, callback: Callback<*>)
    fun checkRewardEligibility(context: Activity, callback: RazorpayUpi.RewardEligibility, requestId: String, callbackUrl: String?)
    fun getSims(callback: Callback<Sims>, activity: Activity)
    fun fetchAccounts(context: Activity, callback: Callback<*>)
    fun registerBankAccount(bankAccount: BankAccount, vpa: String, callback: Callback<UpiAccount>, context: Activity)
    fun removeUpiAccount(account: UpiAccount, callback: Callback<Empty>, activity: Activity)
    fun handleLinkedBankAccount(account: LinkedBankAccount, callback: RazorpayUpi.LinkedAccountCallback, activity: Activity)
    fun attachCardToLinkedAccount(card: Card, account: LinkedBankAccount, callback: Callback<UpiAccount>, activity: Activity)
    fun addCardToUpiAccount(account: UpiAccount, card: Card, callback: Callback<UpiAccount>, activity: Activity)
    fun rejectTransaction(transaction: Transaction, callback: Callback<Transaction>, activity: Activity)
    fun acceptTransaction(transaction: Transaction, callback: Callback<Transaction>, activity: Activity)
    fun calculateCharges(payRequest: PayRequest, callback: RazorpayUpi.CfbCallback, activity: Activity)
    fun sendPayment(payRequest: PayRequest, callback: Callback<Transaction>, activity: Activity)
    fun requestPayment(collectRequest: CollectRequest, callback: Callback<Transaction>, activity: Activity)
    fun checkQuery(transaction: Transaction, callback: Callback<Concern>, activity: Activity)
    fun raiseConcern(transaction: Transaction, clientRefId: String, view: Activity, cb: Callback<Any?>)
    fun fetchTransactionHistory(page: Int, size: Int, callback: Callback<Transactions>, activity: Activity)
    fun fetchPendingTransactions(callback: Callback<Transactions>, activity: Activity)
    fun rejectWithBeneficiary(transaction: Transaction, beneficiary: Beneficiary, callback: Callback<Transaction>, activity: Activity)
    fun fetchUpiAccounts(callback: Callback<List<UpiAccount>>, view: Activity, b: Boolean)
    fun updateAccount(account: UpiAccount, callback: Callback<UpiAccount>, activity: Activity)
    @Throws(JSONException::class)
    fun sendPayRequest(payRequest: PayRequest, cb: Callback<Any?>, view: Activity)
    fun linkVpa(vpa: Vpa, bankAccount: BankAccount, callback: Callback<Vpa>, activity: Activity)
    fun fetchTransactionPage(
        page: Int,
        size: Int,
        callback: Callback<Transactions>,
        activity: Activity,
    )
    fun getBanks(callback: Callback<Empty>, activity: Activity)
    /**
     * Synchronous and nullable: callers must handle a null result rather than waiting on a
     * callback.
     */
    fun getVpa2(): Vpa?
    fun getBankList(callback: Callback<Banks>, activity: Activity)
    fun getBeneficiaries(callback: Callback<Beneficiaries>, activity: Activity)
    /**
     * Returns the list directly rather than through a callback.
     */
    fun listAvailableBanks(activity: Activity): List<String>
    /**
     * Returns the URL directly; vpaAlias may be null while accountNumber is required.
     */
    fun generateQrCodeUrl(vpaAlias: String?, accountNumber: String): String
    fun getPendingMandates(callback: Callback<Mandates>, activity: Activity)
    fun getActiveMandates(callback: Callback<Mandates>, activity: Activity)
    fun getHistoryMandates(callback: Callback<Mandates>, activity: Activity)
    fun fetchMandateDetails(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun approveMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    /**
     * Declared to throw JSONException, like sendPayRequest, so Java callers have to handle it.
     */
    @Throws(JSONException::class)
    fun pauseMandate(mandate: Mandate, pauseMandateRequest: PauseMandateRequest, callback: Callback<Mandate>, activity: Activity)
    fun revokeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun authorizeMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun rejectMandate(mandate: Mandate, callback: Callback<Mandate>, activity: Activity)
    fun fetchMandatesByStatus(status: MandateStatus, callback: Callback<Mandates>, activity: Activity)
}
