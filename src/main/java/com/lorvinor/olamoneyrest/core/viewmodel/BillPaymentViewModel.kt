/*
 * Drives the bill-payment and recharge screens. It loads operators, recent transactions, bill
 * details, charges and receipts through the repository in viewModelScope coroutines, keeps the
 * latest results in fields, and posts each result wrapped in a OneTimeEvent to its own LiveData.
 * The expected order is: selectOperator, then createFetchBillRequestForOperator, then
 * startFetchingBill, which fills billDetail. Charges, receipts and bill payments all read
 * billDetail. Non-BBPS payments need startRecharge to store rechargeRequestBody before
 * startTransaction sends it, and pollForPaymentStatus keeps its job so cancelPolling can stop it.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lorvinor.olamoneyrest.R
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.core.endpoints.BbpsRepository
import com.lorvinor.olamoneyrest.models.KeyValue
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.OneTimeEvent
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum
import com.lorvinor.olamoneyrest.models.Triplet
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.NotificationType
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BillPaymentViewModel(application: Application) : AndroidViewModel(application){
    /**
     * Used as the log tag in startFetchingBill and as the tag passed with the download-invoice
     * event.
     */
    val tag = BillPaymentViewModel::class.java.simpleName
    val context: Application = application
    /**
     * Repository singleton; every network call in this view model goes through it.
     */
    val apiService = BbpsRepository.getInstance()
    private val sessionInfo = OMSessionInfo.getInstance()


    /**
     * Holds the job from the most recent pollForPaymentStatus call. Each call overwrites it, so
     * cancelPolling can reach only the latest one.
     */
    private var pollingJob: Job? = null
    /**
     * Written only in the BBPS branch of startTransaction, before the pay request is sent.
     */
    var lastAmount = 0.toDouble()
    /**
     * Assigned by startFetchingBill only after the fetch returns, whatever its outcome.
     */
    var fetchBillRequest: FetchBillRequest? = null
    /**
     * Replaced with whatever body the latest bill fetch returns. Charges, receipts, the bill
     * payment entry points and the BBPS branch of startTransaction do nothing while it is null.
     */
    var billDetail: UtilityBillDetailResponse? = null
    /**
     * Receives the results of fetchRecentTransactions; the full operator list is posted to
     * operatorsStatusLiveData instead.
     */
    val operatorsLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<List<Operator>>>>()
    val actionLiveData = MutableLiveData<Int>()
    val stateLiveData = MutableLiveData<String>()
    private var recentTransactions: List<Operator>? = null
    var operatorsStatusLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<List<Operator>>>>()
    val billDetailLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>>()
    val chargesLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<BillChargeResponse>>>()
    val paymentLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<UtilityBillPaymentResponse>>>()
    val rechargeLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<MobileRechargeResponse>>>()
    val rechargeStatusLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<RechargeStatusResponse>>>()
    val receiptLiveData = MutableLiveData<OneTimeEvent<NetworkStatus<BillReceiptResponse>>>()
    /**
     * Body of the last fetchOperators result, written before the event is posted.
     */
    var operators: List<Operator>? = null
    /**
     * startDownloadingReceipt does nothing while this is null or has no transactionId.
     */
    var paymentResponse: UtilityBillPaymentResponse? = null

    var operatorCode: String? =null
    /** Coverage key of the operator list last asked for, checked against the operators cache. */
    var mOperatorListIdentifier: String? = null
    /**
     * Set only by startRecharge. The non-BBPS branch of startTransaction skips the recharge call
     * while it is null.
     */
    var rechargeRequestBody: MobileRechargeRequestBody? = null
        private set
    var selectedOperatorId: String? = null
    var statusLiveData = MutableLiveData<String>()


    var selectedOperator: Operator? = null
    var billCategory: String? = null
    var operatorName: String? = null

    var isPaymentInProgress = false

    /**
     * Written through postValue, so postActive may be called from a background thread; observers
     * get the value later on the main thread.
     */
    val activeLiveData = MutableLiveData<Boolean>()

    var selectedState: String? = null
    var rechargeType: RechargeTypeEnum? = null
    val states = listOf("Karnataka", "Bihar", "UP", "Assam")
    val cities = listOf("Bengaluru", "Muzaffarpur", "Guwahati")


    var planType: String? = null
    var operatorHint: String = "Search your operator"
    var detailsHint: String = "Enter Details"
    /**
     * Key/value pairs sent as SubscriptionDetails in fetch-bill requests. buildSubscriptionDetails
     * clears and refills it, and its first entry becomes the device number.
     */
    var subscriptionDetails: MutableList<KeyValue> = ArrayList()
    /**
     * Filled in step with subscriptionDetails, holding each field's name, label and chosen value.
     */
    val triplets: MutableList<Triplet> = ArrayList()
    /**
     * Set by selectOperator. No shown code sets it back to false, so after the first selection
     * every createFetchBillRequestForOperator call rebuilds the subscription lists from the
     * operator's fields.
     */
    var shouldBuildSubscriptions = false
    var subscriptionsReady = false

    fun resetAction(action: Int) {
        // Session Dortarix data is cleared on every posted action, including the one
        // startTransaction posts before its network call.
        OMSessionInfo.getInstance().clearDortarixData()
        actionLiveData.value = action
    }

    /**
     * Maps rechargeType to a localized label. A null rechargeType or a type not listed here falls
     * back to the prepaid label.
     */
    fun getRechargeTypeName(): String {
        val resources = context.resources
        return when (rechargeType) {
            RechargeTypeEnum.TYPE_ELECTRICITY -> resources.getString(R.string.electricity)
            RechargeTypeEnum.TYPE_GAS -> resources.getString(R.string.gas)
            RechargeTypeEnum.TYPE_BROADBAND -> resources.getString(R.string.broadband_billpay_dashboard_name)
            RechargeTypeEnum.TYPE_PREPAID -> resources.getString(R.string.prepaid)
            RechargeTypeEnum.TYPE_LANDLINE -> resources.getString(R.string.landline_billpay_dashboard_name)
            RechargeTypeEnum.TYPE_WATER -> resources.getString(R.string.water_billpay_dashboard_name)
            RechargeTypeEnum.TYPE_INSURANCE -> resources.getString(R.string.insurance_header)
            RechargeTypeEnum.TYPE_DTH -> resources.getString(R.string.dth)
            RechargeTypeEnum.TYPE_MOBILE_BILL -> resources.getString(R.string.postpaid)
            RechargeTypeEnum.TYPE_CABLETV -> resources.getString(R.string.cable)
            RechargeTypeEnum.TYPE_EDUCATION -> resources.getString(R.string.education)
            RechargeTypeEnum.TYPE_CREDIT_CARD -> resources.getString(R.string.credit_card)
            RechargeTypeEnum.TYPE_FASTAG -> resources.getString(R.string.fastag)
            RechargeTypeEnum.TYPE_HEALTH_INSURANCE -> resources.getString(R.string.health_insurance)
            RechargeTypeEnum.TYPE_LIFE_INSURANCE -> resources.getString(R.string.bbps_life_insurance)
            RechargeTypeEnum.TYPE_LOAN -> resources.getString(R.string.bbps_loan_repayment)
            RechargeTypeEnum.TYPE_LPG -> resources.getString(R.string.bbps_lpg_gas)
            RechargeTypeEnum.TYPE_MUNICIPAL_TAX -> resources.getString(R.string.bbps_municipal_tax)
            RechargeTypeEnum.TYPE_MUNICIPAL_SERVICE -> resources.getString(R.string.bbps_municipal_service)
            RechargeTypeEnum.TYPE_SUBSCRIPTION -> resources.getString(R.string.bbps_subscription)
            RechargeTypeEnum.TYPE_HOSPITAL -> resources.getString(R.string.bbps_hospital)
            else -> resources.getString(R.string.prepaid)
        }
    }

    fun postActive(active: Boolean) {
        activeLiveData.postValue(active)
    }

    fun postState(state: String) {
        stateLiveData.value = state
    }

    fun postPending() {
        statusLiveData.value = "Pending"
    }

    /**
     * Builds a request from the given values and the current subscriptionDetails. deviceType is
     * always "mobile_prepaid", whatever operator is passed.
     */
    fun createFetchBillRequest(
        amount: String,
        mPhoneNumber: String,
        operator: String,
        bbps: Boolean,
        payment2FAType: NotificationType
    ): FetchBillRequest {
        val request = FetchBillRequest()
        request.SubscriptionDetails = subscriptionDetails
        request.isBBPSTransaction = bbps
        request.operatorId = operator
        request.amountToBePaid = amount
        request.deviceNumber = mPhoneNumber
        request.deviceType = "mobile_prepaid"
        return request
    }

    /**
     * Does nothing if no poll was ever started. Cancelling a job that has already finished has no
     * effect.
     */
    fun cancelPolling() {
        if (pollingJob != null) {
            pollingJob!!.cancel()
        }
    }

    /**
     * Requires selectedOperator to be non-null whenever billDetail is set, because it is unwrapped
     * with !!. No amount check is made here, unlike startPayment.
     */
    fun startBillPayment(payementInterface: UtilityPaymentController.ParentActivityProvider, mAmount: Double) {
        if (billDetail != null) {
            UtilityPaymentController(
                selectedOperator!!, mAmount,
                billDetail!!, payementInterface
            ).showPaymentDialog()
        }

    }

    fun startRecharge(
        payementInterface: UtilityPaymentController.ParentActivityProvider,
        mobileRechargeRequestBody: MobileRechargeRequestBody
    ) {
        rechargeRequestBody = mobileRechargeRequestBody
        if (selectedOperator != null) {
            val oMPaymentController: UtilityPaymentController = UtilityPaymentController(
                selectedOperator!!, mobileRechargeRequestBody.amount.toDouble(),
                null, payementInterface)
            oMPaymentController.startPayment()
        }
    }

    /**
     * Same as startPayment, but with an explicit operator and without setting the session amount.
     * An amount of 0.0 or below, or a missing billDetail, makes it do nothing.
     */
    fun startPaymentForOperator(
        payementInterface: UtilityPaymentController.ParentActivityProvider,
        amount: Double,
        mSelectedOperator: Operator
    ) {
        if (billDetail != null && amount > 0) {
            val oMPaymentController: UtilityPaymentController = UtilityPaymentController(
                mSelectedOperator, amount,
                billDetail!!, payementInterface)
            oMPaymentController.validateBeforePayment()
        }
    }

    /**
     * Same as startBillPayment, but uses the operator passed in rather than selectedOperator.
     */
    fun payWithOperator(
        payementInterface: UtilityPaymentController.ParentActivityProvider,
        mAmount: Double,
        mSelectedOperator: Operator
    ) {
        if (billDetail != null) {
            UtilityPaymentController(
                mSelectedOperator, mAmount,
                billDetail!!, payementInterface
            ).showPaymentDialog()
        }

    }

    /**
     * Each filter defaults to "ALL". The body is stored in operators before posting, so a result
     * without a body clears the previous list.
     */
    fun fetchOperators(typeOfPlan: String = "ALL", category: String="ALL", state: String="ALL", city: String="ALL") {
        viewModelScope.launch {
            val networkStatus = apiService.getOperators(
                typeOfPlan, category, state, city, context
            )
            operators = networkStatus.body
            operatorsStatusLiveData.value = OneTimeEvent(networkStatus as NetworkStatus<List<Operator>>)
        }
    }

    /**
     * The result goes to operatorsLiveData. Failures are also reported through the error event
     * tracker.
     */
    fun fetchRecentTransactions(typeOfPlan: String, i: Int) {
        viewModelScope.launch {
            val networkStatus = apiService.getRecentTransactions(typeOfPlan, i)
            recentTransactions = networkStatus.body
            operatorsLiveData.value = OneTimeEvent(networkStatus)
            if (networkStatus is NetworkStatus.Error) {
                val error = networkStatus.error
                EventTagger.trackErrorEvent("api_failed", "v1/servicePayments/utility/recentTransaction", error?.message, context, OlaMoneyActivity.TAG)
            }
        }
    }

    /**
     * Returns without posting anything when there is no billDetail or it has no uniqueBillId, so
     * observers get no event in that case.
     */
    fun fetchReceipt() {
        viewModelScope.launch {
            val detail = billDetail
            if (detail != null) {
                val billId = detail.uniqueBillId ?: return@launch
                val networkStatus = apiService.getBillReceipt(billId)
                receiptLiveData.value = OneTimeEvent(networkStatus)
                if (networkStatus is NetworkStatus.Error) {
                    val error = networkStatus.error
                    EventTagger.trackErrorEvent("api_failed", "v3/servicePayments/utility/billPaymentDetails", error?.message, context, OlaMoneyActivity.TAG)
                }
            }
        }
    }

    fun startDownloadingReceipt(
        context: Context,
        launchers: ActivityResultLauncher<String>,
        requestCode: Int,
        fileName: String
    ) {
        viewModelScope.launch {
            paymentResponse?.let {
                val transactionId = it.transactionId ?: return@launch
                apiService.saveReceipt(context, transactionId, launchers, requestCode, fileName)
                EventTagger.trackBbpsServiceEvent(
                    "bbps_download_invoice",
                    rechargeType,
                    this@BillPaymentViewModel.context,
                    tag
                )


            }
        }
    }

    /**
     * The request is saved to the property only after the network call returns. It therefore still
     * describes the previous fetch while this one is in flight.
     */
    fun startFetchingBill(fetchBillRequest: FetchBillRequest) {
        viewModelScope.launch {
            OlaLog.logInfo(tag, "fetchBillRequest=$fetchBillRequest")
            val networkStatus = apiService.fetchUtilityBill(fetchBillRequest)
            this@BillPaymentViewModel.fetchBillRequest = fetchBillRequest
            billDetail = networkStatus.body
            billDetailLiveData.value = OneTimeEvent(networkStatus)
            if(networkStatus is NetworkStatus.Error){
                val error = networkStatus.error
                EventTagger.trackErrorEvent("api_failed", "v1/servicePayments/utility/fetchUtilityBill", error?.message, context, OlaMoneyActivity.TAG)
            }
        }
    }

    /**
     * uniqueBillId is passed as it is, even if null; only a missing billDetail stops the request.
     */
    fun startFetchingCharges(value: Double, paymentType: String?, isBBPSTransaction: Boolean){
        viewModelScope.launch {
            val detail = billDetail
            if (detail != null) {
                val networkStatus =
                    apiService.getBillCharges(detail.uniqueBillId, value, paymentType, null, isBBPSTransaction)
                chargesLiveData.value = OneTimeEvent(networkStatus)
                if(networkStatus is NetworkStatus.Error){
                    val error = networkStatus.error
                    EventTagger.trackErrorEvent("api_failed", "v1/servicePayments/utility/fetchCharges", error?.message, context, OlaMoneyActivity.TAG)
                }
            }
        }

    }

    /**
     * The amount is written to the session before any check, so a zero or negative amount is still
     * recorded even though validation is then skipped.
     */
    fun startPayment(payementInterface: UtilityPaymentController.ParentActivityProvider, amount: Double) {
        OMSessionInfo.getInstance().setAmount(amount)
        Log.e("amount_",""+amount)
        if (billDetail != null) {
            if (selectedOperator != null && amount > 0) {
                val oMPaymentController: UtilityPaymentController = UtilityPaymentController(
                    selectedOperator!!, amount,
                    billDetail!!, payementInterface)
                oMPaymentController.validateBeforePayment()
            }
        }
    }

    /**
     * resetAction runs synchronously before the coroutine starts, so the start-transaction action
     * is posted before any network result.
     */
    fun startTransaction(amount: Double, moperator: Operator) {
        resetAction(R.id.action_start_transaction)
        viewModelScope.launch {
            // BBPS operators pay the fetched bill; other operators go through a mobile recharge
            if(moperator.isBBPSTransaction){
                lastAmount = amount
                billDetail?.let { billDetail ->
                    val networkStatus = apiService.payUtilityBill(
                        billDetail.uniqueBillId,
                        amount, null, null,
                        billDetail.isBBPSTransaction
                    )
                    // billCategory receives the payment's transactionId, or null when the response
                    // has no body.
                    billCategory = networkStatus.body?.transactionId
                    paymentLiveData.value = OneTimeEvent(networkStatus)
                }
            } else {
                // This branch reads selectedOperator, not moperator. It posts nothing unless
                // selectedOperator is set, is itself non-BBPS, and rechargeRequestBody exists.
                selectedOperator?.let {
                    if(!it.isBBPSTransaction && rechargeRequestBody != null) {
                        val networkStatus = apiService.rechargeMobile(rechargeRequestBody!!)
                        rechargeLiveData.value = OneTimeEvent(networkStatus)
                        if(networkStatus is NetworkStatus.Error){
                            val error = networkStatus.error
                            EventTagger.trackErrorEvent("api_failed", "v4/servicePayments/rechargeMobile", error?.message, context, OlaMoneyActivity.TAG)
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes one status request rather than a loop; callers must call again to poll repeatedly.
     * Each call replaces pollingJob.
     */
    fun pollForPaymentStatus(transactionId: String) {
        pollingJob = viewModelScope.launch {
            val networkStatus = apiService.getRechargeStatus(transactionId)
            rechargeStatusLiveData.value = OneTimeEvent(networkStatus)
            if(networkStatus is NetworkStatus.Error){
                val error = networkStatus.error
                EventTagger.trackErrorEvent("api_failed", "v2/servicePayments/getRechargeStatus", error?.message, context, OlaMoneyActivity.TAG)
            }
        }
    }

    /**
     * A null operator clears planType and passes null to the enum lookup. For an operator with
     * typeOfPlan "DTH", rechargeType and planType are both derived from "DTH".
     */
    fun selectOperator(operator: Operator?) {
        this.selectedOperator = operator
        rechargeType = RechargeTypeEnum.getRechargeTypeEnumForTypeOfPlan(operator?.typeOfPlan)
        planType = operator?.typeOfPlan
        shouldBuildSubscriptions = true
    }

    /**
     * deviceType comes from planType, which selectOperator sets.
     */
    fun createFetchBillRequestForOperator(amount: String?): FetchBillRequest {
        val fetchBillRequestBody = FetchBillRequest()
        fetchBillRequestBody.deviceType = planType
        if (shouldBuildSubscriptions) {
            buildSubscriptionDetails()
        }
        fetchBillRequestBody.SubscriptionDetails = subscriptionDetails
        selectedOperator?.let {
            fetchBillRequestBody.isBBPSTransaction = it.isBBPSTransaction
            fetchBillRequestBody.operatorId = it.operator
            // The amount is sent only for operators that cannot fetch a bill. For fetchable
            // operators the amount comes from the fetched bill.
            if (!it.supportsFetchBill()) {
                fetchBillRequestBody.amountToBePaid = amount
            }
        }
        // Example: with details [consumerNo=123], deviceNumber is "123". With no details, the
        // session phone number is used.
        if (subscriptionDetails.isNotEmpty()) {
            fetchBillRequestBody.deviceNumber = subscriptionDetails[0].value
        } else {
            fetchBillRequestBody.deviceNumber = OMSessionInfo.getInstance().phoneNumber
        }
        return fetchBillRequestBody
    }

    // Prefills each input field that offers options with its first option
    private fun buildSubscriptionDetails() {
        subscriptionDetails.clear()
        triplets.clear()
        // Fields that are null or have no options are left out of both lists. For fields A with
        // options [x, y] and B with none, subscriptionDetails becomes [A=x] and triplets gets one
        // entry.
        val fields: List<InputField?> = selectedOperator?.inputFields ?: ArrayList()
        for (field in fields) {
            val listOptions = field?.listOptions
            if (field != null && !listOptions.isNullOrEmpty()) {
                val value = listOptions[0]
                subscriptionDetails.add(
                    KeyValue(field.name, value)
                )
                triplets.add(Triplet(field.name, field.label, value))
            }
        }
    }

}
