/*
 * Merges a payment-instrument list with wallet balances and exposes the merged list, errors and
 * per-instrument balances as LiveData. requestInstrumentsWithBalance observes the repository's
 * instrument fetch. On success it caches the list and then fetches balances or re-emits the cached
 * balance; on failure it posts an error and still fetches balances. Each balance emission flows
 * through walletBalanceLiveData into instrumentsLiveData, whose mapper merges the cached list with
 * the balance and writes the result into BookingRepository. The UPI methods turn repository
 * results into listener calls.
 */
package yoda.rearch.payment.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LocationData
import com.lorvinor.customer.model.payment.WalletBalanceResponse
import com.lorvinor.customer.payments.models.InstrumentListResponse
import com.lorvinor.customer.payments.utils.PaymentUtils
import com.lorvinor.paymentsreact.extension.logCardDebug
import yoda.extensions.toIntOrZero
import yoda.extensions.toLongOrZero
import yoda.payment.http.WalletBalanceRequest
import yoda.payment.model.AppDetails
import yoda.payment.model.Instrument
import yoda.payment.model.OlaUpiAccount
import yoda.payment.model.PaymentResponse
import yoda.payment.model.UpiAccountUpdateRequest
import yoda.payment.model.UpiIntentUpdateRequest
import yoda.payment.model.UpiIntentUpdateResponse
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.api.base.toHttpsErrorCodes
import yoda.rearch.payment.PaymentsRepository

class WalletBalanceViewModel : OlaViewModel() {
    private var paymentsRepository: PaymentsRepository = PaymentsRepository()
    /**
     * Unwraps the repository's state wrapper to its data, so emissions with null data pass through
     * as null.
     */
    private val walletBalanceLiveData: LiveData<WalletBalanceResponse?> =
        paymentsRepository.balanceLiveData.map { a ->
            logCardDebug("walletResponseLiveData ${a.state}")
            a.data
        }

    /**
     * The latest list from a successful instrument fetch, read by the instrumentsLiveData mapper
     * at merge time instead of being passed through LiveData.
     */
    private var instrumentList: InstrumentListResponse? = null

    /**
     * Recomputed on every balance emission using whatever instrumentList holds at that moment, so
     * a list cached after the balance arrives is merged only on the next emission.
     */
    private val instrumentsLiveData: LiveData<InstrumentListResponse?> =
        walletBalanceLiveData?.map { walletBalanceResponse ->
            val response = instrumentList
            val paymentResponse = instrumentList?.paymentResponse
            logCardDebug("paymentInstrumentsWithBalanceLiveData $response || $paymentResponse")
            mergeInstrumentAndWalletResponse(
                instrumentList,
                walletBalanceResponse
            )
        } ?: MutableLiveData()

    /**
     * Holds the state string of the most recent instrument-fetch emission.
     */
    private var status: String? = null
    private val errorLiveData: MutableLiveData<Event<HttpsErrorCodes>> = MutableLiveData()

    /**
     * Observes with this view model as lifecycle owner, and each call adds an observer to the
     * LiveData returned by a new fetch; forceRefresh only affects the balance request.
     */
    private fun requestInstrumentsWithBalance(
        pickupLocation: LocationData?,
        source: String?,
        forceRefresh: Boolean
    ) {
        logCardDebug("getPaymentInstrumentsWithWalletBalance : making call")
        paymentsRepository.fetchInstrumentListFrom(pickupLocation, source)
            .observe(this) { a ->
                status = a.state
                when (a.state) {
                    "SUCCESS" -> {
                        instrumentList = a.data
                        val response = a.data
                        val paymentResponse = a.data?.paymentResponse
                        logCardDebug("getPaymentInstrumentsWithWalletBalance : Success response $response || $paymentResponse")
                        when {
                            // A false wasLoaded issues a new balance request; otherwise setting
                            // the balance value again reruns the merge mapper with the new list
                            // and makes no balance request.
                            !a.wasLoaded -> {
                                requestWalletBalance(WalletBalanceRequest(), forceRefresh)
                            }
                            else -> {
                                // Re-emit the cached balance so the instruments get merged again
                                paymentsRepository.balanceLiveData.value =
                                    paymentsRepository.balanceLiveData.value
                            }
                        }
                    }
                    "FAILURE" -> {
                        // Errors that are null or not Exceptions fall back to a default
                        // HttpsErrorCodes.
                        errorLiveData.value =
                            Event((a.error as? Exception)?.toHttpsErrorCodes() ?: HttpsErrorCodes())
                        // Balances are still fetched after a failure, so the merge can fall back
                        // to the payment result held in BookingRepository.
                        requestWalletBalance(WalletBalanceRequest(), forceRefresh)
                    }
                }
            }
    }

    /**
     * Returns null unless a payment response, its instrument map and the balance map all exist;
     * the payment response comes from the list or, failing that, from BookingRepository.
     */
    private fun mergeInstrumentAndWalletResponse(
        instrumentListResponse: InstrumentListResponse?,
        walletBalanceResponse: WalletBalanceResponse?,
    ): InstrumentListResponse? {
        val paymentResponse: PaymentResponse? = getPaymentResponse(instrumentListResponse)
        logCardDebug("mergeInstrumentAndWalletResponse :$paymentResponse & $walletBalanceResponse")
        val walletBalances = walletBalanceResponse?.response
        if (null == paymentResponse ||
            null == paymentResponse.instruments ||
            null == walletBalanceResponse ||
            null == walletBalances
        ) {
            logCardDebug("mergeInstrumentAndWalletResponse : return null")
            return null
        }

        val instrumentMap: HashMap<String, Instrument> = paymentResponse.instruments
        // Example: instruments {"w1", "c1"} with balances only for "w1" update w1's balance,
        // active flag and inactive text, and leave c1 unchanged.
        for ((key, instrument) in instrumentMap) {
            if (walletBalances.containsKey(key)) {
                walletBalances[key]?.let {
                    instrument.walletBalance = it.totalBalance.toLongOrZero()
                    instrument.isActive = it.isActive
                    instrument.inActiveText = it.inActiveText
                    // Putting a value under an existing key is not a structural change, so the
                    // loop is not disrupted; the instrument was already changed in place.
                    instrumentMap[key] = instrument
                }
            }
        }

        paymentResponse.instruments = instrumentMap
        logCardDebug("mergeInstrumentAndWalletResponse : return paymentResponse")
        // The merged response becomes the shared payment result, so a later merge without an
        // instrument list reads it back through getPaymentResponse.
        BookingRepository.getInstance().setPaymentResult(paymentResponse)
        val v = BookingRepository.getInstance().detailsLive.value as CustomerSession?
        v?.paymentDetails = paymentResponse

        // If instrumentListResponse is null, the merge still updates BookingRepository but the
        // method returns null.
        instrumentListResponse?.let {
            instrumentListResponse.paymentResponse = paymentResponse
        }
        return instrumentListResponse
    }


    /**
     * Prefers the list's own payment response and otherwise falls back to the last payment result
     * stored in BookingRepository.
     */
    fun getPaymentResponse(response: InstrumentListResponse?): PaymentResponse? {
        return if (null != response && null != response.paymentResponse)
            response.paymentResponse
        else
            return BookingRepository.getInstance().paymentResultLive.value

    }

    /**
     * Entry point that never forces a balance refresh.
     */
    fun loadInstrumentsWithBalance(pickupLocation: LocationData?, source: String?) {
        requestInstrumentsWithBalance(pickupLocation, source, false)
    }

    fun fetchInstrumentsWithBalance(
        pickupLocation: LocationData?,
        source: String?,
        forceRefresh: Boolean,
    ) {
        requestInstrumentsWithBalance(pickupLocation, source, forceRefresh)
    }


    /**
     * Forces a balance refresh without fetching instruments; the new balance re-merges with
     * whatever list is cached.
     */
    fun refreshWalletBalance() {
        logCardDebug("getWalletBalanceData : making call")
        requestWalletBalance(WalletBalanceRequest(), true)
    }

    /**
     * Results arrive through the repository's balanceLiveData, not as a return value.
     */
    fun requestWalletBalance(walletBalanceRequest: WalletBalanceRequest, forceRefresh: Boolean) {
        logCardDebug("getWalletBalanceData : making call")
        paymentsRepository.fetchBalance(walletBalanceRequest, forceRefresh)
    }

    fun getErrorLiveData(): LiveData<Event<HttpsErrorCodes>> {
        return errorLiveData
    }

    fun getInstrumentsLiveData(): LiveData<InstrumentListResponse?> {
        return instrumentsLiveData
    }

    fun getPaymentsRepository(): PaymentsRepository {
        return paymentsRepository
    }

    /**
     * Returns null for a null id; otherwise it converts totalBalance with toIntOrZero and returns
     * it as a string. totalBalance is null when no balance is loaded or the id has no entry.
     */
    fun getInstrumentBalance(instrumentId: String?) =
        instrumentId?.let {
            walletBalanceLiveData.value?.response?.get(instrumentId)?.totalBalance.toIntOrZero()
                .toString()
        }

    fun getWalletBalanceLiveData() = walletBalanceLiveData

    fun registerUpiAccount(
        accountDetails: OlaUpiAccount,
        listener: (isSuccess: Boolean, response: UpiIntentUpdateResponse) -> Unit
    ) {
        // Each call observes a new repository LiveData, and the listener fires only for SUCCESS or
        // FAILURE, so other states are ignored.
        paymentsRepository
            .addOrUpdateUpiInstrument(
                UpiAccountUpdateRequest(accountDetails = accountDetails)
            ).observe(this) { a ->
                val response: UpiIntentUpdateResponse = a.data?.let {
                    it.copy(
                        text = a.data?.header ?: a.data?.text ?: "Something went wrong"
                    )
                } ?: UpiIntentUpdateResponse(
                    header = "upi_account",
                    text = "Something went wrong"
                )
                when (a.state) {
                    "SUCCESS" -> listener(true, response)
                    "FAILURE" -> listener(false, response)
                }
            }
    }

    fun updateUpiAppDetails(
        appDetails: AppDetails?,
        listener: (isSuccess: Boolean, response: UpiIntentUpdateResponse) -> Unit
    ) {
        // A null appDetails makes the call a no-op, and the listener is never invoked.
        appDetails?.let {
            paymentsRepository
                .createOrUpdateUpiIntent(
                    UpiIntentUpdateRequest(
                        appName = it.name.replace(
                            Regex("\\s+"), "_"
                        ).lowercase(),
                        appPackageName = it.packageName,
                    )
                ).observe(this) { a ->
                    when (a.state) {
                        "SUCCESS" -> listener(
                            true,
                            a.data ?: UpiIntentUpdateResponse()
                        )
                        "FAILURE" -> listener(
                            false,
                            a.data ?: UpiIntentUpdateResponse()
                        )
                    }
                }
        }
    }
}
