/*
 * Decides whether the payment sheet for a pass purchase can be shown. refreshPaymentSheet builds
 * three pass-purchase requests: a params bundle, a personal request and an options request, the
 * last two for pickup mode NOW in the session's currency. It hands them to
 * PaymentInstrumentManager and posts SHOW_PAYMENT_SHEET when at least one instrument comes back,
 * otherwise NO_PAYMENT_INSTRUMENT, wrapped in an Event on stateLiveData. setPassContext should run
 * first, because the params bundle reads the profile and ride mode it stores.
 */
package yoda.rearch.olapass.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.InstrumentWrapper;
import com.lorvinor.customer.payments.models.PaymentFlowType;

import java.util.List;

import com.lorvinor.customer.app.OLog;
import v2.payment.PaymentOptionsRequest;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.models.pass.PassDetails;
import yoda.rearch.olapass.model.PassPaymentParams;
import yoda.rearch.payment.PaymentInstrumentManager;
import yoda.rearch.payment.PaymentRequest;

public final class OlaPassPaymentSheetViewModel extends OlaViewModel {
    private final PaymentInstrumentManager instrumentManager;
    private final CustomerSession sessionInfo;
    private final ServicesViewModel serviceVM;
    /**
     * Written only with setValue, which LiveData requires on the main thread. Each refresh posts a
     * new Event even when the state has not changed.
     */
    private MutableLiveData<Event<PaymentSheetWrapper>> stateLiveData;
    /**
     * profile and rideMode stay null until setPassContext runs, and only buildParams reads them.
     */
    private String profile;
    private String rideMode;

    public OlaPassPaymentSheetViewModel(PaymentInstrumentManager instrumentManager,
                                        CustomerSession sessionInfo,
                                        ServicesViewModel serviceVM) {
        super();
        this.instrumentManager = instrumentManager;
        this.sessionInfo = sessionInfo;
        this.serviceVM = serviceVM;
        this.stateLiveData = new MutableLiveData<>();
    }

    public void setPassContext(String profile, String rideMode) {
        this.profile = profile;
        this.rideMode = rideMode;
    }

    /**
     * Passes isWallet straight to buildParams, where it is inverted into the eighth flag.
     */
    public PassPaymentParams getPassParams(boolean isWallet) {
        return buildParams(isWallet);
    }

    public PaymentOptionsRequest getNowFlow() {
        return buildFlow("NOW");
    }

    /**
     * Always uses the fixed ride mode NOW and profile personal, not the values stored by
     * setPassContext.
     */
    public PaymentRequest getPersonalNowFlow() {
        return buildPersonalFlow("NOW", "personal");
    }

    public LiveData<Event<PaymentSheetWrapper>> getStateLiveData() {
        return this.stateLiveData;
    }

    /**
     * Excludes the deferred payment flow. The currency is read from the session on each call, so a
     * change is picked up on the next refresh.
     */
    private PaymentOptionsRequest buildFlow(String pickupMode) {
        PaymentOptionsRequest.Builder paymentBuilder = PaymentOptionsRequest.builder().flowType(PaymentFlowType.pass_purchase);
        paymentBuilder.shouldIncludeDeferredPaymentFlow(false);
        paymentBuilder.pickupMode(pickupMode);
        paymentBuilder.currency(sessionInfo.getCurrencyCode());
        return paymentBuilder.build();
    }

    /**
     * Positional constructor: the values from setPassContext fill the third and fourth slots and
     * the flow name is fixed. Of the booleans only the eighth varies, as !isWallet, so isWallet
     * true gives false there and false gives true.
     */
    private PassPaymentParams buildParams(boolean isWallet) {
        return new PassPaymentParams(true, true, profile, rideMode, true, "ola_pass", true, !isWallet, false, true, false, false);
    }

    public enum PaymentSheetState {
        NO_PAYMENT_INSTRUMENT,
        SHOW_PAYMENT_SHEET
    }

    /**
     * Rebuilds all three requests on every call. Example: with isOlaMoneyApplicable true,
     * buildParams(true) sets the eighth flag to false; the lookup then gives SHOW_PAYMENT_SHEET if
     * any instrument is returned, else NO_PAYMENT_INSTRUMENT.
     */
    public void refreshPaymentSheet(boolean isOlaMoneyApplicable) {
        PassPaymentParams passPaymentParams = buildParams(isOlaMoneyApplicable);
        PaymentRequest personalNow = buildPersonalFlow("NOW", "personal");
        PaymentOptionsRequest nowFlow = buildFlow("NOW");
        if (hasAvailableInstruments(passPaymentParams, personalNow,nowFlow)) {
            stateLiveData.setValue(new Event<>(new PaymentSheetWrapper(PaymentSheetState.SHOW_PAYMENT_SHEET)));
        } else {
            stateLiveData.setValue(new Event<>(new PaymentSheetWrapper(PaymentSheetState.NO_PAYMENT_INSTRUMENT)));
        }
    }

    /**
     * Checks the instruments for buying the pass shown; a pass the wallet can pay for offers the wallet too.
     */
    public void preparePaymentSheet(PassDetails details) {
        // Null details count as not wallet-applicable, so the refresh still runs, with false.
        refreshPaymentSheet(details != null && details.getOlaMoneyApplicable());
    }

    /**
     * The parameters come in the order rideMode then profile, the reverse of setPassContext; the
     * callers here pass ("NOW", "personal").
     */
    private PaymentRequest buildPersonalFlow(String rideMode, String profile) {
        PaymentRequest.PaymentRequestBuilder paymentProfileBuilder = PaymentRequest.builder().setFlowType(PaymentFlowType.pass_purchase);
        paymentProfileBuilder.setProfile(profile);
        paymentProfileBuilder.setRideMode(rideMode);
        paymentProfileBuilder.setCurrencyCode(sessionInfo.getCurrencyCode());
        return paymentProfileBuilder.build();
    }

    private boolean hasAvailableInstruments(PassPaymentParams paymentParams, PaymentRequest request, PaymentOptionsRequest optionsRequest) {
        // Only the instrument-selection flag, the flow name and the add-instrument flag come from
        // the params. Every other argument is fixed here, including two nulls, except the current
        // service info, which comes from serviceVM.
        List<InstrumentWrapper> availablePayments = instrumentManager
                .getAvailableInstruments(request,optionsRequest,
                        paymentParams.isInstrumentSelectionEnabled(), paymentParams.getFlowName(),
                        false, paymentParams.isAddInstrumentEnabled(), false,
                        null, null,
                        serviceVM.getServiceInfo(),
                        true);

        OLog.d("Instrument size " +  availablePayments.size());
        // Any non-empty list counts as available; the size is only logged.
        return !availablePayments.isEmpty();
    }

    /**
     * Equality and hash depend on state alone, so two wrappers with the same state are
     * interchangeable.
     */
    public static final class PaymentSheetWrapper {
        private final PaymentSheetState state;

        public PaymentSheetWrapper(PaymentSheetState state) {
            this.state = state;
        }

        public PaymentSheetState getState() {
            return state;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof PaymentSheetWrapper)) {
                return false;
            }
            PaymentSheetWrapper paymentSheetWrapper = (PaymentSheetWrapper) other;
            return this.state == paymentSheetWrapper.state;
        }

        @Override
        public int hashCode() {
            // Dereferences state, so this assumes the wrapper was built with a non-null state;
            // equals compares by reference and copes with null.
            return state.hashCode();
        }

        @Override
        public String toString() {
            return "PaymentSheetWrapperData(state=" + state + ')';
        }
    }

    public static final class Companion {
        /**
         * No members and a private constructor, so the class cannot be instantiated outside the
         * enclosing view model.
         */
        private Companion() {}
    }
}
