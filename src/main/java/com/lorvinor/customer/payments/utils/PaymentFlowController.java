/*
 * Drives one purchase payment for a host screen, from choosing an instrument to showing the final
 * result, and reports each outcome through PaymentCallbacks. After create, the host either opens
 * the mode option sheet with showModeOptions or starts a purchase directly with setInstrument or
 * initiatePurchase; picking an instrument in the sheet comes back through onInstrumentSelected and
 * also starts a purchase. The initiate_purchase response is routed by instrument type to host
 * callbacks. The purchase_status poll in onTimeout repeats through DelayedCallback while the
 * server answers PENDING, and ends in a dialog or in the status JSON handed to the host. Fields
 * such as instrumentType, purchaseId, requestId and chargeResponse carry state between these
 * asynchronous callbacks, so a purchase has to be initiated before its status is polled.
 */
package com.lorvinor.customer.payments.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.app.exceptions.AuthRefreshCancelException;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.ModeSelectionListener;
import com.lorvinor.customer.payments.listeners.PaymentOptionListener;
import com.lorvinor.customer.payments.models.BasePurchaseStatusResponse;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.models.InstrumentSelectionRequest;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.PaymentDemandRequest;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.RidePaymentRequest;
import com.lorvinor.customer.payments.widgets.PaymentModeOptionView;
import com.lorvinor.customer.payments.widgets.PurchaseStatusDialog;
import com.lorvinor.customer.share.utils.ProgressHelper;
import com.lorvinor.customer.utils.DelayedCallback;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.responses.ChargeResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.payment.http.PaymentApi;
import yoda.payment.model.AuthCaptureStatusResponse;
import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentLatLngDetails;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.models.payments.PaymentStatusRequest;
import yoda.rearch.payment.PaymentAnalytics;
import yoda.rearch.payment.PaymentStatusRequest2;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.trackride.bottomsheetdialog.BottomMessageDialog;
import yoda.utils.ObjectsUtils;

import quanolor.utils.OptionalUtils;

/**
 * Implements PaymentOptionListener so the mode option view can report selections and add-card
 * taps, and DelayedCallback.TimeoutListener so each scheduled poll comes back into onTimeout.
 */
public class PaymentFlowController implements PaymentOptionListener, DelayedCallback.TimeoutListener {

    /**
     * Set while a pre-paid wallet payment waits to be retried; the track ride screen reads and clears it.
     */
    public boolean retryPending;

    private Activity activity;
    private String sourceScreen;
    private PaymentCallbacks paymentHost;
    private DataManager dataManager;
    private PaymentModeOptionView modeOptionView;
    private PurchaseStatusDialog purchaseStatusDialog;
    /**
     * Set to true when an Ola Money initiate response reports an insufficient wallet; nothing in
     * this class resets it.
     */
    public boolean reasonHandled;
    /**
     * Copied from the initiate response; when true, a final purchase status triggers a fresh
     * instrument fetch.
     */
    private boolean refreshInstrument = false;
    /**
     * Request id from the last successful initiate response, sent back in every purchase_status
     * request.
     */
    private String requestId;
    /**
     * Short code used to pick response branches: setInstrument maps credit_card to CC and
     * debit_card to DC, and onInstrumentSelected takes the selected instrument's subType.
     */
    private String instrumentType;
    /**
     * True while the option sheet is open through modeOptionListener; dismissListener reads it to
     * tell a user dismissal from one that follows a selection.
     */
    private boolean processing;
    /**
     * Body of the latest purchase_status response, forwarded as-is by sendStatusToHost, including
     * from the status dialog's Got it button.
     */
    private JsonObject lastStatusJson;
    /**
     * Schedules the next onTimeout call while the purchase status is PENDING, and is cancelled
     * once a final status or an error arrives.
     */
    private DelayedCallback progressController;
    private Instrument instrument;
    private String purchaseId;
    private boolean isPickup;
    private List<PaymentBreakup> paymentBreakups;
    private CustomerSession paymentPrefs;
    private BottomSheetDialog bottomSheet;
    private String instrumentMode;
    /**
     * Channel sent in purchase_status requests; starts as "CPP" and is replaced by whatever
     * onActivityResult receives.
     */
    private String channel = "CPP";
    private PaymentActionHandler addCardHelper;
    /**
     * Holds modeOptionListener. Field initializers, including the later modeOptionListener field,
     * run before the constructor body, so init sees a non-null listener to install here.
     */
    private ModeSelectionListener activeModeListener;
    private MessageDialog messageDialog;
    private String screenName;
    /**
     * Created lazily from DataManager by several methods, each of which checks for null first.
     */
    private PaymentApi paymentApi;
    private com.lorvinor.customer.analytics.PaymentAnalytics analyticsTracker;
    private ProgressHelper loadingIndicator;
    /**
     * Result parsed from the external payment screen. When present it is attached to the status
     * request, and a final status goes straight to the host without analytics or dialogs.
     */
    private ChargeResponse chargeResponse;
    /**
     * Exists only when the host supplied a fragment in init.
     */
    private DortarixPaymentViewModel dortarixViewModel;

    /**
     * Private, so instances come only from create.
     */
    private PaymentFlowController(AppCompatActivity activity, String sourceScreen, List<PaymentBreakup> paymentBreakups,
                                  String screenName, PaymentCallbacks paymentCallbacks) {
        init(activity, paymentCallbacks, sourceScreen, paymentBreakups, screenName);
    }

    /**
     * Casts the application context to OlaApp, so the app's Application class must be OlaApp or
     * this throws ClassCastException.
     */
    private String getSessionToken() {
        OlaApp application = (OlaApp) activity.getApplicationContext();
        return application.getAuthManager().getStore().getSessionId();
    }

    /**
     * Picks the success or failure title; getPaymentSubtext below does the same for the body text
     * of the fallback status dialog.
     */
    private String getPaymentTitle (boolean isSuccessful) {
        return isSuccessful ? activity.getString(R.string.payment_successful) : activity.getString(R.string.payment_failed);
    }

    private String getPaymentSubtext(boolean isSuccessful) {
        return isSuccessful ? activity.getString(R.string.payment_successful_subtext) : activity.getString(R.string.payment_failed_dialog_text);
    }

    /**
     * Takes the breakup list captured at creation and the current user id from UserProfile, so
     * only the instrument and purchase-specific values vary between calls.
     */
    private PaymentDemandRequest buildPaymentDemandRequest(String instrumentType, String instrumentId, String purchaseId, String sessionToken, boolean isPickUp, String offerCode, boolean isApplyPromotion) {
        return new PaymentDemandRequest(UserProfile.getInstance(activity).getUserId(),
                instrumentType,
                instrumentId,
                paymentBreakups,
                purchaseId,
                offerCode,
                sessionToken,
                isPickUp,
                isApplyPromotion);
    }

    /**
     * The only way to get an instance, since the constructor is private; everything is set up
     * inside init.
     */
    public static PaymentFlowController create(AppCompatActivity activity, String sourceScreen, List<PaymentBreakup> paymentBreakups, String screenName, PaymentCallbacks paymentCallbacks) {
        PaymentFlowController flowController = new PaymentFlowController(activity, sourceScreen, paymentBreakups, screenName, paymentCallbacks);
        return flowController;
    }

    /**
     * Key reported in analytics: the selected instrument's mode, with instrumentType as the orElse
     * fallback.
     */
    private String getInstrumentKey() {
        return OptionalUtils.ofSupplier(this::getInstrumentMode).orElse(instrumentType);
    }

    private PaymentApi getPaymentApi() {
        if (paymentApi == null) {
            paymentApi = dataManager.getService(PaymentApi.class);
        }
        return paymentApi;
    }

    /**
     * Everything that uses the activity is built here. The option view is built up front only when
     * payment details are already cached; otherwise showModeOptions fetches them first.
     */
    private void init(AppCompatActivity activity, PaymentCallbacks paymentCallbacks, String sourceScreen, List<PaymentBreakup> paymentBreakups, String screenName) {
        this.activity = activity;
        this.sourceScreen = sourceScreen;
        this.paymentHost = paymentCallbacks;
        this.paymentBreakups = paymentBreakups;
        paymentPrefs = CustomerSession.getInstance(activity);
        bottomSheet = new BottomSheetDialog(activity);
        dataManager = DataManager.getInstance(activity);
        progressController = new DelayedCallback(this);
        purchaseStatusDialog = PurchaseStatusDialog.createDialog(activity);
        // Got it on the purchase status dialog forwards the last status JSON to the host.
        purchaseStatusDialog.setGotItListener(() -> sendStatusToHost());
        addCardHelper = new PaymentActionHandler(activity);
        this.screenName = screenName;
        setModeListener(modeOptionListener);
        messageDialog = new MessageDialog(activity);
        loadingIndicator = new ProgressHelper(activity);
        analyticsTracker = new com.lorvinor.customer.analytics.PaymentAnalytics(sourceScreen, EntryPoint.purchase.name());
        // Without cached details modeOptionView stays null, and that null is what later sends
        // showModeOptions down the fetch path.
        if (paymentPrefs.getPaymentDetails() != null) {
            createModeOptionView();
        }

        // Dortarix events are observed only when the host supplies a fragment. The ViewModel and the
        // observation are scoped to that fragment's lifecycle.
        if (paymentCallbacks.getFragment() != null) {
            dortarixViewModel = new ViewModelProvider(paymentCallbacks.getFragment()).get(DortarixPaymentViewModel.class);
            dortarixViewModel.getEvents().observe(paymentCallbacks.getFragment(), event -> onDortarixEvent(event));
        }
    }

    /**
     * Passes itself through a WeakReference as the option listener, so selections and add-card
     * taps come back to onInstrumentSelected and onAddInstrument.
     */
    private void createModeOptionView() {
        modeOptionView = new PaymentModeOptionView.Builder()
                .setContext(activity)
                .setListener(new WeakReference<>(this))
                .setFlowType(paymentPrefs.getCurrencyCode())
                .setCustomerId("Screen")
                .setPaymentSource(EntryPoint.purchase)
                .setShowNewCard(false)
                .setCityName(screenName).build();
        modeOptionView.showAllInstruments();
    }

    private boolean hasChargeResponse() {
        return chargeResponse != null;
    }

    private String getInstrumentMode() {
        return instrumentMode;
    }

    /**
     * With shouldFinish the host activity closes; otherwise the ola_credit screen is told of the
     * dismissal through a null card detail response.
     */
    private void onDialogDismissed(boolean shouldFinish) {
        if (shouldFinish) {
            activity.finish();
        } else if ("ola_credit".equals(sourceScreen)) {
            paymentHost.onCardDetailResponse(null);
        }
    }

    /**
     * Forwards the SDK response only the first time the event is read; a null from
     * getContentIfNotHandled is ignored.
     */
    private void onDortarixEvent(OneTimeEvent<DortarixSdkResponse> oneTimeEvent) {
        DortarixSdkResponse dortarixSdkResponse = oneTimeEvent.getContentIfNotHandled();
        if (dortarixSdkResponse != null) {
            paymentHost.onDortarixResponse(dortarixSdkResponse);
        }
    }

    private void sendStatusToHost() {
        paymentHost.onResponse(lastStatusJson);
    }

    /**
     * Shows a retry dialog only when the failed status JSON parses to a response carrying
     * dialogData; otherwise it returns without any UI, and no status reaches the host.
     */
    private void handleAuthCaptureFailure(JsonObject jsonObject) {
        if (jsonObject == null) return;
        
        AuthCaptureStatusResponse errorHandlingResponse = new Gson().fromJson(jsonObject.toString(), AuthCaptureStatusResponse.class);
        
        if (errorHandlingResponse != null && errorHandlingResponse.response != null && errorHandlingResponse.response.dialogData != null) {
            // One map is shared by both buttons; the pressed action is added just before the event
            // is tracked.
            final Map<String, String> popupUIShownAnalyticsMap = new HashMap<>();
            popupUIShownAnalyticsMap.put("status", "failure");

            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            dialog.showMessageWithIcon(
                    errorHandlingResponse.response.dialogData.getHeader(),
                    errorHandlingResponse.response.dialogData.getMessage(),
                    activity.getString(R.string.try_again_caps),
                    activity.getString(R.string.cancel),
                    R.drawable.ic_dialog_failure);
            
            dialog.setChoiceListener(new BottomMessageDialog.ChoiceCallback() {
                @Override
                public void onPositiveAction() {
                    // Retries with no instrument type or id, reusing the stored purchaseId and
                    // isPickup; the stored instrumentType is left as it was, so later branch
                    // choices still follow it.
                    initiateCardPurchase(null, null, purchaseId, isPickup);
                    popupUIShownAnalyticsMap.put("action", activity.getString(R.string.try_again_caps));
                    Analytics.trackEvent("cc_dc_payment_popup_shown", popupUIShownAnalyticsMap);
                }

                @Override
                public void onNegativeAction() {
                    // Cancel only tells the host the auth capture was dropped; no further poll is
                    // scheduled here.
                    if (paymentHost != null) paymentHost.onAuthCaptureCancelled();
                    popupUIShownAnalyticsMap.put("action", activity.getString(R.string.cancel));
                    Analytics.trackEvent("cc_dc_payment_popup_shown", popupUIShownAnalyticsMap);
                }
            });
        }
    }

    private void setModeListener(ModeSelectionListener modeSelectionListener) {
        activeModeListener = modeSelectionListener;
    }

    /**
     * The one dialog instance is reused, so it is shown only when it has no dialog yet or the
     * previous one is no longer visible; is_success and the parceled item go in as arguments.
     */
    private void showTransactionDialog(boolean isSuccess, BasePurchaseStatusResponse.TransactionItem item) {
        if (purchaseStatusDialog.getDialog() == null || !purchaseStatusDialog.getDialog().isShowing()) {
            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putBoolean("is_success", isSuccess);
            args.putParcelable("PARCEL", Parcels.wrap(item));
            purchaseStatusDialog.setArguments(args);
            purchaseStatusDialog.show(transaction, "PURCHASE_STATUS");
        }
    }

    /**
     * The spinner is hidden again in changeCardCallback, on both success and failure.
     */
    public void changePayment(InstrumentSelectionRequest instrumentSelectionRequest) {
        getPaymentApi().changePayment(instrumentSelectionRequest).enqueue("v4/payment/change_payment", changeCardCallback);
        loadingIndicator.showProgress();
    }

    /**
     * Ride-scoped status check; a missing payment location sends empty lat and lng strings, the
     * user id comes from the current ride, and the result goes to the host through
     * paymentStatusCallback.
     */
    public void checkPaymentStatus(PaymentStatusRequest2 transactionReference) {
        if (activity.isFinishing()) {
            return;
        }
        if (paymentApi == null) {
            paymentApi = dataManager.getService(PaymentApi.class);
        }
        if (loadingIndicator != null) {
            loadingIndicator.showProgress();
        }
        PaymentStatusRequest paymentStatusRequest = new PaymentStatusRequest();
        PaymentLatLngDetails paymentLatLngDetails = dataManager.getPaymentLocation();
        paymentStatusRequest.userLat = paymentLatLngDetails != null ? paymentLatLngDetails.getLat() : "";
        paymentStatusRequest.userLng = paymentLatLngDetails != null ? paymentLatLngDetails.getLng() : "";
        paymentStatusRequest.transactionId = transactionReference.getTransactionId();
        paymentStatusRequest.requestId = transactionReference.getRequestId();
        paymentStatusRequest.mode = "payment";
        paymentStatusRequest.userId = dataManager.getCurrentRide().getUserId();
        // Uses the instrument type as last stored by setInstrument or onInstrumentSelected, not
        // one passed in.
        paymentStatusRequest.instrumentType = instrumentType;
        paymentApi.getPaymentStatus(paymentStatusRequest).enqueue("v3/payment/status", paymentStatusCallback);
    }

    /**
     * Calls the same change_payment endpoint as changePayment but handles the reply as a VPA
     * verification.
     */
    public void verifyVpa(InstrumentSelectionRequest instrumentSelectionRequest) {
        getPaymentApi().changePayment(instrumentSelectionRequest).enqueue("v4/payment/change_payment", verifyVpaCallback);
        loadingIndicator.showProgress();
    }

    public void dismissSheet() {
        bottomSheet.dismiss();
    }

    public BottomSheetDialog getBottomSheet() {
        return bottomSheet;
    }

    /**
     * Called after the external payment screen returns. A non-empty payment_result string replaces
     * chargeResponse; a missing one leaves the earlier value. The channel is then stored and the
     * status poll starts at once.
     */
    public void onActivityResult(Intent intent, String channel) {
        if (intent != null && intent.getExtras() != null) {
            String jsonResponse = intent.getExtras().getString("payment_result");
            if (ObjectsUtils.isNotEmpty(jsonResponse)) {
                chargeResponse = new Gson().fromJson(jsonResponse, ChargeResponse.class);
            }
        }
        this.channel = channel;
        onTimeout();
    }

    /**
     * Starts the purchase with the raw type (for example credit_card) and only then stores the
     * short code (CC) that the callbacks compare against; an empty or null type keeps the previous
     * instrumentType.
     */
    public void setInstrument(String instrumentType, String instrumentId, String purchaseId, boolean advance, boolean isPickUp, String offerCode, boolean isApplyPromotion) {
        this.isPickup = isPickUp;
        initiatePurchase(instrumentType, instrumentId, purchaseId, isPickUp, offerCode, isApplyPromotion);
        if (ObjectsUtils.isNotEmpty(instrumentType)) {
            if (instrumentType.equals("credit_card")) {
                this.instrumentType = "CC";
            } else if (instrumentType.equals("debit_card")) {
                this.instrumentType = "DC";
            } else {
                this.instrumentType = instrumentType;
            }
        }
    }

    /**
     * Card retry path: no offer code and no promotion.
     */
    public void initiateCardPurchase(String instrumentType, String instrumentId, String purchaseId, boolean isPickup) {
        initiatePurchase(instrumentType, instrumentId, purchaseId, isPickup, null, false);
    }

    /**
     * ADD_CARD_FLOW_TYPE is null unless the tapped item carries instrument attributes; the sheet
     * is then closed with false, clearing processing before the dismissal.
     */
    @Override
    public void onAddInstrument(String instrumentType, InstrumentItem instrumentItem) {
        Bundle bundle = new Bundle();
        bundle.putString("currency_code", paymentPrefs.getCurrencyCode());
        bundle.putString("source_screen", sourceScreen);
        bundle.putString("flow_type", EntryPoint.purchase.name());
        bundle.putString("ADD_CARD_FLOW_TYPE", (instrumentItem == null || instrumentItem.mInstrument == null || instrumentItem.mInstrument.attributes == null) ? null : instrumentItem.mInstrument.attributes.addCardFlowType);
        addCardHelper.handleAction(instrumentType, bundle);
        activeModeListener.onOptionsDismissed(false);
    }

    /**
     * Remembers purchaseId for retries and the later status poll. The spinner shown here is hidden
     * in cardDetailCallback, except after a successful UPI intent or UPI account order, where the
     * host carries on.
     */
    public void initiatePurchase(String instrumentType, String instrumentId, String purchaseId, boolean isPickup, String offerCode, boolean isApplyPromotion) {
        if (paymentApi == null) {
            paymentApi = dataManager.getService(PaymentApi.class);
        }

        this.purchaseId = purchaseId;
        PaymentApi paymentApi = this.paymentApi;
        PaymentDemandRequest demandRequest = buildPaymentDemandRequest(instrumentType, instrumentId, purchaseId, getSessionToken(), isPickup, offerCode, isApplyPromotion);
        ResponseListener<CardDetailResponse, HttpsErrorCodes> responseListener = cardDetailCallback;
        paymentApi.initiatePurchase(demandRequest).enqueue("v4/payment/initiate_purchase", responseListener);
        loadingIndicator.showProgress();
    }

    /**
     * Entry point for the first status poll and for every repeat that progressController schedules
     * after a PENDING answer. It needs getPaymentLocation to return a location, because lat, lng
     * and the pickup flag are read from it directly.
     */
    @Override
    public void onTimeout() {
        if (activity.isFinishing()) {
            return;
        }
        if (paymentApi == null) {
            paymentApi = dataManager.getService(PaymentApi.class);
        }
        loadingIndicator.showProgress();
        PaymentLatLngDetails paymentLatLngDetails = dataManager.getPaymentLocation();
        RidePaymentRequest ridePaymentRequest = new RidePaymentRequest(
                UserProfile.getInstance(activity).getUserId(),
                sourceScreen,
                paymentLatLngDetails.getLat(),
                paymentLatLngDetails.getLng(),
                requestId,
                channel,
                purchaseId,
                paymentLatLngDetails.isPickupLocation());
        // The external screen's charge result travels with the request only when onActivityResult
        // captured one.
        if (hasChargeResponse()) {
            ridePaymentRequest.setOmInfo(chargeResponse);
        }
        // The host is told a status check is starting before the request goes out.
        paymentHost.onPurchaseStatusRequested();
        paymentApi.getPurchaseStatus(ridePaymentRequest).enqueue("v4/payment/purchase_status", purchaseStatusCallback);
    }

    /**
     * Android allows a view only one parent, so the view is detached from any earlier container
     * before it becomes the sheet content; a null dismiss listener keeps the one already set.
     */
    public void showBottomSheet(View view, DialogInterface.OnDismissListener onDismissListener) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (onDismissListener != null) {
                bottomSheet.setOnDismissListener(onDismissListener);
            }
            bottomSheet.setContentView(view);
            bottomSheet.show();
            analyticsTracker.paymentActionSheetShown("OLA_PAY");
        }
    }

    /**
     * Does nothing once the activity is finishing; the OK button then routes shouldFinish to
     * onDialogDismissed.
     */
    public void showFailureDialog(String header, String message, boolean shouldFinish) {
        if (activity.isFinishing()) {
            return;
        }
        messageDialog.showOk(header, message);
        messageDialog.setOkListener(() -> onDialogDismissed(shouldFinish));
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingIndicator.showProgress();
        } else {
            loadingIndicator.hideProgress();
        }
    }

    /**
     * Refreshes the option view when it exists and then opens the sheet.
     */
    public void onPaymentDetailsReady() {
        if (modeOptionView != null) {
            modeOptionView.showAllInstruments();
        }
        showModeOptions();
    }

    /**
     * With a built option view its root view goes to activeModeListener, which opens the sheet.
     * Otherwise instruments are fetched, and walletCallback builds the view and comes back here
     * through onPaymentDetailsReady.
     */
    public void showModeOptions() {
        if (modeOptionView != null) {
            View view = modeOptionView.getRootView();
            if (view != null) {
                activeModeListener.showOptions(view);
            }
        } else {
            loadingIndicator.showProgress();
            dataManager.getPaymentClient().fetchInstruments(walletCallback);
        }
    }

    /**
     * vpa_source is added only when the selected instrument carries a non-empty one.
     */
    public void trackPurchaseStatus(String instrumentType, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("payment_mode", instrumentType);
        params.put("status", status);
        params.put("Source", sourceScreen);
        if (instrument != null && instrument.attributes != null && !TextUtils.isEmpty(instrument.attributes.vpaSource)) {
            params.put("vpa_source", instrument.attributes.vpaSource);
        }
        Analytics.trackEvent("initiate_purchase_status", params);
    }

    /**
     * The instrument's mode and subType replace the stored values and start a purchase with the
     * isPickup last set by setInstrument, false by default. Without attributes no purchase starts,
     * but the sheet is still closed.
     */
    @Override
    public void onInstrumentSelected(InstrumentItem instrumentItem) {
        this.instrument = instrumentItem.mInstrument;
        if (instrument.attributes != null) {
            this.instrumentMode = instrument.attributes.mode;
            this.instrumentType = instrument.attributes.subType;
            analyticsTracker.paymentModeSelected(getInstrumentKey(), instrument.attributes.nonTrusted);
            initiateCardPurchase(instrumentType, instrument.instrumentId, null, isPickup);
        }
        activeModeListener.onOptionsDismissed(true);
    }

    /**
     * Opening the sheet sets processing and closing it clears it. Because processing is cleared
     * before dismissSheet, a close that follows a selection does not trip dismissListener.
     */
    private ModeSelectionListener modeOptionListener = new ModeSelectionListener() {
        @Override // com.lorvinor.customer.payments.listeners.ModeSelectionListener
        public void showOptions(View view) {
            processing = true;
            showBottomSheet(view, dismissListener);
            PaymentUtils.expandBottomSheet(view);
        }

        @Override // com.lorvinor.customer.payments.listeners.ModeSelectionListener
        public void onOptionsDismissed(boolean z) {
            processing = false;
            dismissSheet();
        }
    };

    /**
     * For ola_credit, a dismissal while processing is still true means the user closed the sheet
     * without choosing, and the host receives a null card detail response.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if ("ola_credit".equals(sourceScreen) && processing) {
                paymentHost.onCardDetailResponse(null);
            }
        }
    };

    /**
     * Result of the instrument fetch started by showModeOptions; it is ignored once the activity
     * is finishing.
     */
    private ResultCallback walletCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable th) {
            if (activity.isFinishing()) return;
            loadingIndicator.hideProgress();
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(th);
            if (errorCodes != null) {
                // Server reason and text are each replaced by the generic string only when that
                // one field is null.
                showFailureDialog(errorCodes.getReason() != null ? errorCodes.getReason() : activity.getString(R.string.generic_failure_header),
                        errorCodes.getText() != null ? errorCodes.getText() : activity.getString(R.string.generic_failure_desc), false);
            } else {
                showFailureDialog(activity.getString(R.string.generic_failure_header), activity.getString(R.string.generic_failure_desc), false);
            }
        }

        @Override
        public void onSuccess(Object obj) {
            if (activity.isFinishing()) return;
            loadingIndicator.hideProgress();
            InstrumentListResponse instrumentListResponse = (InstrumentListResponse) obj;
            // A FAILURE status or a missing paymentResponse only hides the spinner, so the sheet
            // does not open.
            if (instrumentListResponse != null && !"FAILURE".equalsIgnoreCase(instrumentListResponse.status)) {
                PaymentResponse paymentResponse = instrumentListResponse.paymentResponse;
                if (paymentResponse != null) {
                    // Caching the details first makes a later init or showModeOptions build the
                    // view without fetching again.
                    paymentPrefs.setPaymentDetails(paymentResponse);
                    createModeOptionView();
                    onPaymentDetailsReady();
                }
            }
        }
    };

    /**
     * Handles the initiate_purchase reply; the helper e asks the host to retry when the failure
     * dialog's action is pressed.
     */
    private ResponseListener<CardDetailResponse, HttpsErrorCodes> cardDetailCallback = new ResponseListener<CardDetailResponse, HttpsErrorCodes>() { 
        private void e() {
            paymentHost.onRetry();
        }

        @Override
        public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
            if (activity.isFinishing()) return;
            PaymentAnalytics.sendTransactionValidated(sourceScreen, "FAILURE", false);
            loadingIndicator.hideProgress();
            trackPurchaseStatus(instrumentType, "FAILURE");
            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            dialog.setActionListener(() -> e());
            if (errorResponse != null) {
                dialog.showOk(errorResponse.getReason(), errorResponse.getText());
            } else {
                String header = activity.getString(R.string.generic_failure_header);
                String desc = activity.getString(R.string.generic_failure_desc);
                dialog.showOk(header, desc);
            }
        }

        @Override
        public void onSuccess(CardDetailResponse cardDetailResponse) {
            if (activity == null || activity.isFinishing()) return;
            // Stays true unless a UPI order succeeds, since the host then continues the payment
            // while the spinner stays visible.
            boolean shouldHideProgress = true;
            if (cardDetailResponse != null) {
                trackPurchaseStatus(instrumentType, "SUCCESS");
                // Stored before branching so that the later status poll and instrument refresh use
                // the values from this response.
                requestId = cardDetailResponse.requestId;
                refreshInstrument = cardDetailResponse.refreshInstrument;
                // Reported as validated only when an Ola Money payment was accepted
                boolean transactionValidated = false;

                // VPA shows the server header and text with a success icon, whatever the status.
                // Instrument types matched by no branch only store requestId and
                // refreshInstrument.
                if ("VPA".equalsIgnoreCase(instrumentType)) {
                    BottomMessageDialog dialog = new BottomMessageDialog(activity);
                    dialog.showOkWithIcon(cardDetailResponse.header, cardDetailResponse.text, 
                            R.drawable.ic_dialog_success);
                } else if ("ola_money".equalsIgnoreCase(instrumentType)) {
                    // Example: an Ola Money reply whose reason counts as an insufficient wallet
                    // goes to the host as-is, and reasonHandled becomes true; a SUCCESS reply with
                    // a transaction id and a request id becomes a status update instead.
                    if (PaymentInstrumentUtils.isWalletInsufficient(cardDetailResponse.reason)) {
                        reasonHandled = true;
                        paymentHost.onCardDetailResponse(cardDetailResponse);
                    } else if ("SUCCESS".equalsIgnoreCase(cardDetailResponse.status) && ObjectsUtils.isNotEmpty(cardDetailResponse.transactionId) && ObjectsUtils.isNotEmpty(cardDetailResponse.requestId)) {
                        paymentHost.onStatusUpdate(instrumentType, cardDetailResponse.transactionId, cardDetailResponse.requestId);
                        transactionValidated = true;
                    } else {
                        showFailureDialog(cardDetailResponse.header, cardDetailResponse.text, false);
                    }
                } else if ("upi_intent".equalsIgnoreCase(instrumentType)) {
                    if ("SUCCESS".equalsIgnoreCase(cardDetailResponse.status) && ObjectsUtils.isNotEmpty(cardDetailResponse.orderId) && ObjectsUtils.isNotEmpty(cardDetailResponse.requestId)) {
                        paymentHost.onMessage(cardDetailResponse.orderId, cardDetailResponse.requestId);
                        shouldHideProgress = false;
                    } else {
                        showFailureDialog(cardDetailResponse.header, cardDetailResponse.text, false);
                    }
                } else if ("upi_account".equalsIgnoreCase(instrumentType)) {
                    if ("SUCCESS".equalsIgnoreCase(cardDetailResponse.status) && ObjectsUtils.isNotEmpty(cardDetailResponse.orderId) && ObjectsUtils.isNotEmpty(cardDetailResponse.requestId)) {
                        paymentHost.onUpiAccountOrder(cardDetailResponse.orderId, cardDetailResponse.requestId);
                        shouldHideProgress = false;
                    } else {
                        showFailureDialog(cardDetailResponse.header, cardDetailResponse.text, false);
                    }
                }
                // Reported under track_ride, with validated true only after the Ola Money success
                // branch.
                PaymentAnalytics.sendTransactionValidated("track_ride", "SUCCESS", transactionValidated);
            }
            if (shouldHideProgress) {
                loadingIndicator.hideProgress();
            }
        }
    };

    /**
     * Result of checkPaymentStatus; the helper e tells the host the failure dialog was dismissed.
     */
    private ResponseListener<PaymentStatusResponse, HttpsErrorCodes> paymentStatusCallback = new ResponseListener<PaymentStatusResponse, HttpsErrorCodes>() {
        private void e() {
            paymentHost.onStatusFailureDismissed();
        }

        @Override
        public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
            OLog.debug("@@@@ onFailure");
            if (activity == null || activity.isFinishing()) return;
            if (loadingIndicator != null) {
                loadingIndicator.hideProgress();
            }
            PaymentAnalytics.sendPaymentStatusValidation(sourceScreen, "FAILED", null);
            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            dialog.setActionListener(() -> e());
            if (errorResponse != null) {
                // A server error shows its header and text; a null error shows the generic
                // strings.
                dialog.showWithButtonAndIcon(errorResponse.getHeader(), errorResponse.getText(), activity.getString(R.string.ok), R.drawable.ic_dialog_failure);
            } else {
                String header = activity.getString(R.string.generic_failure_header);
                String desc = activity.getString(R.string.generic_failure_desc);
                dialog.showOkWithIcon(header, desc, R.drawable.ic_dialog_failure);
            }
        }

        @Override
        public void onSuccess(PaymentStatusResponse paymentStatusResponse) {
            OLog.debug("@@@@ onResponse");
            if (activity == null || activity.isFinishing()) return;
            if (loadingIndicator != null) {
                loadingIndicator.hideProgress();
            }
            // Every parsed result, null included, goes to the host unchanged.
            paymentHost.onPaymentStatus(paymentStatusResponse);
        }
    };

    /**
     * Result of the purchase_status poll started in onTimeout, which both ends and continues the
     * polling loop.
     */
    private ResponseListener<JsonObject, HttpsErrorCodes> purchaseStatusCallback = new ResponseListener<JsonObject, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
            if (activity.isFinishing()) return;
            loadingIndicator.hideProgress();
            boolean isCardPayment = "CC".equalsIgnoreCase(instrumentType) || "DC".equalsIgnoreCase(instrumentType);
            // When the token refresh was cancelled the poll is sent again right away, with no
            // dialog and no cancel of the scheduled poll.
            if (th instanceof AuthRefreshCancelException) {
                onTimeout();
            } else {
                // Only card payments on the ola_ride screen get a Try again choice, which starts a
                // new card purchase for the same purchaseId; every other case gets a plain generic
                // failure dialog.
                if ("ola_ride".equalsIgnoreCase(sourceScreen) && isCardPayment) {
                    Map<String, String> params = new HashMap<>();
                    params.put("status", "failure");
                    BottomMessageDialog dialog = new BottomMessageDialog(activity);
                    String header = errorResponse != null ? errorResponse.getHeader() : activity.getString(R.string.generic_failure_header);
                    String text = errorResponse != null ? errorResponse.getText() : activity.getString(R.string.generic_failure_desc);
                    dialog.showMessageWithIcon(header, text, activity.getString(R.string.try_again_caps), activity.getString(R.string.cancel), R.drawable.ic_dialog_failure);

                    dialog.setChoiceListener(new BottomMessageDialog.ChoiceCallback() {
                        @Override
                        public void onPositiveAction() {
                            initiateCardPurchase(null, null, purchaseId, isPickup);
                            params.put("action", activity.getString(R.string.try_again_caps));
                            Analytics.trackEvent("cc_dc_payment_popup_shown", params);
                        }

                        @Override
                        public void onNegativeAction() {
                            params.put("action", activity.getString(R.string.cancel));
                            Analytics.trackEvent("cc_dc_payment_popup_shown", params);
                        }
                    });
                } else {
                    String header = activity.getString(R.string.generic_failure_header);
                    String desc = activity.getString(R.string.generic_failure_desc);
                    showFailureDialog(header, desc, false);
                }
                // Any pending poll is stopped so no further status request follows the failure.
                progressController.cancel();
                // Failure analytics are skipped when an external charge result exists, matching
                // the success path.
                if (!hasChargeResponse()) {
                    analyticsTracker.transactionStatusShown(false, getInstrumentKey());
                }
            }
        }

        @Override
        public void onSuccess(JsonObject jsonObject) {
            if (activity.isFinishing()) {
                return;
            }
            lastStatusJson = jsonObject;
            // Status is compared case-insensitively; PENDING keeps the spinner up and only
            // schedules the next onTimeout.
            BasePurchaseStatusResponse basePurchaseStatusResponse = new Gson().fromJson(jsonObject.toString(), BasePurchaseStatusResponse.class);
            if ("PENDING".equalsIgnoreCase(basePurchaseStatusResponse.status)) {
                progressController.schedule();
            } else {
                loadingIndicator.hideProgress();
                progressController.cancel();
                boolean isSuccessful = "SUCCESS".equalsIgnoreCase(basePurchaseStatusResponse.status);
                // Example: a SUCCESS after onActivityResult stored a charge result goes to the
                // host at once; the same SUCCESS on ola_ride without one is tracked first; a
                // failure there goes to handleAuthCaptureFailure instead of the host.
                if (hasChargeResponse()) {
                    sendStatusToHost();
                } else if ("ola_ride".equalsIgnoreCase(sourceScreen)) {
                    if (isSuccessful) {
                        analyticsTracker.transactionStatusShown(isSuccessful, getInstrumentKey());
                        sendStatusToHost();
                    } else {
                        handleAuthCaptureFailure(jsonObject);
                    }
                } else {
                    analyticsTracker.transactionStatusShown(isSuccessful, getInstrumentKey());
                    // Other screens get the transaction dialog when the response lists items, and
                    // otherwise a plain success or failure message.
                    if (basePurchaseStatusResponse.transactionItem != null && basePurchaseStatusResponse.transactionItem.items != null) {
                        showTransactionDialog(isSuccessful, basePurchaseStatusResponse.transactionItem);
                    } else {
                        showFailureDialog(getPaymentTitle(isSuccessful), getPaymentSubtext(isSuccessful), false);
                    }
                }
                // The refetch passes a null callback, so it refreshes the cached instruments
                // without any UI here.
                if (refreshInstrument) {
                    dataManager.getPaymentClient().fetchInstruments(null);
                }
            }
        }
    };

    /**
     * Result of changePayment. Failure closes the sheet and shows the error; success closes it
     * only when the status is not FAILURE.
     */
    private ResponseListener<CardDetailResponse, HttpsErrorCodes> changeCardCallback = new ResponseListener<CardDetailResponse, HttpsErrorCodes>() { 
        @Override
        public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
            if (activity.isFinishing()) {
                return;
            }
            loadingIndicator.hideProgress();
            dismissSheet();
            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            if (errorResponse != null) {
                dialog.showOk(errorResponse.getReason(), errorResponse.getText());
            } else {
                String header = activity.getString(R.string.generic_failure_header);
                String desc = activity.getString(R.string.generic_failure_desc);
                dialog.showOk(header, desc);
            }
        }

        @Override
        public void onSuccess(CardDetailResponse cardDetailResponse) {
            if (activity.isFinishing()) {
                return;
            }
            loadingIndicator.hideProgress();
            if (cardDetailResponse != null) {
                if (!"FAILURE".equalsIgnoreCase(cardDetailResponse.status)) {
                    paymentHost.onCardDetailUpdate(cardDetailResponse);
                    dismissSheet();
                } else if (PaymentInstrumentUtils.isWalletInsufficient(cardDetailResponse.reason)) {
                    paymentHost.onCardDetailResponse(cardDetailResponse);
                } else {
                    messageDialog.showOk(cardDetailResponse.reason, cardDetailResponse.text);
                }
            }
        }
    };

    /**
     * Result of verifyVpa; the sheet is closed on both paths, and on failure any open
     * messageDialog is closed first.
     */
    private ResponseListener<CardDetailResponse, HttpsErrorCodes> verifyVpaCallback = new ResponseListener<CardDetailResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
            if (activity.isFinishing()) {
                return;
            }
            loadingIndicator.hideProgress();
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            dismissSheet();
            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            // An error with empty text is treated like a missing error and shows the generic
            // strings.
            if (errorResponse == null || TextUtils.isEmpty(errorResponse.getText())) {
                String header = activity.getString(R.string.generic_failure_header);
                String desc = activity.getString(R.string.generic_failure_desc);
                dialog.showOk(header, desc);
            } else {
                dialog.showOk(errorResponse.getReason(), errorResponse.getText());
            }
        }

        @Override
        public void onSuccess(CardDetailResponse cardDetailResponse) {
            if (activity.isFinishing()) {
                return;
            }
            loadingIndicator.hideProgress();
            dismissSheet();
            BottomMessageDialog dialog = new BottomMessageDialog(activity);
            // The host is updated only when the reply carries both a header and a text; otherwise
            // a local success message is shown and the host hears nothing.
            if (cardDetailResponse != null && ObjectsUtils.isNotEmpty(cardDetailResponse.text) && ObjectsUtils.isNotEmpty(cardDetailResponse.header)) {
                paymentHost.onCardDetailUpdate(cardDetailResponse);
                dialog.showWithButton(cardDetailResponse.header, cardDetailResponse.text, activity.getString(R.string.ok));
            } else {
                String successMessage = activity.getString(R.string.success);
                String vpaVerified = activity.getString(R.string.vpa_verified);
                String ok = activity.getString(R.string.ok);
                dialog.showWithButton(successMessage, vpaVerified, ok);
            }
        }
    };
}
