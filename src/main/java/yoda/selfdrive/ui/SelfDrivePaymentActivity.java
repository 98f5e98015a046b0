/*
 * Runs the payment screen for a self-drive booking. It reads the booking id, amount, category and
 * pickup point from the launching intent, shows a payment sheet, and starts a purchase once the
 * user picks an instrument. onCreate builds the view models, the sheet and the Dortarix view
 * model. onStart loads the payment side menu for the pickup point and opens the sheet, so both
 * repeat each time the activity becomes visible. The initiate_purchase response is routed by
 * instrument title to the bank chooser, a message dialog, the Dortarix SDK or a PayU saved-card
 * charge, and the purchase_status reply, a returning activity or a CHARGED Dortarix event can end
 * the screen through finishWithResult.
 */
package yoda.selfdrive.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.PaymentSessionTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.checkout.helpers.ErrorMapper;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.RidePaymentRequest;
import com.lorvinor.customer.payments.models.UserPaymentRequest;
import com.lorvinor.customer.payments.ui.cards.ChooseYourBankActivity;
import com.lorvinor.customer.tracking.EventTracker;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.DortarixStatusParser;

import java.util.HashMap;
import java.util.Map;

import com.ixtatix.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.AnalyticsTracker;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.payment.PaymentRequest;

import yoda.payment.http.PaymentHttpService;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.rearch.PaymentOffersListFragment;
import yoda.rearch.core.AppState;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.ServicesViewModelFactory;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.payment.PaymentCallbacks;
import yoda.rearch.payment.PaymentCallbacksDefaults;
import yoda.rearch.payment.PaymentController;
import yoda.rearch.payment.sidemenu.SideMenuViewModel;
import yoda.rearch.payment.sidemenu.SideMenuViewModelFactory;
import yoda.trackride.dialog.MessageDialog;
import yoda.utils.StringUtils;

public class SelfDrivePaymentActivity extends AppCompatActivity {

    /**
     * Built in onCreate after the intent extras are read, so the amount is already known; opened
     * again on every onStart.
     */
    private PaymentController paymentSheet;
    /**
     * Created lazily by whichever of initiatePurchase or checkPurchaseStatus runs first, then
     * reused.
     */
    private PaymentHttpService paymentApi;
    private LatLng pickupLatLng;
    private SideMenuViewModel paymentViewModel;
    /**
     * Defaults to self_drive and is replaced by the intent's category extra when one is present;
     * it goes into both booking payloads and into startPayment.
     */
    private String category = "self_drive";
    private String source = "self_drive";
    private String bookingId;
    private String amount;
    /**
     * Set from the initiate_purchase response and sent by checkPurchaseStatus, so a status check
     * made before any purchase response sends null.
     */
    private String requestId;
    /**
     * Kept across selections: a later instrument with a null sub-type reuses the previous value.
     */
    private String instrumentSubType;
    private InstrumentItem selectedInstrument;
    private LoadingDialog loader;
    /**
     * Overwritten only when the selection carries a bundle; whether it is empty decides between
     * the PayU card path and an immediate finish in initiatePurchaseCallback.
     */
    private String cvv;

    private ServicesViewModel servicesViewModel;
    private MainActivityViewModel rideViewModel;
    private PaymentSessionTracker paymentSession;
    private AppComponent serviceFactory;

    //Dortarix
    private DortarixPaymentViewModel dortarixService;


    /**
     * Passed to the sheet builder; the sheet calls these methods as the user acts on it.
     */
    private PaymentCallbacks paymentListener = new PaymentCallbacks() {

        @Override
        public void onToggle(boolean enabled) {
        }

        @Override
        public void onClose() {
            PaymentCallbacksDefaults.onClose(this);
        }

        @Override
        public void onUrlClicked(String url) {
            PaymentCallbacksDefaults.onUrlClicked(this, url);
        }

        @Override
        public void onInstrumentSelected(InstrumentItem selectedInstrument, Bundle param) {
            // Items of visual type 1 are ignored completely: they neither become the selection nor
            // start a purchase.
            if (selectedInstrument.getVisualType() == 1) {
                return;
            }
            SelfDrivePaymentActivity.this.selectedInstrument = selectedInstrument;
            String type = selectedInstrument.mInstrument.attributes.subType;
            if (type != null) {
                instrumentSubType = type;
            }
            if (param != null) {
                cvv = param.getString("ATTR_CVV");
            }
            // A purchase starts only when the instrument id, a sub-type and the booking id are all
            // present; otherwise the selection is just remembered.
            if (selectedInstrument.mInstrument.instrumentId != null &&
                    StringUtils.isNotEmpty(instrumentSubType) && StringUtils.isNotEmpty(bookingId)) {
                initiatePurchase(instrumentSubType, selectedInstrument.mInstrument.instrumentId, bookingId);
            }
        }

        @Override
        public void onNavigate(NavDestination action, Bundle params) {
            // Only the offers destination is handled. The fragment replaces the whole content view
            // and joins the back stack, so Back returns to the sheet.
            if (action.equals(NavDestination.PAYMENT_OFFER)) {
                PaymentOffersListFragment fragment = new PaymentOffersListFragment();
                fragment.setArguments(params);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(android.R.id.content, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }

        @Override
        public void onInstrumentChanged(InstrumentItem selectedInstrumentWrapper) {
        }
    };

    /**
     * The response body is not inspected: any success finishes with RESULT_OK and any failure with
     * RESULT_CANCELED, unless the activity is already finishing.
     */
    private ResponseCallback<JsonObject, HttpsErrorCodes> purchaseStatusCallback = new ResponseCallback<JsonObject, HttpsErrorCodes>() {
        @Override
        public void onSuccess(JsonObject response) {
            finishWithResult(RESULT_OK);
        }

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorCodes) {
            finishWithResult(RESULT_CANCELED);
        }

    };

    private MainActivityViewModel obtainRideViewModel() {
        return ViewModelProviders.of(this).get(MainActivityViewModel.class);
    }

    /**
     * Needs servicesViewModel and amount set first. The insets are read once as the current
     * LiveData value, which is null if none has been posted yet.
     */
    private PaymentController createPaymentSheet() {
        ScreenInsets screenInsets = servicesViewModel.getNearbyLiveData().getValue();
        PaymentController.Builder builder = new PaymentController.Builder();
        builder.setPaymentEnabled(true);
        builder.setOffersEnabled(true);
        builder.setSource(source);
        builder.setScreenInsets(screenInsets);
        builder.setTotalLabel(getString(R.string.total_payble));
        builder.setAmount(amount);
        return builder.build(servicesViewModel, this, paymentListener, true, true);
    }

    /**
     * Reads rideViewModel.mapPadding, so obtainRideViewModel must have run before this.
     */
    private ServicesViewModel obtainServicesViewModel() {
        ServicesViewModelFactory servicesViewModelFactory = new ServicesViewModelFactory(this, rideViewModel.mapPadding);
        return ViewModelProviders.of(this, servicesViewModelFactory).get(ServicesViewModel.class);
    }

    private String getSessionToken() {
        return ((OlaApp) getApplicationContext()).getAuthManager()
                .getStore().getSessionId();
    }

    /**
     * Returns null when the app state has no customer session yet.
     */
    private String getUserCurrency() {
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        String currency = null;
        if (appConfig != null) {
            currency = appConfig.getCurrencyCode();
        }
        return currency;
    }

    /**
     * Booking-flow options with cards disallowed; the currency code is set only when a customer
     * session exists.
     */
    private PaymentOptions buildBookingRequest() {
        PaymentOptions.PaymentOptionsBuilder paymentOptionsBuilder = PaymentOptions.builder()
                .setFlowType(PaymentFlowType.booking);
        paymentOptionsBuilder.setAllowCards(false);
        paymentOptionsBuilder.setCategory(category);
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        if (appConfig != null) {
            paymentOptionsBuilder.setCurrencyCode(appConfig.getCurrencyCode());
        }
        return paymentOptionsBuilder.build();
    }

    private PaymentRequest buildBookingPayload() {
        PaymentRequest.PaymentRequestBuilder paymentRequestBuilder = PaymentRequest.builder()
                .setFlowType(PaymentFlowType.booking);
        paymentRequestBuilder.setCategory(category);
        CustomerSession appConfig = AppState.getInstance().getCustomerSession().getValue();
        if (appConfig != null) {
            paymentRequestBuilder.setCurrencyCode(appConfig.getCurrencyCode());
        }
        return paymentRequestBuilder.build();
    }

    /**
     * When the sheet is ready for this request or already holds instruments, payment starts with
     * the earlier choice preselected; otherwise only the options list is shown.
     */
    private void launchPaymentSheet() {
        PaymentRequest request = buildBookingPayload();
        PaymentOptions options = buildBookingRequest();
        if (paymentSheet.isReady(request, options) || paymentSheet.getInstrumentCount() > 0) {
            String selectedInsturmentId = null;
            if (selectedInstrument != null) {
                selectedInsturmentId = selectedInstrument.mInstrument.instrumentId;
            }
            paymentSheet.startPayment(request, options, selectedInsturmentId, category, null, "LATER", null);
        } else {
            paymentSheet.showPaymentOptions();
        }
    }

    /**
     * The isFinishing guard makes the first call win. For example, onActivityResult sends a status
     * check and then finishes with RESULT_OK; when the status reply arrives later this call does
     * nothing and cannot overwrite that result.
     */
    private void finishWithResult(int resultCode) {
        if (!isFinishing()) {
            Intent intent = new Intent();
            if (selectedInstrument != null) {
                intent.putExtra("instrument_id", selectedInstrument.mInstrument.instrumentId);
            }
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hidden first, whichever launched activity is returning.
        if (loader != null) {
            loader.hide();
        }
        ChargeResponse om_charge_response = null;
        // The payment_result extra is parsed as JSON into a ChargeResponse; when it is absent or
        // empty the status check is sent without that info.
        if (StringUtils.isNotNull(data)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String omResponseString = bundle.getString("payment_result");
                if (StringUtils.isNotEmpty(omResponseString)) {
                    Gson gson = new Gson();
                    om_charge_response = gson.fromJson(omResponseString, ChargeResponse.class);
                }
            }
        }
        // Only request code 100 is acted on. The status check is sent whatever the result code,
        // and RESULT_OK also finishes at once without waiting for the reply.
        if (requestCode == 100) {
            checkPurchaseStatus(om_charge_response);
            if (RESULT_OK == resultCode) {
                finishWithResult(RESULT_OK);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The Dortarix payment fragment gets Back first. The activity handles it only when no
        // fragment exists or the fragment declines.
        if (dortarixService.getHyperServices() == null || !dortarixService.getHyperServices().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null, in which case the booking id, amount and pickup point all stay null.
        Bundle bundle = getIntent().getExtras();

        loader = new LoadingDialog(this);
        serviceFactory = AppComponent.from(getApplicationContext());

        // The ride view model must exist before the services view model, whose factory reads its
        // map padding.
        rideViewModel = obtainRideViewModel();
        servicesViewModel = obtainServicesViewModel();

        if (bundle != null) {
            // A missing category extra keeps the default.
            String category = bundle.getString("category");
            this.category = category == null ? this.category : category;
            bookingId = bundle.getString("booking_id");
            amount = bundle.getString("amount");
            // Bundle.getDouble returns 0.0 for a missing key, so missing coordinates give a 0,0
            // pickup point.
            pickupLatLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
        }

        paymentSheet = createPaymentSheet();
        // Tracks the purchase flow for this source; its start is recorded when a PayU card payment
        // begins.
        paymentSession = new PaymentSessionTracker(source, PaymentFlowType.purchase.name());

        String currencyCode = getUserCurrency();
        // An empty string is passed when there is no currency code.
        SideMenuViewModelFactory paymentViewModelFactory = new SideMenuViewModelFactory(true,
                StringUtils.isNotEmpty(currencyCode) ? currencyCode : "",
                getApplicationContext());
        paymentViewModel = ViewModelProviders.of(this, paymentViewModelFactory)
                .get(SideMenuViewModel.class);

        //Dortarix sdk init
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        // Scoped to this activity, so the same instance survives configuration changes.
        dortarixService = viewModelProvider.get(DortarixPaymentViewModel.class);
        // Events are delivered through this activity's lifecycle to onDortarixEvent.
        dortarixService.getEvents().observe(this, this::onDortarixEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning from the bank chooser or PayU reloads the menu and
        // reopens the sheet.
        paymentViewModel.load(null,
                new LocationData("", pickupLatLng), null);
        launchPaymentSheet();
    }

    /**
     * vpa_source is added only when the selected instrument has attributes with a non-empty value
     * for it.
     */
    public void trackPaymentStatus(String payment_mode, String status) {
        Map<String, String> data = new HashMap<>();
        data.put("payment_mode", payment_mode);
        data.put("status", status);
        data.put("Source", source);
        Instrument instrument = selectedInstrument != null ? selectedInstrument.mInstrument : null;

        if (instrument != null) {
            InstrumentAttributes attributes = instrument.attributes;
            if (attributes != null && StringUtils.isNotEmpty(attributes.vpaSource)) {
                data.put("vpa_source", instrument.attributes.vpaSource);
            }
        }
        AnalyticsTracker.track("initiate_purchase_status", data);
    }

    /**
     * The booking id goes into the request's preauth slot. The loader is shown after the call is
     * queued and is hidden by the callback or by a later step.
     */
    public void initiatePurchase(String instrumentSubType, String instrumentId, String bookingId) {
        if (paymentApi == null) {
            paymentApi = serviceFactory.getService(PaymentHttpService.class);
        }
        paymentApi.post(buildUserPaymentRequest(instrumentSubType, instrumentId, bookingId, "self_drive"))
                .enqueue("v4/payment/initiate_purchase", initiatePurchaseCallback);
        loader.show();
    }

    private ResponseCallback<CardDetailResponse, HttpsErrorCodes> initiatePurchaseCallback = new
            ResponseCallback<CardDetailResponse, HttpsErrorCodes>() {
                @Override
                public void onSuccess(CardDetailResponse paymentResult) {
                    // Replies that arrive after the screen has started finishing are dropped,
                    // loader and all.
                    if (isFinishing()) {
                        return;
                    }
                    String mode = null;
                    // The loader stays up on the GPAY path that hands off to Dortarix, where a
                    // "hide_loader" event hides it later, and on the PayU card path, where the PayU
                    // callback hides it. Every other outcome, including a null result, hides it here.
                    boolean stopLoader = true;
                    // A null title leaves mode null, which matches none of the named cases and so
                    // takes the card branch.
                    if (selectedInstrument != null && selectedInstrument.title != null) {
                        mode = selectedInstrument.title.toString();
                    }
                    if (paymentResult != null) {
                        trackPaymentStatus(mode, "SUCCESS");
                        // Saved so that a later checkPurchaseStatus can refer to this purchase.
                        requestId = paymentResult.requestId;
                        // Routing compares the instrument title case-insensitively. NETBANKING
                        // opens the bank chooser, and VPA shows a dialog and leaves the activity
                        // open. GPAY goes to Dortarix when the flow is incomplete and both ids are
                        // present. Anything else is treated as a card.
                        if ("NETBANKING".equalsIgnoreCase(mode)) {
                            ChooseYourBankActivity.launch(SelfDrivePaymentActivity.this, paymentResult.mPaymentPayload, source,
                                    PaymentFlowType.purchase.name());
                        } else if ("VPA".equalsIgnoreCase(mode)) {
                            new MessageDialog(SelfDrivePaymentActivity.this).show(paymentResult.header, paymentResult.text, R.drawable.ic_dialog_success);
                        } else if ("GPAY".equalsIgnoreCase(mode)) {
                            if (!paymentResult.flowCompleted && StringUtils.isNotEmpty(paymentResult.orderId) && StringUtils.isNotEmpty(paymentResult.merchantId)) {
                                stopLoader = false;
                                dortarixService.processPayment(ErrorMapper.buildGpayPayload(paymentResult.orderId, paymentResult.merchantId), false, false);
                            } else if (!TextUtils.isEmpty(paymentResult.text)) {
                                //Success case
                                new MessageDialog(SelfDrivePaymentActivity.this).show(paymentResult.header, paymentResult.text, R.drawable.ic_dialog_success);
                            }
                        } else {
                            // Card path: with no CVV the purchase counts as done and the screen
                            // finishes OK. With a CVV but no payload the loader is hidden and the
                            // screen stays open.
                            if (StringUtils.isNotEmpty(cvv)) {
                                if (StringUtils.isNotNull(paymentResult.mPaymentPayload)) {
                                    stopLoader = false;
                                    handlePaymentPayload(paymentResult.mPaymentPayload);
                                }
                            } else {
                                finishWithResult(RESULT_OK);
                            }
                        }
                    }
                    if (stopLoader) {
                        loader.hide();
                    }
                }

                @Override
                public void onFailure(Throwable error, HttpsErrorCodes httpsErrorCodes) {
                    if (isFinishing()) {
                        return;
                    }
                    loader.hide();
                    if (selectedInstrument != null && selectedInstrument.title != null) {
                        trackPaymentStatus(selectedInstrument.title.toString(), "FAILURE");
                    }
                    MessageDialog messageDialog = new MessageDialog(SelfDrivePaymentActivity.this);
                    if (httpsErrorCodes != null) {
                        messageDialog.show(httpsErrorCodes.getReason(), httpsErrorCodes.getText());
                    } else {
                        messageDialog.show(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                    }
                }
            };

    /**
     * The loader stays up until the PayU callback hides it.
     */
    private void handlePaymentPayload(PaymentPayload paymentPayload) {
        loader.show();
        // The start is recorded before the card data is handed to PayU.
        paymentSession.trackPaymentStart();
        startPayuCardPayment(paymentPayload);
    }

    /**
     * Only a CHARGED status, in any letter case, has an effect: a status check goes out without
     * charge info, and the screen then finishes OK, so the later status reply is ignored.
     */
    private void handleDortarixCharged(JSONObject payload) {
        String status = DortarixStatusParser.getStatus(payload, true);
        if ("CHARGED".equalsIgnoreCase(status)) {
            checkPurchaseStatus(null);
            finishWithResult(RESULT_OK);
        }

    }

    /**
     * preauth carries the booking id when called from initiatePurchase; the fourth constructor
     * argument is always null here.
     */
    private UserPaymentRequest buildUserPaymentRequest(String mopType, String instrumentId,
                                                       String preauth, String source) {
        return new UserPaymentRequest(UserProfile.getInstance(this).getUserId(),
                mopType, instrumentId, null, preauth, source, getSessionToken());
    }

    private void onDortarixEvent(OneTimeEvent<DortarixSdkResponse> response) {
        // Events that yield no content are skipped.
        DortarixSdkResponse dortarixSdkResponse = response.getContentIfNotHandled();
        if (dortarixSdkResponse != null) {

            // Hides the loader that the GPAY hand-off left showing.
            if ("hide_loader".equals(dortarixSdkResponse.event)) {
                loader.hide();
            } else if ("need_init_data".equals(dortarixSdkResponse.event)) {
                // A JSONException while reading merchantId skips startPayment. Either way the
                // event data is then checked for a CHARGED status.
                try {
                    JSONObject jsonObject = dortarixSdkResponse.data;
                    String dortarixMerchent = jsonObject.getString("merchantId");
                    dortarixService.startPayment(SelfDrivePaymentActivity.this);
                } catch (JSONException e) {
                }
                handleDortarixCharged(dortarixSdkResponse.data);
            } else if ("init_data_loaded".equals(dortarixSdkResponse.event)) {

            } else {
                // Every event other than the three named ones is checked for a CHARGED status.
                handleDortarixCharged(dortarixSdkResponse.data);
            }
        }
    }

    /**
     * Copies the payload into a saved-card Card, using the CVV from the selection, and into a
     * GetBillResponse for PayU. The amount must be a decimal string, since Double.parseDouble
     * throws on anything else, null included.
     */
    private void startPayuCardPayment(PaymentPayload paymentPayload) {
        Card oCard = new Card(paymentPayload.title, paymentPayload.expMon, paymentPayload.expYr, paymentPayload.nameOnCard, cvv, paymentPayload.subTitle);
        oCard.cardToken = paymentPayload.token;
        oCard.forSi = paymentPayload.si;
        GetBillResponse getBillResponse = new GetBillResponse();
        getBillResponse.sUrl = paymentPayload.sUrl;
        getBillResponse.fUrl = paymentPayload.fUrl;
        getBillResponse.productInfo = paymentPayload.productInfo;
        getBillResponse.paymentHash = paymentPayload.paymentHash;
        getBillResponse.udf1 = paymentPayload.udf1;
        getBillResponse.udf2 = paymentPayload.udf2;
        getBillResponse.udf3 = paymentPayload.udf3;
        getBillResponse.udf4 = paymentPayload.udf4;
        getBillResponse.udf5 = paymentPayload.udf5;
        getBillResponse.transactionId = paymentPayload.transactionId;
        PayUWrapper.initiateSavedCardPayment(oCard, Double.parseDouble(paymentPayload.amount),
                paymentPayload.transactionId, getBillResponse,
                paymentPayload.merchantKey, paymentPayload.merchantKeyForDetails, this.payuCallback, this);
    }

    /**
     * Both outcomes hide the loader and record an event. Neither finishes the screen nor checks
     * the purchase status.
     */
    OlaMoneyCallback payuCallback = new OlaMoneyCallback() {

        @Override
        public void onSuccess(OlaResponse olaResponse) {
            loader.hide();
            OLog.log("Success response: " + olaResponse.data);
            EventTracker.track(SelfDrivePaymentActivity.this, "ride payment success");
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            loader.hide();
            OLog.log("Failure response: " + olaResponse.data);
            Map<String, String> params = null;
            // The message parameter is sent only when the response data is present, and that data
            // is cast to String.
            if (olaResponse != null && olaResponse.data != null) {
                params = new HashMap<>();
                params.put("message", (String) olaResponse.data);
            }
            EventTracker.track(SelfDrivePaymentActivity.this, "ride payment failed", params);
        }
    };

    /**
     * Shows the loader and posts a status request with the stored requestId, the booking id, the
     * AUTH_CAPTURE literal and any charge info; purchaseStatusCallback then ends the screen.
     */
    public void checkPurchaseStatus(ChargeResponse om_charge_response) {
        if (isFinishing()) {
            return;
        }
        if (paymentApi == null) {
            paymentApi = serviceFactory.getService(PaymentHttpService.class);
        }
        loader.show();
        // When no location is known, both coordinates are sent as null.
        Location currentLocation = serviceFactory.getCurrentLocation();

        String userId = UserProfile.getInstance(getApplicationContext()).getUserId();
        RidePaymentRequest paymentStatusReq = new RidePaymentRequest(userId, source,
                currentLocation != null ? String.valueOf(currentLocation.getLatitude()) : null,
                currentLocation != null ? String.valueOf(currentLocation.getLongitude()) : null, requestId, "AUTH_CAPTURE", bookingId, false);
        if (om_charge_response != null) {
            paymentStatusReq.setOmInfo(om_charge_response);
        }
        paymentApi.post(paymentStatusReq)
                .enqueue("v4/payment/purchase_status", purchaseStatusCallback);
    }
}
