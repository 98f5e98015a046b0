/*
 * Each public suspend method turns its arguments into a request body or a small string map, hands
 * the headers from EndpointKt to one apiService call, and runs that call inside a base-class
 * wrapper keyed by an integer request code, returning the wrapper's NetworkStatus. The two payment
 * methods read OMSessionInfo just before the call and write the MFA id, device IP and, for utility
 * bills, device location into the headers map in place. getRecentTransactions adds a JSON content
 * type the same way. Invoice data goes through apiCallForFileData and comes back as bytes rather
 * than a mapped model.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.util.Log

import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.BillChargeRequest
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.OMSessionInfo

class BBPSEndpointK : EndpointKt() {

    /**
     * Integer keys passed as the first argument to the base-class call wrappers; all values are
     * distinct and each is used by exactly one method below.
     */
    private val utilityOtpRequest = 120
    private val mobileRechargeRequest = 160
    private val rechargeStatusRequest = 208
    private val operatorConfigRequest = 222
    private val recentTransactionRequest = 223
    private val utilityBillRequest = 206
    private val utilityBillPayRequest = 207

    private val registerComplaintRequest = 767
    private val fetchUtilityChargingRequest = 771
    private val getComplaintConfigRequest = 766
    private val getInvoiceRequest = 21

    private val payRequestApiKey = 226

    companion object {
        private val TAG2 = BbpsRepository::class.java.simpleName
        private val jsonContentType = "application/json"
        /**
         * This header name and the JSON value above it are read only by getRecentTransactions.
         */
        private val contentTypeHeader = "Content-Type"
        private val operatorsPath = "/servicePayments/operatorConfig/operators"
        private val fetchUtilityBillPath = "/servicePayments/utility/fetchUtilityBill"
        private val getRechargeStatusPath = "/servicePayments/getRechargeStatus"
        private val payUtilityBillPath = "/servicePayments/utility/payUtilityBill"
        private val fetchChargesPath = "/servicePayments/utility/fetchCharges"
        private val operatorsConfigPath = "/servicePayments/operatorConfig/operators"
        private val failedStatus = "failed"

    }

    /**
     * Builds BillChargeRequest from the same five arguments, in the same order, as getBillCharges,
     * so a charge preview and the payment send matching bodies.
     */
    suspend fun requestUtilityBillPayment(
        uniqueBill: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ): NetworkStatus<UtilityBillPaymentResponse> {
        val request = BillChargeRequest(uniqueBill, amount, couponCode, isBBPS, authenticators)
        // The session transaction id wins; when it is null the bill id is used instead, e.g.
        // transactionId null and uniqueBill "B1" gives X-Mfa-Id "B1".
        val mfaTransactionId: String? =
            OMSessionInfo.getInstance().transactionId ?: uniqueBill
        return apiCallAndMapWithDefaultError(utilityBillPayRequest) {
            apiService.payUtilityBill(
                headers.apply {
                    // Prepaid-only wallet preferences are sent without the MFA header
                    if (OMSessionInfo.getInstance().walletPrefernce == "ppOnly" || OMSessionInfo.getInstance().walletPrefernce == "pppOnly") {
                        // remove, not just skipping the put, also clears any X-Mfa-Id already in
                        // the map, which a plain skip would leave in place.
                        this.remove("X-Mfa-Id")
                    } else
                        put("X-Mfa-Id", mfaTransactionId.toString())
                    // IP and location are written for every wallet preference, after the MFA
                    // branch.
                    put("Device-IP", OMSessionInfo.getInstance().ipAddress)
                    put("Device-Location", OMSessionInfo.getInstance().location)

                }, request
            )
        }

    }

    /**
     * The phone number is the only field, sent as a one-entry map.
     */
    suspend fun generateOTP(number: String): NetworkStatus<BareBoneResponse> =
        apiCallAndMapWithDefaultError(utilityOtpRequest) {
            apiService.generateUtilityOtp(
                headers, mapOf("phone" to number)
            )
        }

    /**
     * Reads no session state and adds no headers, unlike requestUtilityBillPayment.
     */
    suspend fun getBillCharges(
        uniqueBillId: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ): NetworkStatus<BillChargeResponse> = apiCallAndMapWithDefaultError(
        fetchUtilityChargingRequest
    ) {
        apiService.fetchBillCharges(
            headers, BillChargeRequest(
                uniqueBillId, amount, couponCode, isBBPS, authenticators
            )

        )
    }

    /**
     * Tagged with payRequestApiKey (226), not a receipt-specific key.
     */
    suspend fun getBillReceipt(uniqueBillId: String): NetworkStatus<BillReceiptResponse> =
        apiCallAndMapWithDefaultError(payRequestApiKey) {
            apiService.fetchBillReceipt(
                headers,
                mapOf("uniqueBillId" to uniqueBillId)
            )
        }

    suspend fun getComplaintConfig(): NetworkStatus<ComplaintConfig> =
        apiCallAndMapWithDefaultError(getComplaintConfigRequest) {
            apiService.fetchComplaintConfig(headers)
        }

    /**
     * apiCallForFileData is used instead of the mapping wrapper, so the success value is raw bytes
     * that may be null.
     */
    suspend fun getInvoiceData(transactionId: String): NetworkStatus<ByteArray?> =
        apiCallForFileData(getInvoiceRequest) {
            apiService.fetchBbpsInvoice(headers, mapOf("transactionId" to transactionId))

        }

    suspend fun getOperators(
        serviceType: String,
        categoryId: String,
        state: String,
        city: String
    ): NetworkStatus<OperatorListResponse> {
        return apiCallAndMapWithDefaultError(
            operatorConfigRequest

        ) {
            Log.e("response", headers.keys.toString())

            // serviceType travels under the key "typeOfPlan"; the other three filters keep their
            // own names.
            apiService.fetchBillerList(headers, mapOf(
                "typeOfPlan" to serviceType,
                "category" to categoryId, "state" to state, "city" to city))
        }
    }

    /**
     * maxListSize is sent as text, e.g. 5 becomes "5", because the map holds only strings.
     */
    suspend fun getRecentTransactions(
        serviceType: String,
        maxListSize: Int
    ): NetworkStatus<List<Operator>> =
        apiCallAndMapWithDefaultError(recentTransactionRequest) {
            // The local val refers to the same map object as the property, so the put below
            // changes that map.
            val headers = headers
            headers.put(contentTypeHeader, jsonContentType)
            apiService.fetchRecentTransactions(
                headers,
                mapOf(
                    "typeOfPlan" to serviceType,
                    "maxSize" to maxListSize.toString()
                )
            )
        }

    suspend fun getUtilityBillDetail(request: FetchBillRequest): NetworkStatus<UtilityBillDetailResponse> =
        apiCallAndMapWithDefaultError(utilityBillRequest) {
            apiService.fetchUtilityBill(headers, request)
        }

    suspend fun postComplaint(complaintRequest: ComplaintRequest): NetworkStatus<ComplaintResponse> =
        apiCallAndMapWithDefaultError(registerComplaintRequest) {
            apiService.registerComplaint(headers, complaintRequest)
        }

    /**
     * Unlike the utility payment, this always sets X-Mfa-Id from the session with no bill-id
     * fallback or wallet check, and sends no device location.
     */
    suspend fun requestNonBBPSPayment(request: MobileRechargeRequestBody): NetworkStatus<MobileRechargeResponse> =
        apiCallAndMapWithDefaultError(mobileRechargeRequest) {
            apiService.rechargeMobile(
                headers.apply {
                    put("X-Mfa-Id", OMSessionInfo.getInstance().transactionId)
                    put("Device-IP", OMSessionInfo.getInstance().ipAddress)
                }, request
            )
        }

    /**
     * The transaction id is the single field of the status query.
     */
    suspend fun requestRechargeStatus(transactionId: String): NetworkStatus<RechargeStatusResponse> =
        apiCallAndMapWithDefaultError(rechargeStatusRequest) {
            apiService.getRechargeStatus(
                headers,
                mapOf("transactionId" to transactionId)
            )
        }
}
