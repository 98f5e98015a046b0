package yoda.selfdrive.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.ixtatix.progressdialog.ProgressDialogHelper;

import com.ixtatix.network.ResponseCallback;

import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.payment.PaymentRequest;

import yoda.payment.http.PaymentHttpService;
import yoda.payment.http.RefundRequest;
import yoda.payment.http.RefundResponse;
import yoda.rearch.core.AppState;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.ServicesViewModelFactory;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.navigation.core.data.NavActions;
import yoda.rearch.payment.PaymentCallbacks;
import yoda.rearch.payment.PaymentCallbacksDefaults;
import yoda.rearch.payment.PaymentController;
import yoda.rearch.payment.sidemenu.SideMenuViewModel;
import yoda.rearch.payment.sidemenu.SideMenuViewModelFactory;
import yoda.utils.StringUtils;

/**
 * Hosts the refund sheet for a self-drive booking. Extras match the payment screen. It returns
 * RESULT_OK or RESULT_CANCELED, with "instrument_id" and "instrument_title" when an instrument was
 * chosen.
 */
public class SelfDriveRefundActivity extends AppCompatActivity {

    private PaymentController paymentSheet;
    private PaymentHttpService paymentApi;
    private LatLng pickupLatLng;
    private SideMenuViewModel paymentViewModel;
    private String category = "self_drive";
    private String source = "self_drive";
    private String bookingId;
    private String amount;
    private InstrumentItem selectedInstrument;
    private ProgressDialogHelper loader;

    private ServicesViewModel servicesViewModel;
    private MainActivityViewModel rideViewModel;
    private AppComponent serviceFactory;


    private PaymentCallbacks paymentListener = new PaymentCallbacks() {

        @Override
        public void onToggle(boolean enabled) {

        }

        @Override
        public void onInstrumentSelected(InstrumentItem selectedInstrument, Bundle param) {
            // Instruments of visual type 1 are ignored entirely. They are not stored and start no
            // refund.
            if (selectedInstrument.getVisualType() == 1) {
                return;
            }
            SelfDriveRefundActivity.this.selectedInstrument = selectedInstrument;
            // A refund needs only an instrument id and a booking id; unlike purchase, no subtype
            // is checked.
            if (selectedInstrument.mInstrument.instrumentId != null && StringUtils.isNotEmpty(bookingId)) {
                initiateRefund(selectedInstrument.mInstrument.instrumentId, bookingId);
            }
        }

        @Override
        public void onInstrumentChanged(InstrumentItem selectedInstrumentWrapper) {
        }

        @Override
        public void onNavigate(NavActions action, Bundle params) {

        }

        @Override
        public void onClose() {
            PaymentCallbacksDefaults.onClose(this);
        }

        @Override
        public void onUrlClicked(String url) {
            PaymentCallbacksDefaults.onUrlClicked(this, url);
        }
    };

    /**
     * Either reply finishes the activity, with success mapped to OK and failure to CANCELED. The
     * response body is not read.
     */
    private ResponseCallback<RefundResponse, HttpsErrorCodes> refundCallback = new ResponseCallback<RefundResponse, HttpsErrorCodes>() {

        @Override
        public void onSuccess(RefundResponse response) {
            // Replies arriving while finishing are dropped, because finishWithResult has no guard
            // of its own.
            if (isFinishing()) {
                return;
            }
            loader.hide();
            finishWithResult(RESULT_OK);
        }

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
            if (isFinishing()) {
                return;
            }
            loader.hide();
            finishWithResult(RESULT_CANCELED);
        }
    };


    private MainActivityViewModel obtainRideViewModel() {
        return ViewModelProviders.of(this).get(MainActivityViewModel.class);
    }

    private PaymentController createPaymentSheet() {
        ScreenInsets screenInsets = servicesViewModel.getNearbyLiveData().getValue();
        PaymentController.Builder builder = new PaymentController.Builder();
        builder.setPaymentEnabled(true);
        builder.setOffersEnabled(true);
        builder.setSource(source);
        builder.setScreenInsets(screenInsets);
        builder.setTotalLabel(getString(R.string.total_refund));
        builder.setAmount(amount);
        // Refund mode with the refund total label; otherwise built like the payment screen's
        // sheet.
        builder.setRefundMode(true);
        return builder.build(servicesViewModel, this, paymentListener, true, true);
    }

    private ServicesViewModel obtainServicesViewModel() {
        ServicesViewModelFactory servicesViewModelFactory = new ServicesViewModelFactory(this, rideViewModel.mapPadding);
        return ViewModelProviders.of(this, servicesViewModelFactory).get(ServicesViewModel.class);
    }

    private String getCurrencyCode() {
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        String currency = null;
        if (appConfig != null) {
            currency = appConfig.getCurrencyCode();
        }
        return currency;
    }

    /**
     * Refund options set no category, and cards are disallowed as in booking.
     */
    private PaymentOptions buildRefundRequest() {
        PaymentOptions.PaymentOptionsBuilder paymentOptionsBuilder = PaymentOptions.builder()
                .setFlowType(PaymentFlowType.refund);
        paymentOptionsBuilder.setAllowCards(false);
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        if (appConfig != null) {
            paymentOptionsBuilder.setCurrencyCode(appConfig.getCurrencyCode());
        }
        return paymentOptionsBuilder.build();
    }

    private PaymentRequest buildRefundPayload() {
        PaymentRequest.PaymentRequestBuilder paymentRequestBuilder = PaymentRequest.builder()
                .setFlowType(PaymentFlowType.refund);
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        if (appConfig != null) {
            paymentRequestBuilder.setCurrencyCode(appConfig.getCurrencyCode());
        }
        return paymentRequestBuilder.build();
    }

    /**
     * This sets the result and finishes unconditionally, so callers must check isFinishing first.
     */
    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        if (selectedInstrument != null) {
            intent.putExtra("instrument_id", selectedInstrument.mInstrument.instrumentId);
            intent.putExtra("instrument_title", selectedInstrument.title);
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        loader = new ProgressDialogHelper(this);
        serviceFactory = AppComponent.from(getApplicationContext());

        rideViewModel = obtainRideViewModel();
        servicesViewModel = obtainServicesViewModel();

        // Extras are read after the view models and before createPaymentSheet, which takes the
        // amount. Missing coordinates read as 0.0.
        if (bundle != null) {
            String category = bundle.getString("category");
            this.category = category == null ? this.category : category;
            bookingId = bundle.getString("booking_id");
            amount = bundle.getString("amount");
            pickupLatLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
        }

        paymentSheet = createPaymentSheet();

        String currencyCode = getCurrencyCode();
        SideMenuViewModelFactory paymentViewModelFactory = new SideMenuViewModelFactory(true,
                StringUtils.isNotEmpty(currencyCode) ? currencyCode : "",
                getApplicationContext());
        paymentViewModel = ViewModelProviders.of(this, paymentViewModelFactory)
                .get(SideMenuViewModel.class);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, so the options reload and the refund sheet relaunches each
        // time the activity returns.
        paymentViewModel.load(null,
                new LocationData("", pickupLatLng), null);
        startRefundSheet(null);
    }

    public void initiateRefund(String instrumentId, String preauth) {
        if (paymentApi == null) {
            paymentApi = serviceFactory.getService(PaymentHttpService.class);
        }
        // The booking id is passed as the preauth value of the refund request.
        RefundRequest refundRequest = new RefundRequest(preauth, instrumentId);

        paymentApi.post(refundRequest).enqueue("v3/payment/initiate_refund", refundCallback);
        loader.show();
    }

    private void startRefundSheet(CorpReasons corpReason) {
        PaymentRequest request = buildRefundPayload();
        PaymentOptions options = buildRefundRequest();
        if (paymentSheet.isReady(request, options) || paymentSheet.getInstrumentCount() > 0) {
            String selectedInsturmentId = null;
            if (selectedInstrument != null) {
                selectedInsturmentId = selectedInstrument.mInstrument.instrumentId;
            }
            // No corporate reason is ever passed from onStart. "NOW" is the mode passed for
            // refunds.
            paymentSheet.startPayment(request, options, selectedInsturmentId, category,
                    corpReason, "NOW", null);
        } else {
            paymentSheet.showPaymentOptions();
        }
    }
}
