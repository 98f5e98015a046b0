/*
 * Runs one bill-payment or recharge attempt from a host activity. It checks the amount and wallet
 * balance, and may detour through a low-balance dialog. It then attaches four LiveData observers
 * to the activity-scoped BillPaymentViewModel and asks that view model to start the transaction.
 * Each observer passes its response to a companion handler, which turns the status into a result
 * wrapper. For BBPS operators the wrapper goes to the bottom-sheet view model, and for all other
 * operators it goes to an InAppPaymentDialog. Dialog and polling callbacks drive progress, retry
 * and exit, and each exit path removes the observers that showPaymentDialog attached.
 */
package com.lorvinor.olamoneyrest.utils

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.olamoneyrest.ResourceIdTable
import com.lorvinor.olamoneyrest.StringIds
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel

/**
 * One instance covers one operator and amount. The bill response is nullable, and without it the
 * display fields fall back to an empty UtilityDisplayFields.
 */
class UtilityPaymentController(mOperator: Operator, mAmount: Double, mBillResponse: UtilityBillDetailResponse?, mActivityInterface: ParentActivityProvider) {

    private val operator: Operator
    val amount: Double
    /**
     * A var because a successful bill refresh in handleBillDetailResult replaces it with the new
     * response.
     */
    private var billResponse: UtilityBillDetailResponse?
    val activityInterface: ParentActivityProvider
    /**
     * Shared session object that supplies the wallet balance, wallet preference, BBPS image path
     * and flags used by the low-balance flow.
     */
    val sessionInfo: OMSessionInfo
    private val displayFields: UtilityDisplayFields
    /**
     * Obtained through ViewModelProvider on the parent activity, so every screen of that activity
     * shares this instance and its LiveData.
     */
    val viewModel: BillPaymentViewModel
    private val bottomSheetViewModel: BottomSheetProgressViewModel
    private val tag: String = UtilityPaymentController::class.java.simpleName
    private val client: OlaClient
    private var status: String = "Pending"
    /**
     * Set to true by the polling stop() callback, and while it is true onPoll skips status
     * requests. Only setPaused changes it.
     */
    private var paused: Boolean = false
    /**
     * Becomes true only when a payment or recharge response has status PAID. The secondary dialog
     * action copies it into the session.
     */
    private var transactionDone: Boolean = false
    /**
     * Snapshot of the session balance taken at construction. The low-balance callbacks refresh it
     * before comparing it with amount.
     */
    var walletBalance: Double = 0.toDouble()
    /**
     * Created only for non-BBPS operators in showPaymentDialog. For BBPS operators it stays null,
     * so every dialog?. call becomes a no-op.
     */
    var dialog: InAppPaymentDialog? = null
        private set

    val isTransactionDone: Boolean
        get() = transactionDone

    val isPaused: Boolean
        get() = this.paused

    /**
     * activityInterface is assigned before client and the two view models, because all three are
     * built from its parentActivity.
     */
    init {
        operator = mOperator
        amount = mAmount
        billResponse = mBillResponse
        activityInterface = mActivityInterface
        sessionInfo = OMSessionInfo.getInstance()
        walletBalance = sessionInfo!!.walletBalance
        client = OlaClient.getInstance(activityInterface.parentActivity)
        // Prefers the BBPS display fields of the given bill. A null bill, or a bill without those
        // fields, gives an empty UtilityDisplayFields.
        displayFields = if (mBillResponse != null && mBillResponse.displayFieldsBbps != null) mBillResponse.displayFieldsBbps else UtilityDisplayFields()
        viewModel = ViewModelProvider(activityInterface.parentActivity).get(BillPaymentViewModel::class.java)
        bottomSheetViewModel = ViewModelProvider(activityInterface.parentActivity).get(BottomSheetProgressViewModel::class.java)
    }

    /**
     * Shows a modal message with the error title and an OK button from string resources. OK only
     * dismisses it.
     */
    private fun showErrorDialog(body: String) {
        LollipopAlertDialog.showMessageDialog(activityInterface.parentActivity, activityInterface.parentActivity.getString(StringIds.error_title), body, activityInterface.parentActivity.getString(StringIds.ok_button)) { dialog, which -> dismissDialog(dialog, which) }
    }

    /**
     * Builds the retry request from the current view-model state. Each triplet becomes a
     * name/value pair, and a null triplet yields a pair of nulls. A planType containing
     * "mobile_postpaid" is sent as deviceType "mobile". Any other planType is sent unchanged.
     */
    private fun buildFetchBillRequest(): FetchBillRequest {
        val r: FetchBillRequest = FetchBillRequest()
        r.deviceType = if (viewModel.planType!!.contains("mobile_postpaid")) "mobile" else viewModel.planType
        r.SubscriptionDetails = ArrayList<KeyValue>()
        for (triplet: Triplet? in viewModel.triplets) {
            r.SubscriptionDetails.add(KeyValue(triplet?.name, triplet?.value))
        }
        // The device number is the first subscription value, or the session phone number when
        // there are no triplets. For example, triplets [(accountNo, "123")] give deviceNumber
        // "123".
        r.deviceNumber = if (r.SubscriptionDetails.size > 0) r.SubscriptionDetails.get(0).value else OMSessionInfo.getInstance().getPhoneNumber()
        r.operatorId = operator.operator
        r.isBBPSTransaction = operator.isBBPSTransaction
        return r
    }

    /**
     * Linear scan in which the first triplet whose label matches wins. It returns null when the
     * triplet list is null or no label matches.
     */
    private fun findValueByLabel(label: String): String? {
        if (viewModel.triplets != null) {
            for (triplet: Triplet? in viewModel.triplets) {
                if (label == triplet?.label) {
                    return triplet?.value
                }
            }
        }
        return null
    }

    private val dialogCallback: InAppPaymentDialog.ActionListener = object : InAppPaymentDialog.ActionListener {
        // Shows progress and starts the transaction again through updateDialogState. The observers
        // are still attached, so the new results reach the same handlers.
        override fun onPrimaryClick() {
            dialog?.showProgress()
            updateDialogState()
        }

        // Exit after a result. It dismisses the dialog, detaches all observers and stores the done
        // flag in the session. For a BBPS selected operator it resets the BBPS exit action.
        // Otherwise it casts the parent to BBPSActivity and reloads the current destination, so
        // that branch needs the parent to be a BBPSActivity.
        override fun onSecondaryClick() {
            dialog?.dismiss()
            detachObservers(this@UtilityPaymentController)
            sessionInfo.setOMTransactionDone(isTransactionDone)
            val selectedOp: Operator? = viewModel.selectedOperator
            if (selectedOp != null && selectedOp.isBBPSTransaction) viewModel.resetAction(ViewIds.bbps_payment_exit_action) else {
                (activityInterface.parentActivity as BBPSActivity).reloadCurrentDestination()
            }
        }

        // Retry does not call startTransaction directly. It fetches the bill again, and
        // handleBillDetailResult restarts the transaction when that fetch succeeds.
        override fun onTertiaryClick() {
            dialog?.showInfoState()
            retryPayment(this@UtilityPaymentController)
        }

        // Detaches the observers before leaving. It returns to the first screen only when the
        // parent is a BBPSActivity, and dismisses the dialog in every case.
        override fun onBottomClick() {
            detachObservers(this@UtilityPaymentController)
            val _activity: FragmentActivity? = activityInterface.parentActivity
            if (_activity is BBPSActivity) {
                _activity.popToFirstScreen()
            }
            dialog?.dismiss()
        }
    }
    /**
     * Polling hooks shared by the in-app dialog and the bottom sheet, which both receive this same
     * object.
     */
    private val dialogActionCallback: PollingEvents = object : PollingEvents {
        override fun onPoll(restId: String?) {
            // Skips the request when there is no id, or when polling has been paused by stop().
            if (restId != null && !isPaused) {
                viewModel.pollForPaymentStatus(restId)
            }
        }

        override fun stop() {
            // The paused flag is set before polling is cancelled, so an onPoll that arrives
            // afterwards is ignored.
            setPaused(true)
            viewModel.cancelPolling()
        }

        override fun isActive(): Boolean {
            // Reports whether the in-app dialog is currently showing.
            return dialog!!.isShowing()
        }
    }
    private val dialogCloseListener: InAppPaymentDialog.RetryListener = object : InAppPaymentDialog.RetryListener {
        override fun onRetry() {
        }
    }

    /**
     * Public, so the owner can pause or resume polling from outside. No other code in this class
     * clears the flag.
     */
    fun setPaused(paused: Boolean) {
        this.paused = paused
    }


    /**
     * Reverses showPaymentDialog. It removes the same four observer instances and clears the
     * in-progress flag. The observers are fixed fields, so each removeObserver call matches the
     * one that was registered.
     */
    private fun removeObservers() {
        viewModel.isPaymentInProgress = false
        viewModel.paymentLiveData.removeObserver(billPaymentObserver)
        viewModel.billDetailLiveData.removeObserver(billDetailObserver)
        viewModel.rechargeLiveData.removeObserver(mobileRechargeObserver)
        viewModel.rechargeStatusLiveData.removeObserver(rechargeStatusObserver)
    }

    /**
     * Static handlers receive the controller explicitly and reach its private state through it.
     */
    companion object {
        private fun dismissDialog(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        private fun detachObservers(paymentController: UtilityPaymentController) {
            paymentController.removeObservers()
        }

        /**
         * Goes through submitPaymentRequest, which re-fetches the bill with the current triplets.
         */
        private fun retryPayment(c: UtilityPaymentController) {
            c.submitPaymentRequest()
        }

        /**
         * getContentIfNotHandled can return null, and in that case neither branch runs and nothing
         * is shown or tracked. On Success with a null body nothing happens either.
         */
        private fun handleBillPaymentResult(controller: UtilityPaymentController, resultResponse: OneTimeEvent<NetworkStatus<UtilityBillPaymentResponse>>) {
            val status: NetworkStatus<UtilityBillPaymentResponse>? = resultResponse.getContentIfNotHandled()
            if (status is NetworkStatus.Success<UtilityBillPaymentResponse>) {
                val _baseResponse: UtilityBillPaymentResponse? = status.body
                if (_baseResponse != null) {
                    // Stored before the status is examined, so the view model holds the latest
                    // response whatever its status.
                    controller.viewModel.paymentResponse = _baseResponse
                    // Matching ignores case. PAID shows a success result, marks the transaction
                    // done and is tracked as "Success". FAILURE and ERROR are tracked as "Fail".
                    // Any other status, such as "PENDING", falls to the last branch, which shows
                    // the pending message and is tracked as "Pending".
                    if (_baseResponse.status
                                    .equals("PAID", ignoreCase = true)) {
                        val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                        wrapper.resultCode = 100
                        wrapper.isSuccess = true
                        wrapper.transactionId = _baseResponse.transactionId
                        // Same routing in every branch: BBPS operators post the wrapper to the
                        // bottom-sheet view model, and other operators show it on the dialog.
                        if (controller.operator.isBBPSTransaction) {
                            controller.bottomSheetViewModel.postPaymentResult(wrapper)
                        } else {
                            controller.dialog?.showResult(wrapper)
                        }
                        controller.transactionDone = true
                        EventTagger.trackBbpsPaymentStatus("Success", _baseResponse.transactionId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else if (_baseResponse.status
                                    .equals("FAILURE", ignoreCase = true)) {

                        // The failure wrapper is built and shown only when the session version is
                        // below 3. The "Fail" event is tracked in either case.
                        if (OlaClient.getSessionVersion() < 3) {
                            val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultCode = 103
                            wrapper.showSecondaryAction = true
                            wrapper.isSuccess = false
                            wrapper.showExtraLayout = true
                            if (controller.operator.isBBPSTransaction) {
                                controller.bottomSheetViewModel.postPaymentResult(wrapper)
                            } else {
                                controller.dialog?.showResult(wrapper)
                            }
                        }
                        EventTagger.trackBbpsPaymentStatus("Fail", _baseResponse.transactionId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else if (_baseResponse.status
                                    .equals("ERROR", ignoreCase = true)) {
                        if (OlaClient.getSessionVersion() < 3) {
                            val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultCode = 103
                            wrapper.showSecondaryAction = true
                            wrapper.showExtraLayout = true
                            // Unlike the FAILURE branch, this one passes the server's error
                            // message to the dialog and leaves isSuccess at its default.
                            wrapper.dialogMessage = _baseResponse.erorrMessage
                            if (controller.operator.isBBPSTransaction) {
                                controller.bottomSheetViewModel.postPaymentResult(wrapper)
                            } else {
                                controller.dialog?.showResult(wrapper)
                            }
                        }
                        EventTagger.trackBbpsPaymentStatus("Fail", _baseResponse.transactionId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else {
                        val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                        wrapper.resultCode = 101
                        wrapper.dialogMessage = controller.activityInterface.parentActivity.getString(StringIds.payment_pending_message)
                        wrapper.isSuccess = true
                        wrapper.transactionId = _baseResponse.transactionId
                        if (controller.operator.isBBPSTransaction) {
                            controller.bottomSheetViewModel.postPaymentResult(wrapper)
                        } else {
                            controller.dialog?.showResult(wrapper)
                        }
                        EventTagger.trackBbpsPaymentStatus("Pending", _baseResponse.transactionId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    }
                }
            } else if (status is NetworkStatus.Error<UtilityBillPaymentResponse>) {
                // A network error gets the same version-gated failure wrapper, carrying the
                // error's message. The event is tracked with whatever transaction id the error
                // body holds, which may be null.
                if (OlaClient.getSessionVersion() < 3) {
                    val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                    wrapper.resultCode = 103
                    wrapper.showSecondaryAction = true
                    wrapper.isSuccess = false
                    wrapper.showExtraLayout = true
                    wrapper.dialogMessage = status.error?.message
                    if (controller.operator.isBBPSTransaction) {
                        controller.bottomSheetViewModel.postPaymentResult(wrapper)
                    } else {
                        controller.dialog?.showResult(wrapper)
                    }
                }
                val resp: UtilityBillPaymentResponse? = status.body
                EventTagger.trackBbpsPaymentStatus("Fail", resp?.transactionId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
            }
        }

        /**
         * Same status mapping as handleBillPaymentResult, but uniqueBillId serves as the
         * transaction id. Here the ERROR branch shows its fixed message whatever the session
         * version, and the network-error wrapper carries no message.
         */
        private fun handleMobileRechargeResult(controller: UtilityPaymentController, resultResponse: OneTimeEvent<NetworkStatus<MobileRechargeResponse>>) {
            val status: NetworkStatus<MobileRechargeResponse>? = resultResponse.getContentIfNotHandled()
            if (status is NetworkStatus.Success<MobileRechargeResponse>) {
                val resp: MobileRechargeResponse? = status.body
                if (resp != null) {
                    if (resp.status
                                    .equals("PAID", ignoreCase = true)) {
                        val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                        wrapper.resultCode = 100
                        wrapper.isSuccess = true
                        wrapper.transactionId = resp.uniqueBillId
                        if (controller.operator.isBBPSTransaction) {
                            controller.bottomSheetViewModel.postPaymentResult(wrapper)
                        } else {
                            controller.dialog?.showResult(wrapper)
                        }
                        controller.transactionDone = true
                        EventTagger.trackBbpsPaymentStatus("Success", resp.uniqueBillId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else if (resp.status
                                    .equals("FAILURE", ignoreCase = true)) {

                        if (OlaClient.getSessionVersion() < 3) {
                            val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                            wrapper.resultCode = 103
                            wrapper.showSecondaryAction = true
                            wrapper.isSuccess = false
                            wrapper.showExtraLayout = true
                            if (controller.operator.isBBPSTransaction) {
                                controller.bottomSheetViewModel.postPaymentResult(wrapper)
                            } else {
                                controller.dialog?.showResult(wrapper)
                            }
                        }
                        EventTagger.trackBbpsPaymentStatus("Fail", resp.uniqueBillId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else if (resp.status
                                    .equals("ERROR", ignoreCase = true)) {
                        val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                        wrapper.resultCode = 103
                        wrapper.showSecondaryAction = true
                        wrapper.showExtraLayout = true
                        wrapper.dialogMessage = "Something Went Wrong"

                        if (controller.operator.isBBPSTransaction) {
                            controller.bottomSheetViewModel.postPaymentResult(wrapper)
                        } else {
                            controller.dialog?.showResult(wrapper)
                        }
                        EventTagger.trackBbpsPaymentStatus("Fail", resp.uniqueBillId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    } else {
                        val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                        wrapper.resultCode = 101
                        wrapper.dialogMessage = controller.activityInterface.parentActivity.getString(StringIds.payment_pending_message)
                        wrapper.isSuccess = true
                        wrapper.transactionId = resp.uniqueBillId
                        if (controller.operator.isBBPSTransaction) {
                            controller.bottomSheetViewModel.postPaymentResult(wrapper)
                        } else {
                            controller.dialog?.showResult(wrapper)
                        }
                        EventTagger.trackBbpsPaymentStatus("Pending", resp.uniqueBillId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
                    }
                }
            } else if (status is NetworkStatus.Error<MobileRechargeResponse>) {
                if (OlaClient.getSessionVersion() < 3) {
                    val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                    wrapper.resultCode = 103
                    wrapper.showSecondaryAction = true
                    wrapper.isSuccess = false
                    wrapper.showExtraLayout = true
                    if (controller.operator.isBBPSTransaction) {
                        controller.bottomSheetViewModel.postPaymentResult(wrapper)
                    } else {
                        controller.dialog?.showResult(wrapper)
                    }
                }
                val resp: MobileRechargeResponse? = status.body
                EventTagger.trackBbpsPaymentStatus("Fail", resp?.uniqueBillId, controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
            }
        }

        /**
         * Network errors are ignored here. A success forwards the status string, possibly null, to
         * both the bottom sheet and the dialog, and the null-safe call makes the dialog update a
         * no-op for BBPS.
         */
        private fun handleRechargeStatus(controller: UtilityPaymentController, value: OneTimeEvent<NetworkStatus<RechargeStatusResponse>>) {
            val rechargeStatusResponseNetworkStatus: NetworkStatus<RechargeStatusResponse>? = value.getContentIfNotHandled()
            if (rechargeStatusResponseNetworkStatus is NetworkStatus.Success<RechargeStatusResponse>) {
                val statusResponse: RechargeStatusResponse? = rechargeStatusResponseNetworkStatus.body
                controller.bottomSheetViewModel.postStatus(statusResponse?.status)
                controller.dialog?.setStatus(statusResponse?.status)
            }
        }

        /**
         * Success path of the retry chain. The flow runs from onTertiaryClick to
         * submitPaymentRequest, then startFetchingBill, then this handler, then updateDialogState,
         * which starts a new transaction.
         */
        private fun handleBillDetailResult(controller: UtilityPaymentController, resultResponse: OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>) {
            val response: NetworkStatus<UtilityBillDetailResponse>? = resultResponse.getContentIfNotHandled()
            if (response is NetworkStatus.Success<UtilityBillDetailResponse>) {
                val mobileResponse: UtilityBillDetailResponse? = response.body
                // keep the display fields of the bill that was shown before the refresh
                mobileResponse?.displayFieldsBbps = controller.billResponse?.displayFieldsBbps
                mobileResponse?.displayFields = controller.billResponse?.displayFields
                // The refreshed bill replaces the controller's copy and the view model's
                // billDetail before the transaction is started again.
                controller.billResponse = mobileResponse

                controller.viewModel.billDetail = mobileResponse
                controller.updateDialogState()
            } else if (response is NetworkStatus.Error<UtilityBillDetailResponse>) {
                // Fetch failures always go to the in-app dialog, even for BBPS operators, and are
                // tracked as "Fail" with no transaction id.
                val wrapper: InAppPaymentDialog.InAppResultWrapper = InAppPaymentDialog.InAppResultWrapper()
                wrapper.resultCode = 103
                wrapper.showSecondaryAction = true
                wrapper.showExtraLayout = true
                wrapper.dialogMessage = response.error?.message
                controller.dialog?.showResult(wrapper)
                EventTagger.trackBbpsPaymentStatus("Fail", "", controller.viewModel.rechargeType, controller.activityInterface.parentActivity, OlaMoneyActivity.TAG)
            }
        }
    }

    /**
     * Nothing happens for a zero or negative amount. For example, an amount of 250.4 with a
     * balance of 200 opens the low-balance dialog with "251.0", because Math.ceil rounds up before
     * toString.
     */
    fun startPayment() {
        Utils.hideKeyboard(activityInterface.parentActivity)
        if (amount > 0) {
            if (walletBalance >= amount) {
                showPaymentDialog()
            } else {
                LowBalanceAlertDialogFragment.newInstanceWithPostPaid(lowBalanceListener, Math.ceil(amount).toString(), true).show(activityInterface.parentActivity.getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG)
            }
        }
    }

    /**
     * Alternative entry point that does not compare the balance itself. A bill with valid == false
     * stops the flow with the server message or a default message. A null bill passes this check.
     */
    fun validateBeforePayment() {
        Utils.hideKeyboard(activityInterface.parentActivity)
        val context: Context = activityInterface.parentActivity
        if (amount > 0) {
            if (billResponse?.valid == false) {
                if (TextUtils.isEmpty(billResponse?.errorMessage)) {
                    showErrorDialog(context.getString(StringIds.bill_not_pay_error))
                } else {
                    showErrorDialog(billResponse?.errorMessage ?: "Something Went Wrong")
                }
                return
            }
            // The low-balance dialog opens unless the wallet preference is "ppOnly" or "pppOnly".
            // In those two cases this method ends with nothing shown.
            if (!OMSessionInfo.getInstance().getWalletPrefernce().equals("ppOnly") && !OMSessionInfo.getInstance().getWalletPrefernce().equals("pppOnly")) {
                LowBalanceAlertDialogFragment.newInstanceWithPostPaid(lowBalanceListener, Math.ceil(amount).toString(), true).show(activityInterface.parentActivity.getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG)
            }
        } else {
            // Null listener, so OK just closes the message.
            LollipopAlertDialog.showMessageDialog(context, context.getString(StringIds.invalid_amount_title), context.getString(StringIds.invalid_amount_message), context.getString(StringIds.ok_button), null)
        }
    }

    /**
     * Registers the observers with the activity as lifecycle owner. A repeat call passes the same
     * observer and owner, which LiveData ignores, so handlers are never registered twice.
     */
    fun showPaymentDialog() {
        viewModel.paymentLiveData.observe(activityInterface.parentActivity, billPaymentObserver)
        viewModel.billDetailLiveData.observe(activityInterface.parentActivity, billDetailObserver)
        viewModel.rechargeLiveData.observe(activityInterface.parentActivity, mobileRechargeObserver)
        viewModel.rechargeStatusLiveData.observe(activityInterface.parentActivity, rechargeStatusObserver)
        val builder: InAppPaymentDialog.Builder = InAppPaymentDialog.Builder()
        // The amount is shown via Double.toString, so 250 appears as "250.0".
        builder.setAmount(amount.toString())
                .setPrimaryTextRes(StringIds.payment_dialog_title)
                .setResourceIds(-1, StringIds.payment_success_text, StringIds.payment_failed_text, StringIds.payment_pending_text, StringIds.payment_retry_text)
        var label: String
        // The label comes from the operator's first input field, or from the account_id string
        // when there are no input fields. Its value is the matching triplet value, which may be
        // null.
        if (operator.inputFields == null || operator.inputFields.isEmpty()) label = activityInterface.parentActivity.getString(StringIds.account_id) else label = operator.inputFields.get(0).label
        builder.setMessage(label, findValueByLabel(label))
                .setIconRes(ResourceIdTable.payment_dialog_icon)
                .setImageUrl(operator.getPopImageUrl(activityInterface.parentActivity))
        if (operator.isBBPSTransaction) {
            val prefixImage: String? = sessionInfo.getBBPSImagePath()
            if (!TextUtils.isEmpty(prefixImage)) {
                builder.setHeaderText(Utils.getImageUrl(activityInterface.parentActivity, prefixImage))
            }
        }
        // BBPS operators get no dialog. updateDialogState therefore records payment-in-progress as
        // false, and the bottom sheet receives the polling callbacks.
        if (operator.isBBPSTransaction) {
            updateDialogState()
            bottomSheetViewModel.postPollingEvents(dialogActionCallback)
        } else {
            // The listeners are attached before show(), and the transaction starts only after the
            // dialog is visible, so isPaymentInProgress is true for this path.
            builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE)
            dialog = builder.create(activityInterface.parentActivity)
            if (dialog != null) {
                dialog?.setActionListener(dialogCallback)
                dialog?.setPollingListener(dialogActionCallback)
                dialog?.setRetryListener(dialogCloseListener)
                dialog?.show()
                updateDialogState()
            }
        }
    }

    /**
     * The in-progress flag mirrors dialog visibility and is false when there is no dialog. Results
     * come back later through the observers attached in showPaymentDialog.
     */
    fun updateDialogState() {
        viewModel.isPaymentInProgress = dialog?.isShowing() ?: false
        viewModel.startTransaction(amount, operator)
    }

    /**
     * Each observer only forwards to its companion handler. They are stored as fields so
     * removeObservers can remove the exact instances that were registered.
     */
    private val billDetailObserver: Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> = object : Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> {
        override fun onChanged(value: OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>) {
            handleBillDetailResult(this@UtilityPaymentController, value)
        }
    }
    private val billPaymentObserver: Observer<OneTimeEvent<NetworkStatus<UtilityBillPaymentResponse>>> =
            Observer { value -> handleBillPaymentResult(this@UtilityPaymentController, value) }
    private val mobileRechargeObserver: Observer<OneTimeEvent<NetworkStatus<MobileRechargeResponse>>> =
            Observer { value -> handleMobileRechargeResult(this@UtilityPaymentController, value) }
    private val rechargeStatusObserver: Observer<OneTimeEvent<NetworkStatus<RechargeStatusResponse>>> =
            Observer { value -> handleRechargeStatus(this@UtilityPaymentController, value) }

    /**
     * Every callback first reactivates the view model with postActive(true).
     */
    private val lowBalanceListener: LowBalanceAlertDialogFragment.PaymentActions = object : LowBalanceAlertDialogFragment.PaymentActions {
        // Refreshes the balance and opens the payment dialog without comparing it to the amount.
        override fun onSufficientBalance() {
            viewModel.postActive(true)
            walletBalance = sessionInfo.walletBalance
            showPaymentDialog()
        }

        // Opens the payment dialog only if the refreshed balance now covers the amount.
        override fun onCancelRequested() {
            viewModel.postActive(true)
            walletBalance = sessionInfo.walletBalance
            if (walletBalance >= amount) {
                showPaymentDialog()
            }
        }

        override fun onDismissRequested() {
            viewModel.postActive(true)
        }

        // Always answers false to the dialog.
        override fun canProceed(): Boolean {
            return false
        }


        override fun onDismissAllowingStateLoss() {
            Log.d("Payment", "payment is loaded success")
            // In the Dortarix case, a prepaid flow in a CircleUtilityActivity reports success to it.
            // Otherwise the Dortarix action is reset and no dialog is shown here.
            if (OMSessionInfo.getInstance().getDortarixData()) {
                Log.d("Payment", "inside dortarix")
                if (OMSessionInfo.getInstance().getisFromPrepaid()) {
                    if (activityInterface.parentActivity is CircleUtilityActivity) {
                        (activityInterface.parentActivity as CircleUtilityActivity).onPaymentSuccess()
                        Log.d("Payment", "after opening otp")
                    }
                } else {
                    viewModel.resetAction(ViewIds.dortarix_payment_action)
                    Log.d("Payment", "LowBalanceAlertDialogFragment is being shown")
                }
            } else {
                // Outside that case, the dialog opens if the wallet alone or wallet plus usable
                // service balance covers the amount. For example, a wallet of 150, a service
                // balance of 100 and an amount of 200 give 250 ≥ 200, so the dialog opens.
                Log.d("Payment", "not required")
                viewModel.postActive(true)
                walletBalance = sessionInfo.walletBalance
                if (walletBalance >= amount) {
                    showPaymentDialog()
                } else if (sessionInfo.getServiceUsableBalance() + walletBalance >= amount) showPaymentDialog()
            }
        }
    }

    /**
     * Reached only through retryPayment.
     */
    private fun submitPaymentRequest() {
        viewModel.startFetchingBill(buildFetchBillRequest())
    }

    /**
     * Supplies the activity used as Context, LiveData lifecycle owner, ViewModel scope and
     * fragment manager.
     */
    interface ParentActivityProvider {
        val parentActivity: FragmentActivity
    }
}
