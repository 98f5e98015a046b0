/*
 * Drives the pass page. fetchPassDetails sends the rider's id and last known location, then
 * publishes the result through passDetails. purchase sends the chosen instrument and branches on
 * the returned status. It either finishes directly, defers to PayManager's payment page, or asks
 * for a wallet top-up. Every purchase result ends in purchased, which clears the button spinner
 * and, on success, reloads the details. The accessors packageId, isPassActive and purchaseDetails
 * all read the latest passDetails value, so purchase and cancelSubscription depend on a load
 * having happened first.
 */
package yoda.rearch.olapass.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.payments.models.InstrumentWrapper
import yoda.location.LocationManager
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Event
import yoda.rearch.core.rideservice.ServicesViewModel
import yoda.rearch.models.pass.PassDetails
import yoda.rearch.olapass.OlaPassService
import yoda.rearch.olapass.PassPurchaseResponse
import yoda.rearch.olapass.model.PassFailureDetail
import yoda.rearch.olapass.model.PassSuccessDetail
import yoda.rearch.payment.PaymentInstrumentManager
import yoda.rearch.payment.centralpaymentsystem.PayManager
import yoda.rearch.payment.centralpaymentsystem.models.PaymentActivityResult

/**
 * The pass page: loads the pass for the rider's place, buys or renews it with the instrument picked on the payment
 * sheet (through the PayManager when the server asks for a payment page) and cancels its renewal.
 */
class OlaPassViewModel(private val locationManager: LocationManager, private val payManager: PayManager,
                       private val paymentSheetViewModel: OlaPassPaymentSheetViewModel,
                       private val messages: PassMessageProvider) : OlaViewModel() {

    /** The texts of the purchase result dialogs. */
    interface PassMessageProvider {
        /**
         * The first item of each pair is the dialog header and the second is its body text.
         */
        fun successMessage(): Pair<String, String>
        fun failureMessage(): Pair<String, String>
    }

    /**
     * The service is created only when the first request is made.
     */
    private val service by lazy { BookingRepository.getInstance().createService(OlaPassService::class.java) }
    /**
     * passDetails and purchaseState hold plain values, which a newly attached observer receives as
     * the current state. The other streams wrap each value in an Event.
     */
    private val pageLoading = MutableLiveData<Event<Boolean>>()
    private val passDetails = MutableLiveData<PassDetails>()
    private val pageLoadFailure = MutableLiveData<Event<PassFailureDetail>>()
    private val refreshedPassDetails = MutableLiveData<Event<PassDetails>>()
    private val purchaseSuccess = MutableLiveData<Event<PassSuccessDetail>>()
    private val purchaseFailure = MutableLiveData<Event<PassFailureDetail>>()
    private val purchaseState = MutableLiveData<String>()
    private val ctaLoading = MutableLiveData<Event<Boolean>>()
    private val addMoneyEvent = MutableLiveData<Event<Boolean>>()
    private val cancelSubscriptionSuccess = MutableLiveData<Event<Boolean>>()
    private val cancelSubscriptionFailure = MutableLiveData<Event<Boolean>>()

    fun pageLoading(): LiveData<Event<Boolean>> = pageLoading
    fun passDetails(): LiveData<PassDetails> = passDetails
    fun pageLoadFailure(): LiveData<Event<PassFailureDetail>> = pageLoadFailure
    fun refreshedPassDetails(): LiveData<Event<PassDetails>> = refreshedPassDetails
    fun purchaseSuccess(): LiveData<Event<PassSuccessDetail>> = purchaseSuccess
    fun purchaseFailure(): LiveData<Event<PassFailureDetail>> = purchaseFailure
    fun purchaseState(): LiveData<String> = purchaseState
    fun ctaLoading(): LiveData<Event<Boolean>> = ctaLoading
    fun addMoneyEvent(): LiveData<Event<Boolean>> = addMoneyEvent
    fun cancelSubscriptionSuccess(): LiveData<Event<Boolean>> = cancelSubscriptionSuccess
    fun cancelSubscriptionFailure(): LiveData<Event<Boolean>> = cancelSubscriptionFailure
    fun paymentSheetViewModel() = paymentSheetViewModel
    fun purchaseDetails(): PassDetails? = passDetails.value
    /**
     * Before any details have loaded, this returns an empty id, and isPassActive below returns
     * false.
     */
    fun packageId(): String = passDetails.value?.packageId ?: ""
    fun isPassActive(): Boolean = passDetails.value?.isPassActive ?: false

    private fun userId(): String? = AppComponent.getInstance()?.currentUser()?.userId

    fun loadPassDetails() {
        pageLoading.value = Event(true)
        fetchPassDetails { passDetails.value = it }
    }

    /** Loads the page again after a change (a cancelled renewal, a purchase). */
    fun reloadPassDetails() {
        // Unlike loadPassDetails, this does not raise pageLoading. It also posts the details a
        // second time on refreshedPassDetails so observers can tell a refresh apart from the first
        // load.
        fetchPassDetails {
            passDetails.value = it
            refreshedPassDetails.value = Event(it)
        }
    }

    private fun fetchPassDetails(shown: (PassDetails) -> Unit) {
        val params = HashMap<String, String>()
        userId()?.let { params["user_id"] = it }
        // lat and lng are sent only when a current location is known. Otherwise the request goes
        // out with just user_id, or with no parameters at all if nobody is signed in.
        locationManager.currentLocation().value?.let {
            params["lat"] = it.latitude.toString()
            params["lng"] = it.longitude.toString()
        }
        service.passDetails(params).enqueue("OLA_PASS_DETAILS", object : ResponseListener<PassDetails, HttpsErrorCodes> {
            override fun onSuccess(response: PassDetails?) {
                // A successful call with an empty body is routed to onFailure with a null error,
                // so the failure dialog falls back to the provider's texts.
                if (response != null) shown(response) else onFailure(null, null)
            }

            override fun onFailure(throwable: Throwable?, error: HttpsErrorCodes?) {
                pageLoadFailure.value = Event(PassFailureDetail(failureText(error?.header, error?.text)))
            }
        })
    }

    /**
     * Each part falls back separately. With header "" and text "Try later", the result is
     * (fallback header, "Try later").
     */
    private fun failureText(header: String?, text: String?): Pair<String, String> {
        val fallback = messages.failureMessage()
        return Pair(if (header.isNullOrEmpty()) fallback.first else header, if (text.isNullOrEmpty()) fallback.second else text)
    }

    /** Buys (or renews) the pass with the instrument the rider picked on the payment sheet. */
    fun purchase(instrument: InstrumentWrapper) {
        ctaLoading.value = Event(true)
        // A missing instrument id or type is sent as an empty string rather than being left out.
        val params = hashMapOf("package_id" to packageId(), "instrument_id" to (instrument.instrumentId ?: ""),
                "instrument_type" to (instrument.type ?: ""))
        userId()?.let { params["user_id"] = it }
        service.purchase(params).enqueue("OLA_PASS_PURCHASE", object : ResponseListener<PassPurchaseResponse, HttpsErrorCodes> {
            override fun onSuccess(response: PassPurchaseResponse?) {
                // The raw status is published before branching, so it can be null or an
                // unrecognised value.
                purchaseState.value = response?.status
                when (response?.status) {
                    "SUCCESS" -> purchased(true, null, null)
                    "PAYMENT_PENDING" -> payManager.payOnPage(response.paymentUrl ?: "", response.requestId, userId()) {
                        purchased(it, null, null)
                    }
                    "LOW_BALANCE" -> {
                        // A low balance stops the spinner without showing a result dialog and
                        // signals that the wallet needs money added.
                        ctaLoading.value = Event(false)
                        addMoneyEvent.value = Event(true)
                    }
                    else -> purchased(false, response?.header, response?.text)
                }
            }

            override fun onFailure(throwable: Throwable?, error: HttpsErrorCodes?) {
                // A transport or HTTP error is published as "FAILURE" and uses the error's header
                // and text, falling back to the provider's texts.
                purchaseState.value = "FAILURE"
                purchased(false, error?.header, error?.text)
            }
        })
    }

    private fun purchased(success: Boolean, header: String?, text: String?) {
        // Every purchase outcome except LOW_BALANCE passes through here, so the button spinner is
        // cleared exactly once per result.
        ctaLoading.value = Event(false)
        if (success) {
            purchaseSuccess.value = Event(PassSuccessDetail(messages.successMessage()))
            // After a success the details are fetched again, and the new pass state arrives
            // through refreshedPassDetails.
            reloadPassDetails()
        } else {
            purchaseFailure.value = Event(PassFailureDetail(failureText(header, text)))
        }
    }

    /** The result of a payment screen (the payment page, 100, or the bill payment, 131). */
    fun handleActivityResult(requestCode: Int, result: PaymentActivityResult, extras: Bundle?, tag: String?) {
        // Only the result and the rider's id are passed on to PayManager.
        payManager.handleActivityResult(result, userId())
    }

    /** Stops the pass renewing; a success loads the page again. */
    fun cancelSubscription() {
        // If no details have loaded yet, the package id is sent as an empty string.
        val params = hashMapOf("package_id" to packageId())
        userId()?.let { params["user_id"] = it }
        service.cancelSubscription(params).enqueue("OLA_PASS_CANCEL", object : ResponseListener<PassPurchaseResponse, HttpsErrorCodes> {
            override fun onSuccess(response: PassPurchaseResponse?) {
                // Only a "SUCCESS" status counts as cancelled. A null body or any other status
                // emits the same failure event as a transport error. Nothing here reloads the
                // details.
                if ("SUCCESS" == response?.status) cancelSubscriptionSuccess.value = Event(true)
                else cancelSubscriptionFailure.value = Event(true)
            }

            override fun onFailure(throwable: Throwable?, error: HttpsErrorCodes?) {
                cancelSubscriptionFailure.value = Event(true)
            }
        })
    }
}

/**
 * Builds an OlaPassViewModel whatever class is requested. The unchecked cast holds only when
 * modelClass is OlaPassViewModel or one of its supertypes.
 */
class OlaPassViewModelFactory(private val locationManager: LocationManager, private val payManager: PayManager,
                              private val paymentSheetViewModel: OlaPassPaymentSheetViewModel,
                              private val messages: OlaPassViewModel.PassMessageProvider) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OlaPassViewModel(locationManager, payManager, paymentSheetViewModel, messages) as T
}

/**
 * Likewise, always builds OlaPassPaymentSheetViewModel from its three dependencies, regardless of
 * modelClass.
 */
class OlaPassPaymentSheetViewModelFactory(private val instrumentManager: PaymentInstrumentManager,
                                          private val session: CustomerSession,
                                          private val serviceVM: ServicesViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OlaPassPaymentSheetViewModel(instrumentManager, session, serviceVM) as T
}
