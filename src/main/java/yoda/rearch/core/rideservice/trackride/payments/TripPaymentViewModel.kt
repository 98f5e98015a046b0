/*
 * Holds the customer and booking state for in-trip card payment and turns a chosen card into a
 * request that leaves through the PaymentSdkCallback given to the constructor. The setters must
 * fill the customer fields first, because each request copies them when it is built.
 * checkEligibility asks the payment SDK which eligible cards are enrolled, stores the answers in
 * cardEnrollmentMap and switches isEligibilityDataLoading on and off. payWithInstrument then reads
 * that map to choose between a PAY_IN_TRIP card intent and a PaymentSdkDetail handoff. The action
 * classes and paymentCallbacks send analytics tagged with bookingState and trustedUser before
 * running the screen's callback.
 */
package yoda.rearch.core.rideservice.trackride.payments

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvinor.customer.config.BuildConfiguration
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail
import com.lorvinor.customer.payments.ui.cards.PaymentSdkIntripDetail
import com.lorvinor.paymentsreact.appcontract.EligibilityCallback
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.appcontract.models.PaymentHandleData
import com.lorvinor.paymentsreact.card.intent.CardIntentMode
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest
import com.lorvinor.paymentsreact.card.intent.InTripPaymentDetail
import com.lorvinor.paymentsreact.card.model.EligibilityCardData
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import daltetia.Track.InTripPayCard
import yoda.extensions.blankToNA
import yoda.extensions.getValueOrDefault
import yoda.extensions.runIfNotEmpty
import yoda.payment.model.Instrument
import yoda.payment.model.InstrumentAttributes
import yoda.payment.model.PaymentResponse
import yoda.rearch.analytics.PostpaidAnalytics
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.trackride.payments.contracts.PaymentSdkCallback
import yoda.rearch.payment.PaymentAnalytics
import yoda.rearch.paymentsdkhelper.DortarixManager
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils
import yoda.rearch.paymentsdkhelper.buildEligibleCards
import yoda.rearch.paymentsdkhelper.getEligibleCardIds
import yoda.utils.ObjectsUtils

class TripPaymentViewModel(private val activityNavigation: PaymentSdkCallback) : ViewModel() {

    /**
     * These values are read only when a request's InTripPaymentDetail or PaymentSdkIntripDetail is
     * built, so a setter called after a pay call does not change that request; null values are
     * passed through as they are.
     */
    private var customerPhone: String? = null
    private var customerId: String? = null
    private var customerName: String? = null
    private var customerEmail: String? = null
    private var bookingState: String? = null
    /**
     * bookingState and trustedUser are attached to every analytics event this class sends.
     */
    private var trustedUser: Boolean = false

    /**
     * Set once a check is sent and never reset in this class, so later checks are skipped unless
     * forceRefresh is passed.
     */
    private var eligibilityChecked: Boolean = false
    /**
     * True while an eligibility check waits for its result; the result callback and
     * hideEligibilityLoader set it back to false.
     */
    val isEligibilityDataLoading: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Maps card id to enrolled flag from the eligibility results. New results are merged in,
     * nothing here clears it, and an id that is missing counts as not enrolled.
     */
    val cardEnrollmentMap = HashMap<String, Boolean>()

    fun setCustomerPhone(phone: String?) {
        customerPhone = phone
    }

    fun setBookingState(state: String?) {
        bookingState = state
    }

    fun setTrustedUser(trusted: Boolean) {
        trustedUser = trusted
    }

    // In trip payment methods

    fun createPayAction(
        uiModel: InTripPayCard.UiModel,
        action: ActionCallback
    ): OfferPayAction {
        return OfferPayAction(uiModel, action)
    }

    /**
     * The instrument is found in paymentDetails and turned into JSON. A card marked enrolled in
     * cardEnrollmentMap launches a PAY_IN_TRIP card intent that carries the headers and analytics.
     * Any other card goes through startPayInTrip instead.
     */
    fun payWithInstrument(
        paymentMode: String,
        instrumentId: String,
        paymentDetails: PaymentResponse?,
        rideAmount: String,
        authToken: String,
        httpHeaders: Map<String, String>,
        analyticsMap: Map<String, String>
    ) {
        val json = getInstrumentJson(paymentDetails, instrumentId)
        if (isInstrumentEnrolled(instrumentId)) {
            launchPayInTripIntent(
                paymentMode,
                instrumentId,
                json,
                rideAmount,
                authToken,
                httpHeaders,
                analyticsMap
            )
        } else {
            startPayInTrip(
                paymentMode,
                instrumentId,
                json,
                rideAmount,
                authToken,
                paymentDetails
            )
        }
    }

    fun addCardAndPay(
        paymentMode: String,
        rideAmount: String,
        authToken: String,
        httpHeaders: Map<String, String>,
        analyticsMap: Map<String, String>,
        isCardTokenisationEnabled: Boolean,
        unsupportedTokenizationBrandList: ArrayList<String>
    ) {
        // ADD_AND_PAY carries no instrument. The Dortarix readiness flag is taken at the moment the
        // request is built.
        val sdkDetail = CardIntentRequest(
            CardIntentMode.ADD_AND_PAY,
            BuildConfiguration.baseUrl,
            httpHeaders,
            analyticsMap,
            DortarixManager.isDortarixReady(),
            rideAmount,
            InTripPaymentDetail(
                customerId,
                customerName,
                authToken,
                customerPhone
            ),
            isCardTokenisationEnabled,
            unsupportedTokenizationBrandList
        )

        activityNavigation.startCardIntent(paymentMode, CardIntentMode.ADD_AND_PAY, sdkDetail)
    }

    /**
     * Unlike payWithInstrument, the instrument is passed in directly rather than looked up in
     * payment details, and no enrollment check is made.
     */
    fun changeCardAndPay(
        instrumentId: String,
        paymentMode: String,
        selectedInstrument: Instrument,
        cvv: String?,
        rideAmount: String,
        authToken: String,
        httpHeaders: Map<String, String>,
        analyticsMap: Map<String, String>
    ) {
        val json = instrumentToJson(selectedInstrument)
        // A null cvv is sent as an empty string, so the request always carries a value.
        val requestCvv = cvv ?: ""
        val sdkDetail = CardIntentRequest(
            CardIntentMode.CHANGE_AND_PAY,
            BuildConfiguration.baseUrl,
            httpHeaders,
            analyticsMap,
            json,
            DortarixManager.isDortarixReady(),
            paymentMode,
            instrumentId,
            requestCvv,
            null,
            rideAmount,
            InTripPaymentDetail(
                customerId,
                customerName,
                authToken,
                customerPhone
            )
        )

        activityNavigation.startCardIntent(paymentMode, CardIntentMode.CHANGE_AND_PAY, sdkDetail)
    }

    /**
     * Live tracking stopped: the eligibility loader is hidden.
     */
    fun stop() {
        hideEligibilityLoader()
    }

    fun hideEligibilityLoader() {
        isEligibilityDataLoading.value = false
    }

    /**
     * True only when the card is among the eligible ids of the payment result in BookingRepository
     * and a check is still loading. For example, an eligible card while the loader is true gives
     * true, and a card outside that list gives false whatever the loader says.
     */
    fun isEligibilityPending(instrumentId: String?): Boolean {
        val resultPayment =
            BookingRepository.getInstance().paymentResultLive.value as PaymentResponse?
        var itemNotEligible = false
        if (resultPayment.getEligibleCardIds().contains(instrumentId)) {
            // A LiveData that has never been set counts as not loading.
            itemNotEligible = isEligibilityDataLoading.getValueOrDefault(false)
        }

        return itemNotEligible
    }

    fun isInstrumentEnrolled(instrumentId: String?): Boolean {
        // A null or unknown id gives false.
        return cardEnrollmentMap[instrumentId] ?: false
    }

    fun checkEligibility(
        paymentDetails: PaymentResponse?,
        rideAmount: String,
        forceRefresh: Boolean
    ) {
        // Saved before the guard below, so getInstrumentAttributes uses these details even when no
        // check is sent.
        lastPaymentDetails = paymentDetails
        val eligibleCardsList: ArrayList<EligibilityCardData> = paymentDetails.buildEligibleCards()
        // Runs at most once per ViewModel unless forceRefresh is set. It also needs Dortarix to be
        // ready and at least one eligible card.
        if (DortarixManager.isDortarixReady() && eligibleCardsList.isNotEmpty() && (!eligibilityChecked || forceRefresh)) {
            // One SDK call covers the whole card list, and the loader is switched on just before
            // it.
            eligibleCardsList.runIfNotEmpty { eligibilityCardData ->
                isEligibilityDataLoading.value = true
                PaymentReactSdk.checkEligibility(
                    EligibilityRequestData(rideAmount, eligibilityCardData),
                    object : EligibilityCallback {
                        override fun onEligibilityResult(cardIdToEnrolledMap: Map<String, Boolean>) {
                            Log.e("Card_Debug", "Track ride eligibility check")
                            // putAll overwrites the flags for ids in this result and keeps those
                            // from earlier results.
                            cardEnrollmentMap.putAll(cardIdToEnrolledMap)
                            // Clears the loader set before the call, so isEligibilityPending
                            // returns false from here on.
                            isEligibilityDataLoading.value = false
                        }
                    })
                // Marked as checked when the request is sent, not when the result arrives, so a
                // second call made before the result is skipped unless forceRefresh is set.
                eligibilityChecked = true
            }
        }
    }

    /**
     * Starts the in-trip payment setup over for fresh payment details (after the instrument list
     * was reloaded): the cards' eligibility is checked again.
     */
    fun startPayment(
        paymentDetails: PaymentResponse?,
        rideAmount: String,
        forceRefresh: Boolean
    ) {
        // Only forwards to checkEligibility, so the run-once rule and the lastPaymentDetails
        // update apply here as well.
        checkEligibility(paymentDetails, rideAmount, forceRefresh)
    }

    // In trip payment helpers

    private fun launchPayInTripIntent(
        paymentMode: String,
        instrumentId: String,
        json: String?,
        rideAmount: String,
        authToken: String,
        httpHeaders: Map<String, String>,
        analyticsMap: Map<String, String>
    ) {
        // Unlike startPayInTrip, this path sends the headers and the analytics map, and it passes
        // the JSON on even when it is null.
        val sdkDetail = CardIntentRequest(
            CardIntentMode.PAY_IN_TRIP,
            BuildConfiguration.baseUrl,
            httpHeaders,
            analyticsMap,
            json,
            DortarixManager.isDortarixReady(),
            paymentMode,
            instrumentId,
            rideAmount,
            InTripPaymentDetail(
                customerId,
                customerName,
                authToken,
                customerPhone
            )
        )
        activityNavigation.startCardIntent(paymentMode, CardIntentMode.PAY_IN_TRIP, sdkDetail)
    }

    /**
     * The payment details of the last eligibility check, where getInstrumentAttributes looks up an
     * instrument.
     */
    private var lastPaymentDetails: PaymentResponse? = null

    /**
     * The attributes of the given instrument in the last payment details checked; null when none
     * match.
     */
    fun getInstrumentAttributes(instrumentId: String?): InstrumentAttributes? {
        // A null id or an instrument that cannot be found gives null. Before the first
        // checkEligibility call, the details themselves are null.
        return instrumentId?.let { findInstrument(lastPaymentDetails, it)?.attributes }
    }

    private fun getInstrumentJson(paymentDetails: PaymentResponse?, instrumentId: String): String? {
        return instrumentToJson(findInstrument(paymentDetails, instrumentId))
    }

    private fun findInstrument(
        paymentDetails: PaymentResponse?,
        instrumentId: String
    ): Instrument? {
        if (paymentDetails != null) {
            // instruments is keyed by instrument id; if the map is null, the result is null.
            return paymentDetails.instruments?.get(instrumentId)
        }
        return null
    }

    private fun instrumentToJson(instrument: Instrument?): String? {
        return PaymentInstrumentUtils.instrumentToJson(instrument)
    }

    private fun startPayInTrip(
        paymentMode: String,
        instrumentId: String,
        json: String?,
        rideAmount: String,
        authToken: String,
        paymentDetails: PaymentResponse?
    ) {
        val instrument = findInstrument(paymentDetails, instrumentId)
        // The handoff happens only when both the instrument and its JSON pass these checks.
        // Otherwise nothing is sent, and the caller gets no signal.
        if (ObjectsUtils.isNonNull(instrument) && ObjectsUtils.isNotEmpty(json)) {
            val paymentSdkDetails = PaymentSdkDetail(
                CardIntentMode.PAY_IN_TRIP,
                rideAmount,
                json!!,
                null,
                paymentMode,
                instrumentId,
                PaymentSdkIntripDetail(customerId, customerName, authToken, customerPhone)
            )
            activityNavigation.onPaymentSdkDetail(paymentSdkDetails)
        }
    }

    fun createSdkConfig(): PaymentHandleData {
        return PaymentHandleData(true)
    }

    // Tracking

    fun showOfferText(offerText: String) {
        PaymentAnalytics
            .sendTrackRideOfferClicked(offerText, bookingState, trustedUser)
    }

    fun showCtaText(ctaText: String) {
        PaymentAnalytics
            .sendTrackRidePaymentCtaClicked(ctaText, bookingState, trustedUser)
    }

    fun showInfoMessage(
        text: String?,
        subText: String?,
        ctaText: String?,
        ftux: Boolean = false
    ) {
        PaymentAnalytics
            .sendStickyClicked(text, subText, ctaText, bookingState, trustedUser, ftux)
    }

    fun showFtuxMessage(
        text: String?,
        subText: String?,
        ctaText: String?,
        ftux: Boolean
    ) {
        PaymentAnalytics
            .sendStickyShown(text, subText, ctaText, bookingState, trustedUser, ftux)
    }

    // callbacks

    val paymentCallbacks =
        object : PaymentCallbacks {
            // The screen calls these hooks. The show hooks send analytics, and the two create
            // hooks wrap the screen's ActionCallback in a listener that reads this ViewModel's
            // state.
            override fun showPaymentSheet(
                text: String,
                subText: String?,
                ctaText: String?,
                paymentType: String?
            ) {
                PaymentAnalytics
                    .sendTrackRidePaymentCardShown(
                        text,
                        subText,
                        ctaText,
                        paymentType,
                        bookingState,
                        trustedUser
                    )
            }

            override fun createOfferAction(
                offerUiModel: InTripPayCard.UiModel?,
                userType: String?,
                serviceType: String?,
                action: ActionCallback
            ): OfferCreditAction {
                return OfferCreditAction(offerUiModel, userType, serviceType, action)
            }

            override fun showOfferMessage(offerText: String) {
                PaymentAnalytics
                    .sendTrackRideOfferShown(offerText, bookingState, trustedUser)
            }

            override fun createCtaAction(
                ctaText: String?,
                action: ActionCallback
            ): CtaAction {
                return CtaAction(ctaText, action)
            }

            // onCancelled sends the FTUX CTA-clicked event, and onDismissed sends the FTUX
            // card-shown event.
            override fun onCancelled() {
                PaymentAnalytics.sendFtuxTrackRideCtaClicked()
            }

            override fun onDismissed() {
                PaymentAnalytics.sendFtuxTrackRideCardShown()
            }
        }

    fun setCustomerId(customerId: String?) {
        this.customerId = customerId
    }

    fun setCustomerName(customerName: String?) {
        this.customerName = customerName
    }

    fun setCustomerEmail(customerEmail: String?) {
        this.customerEmail = customerEmail
    }

    // Embedded classes

    interface ActionCallback {
        fun onActionClicked()
    }

    interface PaymentCallbacks {
        fun showPaymentSheet(text: String, subText: String?, ctaText: String?, paymentType: String?)
        fun createOfferAction(
            offerUiModel: InTripPayCard.UiModel?,
            userType: String?,
            serviceType: String?,
            action: ActionCallback
        ): OfferCreditAction

        fun showOfferMessage(offerText: String)
        fun createCtaAction(ctaText: String?, action: ActionCallback): CtaAction
        fun onDismissed()
        fun onCancelled()
    }

    /**
     * On tap it logs the offer title through blankToNA. It sends the postpaid event as well only
     * when userType is "activated" and the card's tag matches the credit tag below. The callback
     * runs every time, even when the model is null.
     */
    inner class OfferCreditAction(
        private val offerUiModel: InTripPayCard.UiModel?,
        private val userType: String?,
        private val serviceType: String?,
        private val action: ActionCallback
    ) :
        InTripPayCard.ActionListener {
        override fun onAction() {
            offerUiModel?.let {
                showOfferText(it.title.blankToNA())
                it.takeIf { userType != null && "activated" == userType && "ola_credit" == it.tag }
                    ?.let { uiModel ->
                        PostpaidAnalytics.trackActivatedUserPostpaidOfferClicked(
                            userType, uiModel.extraText, serviceType
                        )
                    }
            }
            action.onActionClicked()
        }
    }

    /**
     * Logs the card's title, subtitle and primary action as a sticky click, then runs the
     * callback.
     */
    inner class OfferPayAction(
        private val uiModel: InTripPayCard.UiModel,
        private val action: ActionCallback
    ) :
        InTripPayCard.ActionListener {
        override fun onAction() {
            showInfoMessage(uiModel.title, uiModel.subtitle, uiModel.primaryAction)
            action.onActionClicked()
        }

    }

    /**
     * A null ctaText skips the analytics event, but the callback still runs.
     */
    inner class CtaAction(private val ctaText: String?, private val action: ActionCallback) :
        InTripPayCard.ActionListener {
        override fun onAction() {
            if (ctaText != null) {
                showCtaText(ctaText)
            }
            action.onActionClicked()
        }
    }

}
