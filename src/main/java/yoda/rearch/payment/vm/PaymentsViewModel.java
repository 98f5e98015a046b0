/*
 * Backs payment screens by wrapping a PaymentsRepository. At construction it subscribes to the
 * repository's outstanding-amount, card-detail and payment-status streams, with this model as
 * lifecycle owner, and maps each Resource state onto separate data and error LiveData fields.
 * Public actions such as submitPair, checkPaymentStatus and initiatePayment only forward to the
 * repository, and their results return through those observed streams. When outstanding-amount
 * data arrives, checkEligibility asks PaymentReactSdk which cards qualify for that amount. It
 * raises loading for the call and stores the answer in eligibilityMap for isSdkSupportedCard.
 * Instrument lookups prefer the list fetched by refresh and fall back to BookingRepository's
 * payment result.
 */
package yoda.rearch.payment.vm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.appcontract.models.PaymentHandleData;
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.payment.PaymentsRepository;
import yoda.rearch.payment.PaymentStatusRequest2;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentEligibilityUtilsKt;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.utils.ObjectsUtils;

public class PaymentsViewModel extends OlaViewModel {


    /**
     * Filled only by onInstrumentsResult after refresh; getTokenKey and getCardInstrument consult
     * it before BookingRepository's copy.
     */
    private MutableLiveData<PaymentResponse> paymentResponse;
    /**
     * Receives payment-status failures only; outstanding-amount and card-detail failures go to
     * error instead.
     */
    private MutableLiveData<HttpsErrorCodes> paymentError;
    private MutableLiveData<PaymentStatusResponse> paymentStatus;
    private PaymentCallback callbackHolder;
    private MutableLiveData<RidePaymentDetail> ridePaymentDetail;

    private PaymentsRepository repository;
    private MutableLiveData<CardDetailResponse> cardDetail;
    private MutableLiveData<HttpsErrorCodes> error;
    /**
     * Created eagerly and null-valued until the first eligibility answer; isSdkSupportedCard looks
     * values up by instrument id.
     */
    private MutableLiveData<Map<String, Boolean>> eligibilityMap = new MutableLiveData<>();

    /**
     * Within this class it is set true only by checkEligibility and set false only when the SDK
     * callback delivers a map.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public interface PaymentCallback {
    }

    private RideServiceViewModel rideService;
    private UserProfile user;

    /**
     * Snapshot taken once at construction, so it may be null; setPaymentDetails then does nothing.
     */
    private CustomerSession paymentDetails;

    /**
     * User and session are read once here, so later changes in BookingRepository are not seen.
     * repository must be assigned before observeResults, which subscribes to it.
     */
    public PaymentsViewModel(RideServiceViewModel rideService, PaymentCallback callbackHolder) {
        repository = new PaymentsRepository();
        this.rideService = rideService;
        this.callbackHolder = callbackHolder;
        user = BookingRepository.getInstance().getStateLive().getValue();
        paymentDetails = BookingRepository.getInstance().getDetailsLive().getValue();
        observeResults();
    }

    /**
     * SUCCESS and CACHED publish the data, FAILURE publishes to the shared error stream, and
     * LOADING, unknown states and null resources change nothing.
     */
    private void onCardDetailResult(Resource<CardDetailResponse, HttpsErrorCodes> cardDetailResponseHttpsErrorCodesResource) {
        if (null != cardDetailResponseHttpsErrorCodesResource) {
            switch (cardDetailResponseHttpsErrorCodesResource.state) {
                case "SUCCESS":
                case "CACHED":
                    getCardDetail().setValue(cardDetailResponseHttpsErrorCodesResource.getData());
                    break;
                case "FAILURE":
                    getError().setValue(cardDetailResponseHttpsErrorCodesResource.getError());
                    break;
                case "LOADING":
                default:
                    break;
            }
        }

    }


    private void onRidePaymentResult(Resource<RidePaymentDetail, HttpsErrorCodes> ridePaymentDetailHttpsErrorCodesResource) {
        if (null != ridePaymentDetailHttpsErrorCodesResource) {
            switch (ridePaymentDetailHttpsErrorCodesResource.state) {
                case "SUCCESS":
                case "CACHED":
                    getRidePaymentDetail().setValue(ridePaymentDetailHttpsErrorCodesResource.getData());
                    // Runs on each SUCCESS or CACHED delivery that carries data, so a cached
                    // result followed by a fresh one starts two eligibility checks, each with that
                    // delivery's paymentAmount.
                    if (ObjectsUtils.isNonNull(ridePaymentDetailHttpsErrorCodesResource.getData())) {
                        checkEligibility(ridePaymentDetailHttpsErrorCodesResource.getData().paymentAmount);
                    }
                    break;
                case "FAILURE":
                    getError().setValue(ridePaymentDetailHttpsErrorCodesResource.getError());
                    break;
                case "LOADING":
                default:
                    break;
            }
        }
    }

    /**
     * Has no default branch, so unknown states match no case and change nothing, just like
     * LOADING.
     */
    private void onPaymentStatusResult(Resource<PaymentStatusResponse, HttpsErrorCodes> paymentStatusResponseHttpsErrorCodesResource) {
        if (null != paymentStatusResponseHttpsErrorCodesResource) {
            switch (paymentStatusResponseHttpsErrorCodesResource.state) {
                case "SUCCESS":
                    getPaymentStatus().setValue(paymentStatusResponseHttpsErrorCodesResource.getData());
                    break;
                case "CACHED":
                    getPaymentStatus().setValue(paymentStatusResponseHttpsErrorCodesResource.getData());
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    getPaymentError().setValue(paymentStatusResponseHttpsErrorCodesResource.getError());
                    break;
            }
        }
    }

    /**
     * Does nothing unless the Dortarix manager exists and is ready and the eligible-card list is
     * non-empty. The cards come from BookingRepository's payment result, not from this model's
     * paymentResponse.
     */
    private void checkEligibility(String msg) {
        // If either guard fails, no request is made and neither loading nor eligibilityMap
        // changes.
        if (DortarixManager.getInstance() != null && DortarixManager.isDortarixReady()) {
            ArrayList finalArrayList = PaymentEligibilityUtilsKt.buildEligibleCards(BookingRepository.getInstance().getPaymentResultLive().getValue());
            // With no candidate cards the SDK is not called, so eligibilityMap keeps its previous
            // value.
            if (ObjectsUtils.isNotEmptyList(finalArrayList)) {
                // Raised before the asynchronous call; only onEligibilityResult lowers it, so it
                // stays true until the SDK calls back.
                loading.setValue(true);
                PaymentReactSdk.checkEligibility(new EligibilityRequestData(msg, finalArrayList), this::onEligibilityResult);
            }
        }
    }

    /**
     * Replaces the whole map rather than merging, so ids missing from the newest answer read as
     * ineligible.
     */
    private void onEligibilityResult(Map<String, Boolean> stringBooleanMap) {
        eligibilityMap.setValue(stringBooleanMap);
        loading.setValue(false);
    }

    /**
     * Only SUCCESS is handled, and its data is cast to InstrumentListResponse. A null response, or
     * one without a paymentResponse, leaves the previous value in place.
     */
    private void onInstrumentsResult(Resource paymentResponseHttpsErrorCodesResource) {
        if (paymentResponseHttpsErrorCodesResource != null && "SUCCESS".equals(paymentResponseHttpsErrorCodesResource.state)) {
            InstrumentListResponse instrumentListResponse = (InstrumentListResponse) paymentResponseHttpsErrorCodesResource.getData();
            if (instrumentListResponse != null && instrumentListResponse.paymentResponse != null) {
                getPaymentResponse().setValue(instrumentListResponse.paymentResponse);
            }
        }
    }

    /**
     * Starts the outstanding-amount fetch; the result comes back through onRidePaymentResult,
     * which may then start an eligibility check.
     */
    public void submitPair(String cityId, String regionSlug) {
        repository.fetchOutstandingAmount(cityId, regionSlug);
    }

    public void observeResults() {
        repository.getOutstandingLiveData().observe(this, this::onRidePaymentResult);
        repository.getCardDetailLiveData().observe(this, this::onCardDetailResult);
        repository.getPaymentStatusLiveData().observe(this, this::onPaymentStatusResult);
    }

    /**
     * The outcome arrives through onPaymentStatusResult as paymentStatus or paymentError.
     */
    public void checkPaymentStatus(PaymentStatusRequest2 paymentStatusRequest2) {
        repository.checkPaymentStatus(paymentStatusRequest2);
    }


    public void setPaymentDetails(PaymentResponse paymentResponse) {
        if (paymentDetails != null) {
            paymentDetails.setPaymentDetails(paymentResponse);
        }
    }


    public void payWithOlaCredit(@NonNull Instrument instrument, String email, List<PaymentBreakup> breakups, @NonNull String promisedWaitTime) {

        repository.acceptAndPay(instrument, email, breakups, promisedWaitTime);
    }

    /**
     * Uses the local list whenever it is non-empty, and falls back only when that list is missing
     * or empty, not when the id is absent from it. Example: if the local map holds "a" but not
     * "b", asking for "b" passes null to ensureInstrumentId instead of trying BookingRepository.
     * An empty id returns null.
     */
    public String getTokenKey(String finalInstId) {
        PaymentResponse paymentResponse = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (ObjectsUtils.isNonNull(this.paymentResponse) && ObjectsUtils.isNonNull(this.paymentResponse.getValue()) &&
                ObjectsUtils.isNotEmptyMap(this.paymentResponse.getValue().instruments) && ObjectsUtils.isNotEmpty(finalInstId)) {
            Instrument instrument = this.paymentResponse.getValue().instruments.get(finalInstId);
            instrument = PaymentInstrumentUtils.ensureInstrumentId(instrument, finalInstId);
            return PaymentInstrumentUtils.instrumentToJson(instrument);
        } else if (ObjectsUtils.isNonNull(paymentResponse) &&
                ObjectsUtils.isNotEmptyMap(paymentResponse.instruments) && ObjectsUtils.isNotEmpty(finalInstId)) {
            Instrument instrument = paymentResponse.instruments.get(finalInstId);
            instrument = PaymentInstrumentUtils.ensureInstrumentId(instrument, finalInstId);
            return PaymentInstrumentUtils.instrumentToJson(instrument);
        } else {
            return null;
        }

    }


    public LiveData<Map<String, Boolean>> getEligibilityMap() {
        return eligibilityMap;
    }

    /**
     * Returns "" until ride payment detail has arrived; after that it returns the detail's
     * currency, which may itself be null.
     */
    public String getCurrency() {
        if (ObjectsUtils.isNonNull(getRidePaymentDetail().getValue())) {
            return getRidePaymentDetail().getValue().paymentCurrency;
        } else {
            return "";
        }
    }

    public MutableLiveData<CardDetailResponse> getCardDetail() {
        if (null == cardDetail) cardDetail = new MutableLiveData<>();
        return cardDetail;
    }

    /**
     * Fetches instruments for rideService's current pickup value and observes the LiveData
     * returned by this call, with this model as owner.
     */
    public void refresh() {
        Map<String, String> metaTags = new HashMap<>();
        if (user != null) {
            metaTags.put("user_id", user.getUserId());
        }

        repository.fetchInstrumentList(rideService.getPickupMediatorLive().getValue()).observe(this, this::onInstrumentsResult);
    }


    public PaymentHandleData createSdkConfig() {
        return new PaymentHandleData(true);
    }

    /**
     * This getter and the lazy getters below share one instance between the result handlers and UI
     * observers, whichever calls first.
     */
    public MutableLiveData<PaymentResponse> getPaymentResponse() {
        if (paymentResponse == null) {
            paymentResponse = new MutableLiveData<>();
        }
        return paymentResponse;
    }


    public MutableLiveData<HttpsErrorCodes> getPaymentError() {
        if (paymentError == null) {
            paymentError = new MutableLiveData<>();
        }
        return paymentError;
    }


    public MutableLiveData<PaymentStatusResponse> getPaymentStatus() {
        if (paymentStatus == null) {
            paymentStatus = new MutableLiveData<>();
        }
        return paymentStatus;
    }

    public MutableLiveData<HttpsErrorCodes> getError() {
        if (null == error) error = new MutableLiveData<>();
        return error;
    }

    public MutableLiveData<RidePaymentDetail> getRidePaymentDetail() {
        if (null == ridePaymentDetail) ridePaymentDetail = new MutableLiveData<>();
        return ridePaymentDetail;
    }

    public RideServiceViewModel getRideServiceViewModel() {
        return rideService;
    }

    /**
     * Returns "" when no user profile existed at construction.
     */
    public String getUserId() {
        return user != null ? user.getUserId() : "";
    }


    public void initiatePayment(@NonNull Instrument instrument, String sessionToken, List<PaymentBreakup> breakups,
                              @NonNull String reference, String promisedWaitTime, String email) {
        repository.initiatePayment(instrument, sessionToken, breakups, reference, promisedWaitTime, email);
    }

    /**
     * Uses the same local-first order as getTokenKey but has no empty-id check and returns the raw
     * instrument. That is null when the id is absent or neither source has instruments.
     */
    public Instrument getCardInstrument(String finalInstId) {
        PaymentResponse paymentResponse = BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (ObjectsUtils.isNonNull(this.paymentResponse) && ObjectsUtils.isNonNull(this.paymentResponse.getValue()) &&
                ObjectsUtils.isNotEmptyMap(this.paymentResponse.getValue().instruments)) {
            return this.paymentResponse.getValue().instruments.get(finalInstId);

        } else if (ObjectsUtils.isNonNull(paymentResponse) &&
                ObjectsUtils.isNotEmptyMap(paymentResponse.instruments)) {
            return paymentResponse.instruments.get(finalInstId);
        } else {
            return null;
        }


    }

    /**
     * True only when the map holds TRUE for instrId. Example: with {c1=true, c2=false}, c1 gives
     * true, while c2, c3, or any id before the first answer gives false.
     */
    public boolean isSdkSupportedCard(String instrId) {
        boolean eligible = false;
        if (ObjectsUtils.isNotEmptyMap(eligibilityMap.getValue())) {
            Boolean instrElgb = eligibilityMap.getValue().get(instrId);
            if (null != instrElgb && instrElgb) {
                eligible = true;
            }
        }

        return eligible;
    }
}
