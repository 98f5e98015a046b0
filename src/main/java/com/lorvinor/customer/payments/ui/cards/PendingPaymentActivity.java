/*
 * Runs a blocker screen that fetches one outstanding payment, shows its amount and breakdown rows,
 * and lets the user settle it with an instrument picked from a bottom-sheet selector. onCreate
 * starts the outstanding-payment fetch and a balance request. fetchCallback renders the result and
 * picks the first instrument, and the pay_now click goes through optional auto-pay and SI checks
 * before reaching continueToPay. continueToPay routes by instrument type to the postpaid screen,
 * UPIWrapper, a low-balance dialog or a server initiate call. The initiate reply can open a
 * browser, hand off to DortarixPaymentViewModel for GPAY, or open CVV entry. Child screens report
 * back through onActivityResult by request code, and the success paths finish the activity.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.logging.LogHelper;
import com.lorvinor.customer.payments.listeners.UpiResultListener;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.InstrumentsFactory;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.PaymentBreakup;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.RidePaymentDetail;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.widgets.PaymentSheet;
import com.lorvinor.customer.ui.PaymentResultHandler;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.LowBalanceAlertDialogFragment;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.CreditTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.DortarixStatusParser;
import com.lorvinor.payments.ui.PaymentBrowserActivity;
import com.lorvinor.upi.core.UPIWrapper;
import com.lorvinor.upi.core.UpiRequest;
import com.lorvinor.upi.rest.model.PaymentDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import olacore.payment.autopay.AutoPaySheetListener;
import com.ixtatix.network.ResponseCallback;

import yoda.analytics.Analytics;
import olacore.analytics.screen.ScreenEventTracker;
import core.payment.PaypalLinker;
import payflow.paypal.link.ui.listeners.PaypalLinkListener;

import yoda.payment.http.PaymentApi;
import yoda.payment.http.SiCardApi;
import yoda.payment.model.Instrument;
import yoda.payment.model.InstrumentAttributes;
import yoda.payment.ui.AutoPaySheetHelper;
import yoda.utils.StringUtils;

/**
 * Blocker screen for settling a pending payment.
 */
public class PendingPaymentActivity extends AppCompatActivity
        implements View.OnClickListener, PaymentSelectionListener, OlaMoneyCallback, PaypalLinkListener,
        AutoPaySheetListener {

    /**
     * Also used as the second argument of the VolleyTag attached to the balance request in
     * onCreate.
     */
    public static final String TAG = PendingPaymentActivity.class.getSimpleName();
    /**
     * Created at the end of onCreate. Its events arrive in handleDortarixEvent, and its
     * getHyperServices() result gets the first chance at each back press.
     */
    private DortarixPaymentViewModel viewModel;
    /**
     * One progress dialog shared by every network step. Each start method shows it and the
     * matching callback dismisses it, except on the GPAY hand-off.
     */
    private LoadingDialog loader;
    /**
     * Cash balance truncated to an int and written to the customer profile. The OM button label
     * and the low-balance listener read it from there.
     */
    private int olaBalance;
    /**
     * Untruncated cash balance from the account summary. Only the OM check in continueToPay reads
     * it.
     */
    private double olaCashBalance;
    /**
     * Parsed from the fetched payment amount in renderPaymentInfo. It stays 0 until the fetch
     * succeeds.
     */
    private double payableAmount;
    /**
     * instrumentType and currencyCode come from the launching intent. renderPaymentInfo later
     * overwrites currencyCode with the fetched payment's currency.
     */
    private String instrumentType, paymentAmount, currencyCode;
    private DialogHelper2 dialogHelper;
    private AppComponent appDataStore;
    /**
     * Session singleton. Its payment details gate the pay_card selector and the balance load in
     * onCreate, and instrument refetches update them.
     */
    private CustomerSession paymentStore;
    TextView payNowButton, payCardButton, footerText, cardText, amountText, rupeeSymbolText;
    View dottedLine1, dottedLine2, errorLayout;
    private Toolbar toolbar;
    /**
     * Set only by readPaymentStatus. When it carries a message, fetchCallback skips its generic
     * error dialog.
     */
    private PaymentStatusResponse.PaymentStatus paymentStatus;
    /**
     * The instrument that the request bodies are built from. renderPaymentInfo first sets it from
     * the fetched instrument map, and selectPaymentOption then replaces it with the chosen
     * option's mInstrument when an option is accepted.
     */
    private Instrument selectedInstrument;
    private OlaClient olaClient;
    /**
     * One dialog holds both the instrument selector and the auto-pay sheet. Whichever view was set
     * last is its content.
     */
    private BottomSheetDialog bottomSheet;
    private PaymentSheet instrumentSelector;
    /**
     * Set to sheetListener in onCreate. The pay_card click and onInstrumentChanged show and
     * dismiss the selector through it.
     */
    private PaymentSheetListener instrumentListener;
    /**
     * Stays null until renderPaymentInfo or onInstrumentChanged accepts an option.
     * shouldStartSiCheck, tryAutoPayConsent and the GPAY test dereference it.
     */
    private InstrumentItem selectedPaymentOption;
    private LayoutInflater layoutInflater;
    private View customToastView;
    /**
     * Created only when the session already holds payment details.
     */
    private OlaMoneyBalanceLoader instrumentFetcher;
    private PaymentActionHandler paymentNavigator;
    /**
     * Shown at startup and hidden only when the outstanding-payment fetch succeeds.
     */
    private RelativeLayout fullScreenProgressBar;
    /**
     * Null until the fetch succeeds. startUpiPayment reads its breakup and amount without a null
     * check.
     */
    RidePaymentDetail paymentInfo;
    /**
     * siEnabled is read from the profile once in onCreate. siConsent follows the auto-pay sheet's
     * checkbox through onConsentChanged and is copied into the CVV payload.
     */
    private boolean siEnabled, siConsent;
    private AutoPaySheetHelper paymentUiHelper;
    /**
     * Replaced by a new wrapper on each UPI payment attempt.
     */
    private UPIWrapper upiWrapper;
    /**
     * Attached to the bottom sheet when the selector is shown, so that dismissing it refreshes the
     * selector's list for the next opening.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (instrumentSelector != null) {
                instrumentSelector.refresh();
            }
        }
    };
    /**
     * initMessageHandler replaces this handler in onCreate with one that reacts to message 1100. A
     * plain Handler like this one ignores every message.
     */
    private Handler handler = new Handler();
    /**
     * Reply for the instrument refetch started by onPaymentsUpdated or a VPA action result. On
     * success it stores any returned payment details, refreshes the selector and queues the reopen
     * message.
     */
    private ResultCallback statusCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object dto) {
            loader.dismiss();
            InstrumentListResponse resultResponse = (InstrumentListResponse) dto;
            // A null reply or a status of FAILURE counts as no success. In that case only the
            // loader is dismissed and the selector stays closed.
            if (resultResponse != null && !"FAILURE".equalsIgnoreCase(resultResponse.status)) {
                if (resultResponse.paymentResponse != null) {
                    paymentStore.setPaymentDetails(resultResponse.paymentResponse);
                }
                instrumentSelector.refresh();
                // re-opens the instrument selector once it has refreshed
                Message message = handler.obtainMessage(1100);
                handler.sendMessageDelayed(message, 300);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            loader.dismiss();
            // When the error parses into HttpsErrorCodes, the dialog uses its reason and text
            // where present and falls back to the generic strings field by field.
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            if (errorCodes != null) {
                dialogHelper.showDialog((errorCodes == null || errorCodes.getReason() == null)
                                ? getString(R.string.generic_failure_header) : errorCodes.getReason(),
                        (errorCodes == null || errorCodes.getText() == null)
                                ? getString(R.string.generic_failure_desc) : errorCodes.getText());
            } else {
                dialogHelper.showDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }
        }
    };
    /**
     * Reply for the instrument refetch made after a CVV payment with auto-pay consent. It stores
     * any new payment details, and both outcomes track the response and close the screen.
     */
    private ResultCallback successCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object dto) {
            loader.dismiss();
            InstrumentListResponse resultResponse = (InstrumentListResponse) dto;
            if (resultResponse != null && !"FAILURE".equalsIgnoreCase(resultResponse.status)) {
                if (resultResponse.paymentResponse != null) {
                    paymentStore.setPaymentDetails(resultResponse.paymentResponse);
                }
                instrumentSelector.refresh();
            }
            trackPaymentResponse("success");
            finish();
        }

        @Override
        public void onFailure(Throwable error) {
            loader.dismiss();
            trackPaymentResponse("success");
            finish();
        }
    };
    /**
     * Reply for fetchPendingPayment. The isFinishing guards stop it from touching views once the
     * screen is closing.
     */
    private ResultCallback fetchCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object dto) {
            if (isFinishing()) {
                return;
            }
            LogHelper.logEvent(PendingPaymentActivity.this, "Pending payment fetch success");
            // The full-screen progress bar is hidden only here, so after a failed fetch it stays
            // visible behind the error dialog.
            fullScreenProgressBar.setVisibility(View.GONE);
            loader.dismiss();
            if (dto != null) {
                paymentInfo = (RidePaymentDetail) dto;
                if (paymentInfo != null) {
                    // Fills every on-screen field, selects the starting instrument and enables
                    // pay_now.
                    renderPaymentInfo(paymentInfo);
                }
            } else {
                LogHelper.logEvent(PendingPaymentActivity.this, "Pending payment fetch empty");
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            loader.dismiss();
            // Error details come from the HTTP error body and from the error-code string. Both go
            // into the failure log.
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            String message = com.lorvinor.customer.utils.StringUtils.getErrorCode(error);
            LogHelper.logFailure(PendingPaymentActivity.this, "Pending payment fetch failed",
                    ErrorMapper.buildErrorDetails(message, errorCodes));
            // After a request 101 result has set a status message, the generic error dialog is not
            // shown over it.
            if (!hasErrorMessage()) {
                // The last argument is passed as true here, while continueToPay passes false when
                // no instrument is selected.
                PaymentUtils.showErrorDialog(errorCodes, dialogHelper, PendingPaymentActivity.this, true);
            }
        }
    };
    /**
     * Routes the selector's show and dismiss requests to the shared bottom sheet. Its profile and
     * action callbacks do nothing. Instrument actions reach this activity through its own
     * onInstrumentAction.
     */
    private PaymentSheetListener sheetListener = new PaymentSheetListener() {
        @Override
        public void onProfileSelected(ProfileItem profileInstrument) {
        }

        @Override
        public void onInstrumentAction(String actionId, InstrumentItem instrumentWrapper) {

        }

        @Override
        public void dismissSheet(boolean isLoading) {
            // The isLoading flag is ignored, so every dismiss request closes the sheet.
            dismissBottomSheet();
        }

        @Override
        public void showSheet(final View v) {
            showBottomSheet(v, dismissListener);
            // The sheet is shown first and then expanded.
            PaymentUtils.expandBottomSheet(v);
        }
    };
    /**
     * Reply for initiatePayment. The server result picks one next step: show an error, open a
     * browser redirect, finish, hand GPAY to the view model, or open CVV entry.
     */
    private ResultCallback initiateCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object dto) {
            // A null result falls through to the empty-response branch, which dismisses the loader.
            if (isFinishing()) {
                return;
            }
            CardDetailResponse paymentResult = (CardDetailResponse) dto;
            // This stays true except on the GPay path. There the loader is left up until the
            // Dortarix flow sends "hide_loader" or finishes.
            boolean dismiss = true;
            if (paymentResult != null) {
                // A FAILURE status shows the server's reason and text. The no-op dismiss listener
                // leaves the screen open so the user can try again.
                if ("FAILURE".equalsIgnoreCase(paymentResult.status)) {
                    LogHelper.logFailure(PendingPaymentActivity.this, "Initiate payment failed",
                            ErrorMapper.buildErrorText("200", paymentResult.text));
                    dialogHelper.showDialog(paymentResult.reason, paymentResult.text);
                    dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    trackPaymentContinue("failure");
                } else {
                    LogHelper.logEvent(PendingPaymentActivity.this, "Initiate payment success");
                    trackPaymentContinue("success");
                    // Either a redirectionData block or a non-empty three_d_redirect_url sends the
                    // user to PaymentBrowserActivity.
                    if (StringUtils.isNotNull(paymentResult.redirectionData)
                            || StringUtils.isNotEmpty(paymentResult.three_d_redirect_url)) {
                        CardDetailResponse.RedirectionData redirectionData = paymentResult.redirectionData;
                        // The params map stays empty when only three_d_redirect_url is present.
                        // Otherwise it carries the three fields from redirectionData.
                        HashMap<String, String> entries = new HashMap<>();
                        if (redirectionData != null) {
                            entries.put("PaReq", redirectionData.paRequest);
                            entries.put("MD", redirectionData.md);
                            entries.put("TermUrl", redirectionData.termUrl);
                        }
                        Intent intent = new Intent(PendingPaymentActivity.this, PaymentBrowserActivity.class);
                        // three_d_redirect_url wins when set. Otherwise the issuerUrl from
                        // redirectionData is opened.
                        intent.putExtra("url", StringUtils.isNotEmpty(paymentResult.three_d_redirect_url) ? paymentResult.three_d_redirect_url :
                                redirectionData.issuerUrl);
                        intent.putExtra("provider", paymentResult.provider);
                        intent.putExtra("params", entries);
                        // The browser's outcome comes back under request code 131.
                        startActivityForResult(intent, 131);
                    } else {
                        // flowCompleted means the server finished the charge without a further
                        // step, so the screen closes.
                        if (paymentResult.flowCompleted) {
                            finish();
                        } else {
                            // GPAY goes to the view model only when both orderId and merchantId
                            // are present. Otherwise it falls to the CVV step like any other
                            // instrument.
                            if ("GPAY".equalsIgnoreCase(selectedPaymentOption.getType()) && StringUtils.isNotEmpty(paymentResult.orderId)
                                    && StringUtils.isNotEmpty(paymentResult.merchantId)) {
                                viewModel.processPayment(ErrorMapper.buildDortarixPayload(paymentResult.orderId, paymentResult.merchantId),
                                        false, false);
                                dismiss = false;
                            } else {
                                trackStep2Shown();
                                // Copies the current auto-pay consent into the payload before
                                // EnterCvvActivity opens under request code 113.
                                paymentResult.mPaymentPayload.si = siConsent;
                                openCvvEntry(paymentResult.mPaymentPayload);
                            }
                        }
                    }
                }
            } else {
                LogHelper.logEvent(PendingPaymentActivity.this, "Initiate payment empty");
            }
            if (dismiss) {
                loader.dismiss();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            trackPaymentContinue("failure");
            loader.dismiss();
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            String message = com.lorvinor.customer.utils.StringUtils.getErrorCode(error);
            LogHelper.logFailure(PendingPaymentActivity.this, "Initiate payment failed",
                    ErrorMapper.buildErrorDetails(message, errorCodes));
            // Shows the inline error area. continueToPay hides it again on the next attempt.
            errorLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Listener for the low-balance dialog opened by continueToPay for OM payments.
     */
    LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public void onSufficientBalance() {
            // The dialog's add-money path pays only when the stored profile balance now covers the
            // amount. A completed add-money payment (onDismissAllowingStateLoss) pays regardless.
            if (appDataStore.getCustomerProfile().getOlaBalance() >= payableAmount) {
                initiatePayment();
            }
        }

        @Override
        public boolean canProceed() {
            // Returning false here lets the dialog itself decide what follows.
            return false;
        }

        @Override
        public void onCancelRequested() {

        }

        @Override
        public void onDismissRequested() {

        }

        @Override
        public void onDismissAllowingStateLoss() {
            initiatePayment();
        }
    };
    /**
     * After a balance reload, refreshes the selector so that balance-based labels update. A
     * failure is ignored.
     */
    private BalanceLoadListener balanceListener = new BalanceLoadListener() {
        @Override
        public void onBalanceLoaded(double balance) {
            if (instrumentSelector != null) {
                instrumentSelector.refresh();
            }
        }

        @Override
        public void onFailure() {

        }
    };
    /**
     * Second step of the SI check started by shouldStartSiCheck. Non-null card info moves on to
     * the eligibility check, and null info or a failure goes straight to payment.
     */
    private ResponseCallback<SiCardInfoModel, HttpsErrorCodes> siCardInfoCallback =
            new ResponseCallback<SiCardInfoModel, HttpsErrorCodes>() {
                @Override
                public void onSuccess(SiCardInfoModel siCardInfoResponse) {
                    if (StringUtils.isNotNull(siCardInfoResponse)) {
                        PayUWrapper.isCardEligibleForSi(PendingPaymentActivity.this, siCardInfoResponse, siEligibilityCallback);
                    } else {
                        continueToPay();
                    }
                }

                @Override
                public void onFailure(Throwable cause, HttpsErrorCodes errorResponse) {
                    continueToPay();
                    OLog.debug("Failed - EndpointRoutes.GET_SI_CARD_INFO");
                }
            };
    /**
     * Last step of the SI check. The auto-pay sheet appears only when the show count is below its
     * configured limit and the reply data is Boolean true. Every other outcome pays at once.
     */
    private OlaMoneyCallback siEligibilityCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (appDataStore.getCustomerProfile().getAutoPayShowCount() < appDataStore.getCustomerProfile().getAutoPayShowCountConfig()
                    && StringUtils.isNotNull(response)) {
                Object data = response.data;
                if (data instanceof Boolean && (Boolean) data) {
                    // The card's attributes are bound to the helper before the sheet view is
                    // created and shown. The sheet's buttons later call onAutoPayContinue or
                    // onSkipAndPay.
                    showCvvEntry(selectedPaymentOption.mInstrument.attributes);
                    showAutoPaySheet(paymentUiHelper.createSheetView());
                    return;
                }
            }
            continueToPay();
        }

        @Override
        public void onFailure(OlaResponse response) {
            continueToPay();
            OLog.debug("Failed - OM - PayUWrapper.isCardEligibleForSi(...)");
        }
    };

    /**
     * Starts PayPal linking for the ADD_PAYPAL action, using the session currency and this
     * activity as both the context and the PaypalLinkListener.
     */
    private void fetchBlockerScreen() {
        loader.show();

        if (StringUtils.isNotNull(appDataStore)) {
            PaymentApi paymentService =
                    appDataStore.getService(PaymentApi.class);
            // The source label goes out lowercased, as "blocker screen".
            new PaypalLinker().startLinking(CustomerSession.getInstance(this).getCurrencyCode(),
                    this,
                    paymentService,
                    this,
                    "Blocker Screen".toLowerCase());
        }
    }

    /**
     * Returns true only after it has started the asynchronous SI card-info request. The caller
     * must then not pay, because the callbacks call continueToPay. A card qualifies when its id
     * appears in the selector's list, selectedInstrument has no siConsent value yet and the card
     * has a bin.
     */
    private boolean shouldStartSiCheck() {
        if ("CARD".equalsIgnoreCase(selectedPaymentOption.mInstrument.attributes.type)) {
            String instrumentId = selectedPaymentOption.mInstrument.instrumentId;
            if (StringUtils.isNotEmpty(instrumentId)) {
                    for (InstrumentItem instrumentWrapper : instrumentSelector.getInstruments()) {
                        if (StringUtils.isNotNull(instrumentWrapper.mInstrument) &&
                                instrumentId.equalsIgnoreCase(instrumentWrapper.mInstrument.instrumentId)
                                && StringUtils.isNotNull(selectedInstrument)
                                && StringUtils.isNotNull(selectedInstrument.attributes)
                                && !StringUtils.isNotNull(selectedInstrument.attributes.siConsent)
                                && StringUtils.isNotEmpty(selectedPaymentOption.mInstrument.attributes.cardBin)) {
                            // The request is keyed by the card bin, and siCardInfoCallback
                            // receives the reply.
                            SiCardApi.getSiCardInfo(appDataStore.getDataManager(), selectedPaymentOption.mInstrument.attributes.cardBin,
                                    siCardInfoCallback);
                            // Returns on the first matching list entry, so at most one request is
                            // sent per click.
                            return true;
                        }

                    }

            }
        }
        return false;
    }

    private void closeWithAnimation() {
        // The transition is overridden right after finish so that the screen slides down instead
        // of using the default exit.
        finish();
        overridePendingTransition(R.anim.noanimation, R.anim.slidedown);
    }

    /**
     * Query for the outstanding-payment fetch. currency_code is left out when empty, while
     * instrument_type is always put, even when the intent had none and it is null.
     */
    private Map<String, String> buildRequestParams() {
        UserProfile profile = appDataStore.getCustomerProfile();
        Map<String, String> entries = new HashMap<>();
        entries.put("user_id", profile.getUserId());
        entries.put("instrument_type", instrumentType);
        if (StringUtils.isNotEmpty(currencyCode)) {
            entries.put("currency_code", currencyCode);
        }
        return entries;
    }

    private int getChangeInstrumentIcon() {
        // Returns 0, meaning no end drawable, only when the fetched payment forbids changing the
        // instrument. Before the fetch arrives, the arrow is shown.
        return (paymentInfo != null && !paymentInfo.isChangeInstrumentAllowed) ? 0 : R.drawable.arrow_down;
    }

    /**
     * Returns true when the selector's copy of the selected card has siConsent explicitly false,
     * and binds that entry's attributes to the auto-pay helper. It does not show the sheet itself.
     * A null siConsent is left to shouldStartSiCheck.
     */
    private boolean tryAutoPayConsent() {
        if ("CARD".equalsIgnoreCase(selectedPaymentOption.mInstrument.attributes.type)) {
            String instrumentId = selectedPaymentOption.mInstrument.instrumentId;
            if (StringUtils.isNotEmpty(instrumentId) && StringUtils.isNotNull(instrumentSelector)) {
                    for (InstrumentItem instrumentWrapper : instrumentSelector.getInstruments()) {
                        if (StringUtils.isNotNull(instrumentWrapper.mInstrument) &&
                                instrumentId.equalsIgnoreCase(instrumentWrapper.mInstrument.instrumentId) &&
                                instrumentWrapper.mInstrument.attributes != null &&
                                instrumentWrapper.mInstrument.attributes.siConsent != null &&
                                !instrumentWrapper.mInstrument.attributes.siConsent) {
                            showCvvEntry(instrumentWrapper.mInstrument.attributes);
                            return true;
                        }
                    }

            }
        }
        return false;
    }

    private void initMessageHandler() {
        // Created on the thread that runs onCreate, so delayed messages are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1100 re-opens the instrument selector
                if (msg.what == 1100) {
                    // Simulates a tap on pay_card, which opens the selector only under that
                    // button's own conditions.
                    payCardButton.performClick();
                }
            }
        };
    }

    private void initiatePayment() {
        // The request body is built from selectedInstrument at call time, and the reply arrives in
        // initiateCallback.
        AppComponent.get(this).getDataManager().getPaymentService().initiatePayment(initiateCallback, buildPaymentJson(selectedInstrument));
        loader.show();
    }

    /**
     * Starts an external UPI transaction through UPIWrapper. The amount and breakup come from
     * paymentInfo, and the payee VPA, merchant transaction id and remarks are sent as empty
     * strings.
     */
    private void startUpiPayment() {
        UserProfile customerProfile;
        customerProfile = UserProfile.getInstance(this);
        UpiRequest upiRequest = new UpiRequest();
        PaymentDetails paymentDetails = new PaymentDetails();
        // The instrument id is set only when the instrument has attributes. Otherwise the request
        // carries no instrument id.
        if (selectedInstrument != null && selectedInstrument.attributes != null) {
            upiRequest.instrumentId = selectedInstrument.instrumentId;
        }
        paymentDetails.userId = customerProfile.getClearUserId();
        paymentDetails.version = "5.6.6";
        paymentDetails.paymentBreakups = mapPaymentBreakups(paymentInfo.paymentBreakup);
        upiRequest.paymentDetails = paymentDetails;
        upiRequest.userId = customerProfile.getUserId();
        upiRequest.payeeVpa = "";
        upiRequest.merchantTransactionId = "";
        upiRequest.amount = paymentInfo.paymentAmount;
        upiRequest.remarks = "";
        upiWrapper = new UPIWrapper(this, new UPIWrapper.UPICallback() {
            @Override
            public void onSuccess2(UPIWrapper.ACTION action, Object olaResponse) {
                trackPaymentContinue("success");
                loader.dismiss();
                finish();
            }

            @Override
            public void onPending(UPIWrapper.ACTION action, Object response) {
                loader.dismiss();
                HashMap<String, String> arguments = new HashMap<>();
                if (response != null) {
                    // The pending response is used as a map of display_header and display_message
                    // pairs, the same keys that the defaults below fill in.
                    arguments.putAll((HashMap<String, String>) response);
                } else {
                    arguments.put("display_header", getString(R.string.upi_pending_header));
                    arguments.put("display_message", getString(R.string.upi_pending_text));
                }
                showDisplayDialog(arguments);
            }

            @Override
            public void onFailure2(UPIWrapper.ACTION action, Object response) {
                trackPaymentContinue("failure");
                loader.dismiss();
                HashMap<String, String> arguments = new HashMap<>();
                String message = (String) response;
                // A failure with an empty message records the failure and drops the loader without
                // a dialog.
                if (!TextUtils.isEmpty(message)) {
                    arguments.put("display_header", getString(R.string.failure));
                    arguments.put("display_message", message);
                    showDisplayDialog(arguments);
                }
            }
        });
        upiWrapper.handleAction(UPIWrapper.ACTION.TRANSACTION_EXTERNAL_INITIATE, upiRequest);
    }

    private boolean hasErrorMessage() {
        // True only after readPaymentStatus has stored a status whose message is not empty.
        return (paymentStatus != null) && (StringUtils.isNotEmpty(paymentStatus.message));
    }

    private void fetchPendingPayment() {
        Map<String, String> params = buildRequestParams();
        // Called from onCreate and again after a successful request 101 result. The reply reaches
        // fetchCallback.
        AppComponent.get(this).getDataManager().getPaymentFetcher().fetchOutstandingPayments(fetchCallback, params);
        loader.show();
    }

    /**
     * Shared final step of the pay flow, reached from the pay_now click, the SI callbacks and both
     * auto-pay sheet buttons. Checks run in this order: no instrument shows an error, an
     * OLA_CREDIT screen paid with OM opens the postpaid screen, VPA starts UPI, OM without enough
     * cash opens the low-balance dialog, and everything else initiates payment.
     */
    private void continueToPay() {
        errorLayout.setVisibility(View.GONE);
        if (selectedInstrument == null || selectedInstrument.attributes == null) {
            PaymentUtils.showErrorDialog(null, dialogHelper, PendingPaymentActivity.this, false);
        } else {
            // This applies only when the screen was launched with instrument_type OLA_CREDIT and
            // the chosen instrument is OM. Its result returns under request code 105.
            if ("OLA_CREDIT".equalsIgnoreCase(instrumentType) && "OM".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                Analytics.trackEvent("Clear Ola credit clicked");
                Intent olaCreditIntent = new Intent(this, OMPostpaidActivity.class);
                olaCreditIntent.putExtra("launch_state", 3);
                olaCreditIntent.putExtra("source", "hard_block");
                startActivityForResult(olaCreditIntent, 105);
                return;
            } else {
                trackEvent("Continue to Pay clicked", "Pending payment", selectedInstrument.attributes.type);
            }

            if ("VPA".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                startUpiPayment();
                // The loader is shown after the UPI call starts, and each UPI callback dismisses
                // it.
                loader.show();
            } else {
                // Example: for an amount of 250 and a cash balance of 249.99, the low-balance
                // dialog opens and nothing is initiated.
                if ("OM".equalsIgnoreCase(selectedInstrument.attributes.type)) {
                    // olaCashBalance stays 0 until the account summary requested in onCreate arrives.
                    // Until then, any positive amount opens the low-balance dialog for OM.
                    if (olaCashBalance < payableAmount) {
                        LowBalanceAlertDialogFragment.newInstance(lowBalanceListener, String.valueOf(payableAmount)).show(getSupportFragmentManager(),
                                LowBalanceAlertDialogFragment.TAG);
                        return;
                    }
                }
                initiatePayment();
            }
        }
    }

    private void trackScreenShown() {
        HashMap<String, String> param = new HashMap<>();
        param.put("type", instrumentType);
        param.put("source", "confirmation panel");
        Analytics.trackEvent("payment pending screen shown", param);
    }

    private void showToast(String message) {
        // One inflated custom view is reused for every toast from this screen.
        Toast toast = new Toast(getApplicationContext());
        toast.setView(customToastView);
        TextView toastText = (TextView) customToastView.findViewById(R.id.toastText);
        toastText.setHeight(getResources().getDimensionPixelSize(R.dimen.margin_56));
        toastText.setText(message);
        // Fills the width at the bottom, raised by the margin_16 dimension. Its text height is
        // fixed to margin_56.
        toast.setGravity(
                Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, getResources().getDimensionPixelSize(R.dimen.margin_16));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void trackPaymentContinue(String response) {
        HashMap<String, String> params = new HashMap<>();
        params.put("response", response);
        // The payment type falls back to "NA" when no instrument or attributes are selected.
        params.put("payment type", selectedInstrument != null && selectedInstrument.attributes != null ?
                selectedInstrument.attributes.type : "NA");
        params.put("source", "confirmation panel");
        Analytics.trackEvent("payment pending continue to pay clicked", params);
    }

    public void dismissBottomSheet() {
        bottomSheet.dismiss();
    }

    public void trackStep2Shown() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "confirmation panel");
        Analytics.trackEvent("payment pending step2 payment screen shown", params);
    }


    @Override
    public void onPaymentsUpdated() {
        // Refetches the instrument list. statusCallback then refreshes the selector and reopens
        // it.
        appDataStore.getDataManager().getPaymentFetcher().fetchInstruments(statusCallback);
        loader.show();
    }

    @Override
    public void onAutoPayContinue() {
        // By now the sheet has already reported the consent choice through onConsentChanged.
        bottomSheet.dismiss();
        ScreenEventTracker.track("auto_pay_sheet_continue_clicked", "Blocker Screen");
        continueToPay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of OMPostpaidActivity. Success closes the blocker, and anything else only
            // records the failure.
            case 105:
                if (resultCode == RESULT_OK) {
                    trackPaymentContinue("success");
                    finish();
                } else {
                    trackPaymentContinue("failure");
                }
                break;
            case 101:
                // On success the selector refreshes and is queued to reopen. The payment status is
                // read before the refetch so that its reply can consult hasErrorMessage.
                if (resultCode == RESULT_OK) {
                    instrumentSelector.refresh();
                    Message message = handler.obtainMessage(1100);
                    handler.sendMessageDelayed(message, 300);
                    readPaymentStatus(data);
                    fetchPendingPayment();
                } else {
                    // A cancelled result without extras shows nothing.
                    if (data != null && data.getExtras() != null) {
                        ErrorMapper.showPaymentError(data, dialogHelper, getApplicationContext());
                    }
                }
                break;
            // Result of EnterCvvActivity. With consent given and a message returned, the message
            // is toasted and instruments are refetched through successCallback, which finishes the
            // screen. Otherwise a success finishes at once.
            case 113:
                if (resultCode == RESULT_OK) {
                    if (siConsent && StringUtils.isNotNull(data)
                            && StringUtils.isNotNull(data.getExtras())
                            && StringUtils.isNotEmpty(data.getStringExtra("message"))) {
                        showToast(data.getStringExtra("message"));
                        appDataStore.getDataManager().getPaymentFetcher().fetchInstruments(successCallback);
                    } else {
                        trackPaymentResponse("success");
                        finish();
                    }
                } else {
                    // As with 101, a failure without extras is neither tracked nor shown.
                    if (data != null && data.getExtras() != null) {
                        trackPaymentResponse("failure");
                        ErrorMapper.showPaymentError(data, dialogHelper, getApplicationContext());
                    }
                }
                break;
            // Result of PaymentBrowserActivity, started for a redirect in initiateCallback.
            case 131:
                if (resultCode == RESULT_OK) {
                    finish();
                } else if (data != null && data.getExtras() != null) {
                    ErrorMapper.showPaymentError(data, dialogHelper, getApplicationContext());
                }
                break;
            case 103:
                // Reloads the balance for any result code. balanceListener then refreshes the
                // selector.
                new OlaMoneyBalanceLoader(this).fetchBalance(new WeakReference<BalanceLoadListener>(balanceListener));
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The view model's services get first claim on back presses. The screen closes only when
        // there are none or they do not consume the press.
        if (viewModel.getHyperServices() == null || !viewModel.getHyperServices().onBackPressed()) {
            closeWithAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_card:
                // The selector opens only when the session has payment details and the fetched
                // payment allows changing the instrument.
                if (paymentStore.getPaymentDetails() != null
                        && paymentInfo != null && paymentInfo.isChangeInstrumentAllowed) {
                    instrumentSelector.setCurrencyCode(paymentInfo.paymentCurrencyCode);
                    instrumentSelector.refresh();
                    View instrumentView = instrumentSelector.getContentView();
                    if (instrumentView != null) {
                        // Shown through instrumentListener, which is sheetListener, so the shared
                        // bottom sheet displays it and expands it.
                        instrumentListener.showSheet(instrumentView);
                    }
                }
                break;
            case R.id.pay_now:
                // SI handling runs only when the profile has it enabled and the app config is
                // India. Otherwise the click pays directly.
                if (siEnabled && appDataStore.getAppConfig().isIndia()) {
                    // Because of short-circuiting, tryAutoPayConsent runs and binds attributes
                    // only while the show count is below its limit. When it does not show the
                    // sheet, shouldStartSiCheck may start an asynchronous check, and only when it
                    // does not is payment made here.
                    if (appDataStore.getCustomerProfile().getAutoPayShowCount()
                            < appDataStore.getCustomerProfile().getAutoPayShowCountConfig()
                            && tryAutoPayConsent()) {
                        showAutoPaySheet(paymentUiHelper.createSheetView());
                    } else if (!shouldStartSiCheck()) {
                        continueToPay();
                    }
                } else {
                    continueToPay();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_payment);
        // Must be set before fetchPendingPayment, since buildRequestParams reads the customer
        // profile from it.
        appDataStore = ((OlaApp) getApplication()).getAppComponent();
        loader = new LoadingDialog(this);
        olaClient = OlaClient.getInstance((Context) this);
        // When the intent lacks instrument_type, currency_code is not read either, and both stay
        // null.
        if (getIntent().hasExtra("instrument_type")) {
            instrumentType = getIntent().getStringExtra("instrument_type");
            currencyCode = getIntent().getStringExtra("currency_code");
        }

        dialogHelper = new DialogHelper2(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fullScreenProgressBar = (RelativeLayout) findViewById(R.id.full_screen_progress_bar);
        // Stays visible until the outstanding-payment fetch succeeds.
        fullScreenProgressBar.setVisibility(View.VISIBLE);
        payNowButton = (TextView) findViewById(R.id.pay_now);
        footerText = (TextView) findViewById(R.id.footer);
        cardText = (TextView) findViewById(R.id.card_text);
        payCardButton = (TextView) findViewById(R.id.pay_card);
        paymentNavigator = new PaymentActionHandler(this);
        amountText = (TextView) findViewById(R.id.amount);
        rupeeSymbolText = (TextView) findViewById(R.id.total_bill_money_text_rs_symbol);
        dottedLine1 = findViewById(R.id.dotted_line1);
        dottedLine2 = findViewById(R.id.dotted_line2);
        errorLayout = findViewById(R.id.error_layout);
        payNowButton.setOnClickListener(this);
        payCardButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(view -> closeWithAnimation());
        paymentStore = CustomerSession.getInstance(getApplicationContext());
        bottomSheet = new BottomSheetDialog(this);
        setInstrumentListener(sheetListener);
        PaymentSheet.PaymentSheetBuilder builder = new PaymentSheet.PaymentSheetBuilder();
        builder.setContext(this);
        // The selector holds this activity only through a weak reference for its selection
        // callbacks.
        builder.setListener(new WeakReference<PaymentSelectionListener>(this));
        builder.setProfileType("personal");
        builder.setSource("Pending payment");
        builder.setCurrencyCode(currencyCode);
        builder.setSelectionEnabled(true);
        instrumentSelector = builder.build();
        paymentUiHelper = new AutoPaySheetHelper(this, this);
        // The balance reload starts only when the session already holds payment details.
        if (paymentStore.getPaymentDetails() != null) {
            instrumentFetcher = new OlaMoneyBalanceLoader(this);
            instrumentFetcher.fetchBalance(new WeakReference<BalanceLoadListener>(balanceListener));

        }
        siEnabled = appDataStore.getCustomerProfile().getSiEnabled();
        layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent because the view is handed to each Toast.
        customToastView = layoutInflater.inflate(R.layout.custom_toast, null, false);
        // Two requests start here. The outstanding-payment reply goes to fetchCallback, and the
        // balance reply goes to this activity's onSuccess and onFailure.
        fetchPendingPayment();
        olaClient.fetchBalance(this, new VolleyTag(OMPostpaidActivity.TAG, TAG, null));
        trackScreenShown();
        // Runs after the fetch has started. The queued reopen messages are sent only from later
        // callbacks.
        initMessageHandler();
        ViewModelProvider.Factory factory = new ViewModelProvider.NewInstanceFactory();
        viewModel = new ViewModelProvider(this, factory).get(DortarixPaymentViewModel.class);
        // The observer follows this activity's lifecycle, and getContentIfNotHandled in the
        // handler makes each event act once.
        viewModel.getEvents().observe(this, event -> {
            handleDortarixEvent(event);
        });
    }

    @Override
    public void onFailure(OlaResponse response) {
        loader.dismiss();
        // Only reply 675 gets a dialog. Every other failure just dismisses the loader.
        switch (response.which) {
            case 675:
                Analytics.trackEvent("Ola credit payment failure shown");
                dialogHelper.showDialog(getString(R.string.payment_failed), getString(R.string.credit_payment_failed_text));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (instrumentSelector != null) {
            // Reloads the selector each time the screen returns to the foreground, for example
            // after returning from an add-card or UPI screen.
            instrumentSelector.reload();
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        loader.dismiss();
        switch (response.which) {
            // Reply 100 with an AccountSummary updates both balance fields from the balance named
            // cash. If several balances match, the last one wins.
            case 100:
                if (response.data != null && response.data instanceof AccountSummary) {
                    AccountSummary account = (AccountSummary) response.data;
                    for (Balance balance : account.balances) {
                        if (Constants.BalanceTypes.cash.name().equals(balance.getName())) {
                            // The stored profile balance is truncated to an int, so 249.99 becomes
                            // 249. The OM check in continueToPay uses the untruncated cash balance.
                            olaCashBalance = balance.amount;
                            olaBalance = (int) balance.amount;
                            appDataStore.getCustomerProfile().setOlaBalance(olaBalance);
                        }
                    }
                }
                break;

            // Reply 675 closes the screen only when its data is a CreditTransferResponse.
            case 675:
                if (response.data instanceof CreditTransferResponse) {
                    finish();
                }
        }
    }

    @Override
    public void onSkipAndPay() {
        // Same path as onAutoPayContinue but under a different event. siConsent keeps whatever the
        // sheet last reported.
        bottomSheet.dismiss();
        ScreenEventTracker.track("skip_and_pay_clicked", "Blocker Screen");
        continueToPay();
    }

    public void trackPaymentResponse(String response) {
        HashMap<String, String> param = new HashMap<>();
        param.put("response", response);
        param.put("source", "confirmation panel");
        Analytics.trackEvent("payment pending step2 payment response", param);
    }

    /**
     * Wraps the instrument attributes with Parceler under "inst_attr" and binds them to the
     * auto-pay helper. Nothing is shown here.
     */
    private void showCvvEntry(InstrumentAttributes instrumentAttributes) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("inst_attr", Parcels.wrap(instrumentAttributes));
        paymentUiHelper.bindArguments(bundle);

    }

    private void handleChargeResult(JSONObject data) {
        // CHARGED in any letter case closes the screen. Any other status, including null, shows
        // the inline error area.
        String status = DortarixStatusParser.getStatus(data, true);
        if ("CHARGED".equalsIgnoreCase(status)) {
            finish();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts a selector option and updates the pay button. An unavailable GPAY is swapped for the
     * selector's default when nothing is selected yet and is otherwise ignored. Example: when the
     * fetch picks GPAY on a device without it, the default instrument is used instead.
     */
    private void selectPaymentOption(InstrumentItem option) {
        if ("GPAY".equalsIgnoreCase(option.getType()) && !paymentStore.isGpayAvailable()) {
            if (selectedPaymentOption == null) {
                option = instrumentSelector.getDefaultInstrument();
            } else {
                option = null;
            }
        }
        // A null option, whether ignored or an absent default, leaves both selection fields
        // unchanged.
        if (option != null) {
            selectedPaymentOption = option;
            selectedInstrument = selectedPaymentOption.mInstrument;
            updatePayButton(selectedInstrument.attributes);
        }
    }

    private void trackEvent(String event, String source, String paymentType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Source", source);
        hashMap.put("type", paymentType);
        Analytics.trackEvent(event, hashMap);
    }

    @Override
    public void onConsentChanged(boolean isChecked) {
        // Recorded here and applied later. It is copied into the CVV payload, and request 113 uses
        // it to decide between a refetch and an immediate finish.
        siConsent = isChecked;
    }

    private void showAutoPaySheet(View view) {
        // Recreates the dialog only when the field is null.
        if (!StringUtils.isNotNull(bottomSheet)) {
            bottomSheet = new BottomSheetDialog(this);
        }
        if (view != null) {
            // A view that is still attached to a previous parent is removed first, because Android
            // refuses to add a child that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ConstraintLayout layout = view.findViewById(R.id.auto_pay_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheet.setContentView(view);
            bottomSheet.show();
            ScreenEventTracker.track("auto_pay_action_sheet_shown", "Blocker Screen");
            // Each showing raises the stored show count, which the pay_now click and
            // siEligibilityCallback compare against the configured limit.
            appDataStore.getCustomerProfile().setAutoPayShowCount(
                    appDataStore.getCustomerProfile().getAutoPayShowCount() + 1);
        }
    }

    /**
     * Acts on each view-model event at most once. hide_loader drops the loader, need_init_data
     * starts the payment and then checks the charge status, init_data_loaded is ignored, and any
     * other event is read as a charge result.
     */
    private void handleDortarixEvent(OneTimeEvent<DortarixSdkResponse> event) {
        DortarixSdkResponse response = event.getContentIfNotHandled();
        if (response != null) {
            if ("hide_loader".equals(response.event)) {
                loader.dismiss();
            } else if ("need_init_data".equals(response.event)) {
                try {
                    // startPayment is reached only when the data has a merchantId, since getString
                    // throws first otherwise. The charge status is checked either way.
                    String merchantId = response.data.getString("merchantId");
                    viewModel.startPayment(PendingPaymentActivity.this);
                } catch (JSONException ignored) {
                }
                handleChargeResult(response.data);
            } else if (!"init_data_loaded".equals(response.event)) {
                handleChargeResult(response.data);
            }
        }
    }

    @Override
    public void onPaypalFailure(String title, String description) {
        loader.dismiss();
        // A blank title or description is replaced by the generic header or the PayPal failure
        // text.
        if (!StringUtils.isNotEmpty(title)) {
            title = getString(R.string.generic_failure_header);
        }
        if (!StringUtils.isNotEmpty(description)) {
            description = getString(R.string.paypal_failure_desc);
        }
        dialogHelper.showDialog(title, description);
    }

    /**
     * Copies the fetched breakups field by field into the UPI model's breakup type, keeping their
     * order. An empty list gives an empty list.
     */
    private List<PaymentDetails.PaymentBreakup> mapPaymentBreakups(List<PaymentBreakup> breakups) {
        ArrayList<PaymentDetails.PaymentBreakup> localBreakups = new ArrayList<>();
        for (PaymentBreakup breakupItem :
                breakups) {
            PaymentDetails.PaymentBreakup localBreakup = new PaymentDetails.PaymentBreakup();
            localBreakup.amount = breakupItem.amount;
            localBreakup.currency = breakupItem.currency;
            localBreakup.transactionRefId = breakupItem.transactionRefId;
            localBreakup.transactionSubType = breakupItem.transactionSubType;
            localBreakup.vertical = breakupItem.vertical;
            localBreakup.udf1 = breakupItem.udf1;
            localBreakup.udf2 = breakupItem.udf2;
            localBreakup.udf3 = breakupItem.udf3;
            localBreakup.udf4 = breakupItem.udf4;
            localBreakup.udf5 = breakupItem.udf5;
            localBreakups.add(localBreakup);
        }
        return localBreakups;
    }

    private void showDisplayDialog(HashMap<String, String> arguments) {
        // A new message is dropped while another dialog is showing.
        if (!dialogHelper.isShowing()) {
            dialogHelper.showDialogWithButton(arguments.get("display_header"), arguments.get("display_message"), "GOT IT");
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
    }

    private void renderPaymentInfo(RidePaymentDetail paymentinfo) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.rules_parent);
        // Clearing first keeps a refetch from adding the display rows twice.
        parent.removeAllViews();
        if (paymentinfo.displayItems != null && paymentinfo.displayItems.size() != 0) {
            parent.setVisibility(View.VISIBLE);
            for (RidePaymentDetail.DisplayItem item : paymentinfo.displayItems) {
                RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.payment_display_layout, parent, false);
                TextView title = (TextView) layout.findViewById(R.id.title);
                title.setText(item.label);
                TextView value = (TextView) layout.findViewById(R.id.value);
                value.setText(item.value);
                parent.addView(layout);
            }
        } else {
            parent.setVisibility(View.GONE);
        }
        currencyCode = paymentinfo.paymentCurrencyCode;
        payNowButton.setText(paymentinfo.ctaText);
        footerText.setText(paymentinfo.footerText);
        paymentAmount = paymentinfo.paymentAmount;
        // Example: "249.50" becomes 249.5, which continueToPay compares with the cash balance.
        payableAmount = Double.parseDouble(paymentAmount);
        toolbar.setTitle(paymentinfo.header);
        amountText.setText(paymentAmount);
        rupeeSymbolText.setText(paymentinfo.paymentCurrency);
        cardText.setText(paymentinfo.paymentTitle);
        // The first key that the map's iterator yields becomes the starting instrument. An empty
        // map makes next() throw NoSuchElementException.
        String instrument_id = paymentinfo.mInstrumentDetailsMap.entrySet().iterator().next().getKey();
        selectedInstrument = paymentinfo.mInstrumentDetailsMap.get(instrument_id);
        if (selectedInstrument != null) {
            // The id comes from the map key. It is written onto the map value before
            // selectPaymentOption may replace the field with another instrument.
            selectedInstrument.instrumentId = instrument_id;
            selectPaymentOption(InstrumentsFactory.create(selectedInstrument));
        }
        // When selectPaymentOption rejected the new option, the selector keeps the option from an
        // earlier render.
        instrumentSelector.setSelectedInstrument(selectedPaymentOption);
        instrumentSelector.refresh();
        // Hides the instrument row and its dividers, which also removes the way into the selector.
        if (paymentinfo.hidePaymentBreakup) {
            cardText.setVisibility(View.GONE);
            payCardButton.setVisibility(View.GONE);
            dottedLine1.setVisibility(View.GONE);
            dottedLine2.setVisibility(View.GONE);
        }
        // pay_now becomes clickable only after the payment is rendered.
        payNowButton.setEnabled(true);
    }

    @Override
    public void onInstrumentChanged(InstrumentItem instrumentWrapper) {
        if (instrumentWrapper != null && selectedInstrument != null) {
            String instrument_id = selectedInstrument.instrumentId;
            if (instrument_id != null) {
                if (!instrument_id.equals(instrumentWrapper.mInstrument.instrumentId)) {
                    selectPaymentOption(instrumentWrapper);
                }
            }
        }
        instrumentListener.dismissSheet(true);
    }

    private void readPaymentStatus(Intent intent) {
        // The status is kept for hasErrorMessage before the handler processes the result.
        PaymentResultHandler resultHandler = new PaymentResultHandler(this, intent);
        paymentStatus = resultHandler.getPaymentStatus();
        resultHandler.process();
    }

    public void setInstrumentListener(PaymentSheetListener instrumentListener) {
        this.instrumentListener = instrumentListener;
    }


    /**
     * Sets the pay_card label and icons for the chosen type and does nothing when the type or
     * title is null. The start icon comes from the brand or type, and the end icon is the change
     * arrow from getChangeInstrumentIcon.
     */
    private void updatePayButton(InstrumentAttributes attributes) {
        String type = attributes.type;
        if (type != null && attributes.title != null) {
            switch (type.toUpperCase()) {
                case "CARD":
                    // A card's nickname, when set, takes the place of the title.
                    if (StringUtils.isNotEmpty(selectedPaymentOption.nickName)) {
                        payCardButton.setText(selectedPaymentOption.nickName);
                    } else {
                        // Shows the last 9 characters of the title. For a 19-character title that
                        // is characters 10 to 18. A title shorter than 9 characters shows whole.
                        payCardButton.setText(attributes.title.substring(Math.max(0, attributes.title.length() - 9),
                                attributes.title.length()));
                    }

                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getCardBrandIcon(attributes.brand), 0,
                            getChangeInstrumentIcon(), 0);
                    break;
                case "OM":
                    // Shows the int balance stored in the profile by onSuccess, so 249.99 appears
                    // as 249.
                    payCardButton.setText(String.format(getString(R.string.ola_money_compact),
                            String.valueOf(appDataStore.getCustomerProfile().getOlaBalance())));
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(attributes.type),
                            0, getChangeInstrumentIcon(), 0);
                    break;
                case "OLA_CREDIT":
                    payCardButton.setText(String.format(getString(R.string.string_rs_string),
                            attributes.title, String.valueOf(appDataStore.getCustomerProfile().getOlaCreditBalance())));
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(attributes.type),
                            0, getChangeInstrumentIcon(), 0);
                    break;
                case "JIO_MONEY":
                    payCardButton.setText(String.format(getString(R.string.jio_money_compact),
                            String.valueOf(appDataStore.getCustomerProfile().getOlaCreditBalance())));
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(attributes.type),
                            0, getChangeInstrumentIcon(), 0);
                    break;
                case "VPA":
                    payCardButton.setText(attributes.title);
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(
                            PaymentUtils.getInstrumentIcon(TextUtils.isEmpty(attributes.vpaSource) ? attributes.type : attributes.vpaSource),
                            0, getChangeInstrumentIcon(), 0);
                    break;
                case "PAYPAL":
                    payCardButton.setText(attributes.title);
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(attributes.type),
                            0, getChangeInstrumentIcon(), 0);
                    break;
                default:
                    payCardButton.setText(attributes.title);
                    payCardButton.setCompoundDrawablesWithIntrinsicBounds(PaymentUtils.getInstrumentIcon(attributes.type),
                            0, getChangeInstrumentIcon(), 0);
                    break;
            }
        }
    }

    /**
     * Builds the initiate-payment body. instrument_type is taken from attributes.subType, and the
     * breakup is serialized with Gson into a JSON array. The currency, device id and location are
     * added only when present.
     */
    private JSONObject buildPaymentJson(Instrument instrument) {
        JSONObject payload = new JSONObject();
        try {

            if (paymentInfo != null && StringUtils.isNotEmpty(paymentInfo.paymentCurrencyCode)) {
                payload.put("currency_code", paymentInfo.paymentCurrencyCode);
            }
            payload.put("user_id", appDataStore.getCustomerProfile().getUserId());
            payload.put("instrument_type", instrument.attributes != null ? instrument.attributes.subType : null);
            payload.put("instrument_id", instrument.instrumentId);
            if (paymentInfo != null) {
                payload.put("payment_breakup", new JSONArray(new Gson().toJson(paymentInfo.paymentBreakup)));
            }
            String deviceId = DeviceInfo.getDeviceId();
            if (StringUtils.isNotEmpty(deviceId)) {
                payload.put("device_id", deviceId);
            }
            final Location userLocation = appDataStore.getCustomerProfile().getUserLocation();
            if (userLocation != null) {
                payload.put("user_lat", String.valueOf(userLocation.getLatitude()));
                payload.put("user_lng", String.valueOf(userLocation.getLongitude()));
            }
            final JSONObject metaData = new JSONObject();
            JSONObject browserInfo = new JSONObject();
            browserInfo.put("acceptHeader", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // The user agent comes from a new WebView, so this method has to run on the UI thread.
            browserInfo.put("userAgent", new WebView(this).getSettings().getUserAgentString());
            metaData.put("browserInfo", browserInfo);
            payload.put("metadata", metaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    private void openCvvEntry(PaymentPayload payload) {
        // The CVV screen's result returns under request code 113.
        EnterCvvActivity.startForResult(this, "pending_payment", payload, 113);

    }

    /**
     * The dismiss listener is replaced only when a new one is given. Otherwise the sheet keeps its
     * earlier listener.
     */
    public void showBottomSheet(View view, DialogInterface.OnDismissListener listener) {
        if (view != null) {
            if (listener != null) {
                bottomSheet.setOnDismissListener(listener);
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheet.setContentView(view);
            bottomSheet.show();
        }
    }

    @Override
    public void onInstrumentAction(String actionId, InstrumentItem wrapper) {
        // The sheet is dismissed before any action runs.
        instrumentListener.dismissSheet(false);
        switch (actionId) {
            case "ADD_EXTERNAL_VPA":
            case "SETUP_EXTERNAL_VPA":
                Analytics.trackEvent("click on import VPA", com.lorvinor.customer.utils.StringUtils.buildAttributes("external", "Bill"));
                // After the UPI setup returns, instruments are refetched and statusCallback
                // reopens the selector.
                paymentNavigator.handleVpaAction(actionId, null, new UpiResultListener() {
                    @Override
                    public void onResult() {
                        appDataStore.getDataManager().getPaymentFetcher().fetchInstruments(statusCallback);
                        loader.show();
                    }
                });
                break;
            case "ADD_PAYPAL":
                fetchBlockerScreen();
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putString("currency_code", currencyCode);
                bundle.putString("source_screen", "Blocker Screen");
                // The add-card flow type is null when the wrapper, its instrument or its
                // attributes are missing.
                bundle.putString("ADD_CARD_FLOW_TYPE",
                        (wrapper == null || wrapper.mInstrument == null || wrapper.mInstrument.attributes == null)
                                ? null : wrapper.mInstrument.attributes.addCardFlowType);
                // Every other action id goes to PaymentActionHandler with this bundle.
                paymentNavigator.handleAction(actionId, bundle);
        }
    }

    @Override
    public void onShowInstrument(InstrumentItem instrument) {
        // The card's view screen (PaymentActionHandler's DELETE_CARD action) shows the instrument.
        Bundle bundle = new Bundle();
        // The whole instrument is wrapped with Parceler under the key PARCEL.
        bundle.putParcelable("PARCEL", Parcels.wrap(instrument.mInstrument));
        paymentNavigator.handleAction("DELETE_CARD", bundle);

    }

    @Override
    public void onProfileChanged(ProfileItem profileInstrument) {
    }

}
