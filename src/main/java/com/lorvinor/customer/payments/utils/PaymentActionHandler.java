/*
 * Turns action strings from the payment selection screen into screen launches: card add and view
 * flows through the React payment SDK, Ola Money add-money, postpaid and credit onboarding
 * screens, corporate ride reasons, PayPal linking, and UPI VPA flows. The screens start from the
 * wrapped activity with startActivityForResult. Their results therefore return to that activity's
 * onActivityResult, keyed by the request codes used here: 101 add card, 102 view card, 103 add
 * money, 104 ride reason, 106 postpaid, 109 credit onboarding. VPA actions go through
 * handleVpaAction with their own result listener instead of handleAction. The public PayPal
 * listener is read only at the moment ADD_PAYPAL runs.
 */
package com.lorvinor.customer.payments.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.corporate.ui.CorporateRideReasonActivity;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.upi.UpiNetworkHandler;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentMode;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;
import com.lorvinor.upi.core.UPIPaymentParams;
import com.lorvinor.upi.core.UpiFlowController;
import com.lorvinor.upi.core.UpiFlowController.UpiAction;
import com.lorvinor.upi.core.UpiFlowController.UpiActionListener;
import com.lorvinor.upi.core.UpiFlowController.UpiConfigProvider;
import com.lorvinor.upi.core.UpiSdkConfig;

import java.util.ArrayList;

import org.parceler.Parcels;

import core.payment.PaypalLinker;
import payflow.paypal.link.ui.listeners.PaypalLinkListener;
import yoda.payment.http.PaymentApi;

import yoda.analytics.Analytics;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.perf.AuthManagerWrapper;
import yoda.rearch.payment.TokenizationHelper;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;

/**
 * Launches the screens and flows for actions raised from the payment selection screen
 */
public class PaymentActionHandler {

    private AppCompatActivity activity;
    private String pendingSource = "";
    /** Told how linking a PayPal account (the "ADD_PAYPAL" action) ended. */
    public PaypalLinkListener listener;

    public PaymentActionHandler(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the exact action string; an action that matches no case does nothing, and a
     * null action throws NullPointerException because Java's string switch dereferences it.
     */
    public void handleAction(String action, Bundle extras) {
        Intent i;
        switch (action) {
            // All four card-add variants share one flow; nothing here tells prepaid or another
            // card apart.
            case "ADDCARD":
            case "ADDPREPAIDCARD":
            case "ADDANOTHERCARD":
            case "ADDANOTHERPREPAIDCARD": {
                launchAddCardFlow();
                break;
            }
            case "ADDOM": {
                // Opens the Ola Money screen directly in its add-money state, with biometrics
                // requested and the payment page given as its source.
                i = new Intent(activity, OlaMoneyActivity.class)
                        .putExtra("launch_state", "add_money")
                        .putExtra("show_biometric", true)
                        .putExtra("source", "payment_page");
                activity.startActivityForResult(i, 103);
                break;
            }
            case "OLA_CREDIT": {
                // The instrument travels in the extras as a Parceler-wrapped parcel under the key
                // PARCEL; missing extras leave it null.
                Instrument inst = extras != null ? (Instrument) Parcels.unwrap(extras.getParcelable("PARCEL")) : null;

                // Onboarding opens only when an instrument is present and has no id.
                // Without an instrument, the postpaid screen opens.
                if (inst != null && TextUtils.isEmpty(inst.instrumentId)) {
                    openCreditOnboarding("payments");
                } else {
                    i = new Intent(activity, OMPostpaidActivity.class);
                    i.putExtra("show_biometric", true);
                    activity.startActivityForResult(i, 106);
                }
                break;
            }
            case "ACTIVATE_OC": {
                openCreditOnboarding("confirmation");
                break;
            }
            case "CORP_RIDE_REASON_SHOW": {
                i = new Intent(activity, CorporateRideReasonActivity.class);
                // Without extras the ride-reason screen still opens, but with no prefilled reason,
                // comment, expense code or category, and without the EXTRA marker.
                if (extras != null) {
                    i.putExtra("EXTRA", "confirmation");
                    i.putExtra("corp_ride_reasons", extras.getString("corp_ride_reasons"));
                    i.putExtra("corp_ride_comment", extras.getString("corp_ride_comment"));
                    i.putExtra("corp_expense_code", extras.getString("corp_expense_code"));
                    i.putExtra("corp_current_category", extras.getString("corp_current_category"));
                }
                activity.startActivityForResult(i, 104);
                // Called right after starting the activity so that the new screen opens with the
                // slide-up animation.
                activity.overridePendingTransition(R.anim.slideup, R.anim.noanimation);
                break;
            }
            case "DELETE_CARD": {
                // Card deletion opens the card screen in view mode; the instrument is null when
                // extras are missing.
                Instrument inst = extras != null ? (Instrument) Parcels.unwrap(extras.getParcelable("PARCEL")) : null;
                launchViewCardFlow(inst, TokenizationHelper.getLaunchSource());
                break;
            }
            case "ADD_PAYPAL": {
                // As the payments screen links PayPal: the result goes to the listener set on this handler.
                AppComponent appComponent = ((OlaApp) activity.getApplication()).getAppComponent();
                new PaypalLinker().startLinking(CustomerSession.getInstance(activity).getCurrencyCode(), activity,
                        appComponent.getService(PaymentApi.class), listener, "booking");
                break;
            }
        }
    }

    private void launchAddCardFlow(){
        OlaApp olaApp = (OlaApp) activity.getApplication();
        // The tokenization flag and the unsupported brands come from the current booking and are
        // passed to the card screen unchanged.
        Boolean card_tokenization_enabled = olaApp.getDataManager2().getCurrentBooking().getCardTokenizationEnabled();
        ArrayList<String> tokenization_unsupported_brands = olaApp.getDataManager2().getCurrentBooking().getTokenizationUnsupportedBrands();

        CardIntentMode mode = CardIntentMode.ADD;
        // No instrument is passed (the null argument) because a new card is being added, and the
        // launch-source argument used for viewing is left out.
        CardIntentRequest request = new CardIntentRequest(mode,
                BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(activity),
                PaymentParameterProvider.getPaymentParamsForSource(activity, "payments"),
                null,
                DortarixManager.isDortarixReady(),
                card_tokenization_enabled,
                tokenization_unsupported_brands);

        Intent i = PaymentReactSdk.createIntent("card", activity, request);

        activity.startActivityForResult(i, 101);
        // Applied after startActivityForResult so that the transition matches the card screen
        // opened in add mode.
        PaymentInstrumentUtils.setCardIntentTransition(mode, activity);
    }

    private void openCreditOnboarding(String source) {
        // The analytics event is tracked before the intent is built, on each onboarding launch
        // from either action.
        Analytics.trackEvent("credit onboarding card click event");
        Intent intent = OlaClient.buildAcceptCreditIntent(activity,
                source,
                UserProfile.getInstance(activity).ppUrlConfig());
        activity.startActivityForResult(intent, 109);
    }

    private void launchViewCardFlow(Instrument instrument, String launchSource) {
        OlaApp olaApp = (OlaApp) activity.getApplication();
        Boolean card_tokenization_enabled = olaApp.getDataManager2().getCurrentBooking().getCardTokenizationEnabled();
        ArrayList<String> tokenization_unsupported_brands = olaApp.getDataManager2().getCurrentBooking().getTokenizationUnsupportedBrands();

        CardIntentMode mode = CardIntentMode.VIEW;
        // Same request as the add flow but in view mode, with the instrument serialised through
        // toJson5 and the launch source supplied by the caller.
        CardIntentRequest request = new CardIntentRequest(mode,
                BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(activity),
                PaymentParameterProvider.getPaymentParamsForSource(activity, "payments"),
                PaymentInstrumentUtils.toJson5(instrument),
                DortarixManager.isDortarixReady(),
                card_tokenization_enabled,
                tokenization_unsupported_brands,
                launchSource);
        Intent i = PaymentReactSdk.createIntent("card", activity, request);
        activity.startActivityForResult(i, 102);

        PaymentInstrumentUtils.setCardIntentTransition(mode, activity);
    }

    public void handleVpaAction(String action, Bundle extras, final UpiResultListener listener) {
        UserProfile profile = UserProfile.getInstance(activity);

        UPIPaymentParams params = new UPIPaymentParams();

        Instrument inst = extras != null ? (Instrument) Parcels.unwrap(extras.getParcelable("PARCEL")) : null;
        // Instrument fields are copied only when the instrument has attributes; otherwise params
        // keep their defaults, including instrumentId.
        if (inst != null && inst.attributes != null) {
            params.instrumentId = inst.instrumentId;
            InstrumentAttributes attrs = inst.attributes;
            params.authStatus = attrs.status;
            params.preAuthAmount = attrs.preAuthAmount;
            params.isExternal = attrs.thirdPartyVPA;
            params.vpa = attrs.vpa;
        }

        params.userId = profile.getUserId();
        // Email and mobile are sent blank, so only the user id identifies the user to the UPI
        // flow.
        params.emailId = "";
        params.mobileNo = "";

        // Only success reaches the caller's listener; failure and pending outcomes are dropped, so
        // the caller hears nothing for them.
        final UpiFlowController upiFlowController = new UpiFlowController(activity, new UpiActionListener() {

            @Override
            public void onSuccess(UpiAction action, Object data) {
                listener.onResult();
            }

            @Override
            public void onFailure(UpiAction action, Object data) {
            }

            @Override
            public void onPending(UpiAction action, Object data) {
            }
        }, new UpiConfigProvider() {
            @Override
            public UpiSdkConfig getConfig() {
                // The UPI config is built each time the controller asks for it, from the current
                // auth manager and a network handler over the app's DataManager2.
                return new UpiSdkConfig(AuthManagerWrapper.Companion.getAuthManager(), UpiNetworkHandler.getInstance(((OlaApp) activity.getApplication()).getDataManager2()), false);
            }
        });

        // A controller is created on every call, but only these three action strings start a flow;
        // both external-VPA actions run the same ADD_EXTERNAL_VPA flow.
        switch (action) {
            case "VPA":
                upiFlowController.handleAction(UpiAction.SHOW_VPA_DETAIL, params);
                break;
            case "ADD_EXTERNAL_VPA":
            case "SETUP_EXTERNAL_VPA":
                upiFlowController.handleAction(UpiAction.ADD_EXTERNAL_VPA, params);
                break;
        }
    }

}
