/*
 * Wraps a shared NetworkClient for bill payment, recharge, complaint and receipt calls, and most
 * methods forward their arguments and return the client's NetworkStatus unchanged. Complaint
 * configuration and operator lists are read locally when a stored version equals the session's
 * version, and fetched from the network otherwise. getOperators writes fetched operators to the
 * database and then records the list version, so a later call with matching versions reads them
 * back. One instance is shared through getInstance.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.app.Application
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity
import com.lorvinor.olamoneyrest.database.entities.EntityOperator
import com.lorvinor.olamoneyrest.models.ComplaintConfig
import com.lorvinor.olamoneyrest.models.MobileRechargeRequestBody
import com.lorvinor.olamoneyrest.models.request.ComplaintRequest
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest
import com.lorvinor.olamoneyrest.models.responses.BBPSSupportConfigCache
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse
import com.lorvinor.olamoneyrest.models.responses.BillReceiptResponse
import com.lorvinor.olamoneyrest.models.responses.ComplaintResponse
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.Operator
import com.lorvinor.olamoneyrest.models.responses.OperatorListResponse
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.OlaLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getInstance.
 */
class BbpsRepository private constructor() {

    /**
     * The client is looked up once, when the repository is created.
     */
    private var service: NetworkClient = NetworkClient.getInstance()

    private val tag = BbpsRepository::class.java.simpleName
    private val operatorsPath = "/servicePayments/operatorConfig/operators"
    private val fetchUtilityBillPath = "/servicePayments/utility/fetchUtilityBill"
    private val rechargeStatusPath = "/servicePayments/getRechargeStatus"
    private val payUtilityBillPath = "/servicePayments/utility/payUtilityBill"
    private val fetchChargesPath = "/servicePayments/utility/fetchCharges"
    private val operatorListPath = "/servicePayments/operatorConfig/operators"
    private val failedEvent = "failed"

    /**
     * All arguments, including the launcher and task id, go straight to the client's
     * downloadReceipt.
     */
    suspend fun saveReceipt(
        context: Context, transactionId: String, launcher: ActivityResultLauncher<String>,
        taskId: Int, fileName: String
    ) {
        service.downloadReceipt(context, transactionId, launcher, taskId, fileName)
    }

    suspend fun fetchBareBoneByNumber(number: String): NetworkStatus<BareBoneResponse> {
        return service.verifyNumber(number)
    }

    /**
     * Takes the same five arguments as payUtilityBill and forwards them unchanged to
     * fetchBillCharge.
     */
    suspend fun getBillCharges(
        uniqueBillId: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ): NetworkStatus<BillChargeResponse> {
        return service.fetchBillCharge(uniqueBillId, amount, couponCode, authenticators, isBBPS)
    }

    suspend fun getBillReceipt(uniqueBillId: String): NetworkStatus<BillReceiptResponse> {
        return service.fetchBillReceipt(uniqueBillId)
    }

    suspend fun getComplaintConfig(application: Application): NetworkStatus<ComplaintConfig> {
        // A match returns the cached config as a success without any network call. Any mismatch
        // goes to the network, and the fetched config is not cached by this method.
        if (BBPSSupportConfigCache.getVersion(application).equals(OMSessionInfo.getInstance().bbpsComplaintListVersion)) {
            return NetworkStatus.Success(
                766,
                BBPSSupportConfigCache.getComplaintConfig(application)
            ) as NetworkStatus<ComplaintConfig>
        } else {
            return service.fetchComplaintConfig()
        }
    }

    suspend fun getOperators(
        typeOfPlan: String,
        category: String,
        state: String,
        city: String,
        context: Context
    ): NetworkStatus<List<Operator>?> {
        val sessionInfo: OMSessionInfo = OMSessionInfo.getInstance()
        // The local list is read only when the stored version equals the latest version. For
        // example, with both at "3", the database is queried by plan, state and city; category is
        // not part of that query.
        if (sessionInfo.getLocalOperatorListVersion().equals(sessionInfo.getLatestOperatorVersion())) {
            val operatorFromDao =
                sessionInfo.getDatabaseInstance().operatorsDao().getOperators(typeOfPlan, state, city)
            // An empty local result for these filters is not returned; control falls through to
            // the network fetch below.
            if (operatorFromDao.isNotEmpty()) {
                return NetworkStatus.Success(
                    222,
                    operatorFromDao.map { it.toOperator() }
                )
            }

        } else {
            // The stored list is outdated, so it is cleared before a fresh one is fetched
            sessionInfo.getDatabaseInstance().operatorsDao().clearAllOperators()
        }

        // Unlike the database query, the network request also filters by category.
        val networkResponse: NetworkStatus<OperatorListResponse> =
            service.fetchOperatorsByLocation(typeOfPlan, category, state, city)
        val operatorList: List<Operator>?
        when (networkResponse) {
            is NetworkStatus.Success -> {
                val operatorEntityList: List<EntityOperator>?
                val operatorImagesWithCoverage = networkResponse.body?.operatorImagesWithCoverage
                // Only the first coverage entry is used, and any further entries are ignored.
                if (operatorImagesWithCoverage != null && operatorImagesWithCoverage.size > 0) {
                    operatorList = operatorImagesWithCoverage[0].operatorsWithImage

                    // mapNotNull drops operators whose conversion yields null, so the stored list
                    // can be shorter than the list returned to the caller.
                    operatorEntityList = operatorImagesWithCoverage[0].operatorsWithImage?.mapNotNull { it.convertToEntity(state, city) }

                    // withContext returns only after its launched child finishes. The insert
                    // therefore completes before the version is saved on the next step.
                    withContext(Dispatchers.IO) {
                        launch {
                            // Calling of a suspend function in the coroutine builder
                            if (operatorEntityList != null) {
                                sessionInfo.getDatabaseInstance().operatorsDao().insertOrReplaceOperators(
                                    operatorEntityList
                                )
                            }
                        }
                    }

                    // The version is saved even when operatorsWithImage was null and nothing was
                    // inserted. A later call then finds an empty table and fetches again.
                    sessionInfo.saveLocalListVersion()

                } else {
                    // A null coverage list and an empty one both produce an error, but only the
                    // empty case is logged.
                    if (operatorImagesWithCoverage != null) {
                        OlaLog.logInfo(tag, "operator response was not appropriate!")
                    }
                    return NetworkStatus.Error(
                        networkResponse.which,
                        ErrorResponse("Something went wrong")
                    )
                }
                // If operatorsWithImage is null, the result is still a Success whose body is null.
                return NetworkStatus.Success(networkResponse.which, operatorList)
            }

            is NetworkStatus.Error -> {
                // The tracked URL is Endpoint.baseUrl joined with a fixed versioned path.
                val url: String = Endpoint.baseUrl + "servicepayments/v5/servicePayments/operatorConfig/operators"
                EventTagger.trackErrorEvent(
                    "api_failed",
                    url,
                    networkResponse.error?.message,
                    context,
                    OlaMoneyActivity.TAG
                )
                return NetworkStatus.Error(networkResponse.which, networkResponse.error)
            }
            is NetworkStatus.Loading -> return NetworkStatus.Loading(networkResponse.which)
        }

    }

    /**
     * Unlike getOperators, this method neither reads from nor writes to the database.
     */
    suspend fun getRecentTransactions(typeOfPlan: String, maxListSize: Int): NetworkStatus<List<Operator>> {
        val networkStatus: NetworkStatus<List<Operator>> = service.fetchOperators(typeOfPlan, maxListSize)
        when (networkStatus) {
            is NetworkStatus.Success -> {
                // A Success with a null body becomes an Error carrying the generic message, so
                // callers get a non-null list on success.
                networkStatus.body?.let {
                    return NetworkStatus.Success(networkStatus.which, it)
                }
                return NetworkStatus.Error(networkStatus.which, ErrorResponse(GENERIC_ERROR_MESSAGE))

            }
            is NetworkStatus.Error -> {
                return NetworkStatus.Error(networkStatus.which, networkStatus.error)
            }
            is NetworkStatus.Loading -> return NetworkStatus.Loading(networkStatus.which)
        }
    }

    /**
     * A null request returns an Error at once, without calling the client.
     */
    suspend fun fetchUtilityBill(fetchBillRequest: FetchBillRequest?): NetworkStatus<UtilityBillDetailResponse> {
        if (fetchBillRequest != null) {
            return service.fetchBillDetails(fetchBillRequest)
        }
        // 222 here fills the same which field that network results carry.
        return NetworkStatus.Error(222, ErrorResponse("Error in FetchBillRequest Body"))
    }

    suspend fun raiseComplaint(complaintRequest: ComplaintRequest): NetworkStatus<ComplaintResponse> {
        return service.submitComplaint(complaintRequest)
    }

    suspend fun rechargeMobile(mobileRechargeRequestBody: MobileRechargeRequestBody): NetworkStatus<MobileRechargeResponse> {
        return service.rechargeMobile(mobileRechargeRequestBody)
    }

    suspend fun getRechargeStatus(transctionId: String): NetworkStatus<RechargeStatusResponse> {
        return service.getRechargeStatus(transctionId)
    }

    suspend fun payUtilityBill(
        uniqueBillId: String?,
        amount: Double,
        couponCode: String?,
        authenticators: String?,
        isBBPS: Boolean
    ): NetworkStatus<UtilityBillPaymentResponse> {
        return service.payUtilityBill(uniqueBillId, amount, couponCode, authenticators, isBBPS)
    }

    companion object {
        /**
         * Same text as the literal used in getOperators' error branch.
         */
        private val GENERIC_ERROR_MESSAGE = "Something went wrong"

        /**
         * Volatile makes the instance written inside the lock visible to threads that take the
         * unlocked first check.
         */
        @Volatile
        private var instance: BbpsRepository? = null
        fun getInstance(): BbpsRepository {
            if (instance == null) {
                // This is double-checked locking: the second check inside the lock stops two
                // threads that both saw null from each creating an instance. The lock is on
                // NetworkClient's class object, not on this class.
                synchronized(NetworkClient::class.java) {
                    if (instance == null) {
                        instance = BbpsRepository()
                    }
                }
            }
            // The instance is non-null here, because it was either already set or was assigned
            // inside the lock.
            return instance!!
        }
    }

}
