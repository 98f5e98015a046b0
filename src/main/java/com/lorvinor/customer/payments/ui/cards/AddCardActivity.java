/*
 * Collects a new payment card in a step-by-step form, validates each field as focus moves, and
 * then saves the card by one of two routes. For INR cards, the route fetches a card hash, saves
 * the card through PayUWrapper, validates the saved card with the server, and then starts a
 * saved-card payment. For other currencies, a PaymentProcessor chosen from the gateway config by
 * currency adds the card, or adds it and pays. That route may continue through an IDENTIFY or
 * CHALLENGE step before the instrument list is refreshed. Each successful route shows a dialog or
 * sheet, sets the activity result and finishes. The anonymous callbacks share the activity's
 * fields, such as cardData, paymentPayload, cardResultDialog and the loader, and onCreate must
 * bind views before reading the intent because intent handling changes those views.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.model.LocationInfo;
import yoda.payment.model.PaymentType2;
import yoda.payment.model.TypeDetails;
import yoda.payment.model.SiWebUrl;

import com.lorvinor.customer.payments.models.CardValidationResponse;
import com.lorvinor.customer.payments.models.HashResponse;
import com.lorvinor.customer.payments.models.HashResponse.HashDetails;
import com.lorvinor.customer.payments.models.InstrumentListResponse;

import com.lorvinor.customer.analytics.PaymentAnalytics;

import com.lorvinor.customer.analytics.CardEventLogger;
import com.lorvinor.customer.analytics.CardSetupAnalytics;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.AdyenKeyDetails;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.models.PaymentStatusInfo;
import com.lorvinor.customer.payments.models.PaymentStatusResponse;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.payments.models.CardRequest;
import com.lorvinor.payments.models.ChallengeResponseData;
import com.lorvinor.payments.models.IdentifyData;
import com.lorvinor.payments.models.PaymentAuthResponse;
import com.lorvinor.payments.models.PaymentVerifyResponse;
import com.lorvinor.payments.models.paypal.AddAndUpdateCardRequest;

import com.lorvinor.payments.processor.AdyenPaymentProcessor;

import com.lorvinor.customer.analytics.EventLogger;


import com.lorvinor.customer.payments.utils.PaymentUtils;

import quanolor.clicklistener.DebounceClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lorvinor.customer.share.ui.ShareLoader;

import org.parceler.Parcels;

import yoda.payment.http.PaymentService;
import yoda.payment.http.SiCardApi;

import com.lorvinor.payments.processor.PaymentProcessor;

import com.lorvinor.payments.processor.PaymentProcessorFactory;

import com.ixtatix.network.ResponseCallback;

import android.os.Handler;
import android.os.Looper;

import com.lorvinor.customer.ui.utils.WebLauncher;

import com.lorvinor.customer.payments.widgets.PaymentInfoSheet;


import com.lorvinor.customer.utils.DialogHelper2;

import com.lorvinor.customer.utils.StringUtils;

import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.RearchUtils;
import yoda.payment.PaymentTracker;
import yoda.rearch.DialogHelper;

import com.lorvinor.olamoneyrest.models.CardItem;

/**
 * One instance is the click, text, card-number and focus listener for all six inputs, so each
 * handler works out which field is involved from focusedView rather than from its arguments.
 */
public class AddCardActivity extends FragmentActivity implements DebounceClickListener, TextWatcher,
        CreditCardEditText.CreditCardCallback, View.OnFocusChangeListener {
    private AppComponent appData;
    private DialogHelper2 alertHelper;
    private ShareLoader loader;
    /**
     * The session supplies payment details, configuration, feature flags and Adyen keys, and the
     * instrument callbacks overwrite its payment details after a successful add.
     */
    private CustomerSession paymentSession;
    private CreditCardEditText cardNumberInput;
    private ImageView clearButton;
    private EditText cardHolderNameInput;
    private EditText nickNameInput;
    private EditText zipCodeInput;
    private EditText cvvInput;
    private ExpiryDateEditText expiryDateInput;
    private Button saveButton, skipButton;
    private ConfigurationResponse configResponse;
    private AppCompatTextView knowMoreText;
    private SwitchCompat autoPayToggle;
    private ConstraintLayout autoPayLayout;
    private ImageButton backButton;
    /**
     * Holds the "card_data" bundle, or the intent extras when that bundle is absent. It stays null
     * unless the intent carries a usable bundle, and deBounceOnClick ignores Save while it is
     * null.
     */
    private Bundle cardData;
    /**
     * Defaults to true. When the intent sets "refresh_instrument" to false, a SUCCESS answer skips
     * the instrument fetch and goes straight to the success dialog.
     */
    private boolean refreshInstrument = true;
    /**
     * The last view passed to onFocusChange. moveFocus, afterTextChanged and showFieldErrors all
     * read it to decide which field to check or highlight.
     */
    private View focusedView;
    private RelativeLayout expiryDateLayout;
    private View cardNumberSeparator, expiryDateSeparator, cvvSeparator, cardNameSeparator, nickNameSeparator, zipCodeSeparator;
    private TextView cardNumberError, expiryDateError, cvvError, cardNameError, nickNameError, cardDetailsHeader, cardAddMessage, zipCodeError;
    private ImageView cardBrandImage;
    /**
     * Chosen in readIntentData from the gateway config and currency, and left null when the intent
     * has no card data. It is released in onDestroy and again after a successful browser result.
     */
    private PaymentProcessor cardSubmitter;
    /**
     * cardBrand keeps the value that onCardBrandChanged receives as an image URL. The same string
     * is used for the brand icon lookup, the Adyen key lookup and the AMEX check in onFocusChange.
     */
    private String sourceScreen, eventsSourceScreen, cardBrand;
    private String flowType;
    private PaymentAnalytics analytics;
    /**
     * Latched to true the first time updateSaveButtonState sees every visible field valid. No
     * shown code sets it back to false, so from then on Save validates everything instead of
     * stepping focus.
     */
    private boolean fieldsFilled;
    /**
     * Last result of the SI eligibility check. Auto-pay is offered only when its data is a Boolean
     * true.
     */
    private OlaResponse siEligibilityResponse;
    private View cardMessageSeparator;
    private PaymentService paymentService;
    private TextInputLayout zipCodeLayout;
    private boolean expiredCardFlow;
    private boolean addAndPayFlow;
    private AddAndUpdateCardRequest paymentData;
    /**
     * Set by checkSiEligibility in onCreate. While false, brand changes do not start the SI card
     * info lookup, so auto-pay stays hidden.
     */
    private boolean inrEligible;
    /**
     * Carries the header and text, either from the auth response or from the browser result, to
     * the success dialog in onInstrumentsFetched. Blank values fall back to default strings there.
     */
    PaymentVerifyResponse cardResultDialog;
    /**
     * Assigned only in payWithSavedCard. The auto-pay flag for analytics and the add-card notify
     * parameters are read from it, and buildAddCardParams dereferences it directly.
     */
    private PaymentPayload paymentPayload;
    /**
     * Instrument count captured just before a refreshed list replaces the session details, so the
     * debug event can compare old and new counts. onInstrumentsFetched resets it to null after
     * reading it.
     */
    private Integer instrumentCountBeforeRefresh;

    /**
     * Runs after a card add has reported success, either through a SUCCESS auth status or a
     * RESULT_OK browser result. A failed list fetch therefore still finishes with RESULT_OK, but
     * without card_data.
     */
    private ResultCallback instrumentsCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            Map<String, String> debugEvents = new HashMap<>();
            debugEvents.put("result", "Failed");
            debugEvents.put("screen", sourceScreen);
            debugEvents.put("action", "fetch instrument list");
            analytics.trackEvent("card_setup_debug", debugEvents);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onSuccess(Object obj) {
            InstrumentListResponse instrumentsResponse = (InstrumentListResponse) obj;
            // Must run before setPaymentDetails below. After that call the session already holds
            // the new list and the old count would be lost.
            instrumentCountBeforeRefresh = paymentSession.getPaymentDetails() == null || paymentSession.getPaymentDetails().instruments == null ? 0 : paymentSession.getPaymentDetails().instruments.size();
            // A null response, or one without paymentResponse, leaves the session untouched.
            // onInstrumentsFetched still receives the raw object and, if that object is null,
            // finishes without a dialog.
            if (instrumentsResponse != null && instrumentsResponse.paymentResponse != null) {
                paymentSession.setPaymentDetails(instrumentsResponse.paymentResponse);
            }
            onInstrumentsFetched(obj);
        }
    };

    /**
     * First step of the INR route, answering fetchCardHash from submitCard. A usable hash leads on
     * to saveNewCardToPayU.
     */
    private ResultCallback hashCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            // Once the activity is finishing, the callback skips the loader and dialogs that would
            // act on a closing window.
            if (isFinishing()) {
                return;
            }
            loader.hide();
            HttpsErrorCodes requestFailure = PaymentUtils.getErrorCodes(t);
            String reason = PaymentUtils.getErrorMessage(t);
            PaymentUtils.handleError(requestFailure, alertHelper, AddCardActivity.this, false);
            EventLogger.logError(AddCardActivity.this, "Hash failed", PaymentUtils.errorParams(reason, requestFailure));
        }

        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) {
                return;
            }
            HashResponse hash = (HashResponse) obj;
            if (hash != null) {
                // Any status other than "FAILURE" (case ignored), including a null status, counts
                // as success. The loader is left showing because the save-card step continues the
                // same flow.
                if (!"FAILURE".equalsIgnoreCase(hash.status)) {
                    saveNewCardToPayU(hash.hashDetails);
                    EventLogger.logEvent(AddCardActivity.this, "Hash success");
                } else {
                    EventLogger.logError(AddCardActivity.this, "Hash failed", PaymentUtils.errorParamsForCode("200", hash.text));
                    loader.hide();
                    alertHelper.showAlert(hash.reason, hash.text);
                }
            } else {
                // A null hash only hides the loader and logs an event, so the user stays on the
                // form with no alert.
                loader.hide();
                EventLogger.logEvent(AddCardActivity.this, "Hash empty");
            }
        }
    };

    /**
     * Receives the PayUWrapper.saveNewCard result. The response data is cast to a list of
     * CardItem, and only the first item's token and card id are used to validate the saved card.
     */
    private OlaMoneyCallback addCardInitCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            ArrayList<CardItem> instrumentList = (ArrayList<CardItem>) response.data;
            loader.show();
            // Latitude and longitude are sent as strings, or as nulls when no current location is
            // known.
            Location location = appData.getCurrentLocation();
            String lat = null, lng = null;
            if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
            }
            // Server-side validation of the just-saved card, answered by validateCardCallback. The
            // zip code sent is whatever text the field holds, even when the field is hidden.
            paymentService.validateSavedCard(validateCardCallback,
                    instrumentList.get(0).getCardToken(), zipCodeInput.getText().toString(), lat, lng,
                    CustomerSession.getSessionId(), sourceScreen,
                    String.valueOf(instrumentList.get(0).getCardId()));
            EventLogger.logEvent(AddCardActivity.this, "OM add card init success");
        }

        @Override
        public void onFailure(OlaResponse response) {
            // Logged before the isFinishing check, so the failure message is recorded even when
            // the screen is closing.
            OLog.log("Failure response: " + response.message);
            if (isFinishing()) {
                return;
            }
            // Uses the response message when present, otherwise the generic failure description.
            alertHelper.showAlert(getString(R.string.generic_failure_header),
                    TextUtils.isEmpty(response.message) ?
                            getString(R.string.generic_failure_desc) : response.message);
            loader.hide();
            HashMap<String, String> eventMap = null;
            // The event map stays null when the response carries no data; otherwise the data is
            // cast to String as the message.
            if (response.data != null) {
                eventMap = new HashMap<>();
                eventMap.put("message", (String) response.data);
            }
            EventLogger.logError(AddCardActivity.this, "OM add card init failed", eventMap);
        }
    };

    /**
     * Answers initiateSavedCardPayment from payWithSavedCard. Both branches only hide the loader
     * and log, and neither sets a result nor finishes here.
     */
    private OlaMoneyCallback cardPaymentCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            loader.hide();
            // The event label depends only on whether getIntent() is non-null.
            if (StringUtils.isNotNull(getIntent())) {
                EventLogger.logEvent(AddCardActivity.this, "Add card payment success");
            } else {
                EventLogger.logEvent(AddCardActivity.this, "ride payment success");

            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            loader.hide();
            HashMap<String, String> eventMap = null;
            // Both the response and its data are null-checked before data is cast to String.
            if (StringUtils.isNotNull(response) && StringUtils.isNotNull(response.data)) {
                eventMap = new HashMap<>();
                eventMap.put("message", (String) response.data);
            }
            if (StringUtils.isNotNull(getIntent())) {
                EventLogger.logError(AddCardActivity.this, "Add card payment failed", eventMap);
            } else {
                EventLogger.logError(AddCardActivity.this, "ride payment failed", eventMap);
            }
        }
    };

    /**
     * Third step of the INR route. On success it turns the validated payload into a saved-card
     * payment.
     */
    private ResultCallback validateCardCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (isFinishing()) {
                return;
            }
            loader.hide();
            CardSetupAnalytics.trackCardValidationFailed(getEventsScreen());
            HttpsErrorCodes requestFailure = PaymentUtils.getErrorCodes(t);
            String reason = PaymentUtils.getErrorMessage(t);
            EventLogger.logError(AddCardActivity.this, "CAPI validate save card failed", PaymentUtils.errorParams(reason, requestFailure));
            PaymentUtils.handleError(requestFailure, alertHelper, AddCardActivity.this, false);

        }

        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) {
                return;
            }
            loader.hide();
            CardValidationResponse cardValidationResponse = (CardValidationResponse) obj;
            if (cardValidationResponse != null) {
                // As with the hash, only an explicit "FAILURE" status counts as a rejection, and a
                // null status is treated as success.
                if (!"FAILURE".equalsIgnoreCase(cardValidationResponse.status)) {
                    CardSetupAnalytics.trackCardValidated(getEventsScreen());
                    EventLogger.logEvent(AddCardActivity.this, "CAPI validate save card success");
                    // Overwrites the server's si flag with the toggle state, so the payment and
                    // its later analytics follow the user's auto-pay choice.
                    cardValidationResponse.mPaymentPayload.si = autoPayToggle.isChecked();
                    payWithSavedCard(cardValidationResponse.mPaymentPayload);
                } else {
                    CardSetupAnalytics.trackCardValidationFailed(getEventsScreen());
                    EventLogger.logError(AddCardActivity.this, "CAPI validate save card failed", PaymentUtils.errorParamsForCode("200", cardValidationResponse.text));
                    alertHelper.showAlert(cardValidationResponse.reason, cardValidationResponse.text);
                }
            } else {
                // The loader has already been hidden above, so an empty response just logs and
                // leaves the user on the form.
                EventLogger.logEvent(AddCardActivity.this, "CAPI validate save card empty");
            }
        }
    };

    /**
     * Shared by the first add request (tag "ADD_CARD_TAG") and the IDENTIFY/CHALLENGE continuation
     * (tag "CONTINUE_ADD_CARD_TAG"). The tag picks how a failure is presented.
     */
    private NetworkCallback networkCallback = new NetworkCallback() {
        private void closeWithCancel() {
            Intent mIntent = new Intent();
            setResult(RESULT_CANCELED, mIntent);
            finish();
        }

        // A failed continuation shows a fixed "card addition failed" message and closes with
        // RESULT_CANCELED when that message is closed. A failed first request reads failure reason
        // and text from the error body, with generic fallbacks.
        private void handleContinueFailure(String tag, Throwable t) {
            if ("CONTINUE_ADD_CARD_TAG".equalsIgnoreCase(tag)) {
                DialogHelper paymentDialog = new DialogHelper(AddCardActivity.this);
                paymentDialog.showMessage(getString(R.string.card_addition_failed),
                        getString(R.string.unable_to_add_card));
                paymentDialog.setOnCloseListener(this::closeWithCancel);
            } else {
                // The isNotNull checks below cover an error body that Gson parses to null, in
                // which case both generic strings are used.
                PaymentAuthResponse errorResponse = new Gson().fromJson(PaymentUtils.getErrorBody(t), PaymentAuthResponse.class);
                String errorHeader = StringUtils.isNotNull(errorResponse) && StringUtils.hasText(errorResponse.failureReason) ? errorResponse.failureReason : getString(R.string.generic_failure_header);
                String errorText = StringUtils.isNotNull(errorResponse) && StringUtils.hasText(errorResponse.failureText) ? errorResponse.failureText : getString(R.string.generic_failure_desc);
                DialogHelper alertDialogFragment = new DialogHelper(AddCardActivity.this);
                alertDialogFragment.showTwoActionMessage(errorHeader,
                        errorText,
                        getString(R.string.try_again),
                        getString(R.string.select_another_payment),
                        R.drawable.icr_failure_dialog_image_shadow);
                // The first action finishes with RESULT_CANCELED.
                alertDialogFragment.setActionListener(new DialogHelper.ActionListener() {
                    @Override
                    public void onFirstAction() {
                        Intent mIntent = new Intent();
                        setResult(RESULT_CANCELED, mIntent);
                        finish();
                    }

                    @Override
                    public void onSecondAction() {
                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable t, String tag) {
            if (isFinishing()) {
                return;
            }
            // The failure is tracked and the loader hidden before the dialog is built.
            analytics.trackCardAddFailed();
            loader.hide();
            // Dialog work is posted to the UI thread, whichever thread delivers the failure.
            runOnUiThread(() -> handleContinueFailure(tag, t));
        }

        @Override
        public void onSuccess(Object obj, String tag) {
            if (isFinishing()) {
                return;
            }
            // The success object is re-serialised with toString() and parsed as a
            // PaymentAuthResponse.
            PaymentAuthResponse mResponse = new Gson().fromJson(obj.toString(), PaymentAuthResponse.class);
            // paymentPayload is set only on the saved-card route, so on this processor route the
            // tracked auto-pay flag is false unless that route ran earlier.
            boolean isAutoPayChecked = StringUtils.isNotNull(paymentPayload) ? paymentPayload.si : false;
            analytics.trackCardAdded(isAutoPayChecked);
            // The header and failureText are kept for the success dialog that onInstrumentsFetched
            // shows after the refresh.
            PaymentVerifyResponse paymentVerifyResponse = new PaymentVerifyResponse();
            paymentVerifyResponse.header = mResponse.header;
            paymentVerifyResponse.text = mResponse.failureText;
            cardResultDialog = paymentVerifyResponse;

            if ("SUCCESS".equalsIgnoreCase(mResponse.status)) {
                if (refreshInstrument) {
                    appData.getPaymentService().fetchInstruments(instrumentsCallback);
                } else {
                    // A fresh non-null Object makes onInstrumentsFetched take its dialog branch
                    // instead of finishing silently.
                    AddCardActivity.this.onInstrumentsFetched(new Object());
                }
            } else if ("IDENTIFY".equalsIgnoreCase(mResponse.status) || "CHALLENGE".equalsIgnoreCase(mResponse.status)) {
                // IDENTIFY and CHALLENGE are continued on the main thread once this answer is
                // handled. The continuation reports back to this same callback with the tag
                // "CONTINUE_ADD_CARD_TAG".
                postContinueAddCard(mResponse, mResponse.status);
            } else {
                // Any other status, such as a null one, shows the generic failure alert and leaves
                // the form open for another try.
                alertHelper.showAlert(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
                loader.hide();
            }
        }
    };

    /**
     * Last link of the SI chain: brand change, then SiCardApi.fetchCardInfo, then
     * isCardEligibleForSi, then this callback.
     */
    private OlaMoneyCallback siEligibilityCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            siEligibilityResponse = response;
            // Before the card-number step is done the expiry row is hidden. In that case the
            // stored result is applied later, when moveFocus calls updateAutoPayVisibility.
            if (expiryDateLayout.getVisibility() == View.VISIBLE) {
                updateAutoPayVisibility();
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            // A failure leaves siEligibilityResponse as it was, so auto-pay stays hidden unless an
            // earlier check succeeded.
            OLog.logError("Failed - OM - PayUWrapper.isCardEligibleForSi(...)");
        }
    };

    /**
     * Turns the card info fetched for the new brand into an SI eligibility check. Null data ends
     * the chain without touching auto-pay.
     */
    private ResponseCallback<SiCardInfoModel, HttpsErrorCodes> siCardInfoCallback
            = new ResponseCallback<SiCardInfoModel, HttpsErrorCodes>() {
        @Override
        public void onSuccess(SiCardInfoModel data) {
            if (StringUtils.isNotNull(data)) {
                PayUWrapper.isCardEligibleForSi(AddCardActivity.this, data, siEligibilityCallback);
            }
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
            OLog.logError("Failed - EndpointRoutes.GET_SI_CARD_INFO");
        }
    };

    /**
     * Answers notifyAddCardPayment, which onActivityResult sends on RESULT_OK for any request code
     * other than 131.
     */
    private ResultCallback notifyPaymentCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            if (isFinishing() || obj == null) {
                return;
            }
            loader.hide();
            PaymentStatusResponse paymentStatusResponse = (PaymentStatusResponse) obj;
            // A missing paymentStatus or a "FAILURE" status is only logged, and the success path
            // below is skipped.
            if (paymentStatusResponse.paymentStatus == null || "FAILURE".equalsIgnoreCase(paymentStatusResponse.status)) {
                EventLogger.logError(AddCardActivity.this, "notify add card payment failed", PaymentUtils.errorParamsForCode("200", paymentStatusResponse.text));
            } else {
                if (StringUtils.isNotNull(paymentPayload)) {
                    analytics.trackCardAdded(paymentPayload.si);
                }
                EventLogger.logEvent(AddCardActivity.this, "notify add card payment success");
                // The response's payment details replace the session's copy only when present.
                PaymentResponse pr = paymentStatusResponse.paymentStatus.paymentsResponse;
                if (pr != null) {
                    paymentSession.setPaymentDetails(pr);
                }
                clearPaymentCardPref();
                // The header, message and wrapped status info go into the result intent, which
                // handlePaymentStatus reads back to choose a dialog.
                Intent intent = new Intent();
                intent.putExtra("header", paymentStatusResponse.header);
                intent.putExtra("message", paymentStatusResponse.text);
                intent.putExtra("info", Parcels.wrap(paymentStatusResponse.paymentStatusInfo));
                handlePaymentStatus(RESULT_OK, intent);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (isFinishing()) {
                return;
            }
            loader.hide();
            HttpsErrorCodes requestFailure = PaymentUtils.getErrorCodes(t);
            String reason = PaymentUtils.getErrorMessage(t);
            analytics.trackCardAddFailed();
            EventLogger.logError(AddCardActivity.this, "notify add card payment failed", PaymentUtils.errorParams(reason, requestFailure));
            Intent mIntent = new Intent();
            // The header and message extras are added only when the error could be mapped to an
            // HttpsErrorCodes.
            if (requestFailure != null) {
                mIntent.putExtra("header", requestFailure.getReason());
                mIntent.putExtra("message", requestFailure.getText());
            }
            setResult(RESULT_CANCELED, mIntent);
            finish();
        }
    };

    /**
     * Called by the card-number widget. A valid number turns its divider blue and hides the error,
     * and an invalid one shows the red error state.
     */
    @Override
    public void onCardValidityChanged(boolean isValid) {
        CardSetupAnalytics.trackCardNumberValidity(getEventsScreen(), isValid);
        if (isValid) {
            setDividerState(cardNumberSeparator, cardNumberError, true);
        } else {
            showFieldError(cardNumberSeparator, cardNumberError);
        }
    }

    /**
     * PaymentTracker is told about the new card only when the rearch flag is on for this context.
     */
    private void notifyCardAdded() {
        if (RearchUtils.isRearchEnabled(this)) {
            PaymentTracker.onCardAdded(sourceScreen);
        }
    }

    /**
     * True only when all three hold: the source screen is "trackride" (case ignored), the new app
     * is enabled and the user is not trusted.
     */
    private boolean isTrackRideUntrusted() {
        return "trackride".equalsIgnoreCase(sourceScreen)
                && paymentSession.isNewAppEnabled()
                && !paymentSession.isTrustedUser();
    }

    /**
     * Counterpart of setDividerState: a red divider plus a visible error label.
     */
    private void showFieldError(View divider, TextView errorText) {
        divider.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, R.color.red_db4437));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * A recognised brand enables Save, swaps the header for the brand icon, and, when INR SI
     * eligibility is on, starts the SI card info lookup for the brand type.
     */
    @Override
    public void onCardBrandChanged(String type, String cardBrandImageUrl) {
        if (inrEligible) {
            SiCardApi.fetchCardInfo(appData, type, siCardInfoCallback);
        }
        cardBrand = cardBrandImageUrl;
        saveButton.setEnabled(true);
        cardDetailsHeader.setVisibility(View.GONE);
        cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrandImageUrl));
        cardBrandImage.setVisibility(View.VISIBLE);
    }

    /**
     * Resets everything a brand enabled. The auto-pay toggle is unchecked so an earlier choice
     * cannot carry over to a different card.
     */
    @Override
    public void onCardBrandCleared() {
        autoPayToggle.setChecked(false);
        saveButton.setEnabled(false);
        setDividerState(cardNumberSeparator, cardNumberError, true);
        autoPayLayout.setVisibility(View.GONE);
        cardMessageSeparator.setVisibility(View.GONE);
        cardDetailsHeader.setVisibility(View.VISIBLE);
        cardNumberError.setVisibility(View.INVISIBLE);
        cardBrandImage.setVisibility(View.GONE);
        cardBrandImage.setImageResource(0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for all six inputs. It cannot tell which one changed, so it re-evaluates Save, updates
     * the clear button, and clears the error state of the focused field once that field has
     * content.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSaveButtonState();
        // The clear button and the number field's compound drawables depend only on the card
        // number text, whichever field changed.
        if (StringUtils.isEmpty(cardNumberInput.getText().toString())) {
            clearButton.setVisibility(View.GONE);
            cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // An empty or invalid focused field keeps its current styling; errors appear only when
        // focus moves on or Save is pressed.
        if (focusedView == cardNumberInput) {
            if (!isCardNumberEmpty()) {
                setDividerState(cardNumberSeparator, cardNumberError, (focusedView == cardNumberInput));
            }
        } else if (focusedView == expiryDateInput) {
            if (!isExpiryEmpty()) {
                setDividerState(expiryDateSeparator, expiryDateError, (focusedView == expiryDateInput));
            }
        } else if (focusedView == cvvInput) {
            // For CVV the check is validity rather than emptiness, so the error clears only once
            // the length rule in isCvvInvalid is met.
            if (!isCvvInvalid()) {
                setDividerState(cvvSeparator, cvvError, (focusedView == cvvInput));
            }
        } else if (focusedView == cardHolderNameInput) {
            if (!isFieldEmpty(cardHolderNameInput)) {
                setDividerState(cardNameSeparator, cardNameError, (focusedView == cardHolderNameInput));
            }
        } else if (focusedView == nickNameInput) {
            if (!isFieldEmpty(nickNameInput)) {
                setDividerState(nickNameSeparator, nickNameError, (focusedView == nickNameInput));
            }
        } else if (focusedView == zipCodeInput) {
            if (!isFieldEmpty(zipCodeInput)) {
                setDividerState(zipCodeSeparator, zipCodeError, (focusedView == zipCodeInput));
            }
        }
    }

    /**
     * Reads the first TypeDetails of the card payment type. inrEligible becomes true only when its
     * setups are not marked non-trusted and the availability currencies include "INR". Any missing
     * link leaves the flag unchanged.
     */
    private void checkSiEligibility() {
        PaymentType2 mPaymentDetailsInfo = PaymentUtils.getCardDetails(appData.getUserSession().getPaymentDetails());
        if (StringUtils.isNotNull(mPaymentDetailsInfo) && StringUtils.hasItems(mPaymentDetailsInfo.getTypeDetails())) {
            List<TypeDetails> setupsList = mPaymentDetailsInfo.getTypeDetails();
            TypeDetails setupsInfo = setupsList.get(0);
            if (StringUtils.isNotNull(setupsInfo)
                    && StringUtils.isNotNull(setupsInfo.getSetups())
                    && StringUtils.isNotNull(setupsInfo.getSetups().getAvailabilityRule()) &&
                    StringUtils.hasItems(setupsInfo.getSetups().getAvailabilityRule().getCurrency())) {
                inrEligible = !setupsInfo.getSetups().getNonTrusted()
                        && setupsInfo.getSetups().getAvailabilityRule().getCurrency().contains("INR");
            }
        }
    }

    /**
     * Posting to the main looper makes the continuation start after the current network callback
     * has returned. The tag passed is the status string, "IDENTIFY" or "CHALLENGE".
     */
    private void postContinueAddCard(PaymentAuthResponse mResponse, String tag) {
        new Handler(Looper.getMainLooper()).post(() -> AddCardActivity.this.continueAddCardIdentify(mResponse, tag));
    }

    /**
     * The directory id and public key come from identifyData and are null when it is absent. The
     * continuation reports back to networkCallback under "CONTINUE_ADD_CARD_TAG", which chooses
     * its failure dialog.
     */
    private void continueAddCardIdentify(PaymentAuthResponse mResponse, String tag) {
        cardSubmitter.continueAuthentication(this,
                mResponse.identifyData != null ? mResponse.identifyData.directoryId : null,
                mResponse.identifyData != null ? mResponse.identifyData.publickey : null,
                tag,
                appData.getUserProfile().getUserId(),
                mResponse.authId,
                networkCallback,
                mResponse.challengeResponseData,
                getMessageVersion(mResponse.identifyData, mResponse.challengeResponseData),
                "CONTINUE_ADD_CARD_TAG");
    }

    /**
     * Called on both the auth success dialog path and the notify success path.
     */
    private void clearPaymentCardPref() {
        paymentSession.setPaymentCardInPref(false);
    }

    /**
     * Identify data takes priority. For example, a null identifyData with challenge data of a
     * given version returns that version, and both null returns null.
     */
    private String getMessageVersion(IdentifyData identifyData, ChallengeResponseData challengeResponseData) {
        return StringUtils.isNotNull(identifyData) ? identifyData.messageVersion : (StringUtils.isNotNull(challengeResponseData) ? challengeResponseData.messageVersion : null);
    }

    /**
     * Parameters for notifyAddCardPayment. paymentPayload must already be set by payWithSavedCard;
     * its nullable ids become empty strings, while si_enabled comes from the toggle and not from
     * the payload.
     */
    private Map<String, String> buildAddCardParams() {
        UserProfile userProfile = appData.getUserProfile();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userProfile.getUserId());
        params.put("transaction_id", StringUtils.orEmpty(paymentPayload.transactionId));
        params.put("mode", "add_card");
        params.put("instrument_type", StringUtils.orEmpty(paymentPayload.subType));
        params.put("vault", "payu");
        params.put("si_enabled", String.valueOf(autoPayToggle.isChecked()));
        return params;
    }

    /**
     * The separate events screen is used only when the new app is enabled and the value has text;
     * otherwise sourceScreen is used for analytics.
     */
    private String getEventsScreen() {
        if (appData.getUserSession().isNewAppEnabled()) {
            return StringUtils.hasText(eventsSourceScreen) ? eventsSourceScreen : sourceScreen;
        } else {
            return sourceScreen;
        }
    }

    /**
     * Validates the field held in focusedView and, on success, moves on. isForward is true from
     * Save and false from focus changes. A valid card number reveals the rest of the form and
     * requests expiry focus whether or not isForward is set.
     */
    private void moveFocus(boolean isForward) {
        if (focusedView == cardNumberInput) {
            if (isCardNumberEmpty()) {
                showFieldError(cardNumberSeparator, cardNumberError);
            } else {
                CardSetupAnalytics.trackCardNumberEntered(getEventsScreen());
                setDividerState(cardNumberSeparator, cardNumberError, true);
                // Optional fields are shown or hidden from the tags set by applyRequiredFields at
                // the moment the number is accepted.
                toggleOptionalField(cardHolderNameInput, cardNameSeparator, cardNameError);
                toggleOptionalField(nickNameInput, nickNameSeparator, nickNameError);
                // The zip layout is only ever made visible here; when the zip field is not
                // required its layout visibility is left unchanged.
                if (toggleOptionalField(zipCodeInput, zipCodeSeparator, zipCodeError)) {
                    zipCodeLayout.setVisibility(View.VISIBLE);
                }
                // Applies any eligibility result that arrived while the expiry row was still
                // hidden.
                updateAutoPayVisibility();
                expiryDateLayout.setVisibility(View.VISIBLE);
                cardAddMessage.setVisibility(View.VISIBLE);
                expiryDateInput.requestFocus();
            }
        } else if (focusedView == expiryDateInput) {
            if (isExpiryEmpty()) {
                showFieldError(expiryDateSeparator, expiryDateError);
            } else {
                setDividerState(expiryDateSeparator, expiryDateError, true);
                if (isForward) {
                    cvvInput.requestFocus();
                }
            }
        } else if (focusedView == cvvInput) {
            if (isCvvInvalid()) {
                showFieldError(cvvSeparator, cvvError);
            } else {
                setDividerState(cvvSeparator, cvvError, true);
                if (isForward) {
                    cardHolderNameInput.requestFocus();
                }
            }
        } else if (focusedView == cardHolderNameInput) {
            // After the cardholder name, focus goes to nickname if it is shown, else to zip if
            // that is shown, else stays put.
            if (validateField(cardHolderNameInput, cardNameSeparator, cardNameError)) {
                if (isForward) {
                    if (nickNameInput.getVisibility() == View.VISIBLE) {
                        nickNameInput.requestFocus();
                    } else if (zipCodeInput.getVisibility() == View.VISIBLE) {
                        zipCodeInput.requestFocus();
                    }
                }
            }
        } else if (focusedView == nickNameInput) {
            if (validateField(nickNameInput, nickNameSeparator, nickNameError)) {
                if (zipCodeInput.getVisibility() == View.VISIBLE && isForward) {
                    zipCodeInput.requestFocus();
                }
            }
        } else if (focusedView == zipCodeInput) {
            // Zip is the last field, so it is only validated.
            validateField(zipCodeInput, zipCodeSeparator, zipCodeError);
        }
    }


    /**
     * Hidden fields pass, because isFieldEmpty reports false for them.
     */
    private boolean validateField(EditText editText, View separator, TextView errorText) {
        if (isFieldEmpty(editText)) {
            showFieldError(separator, errorText);
            return false;
        } else {
            setDividerState(separator, errorText, true);
            return true;
        }
    }

    /**
     * Auto-pay is shown only for a Boolean true result; nulls, other types and false hide it. The
     * "shown" event is logged every time it is shown.
     */
    private void updateAutoPayVisibility() {
        if (StringUtils.isNotNull(siEligibilityResponse) && siEligibilityResponse.data instanceof Boolean && (boolean) siEligibilityResponse.data) {
            autoPayLayout.setVisibility(View.VISIBLE);
            cardMessageSeparator.setVisibility(View.VISIBLE);
            CardEventLogger.logEvent("auto_pay_option_shown", sourceScreen);
        } else {
            autoPayLayout.setVisibility(View.GONE);
            cardMessageSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the launch extras, picks the payment processor and applies flow-specific UI. The
     * analytics object is created at the end even without card data, because callbacks and back
     * handling use it.
     */
    private void readIntentData() {
        if (hasCardData()) {
            // The nested "card_data" bundle is preferred. hasCardData may have passed on the plain
            // extras alone, and then the extras are used.
            cardData = getIntent().getBundleExtra("card_data");
            refreshInstrument = getIntent().getBooleanExtra("refresh_instrument", true);
            if (cardData == null) {
                cardData = getIntent().getExtras();
            }
            if (StringUtils.isNotNull(cardData)) {
                // A missing configuration passes a null map to the factory, and the processor is
                // picked by "currency_code".
                cardSubmitter = PaymentProcessorFactory
                        .fromConfig((Map) java.util.Optional.ofNullable(paymentSession.getConfigurationResponse()).map(config -> config.paymentGateWayConfig)
                                .orElse(null))
                        .forCurrency(cardData.getString("currency_code"));
                sourceScreen = cardData.getString("source_screen");
                eventsSourceScreen = cardData.getString("events_source_screen");
                flowType = cardData.getString("flow_type");
                expiredCardFlow = cardData.getBoolean("IS_EXPIRED_CARD_FLOW", false);
                addAndPayFlow = cardData.getBoolean("IS_ADD_AND_PAY_CARD_FLOW", false);
                paymentData = (AddAndUpdateCardRequest) Parcels.unwrap(cardData.getParcelable("PAYMENT_DATA"));

                // The signup flow swaps the back button for Skip and uses the signup header.
                if (EntryPoint.signup.name().equals(flowType)) {
                    backButton.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setOnClickListener(view -> onSkipClicked(view));
                    cardDetailsHeader.setText(R.string.signup_card_add_header);
                }
                // "ADD_CARD_FLOW_TYPE" lists which optional fields are required; the tags are set
                // now but take effect when moveFocus accepts the card number.
                applyRequiredFields(cardData.getString("ADD_CARD_FLOW_TYPE"));

                // Clears any compound drawables on the number field at start-up.
                cardNumberInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        analytics = new PaymentAnalytics(getEventsScreen(), flowType);
    }

    private boolean hasCardData() {
        return (StringUtils.isNotNull(getIntent().getBundleExtra("card_data"))
                || hasCardDataExtras(getIntent().getExtras()));
    }

    private Map getPaymentGatewayConfig() {
        return paymentSession.getConfigurationResponse().paymentGateWayConfig;
    }

    /**
     * All three keys must be non-blank for the plain extras to count as card data.
     */
    private boolean hasCardDataExtras(Bundle bundle) {
        if (bundle != null) {
            return StringUtils.hasText(bundle.getString("currency_code")) && StringUtils.hasText(bundle.getString("source_screen"))
                    && StringUtils.hasText(bundle.getString("flow_type"));
        }
        return false;
    }

    /**
     * Only the three known names set a tag, and unknown names are skipped. An empty or unparseable
     * list tags nothing, so name, nickname and zip stay hidden.
     */
    private void applyRequiredFields(String addCardRequiredFields) {
        ArrayList<String> existingFields = PaymentUtils.parseFields(addCardRequiredFields);
        if (!StringUtils.hasItems(existingFields)) {
            return;
        }
        for (String field : existingFields) {
            switch (field) {
                case "CARD_HOLDER_NAME":
                    cardHolderNameInput.setTag(true);
                    break;

                case "NICK_NAME":
                    nickNameInput.setTag(true);
                    break;

                case "ZIP_CODE":
                    zipCodeInput.setTag(true);
                    break;

                default:
                    break;
            }
        }
    }

    // Shows the field when its tag marks it as required, hides it otherwise.
    private boolean toggleOptionalField(EditText field, View separator, TextView error) {
        // For example, a list holding only ZIP_CODE shows zip while name and nickname go, and so
        // pass every emptiness check. A visible field's error is INVISIBLE so its space is kept.
        boolean isVisible = field.getTag() != null;
        if (isVisible) {
            field.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            error.setVisibility(View.INVISIBLE);
        } else {
            field.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
        }
        return isVisible;
    }

    /**
     * Must run before readIntentData, which changes the back button, skip button, header and
     * number field. The dialog helper and loader are created here as well.
     */
    private void bindViews() {
        cardNumberInput = findViewById(R.id.card_number);
        clearButton = findViewById(R.id.cross);
        alertHelper = new DialogHelper2(this);
        loader = new ShareLoader(this);
        cvvInput = findViewById(R.id.cvv_text);
        expiryDateInput = findViewById(R.id.card_expiry_date);
        nickNameInput = findViewById(R.id.nick_name);
        nickNameSeparator = findViewById(R.id.nick_name_separator);
        saveButton = findViewById(R.id.save_card);
        skipButton = findViewById(R.id.skip_add_card);
        autoPayToggle = findViewById(R.id.auto_pay_toggler);
        autoPayLayout = findViewById(R.id.auto_pay_layout);
        backButton = findViewById(R.id.back_button);
        knowMoreText = findViewById(R.id.know_more_txt);
        expiryDateLayout = findViewById(R.id.expiry_date_layout);
        cardNumberSeparator = findViewById(R.id.card_number_separator);
        expiryDateSeparator = findViewById(R.id.expiry_date_separator);
        cvvSeparator = findViewById(R.id.cvv_separator);
        cardBrandImage = findViewById(R.id.card_brand_image);
        cardDetailsHeader = findViewById(R.id.card_details_header);
        cardAddMessage = findViewById(R.id.card_add_message);
        cardNumberError = findViewById(R.id.card_number_error);
        expiryDateError = findViewById(R.id.expiry_date_error);
        cvvError = findViewById(R.id.cvv_error);
        cardNameError = findViewById(R.id.card_name_error);
        nickNameError = findViewById(R.id.nick_name_error);
        zipCodeError = findViewById(R.id.zip_code_error);
        cardHolderNameInput = findViewById(R.id.card_holder_name);
        cardNameSeparator = findViewById(R.id.card_name_separator);
        zipCodeLayout = findViewById(R.id.enter_zip_code_layout);
        cardMessageSeparator = findViewById(R.id.card_message_separator);
        ScrollView scrollLayout = findViewById(R.id.scroll_card_view);
        cardHolderNameInput.addTextChangedListener(this);
        cardHolderNameInput.setOnFocusChangeListener(this);
        zipCodeInput = findViewById(R.id.zip_code);
        zipCodeSeparator = findViewById(R.id.zip_code_separator);
        zipCodeInput.addTextChangedListener(this);

        backButton.setOnClickListener(view -> onBackClicked(view));
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(view -> onClearCardClicked(view));
        cardNumberInput.setOnFocusChangeListener(this);
        expiryDateInput.setOnFocusChangeListener(this);
        cvvInput.setOnFocusChangeListener(this);
        nickNameInput.setOnFocusChangeListener(this);
        zipCodeInput.setOnFocusChangeListener(this);
        cardNumberInput.addTextChangedListener(this);
        cardNumberInput.setCreditCardCallback(this);
        nickNameInput.addTextChangedListener(this);
        expiryDateInput.addTextChangedListener(this);
        cvvInput.addTextChangedListener(this);
        // Cast to DebounceClickListener so the know-more tap goes through deBounceOnClick like Save.
        knowMoreText.setOnClickListener((DebounceClickListener) view -> onKnowMoreClicked(view));
    }

    /**
     * Only wired up in the signup flow. It finishes with RESULT_CANCELED and no data.
     */
    private void onSkipClicked(View mView) {
        analytics.trackSkipClicked();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onBackClicked(View mView) {
        onBackPressed();
    }

    private void onClearCardClicked(View mView) {
        cardNumberInput.setText("");
    }

    /**
     * Opens the SI info page only when the configuration holds a non-blank web URL; otherwise the
     * tap does nothing.
     */
    private void onKnowMoreClicked(View mView) {
        if (StringUtils.isNotNull(configResponse)) {
            SiWebUrl siWebUrlInfo = configResponse.siWebUrl;
            if (StringUtils.isNotNull(siWebUrlInfo) && StringUtils.hasText(siWebUrlInfo.webUrl)) {
                WebLauncher.open(this, siWebUrlInfo.webUrl, null);
                CardEventLogger.logEvent("auto_pay_know_more_clicked", sourceScreen);
            }
        }
    }

    /**
     * A hidden field never counts as empty, and whitespace-only input does: "  " trims to "" and
     * is empty.
     */
    private boolean isFieldEmpty(EditText field) {
        return field.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(field.getText().toString().trim());
    }

    // Marks invalid fields and submits the card only when every field is valid.
    private void showFieldErrors() {
        // Every field is checked even after the first error, so all invalid fields turn red at
        // once. Valid ones are painted blue if focused, grey otherwise.
        boolean hasError = false;

        if (isCardNumberEmpty()) {
            showFieldError(cardNumberSeparator, cardNumberError);
            hasError = true;
        } else {
            setDividerState(cardNumberSeparator, cardNumberError, focusedView == cardNumberInput);
        }

        if (isExpiryEmpty()) {
            showFieldError(expiryDateSeparator, expiryDateError);
            hasError = true;
        } else {
            setDividerState(expiryDateSeparator, expiryDateError, focusedView == expiryDateInput);
        }

        if (isCvvInvalid()) {
            showFieldError(cvvSeparator, cvvError);
            hasError = true;
        } else {
            setDividerState(cvvSeparator, cvvError, focusedView == cvvInput);
        }

        if (isFieldEmpty(cardHolderNameInput)) {
            showFieldError(cardNameSeparator, cardNameError);
            hasError = true;
        } else {
            setDividerState(cardNameSeparator, cardNameError, focusedView == cardHolderNameInput);
        }

        if (isFieldEmpty(nickNameInput)) {
            showFieldError(nickNameSeparator, nickNameError);
            hasError = true;
        } else {
            setDividerState(nickNameSeparator, nickNameError, focusedView == nickNameInput);
        }

        if (isFieldEmpty(zipCodeInput)) {
            showFieldError(zipCodeSeparator, zipCodeError);
            hasError = true;
        } else {
            setDividerState(zipCodeSeparator, zipCodeError, focusedView == zipCodeInput);
        }

        if (!hasError) {
            // addAndPayFlow from the intent decides whether the processor route adds the card and
            // pays, or only adds it.
            submitCard(addAndPayFlow);
        }
    }

    /**
     * The visible error label is the single source for divider colour in updateDividerColors and
     * onFocusChange.
     */
    private boolean isErrorVisible(TextView errorView) {
        return errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Repaints every divider grey or red from its error label before onFocusChange highlights the
     * newly focused one.
     */
    private void updateDividerColors() {
        cardNumberSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(cardNumberError) ? R.color.red_db4437 : R.color.add_on_divider));
        expiryDateSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(expiryDateError) ? R.color.red_db4437 : R.color.add_on_divider));
        cvvSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(cvvError) ? R.color.red_db4437 : R.color.add_on_divider));
        cardNameSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(cardNameError) ? R.color.red_db4437 : R.color.add_on_divider));
        nickNameSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(nickNameError) ? R.color.red_db4437 : R.color.add_on_divider));
        zipCodeSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, isErrorVisible(zipCodeError) ? R.color.red_db4437 : R.color.add_on_divider));
    }

    /**
     * Treats a null card number from the widget as empty. submitCard separately checks for an
     * empty string.
     */
    private boolean isCardNumberEmpty() {
        return cardNumberInput.getCardNumber() == null;
    }

    /**
     * Either a missing month or a missing year counts as empty.
     */
    private boolean isExpiryEmpty() {
        return TextUtils.isEmpty(expiryDateInput.getExpiryMonth()) || TextUtils.isEmpty(expiryDateInput.getExpiryYear());
    }

    /**
     * Needs at least 3 digits, and 4 for AMEX. For example "123" passes for other brands but fails
     * for an AMEX number, and "12" fails for all brands.
     */
    private boolean isCvvInvalid() {
        String cvv = cvvInput.getText().toString();
        return cvv.length() < 3 || (Card.CardType.AMEX.equals(Card.getCardType(cardNumberInput.getCardNumber())) && cvv.length() < 4);
    }

    /**
     * Logs old and new instrument counts, then either shows the success dialog and returns the
     * card data on dismiss, or finishes with no result set here when result is null.
     */
    private void onInstrumentsFetched(Object result) {
        Map<String, String> debugMap;
        HashMap<String, Instrument> oldPaymentInstruments = paymentSession.getPaymentDetails() == null ? null : paymentSession.getPaymentDetails().instruments;
        debugMap = new HashMap<>();
        debugMap.put("result", "Success");
        debugMap.put("screen", sourceScreen);
        debugMap.put("action", "fetch instrument list");
        // Prefers the count captured before the refresh. Without one it falls back to the current
        // list, which on the no-refresh path gives matching old and new counts.
        debugMap.put("old_count", String.valueOf(instrumentCountBeforeRefresh != null ? instrumentCountBeforeRefresh : (oldPaymentInstruments == null ? 0 : oldPaymentInstruments.size())));
        instrumentCountBeforeRefresh = null;
        HashMap<String, Instrument> newPaymentInstruments = paymentSession.getPaymentDetails() == null ? null : paymentSession.getPaymentDetails().instruments;
        debugMap.put("new_count", String.valueOf(newPaymentInstruments == null ? 0 : newPaymentInstruments.size()));
        analytics.trackEvent("card_setup_debug", debugMap);
        loader.hide();
        if (result != null) {
            // Texts kept in cardResultDialog win; blank or missing ones fall back to the
            // card_added strings.
            String header = cardResultDialog != null && StringUtils.hasText(cardResultDialog.header) ? cardResultDialog.header : getString(R.string.card_added);
            String text = cardResultDialog != null && StringUtils.hasText(cardResultDialog.text) ? cardResultDialog.text : getString(R.string.card_added_dialog_text);
            clearPaymentCardPref();
            notifyCardAdded();
            alertHelper.showAlert(header, text).setOnDismiss(() -> returnCardData(result));
        } else {
            finish();
        }
    }

    /**
     * Returns result.toString() as "card_data" with RESULT_OK.
     */
    private void returnCardData(Object result) {
        Intent data = new Intent();
        data.putExtra("card_data", result.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Three routes: INR goes through the hash and PayUWrapper save; a missing processor does
     * nothing; everything else builds a CardRequest for the processor. isAuthRequired picks
     * addCardAndPay over addCard.
     */
    private void submitCard(boolean isAuthRequired) {
        // TextUtils.isEmpty covers both a null and an empty number here.
        if (TextUtils.isEmpty(cardNumberInput.getCardNumber())) {
            cardNumberError.setVisibility(View.VISIBLE);
            return;
        }
        // INR cards are saved through PayU once a hash has been fetched
        if ("INR".equalsIgnoreCase(cardData.getString("currency_code"))) {
            hideKeyboard();
            loader.show();
            analytics.trackSaveCardStarted();
            // The INR route ignores cardSubmitter; the form values are read later in
            // saveNewCardToPayU once the hash arrives.
            appData.getPaymentService().fetchCardHash(hashCallback);
            return;
        } else if (!StringUtils.isNotNull(cardSubmitter)) {
            // Non-INR with no processor returns silently, with no loader and no message.
            return;
        }
        try {
            // The number is taken as the field's text, not from getCardNumber(), and the request
            // is stamped with the current time.
            CardRequest cardRequest = new CardRequest.Builder()
                    .setHolderName(cardHolderNameInput.getText().toString())
                    .setNickName(nickNameInput.getText().toString())
                    .setCvc(cvvInput.getText().toString())
                    .setExpiryMonth(expiryDateInput.getExpiryMonth())
                    .setExpiryYear("20" + expiryDateInput.getExpiryYear())
                    .setGenerationTime(new Date())
                    .setNumber(cardNumberInput.getText().toString())
                    .setZipCode(zipCodeInput.getText().toString())
                    .build();
            hideKeyboard();
            loader.show();
            LocationInfo locationInfo = appData.getLocationInfo();
            String sessionId = CustomerSession.getSessionId();
            String deviceId = DeviceInfo.getDeviceId();
            CardSetupAnalytics.trackCardSubmitted(getEventsScreen());
            // Adyen keys are looked up by cardBrand only for AdyenPaymentProcessor. Missing
            // details send null directory id and public key.
            AdyenKeyDetails details = cardSubmitter instanceof AdyenPaymentProcessor ? paymentSession.getAdyenKeys(cardBrand) : null;
            // The add-and-pay call also sends paymentData; the add-only call sends the session
            // booking id instead.
            if (isAuthRequired) {
                cardSubmitter.addCardAndPay(cardRequest, networkCallback, cardData.getString("currency_code"),
                        locationInfo.getLat(), locationInfo.getLng(), deviceId, sessionId, "ADD_CARD_TAG", sourceScreen,
                        this, expiredCardFlow, paymentData, details != null ? details.directoryId : null, details != null ? details.pubKey : null, locationInfo.isPickupLocation());
            } else {
                cardSubmitter.addCard(cardRequest, networkCallback, cardData.getString("currency_code"),
                        locationInfo.getLat(), locationInfo.getLng(), deviceId, sessionId, "ADD_CARD_TAG", sourceScreen,
                        this, expiredCardFlow, details != null ? details.directoryId : null, details != null ? details.pubKey : null,
                        paymentSession.getBookingId(), locationInfo.isPickupLocation());
            }

        } catch (NullPointerException | IllegalStateException npe) {
            // Either exception, raised while building the request or starting the submission,
            // hides the loader and asks the user to check the details.
            loader.hide();
            alertHelper.showAlert(getString(R.string.incorrect_card_details), getString(R.string.please_check_and_try));
        }
    }

    /**
     * Builds a Card from the form and wraps the save hash in a GetBillResponse for
     * PayUWrapper.saveNewCard. The result goes to addCardInitCallback.
     */
    private void saveNewCardToPayU(HashDetails hashDetails) {
        Card card = new Card(
                cardNumberInput.getCardNumber(),
                expiryDateInput.getExpiryMonth(),
                expiryDateInput.getExpiryYear(),
                cardHolderNameInput.getText().toString(),
                cvvInput.getText().toString(),
                nickNameInput.getText().toString()
        );
        GetBillResponse getBillResponse = new GetBillResponse();
        getBillResponse.saveUserCardHash = hashDetails.saveUserCardHash;
        PayUWrapper.saveNewCard(card, getBillResponse,
                hashDetails.merchantKey,
                this,
                addCardInitCallback);
    }

    @Override
    public void deBounceOnClick(View mView) {
        // Save does nothing until card data was read. The auto-pay choice is logged only when the
        // option is on screen.
        if (mView.getId() == R.id.save_card && cardData != null) {
            onSaveCardClicked();
            if (autoPayLayout.getVisibility() == View.VISIBLE) {
                CardEventLogger.logAutoPayChoice(sourceScreen, autoPayToggle.isChecked());
            }
        }
    }

    /**
     * Until every field is filled, Save works as "next" through moveFocus(true). Afterwards it
     * validates the whole form and submits.
     */
    private void onSaveCardClicked() {
        if (!fieldsFilled) {
            moveFocus(true);
        } else {
            showFieldErrors();
        }
    }

    /**
     * The validated payload supplies the card's name, expiry and token, while the CVV still comes
     * from the form. amount must be a numeric string, because Double.parseDouble throws on null or
     * non-numeric input.
     */
    private void payWithSavedCard(PaymentPayload mPaymentPayload) {
        paymentPayload = mPaymentPayload;
        Card card = new Card(
                mPaymentPayload.title,
                mPaymentPayload.expMon,
                mPaymentPayload.expYr,
                mPaymentPayload.nameOnCard,
                cvvInput.getText().toString(),
                mPaymentPayload.subTitle
        );
        card.cardToken = mPaymentPayload.token;
        card.forSi = mPaymentPayload.si;

        GetBillResponse getBillResponse = new GetBillResponse();
        getBillResponse.sUrl = mPaymentPayload.sUrl;
        getBillResponse.fUrl = mPaymentPayload.fUrl;
        getBillResponse.productInfo = mPaymentPayload.productInfo;
        getBillResponse.paymentHash = mPaymentPayload.paymentHash;
        getBillResponse.udf1 = mPaymentPayload.udf1;
        getBillResponse.udf2 = mPaymentPayload.udf2;
        getBillResponse.udf3 = mPaymentPayload.udf3;
        getBillResponse.udf4 = mPaymentPayload.udf4;
        getBillResponse.udf5 = mPaymentPayload.udf5;
        getBillResponse.transactionId = mPaymentPayload.transactionId;

        PayUWrapper.initiateSavedCardPayment(
                card,
                Double.parseDouble(mPaymentPayload.amount),
                mPaymentPayload.transactionId,
                getBillResponse,
                mPaymentPayload.merchantKey,
                mPaymentPayload.merchantKeyForDetails,
                cardPaymentCallback,
                this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, String> debugMap = new HashMap<>();
        debugMap.put("screen", sourceScreen);
        debugMap.put("result_source", "add_card");

        // The code labels request code 131 as the payment browser result; every other request code
        // is handled as the non-3DS add-card result.
        if (requestCode == 131) {
            debugMap.put("action", "payment browser");
            switch (resultCode) {
                case RESULT_CANCELED:
                    debugMap.put("result", "Failed");
                    // A cancelled browser shows its header and message, or generic texts, and
                    // keeps the form open.
                    showPaymentBrowserFailure(data);
                    break;

                case RESULT_OK:
                    debugMap.put("result", "Success");
                    // The processor is released before refreshing, and the browser's header and
                    // message become the success dialog texts.
                    if (cardSubmitter != null) {
                        cardSubmitter.release();
                    }
                    if (StringUtils.isNotNull(paymentPayload)) {
                        analytics.trackCardAdded(paymentPayload.si);
                    }
                    PaymentVerifyResponse paymentVerifyResponse = new PaymentVerifyResponse();
                    paymentVerifyResponse.header = data.getStringExtra("header");
                    paymentVerifyResponse.text = data.getStringExtra("message");
                    cardResultDialog = paymentVerifyResponse;
                    // The refresh leads through instrumentsCallback to onInstrumentsFetched, which
                    // shows the dialog and finishes.
                    appData.getPaymentService().fetchInstruments(instrumentsCallback);
                    break;

                default:
                    debugMap.put("result", "Default");
                    loader.hide();
                    break;
            }
            analytics.trackEvent("card_setup_debug", debugMap);
        } else {
            debugMap.put("action", "add card non 3ds");
            if (resultCode == RESULT_OK) {
                debugMap.put("result", "Success");
                // Confirms the payment with the server; buildAddCardParams needs the
                // paymentPayload set earlier by payWithSavedCard.
                appData.getPaymentService().notifyAddCardPayment(notifyPaymentCallback, buildAddCardParams());
            } else {
                debugMap.put("result", "Failed");
                // Any non-OK result is passed back unchanged to the caller.
                setResult(resultCode, data);
                finish();
            }
            analytics.trackEvent("card_setup_debug", debugMap);
        }
    }

    /**
     * Falls back to generic texts when the result intent or its extras are missing or blank.
     */
    private void showPaymentBrowserFailure(Intent data) {
        String mHeader = null;
        String mMessage = null;
        if (data != null && data.getExtras() != null) {
            Bundle mBundle = data.getExtras();
            mHeader = mBundle.getString("header");
            mMessage = mBundle.getString("message");
        }
        String errorHeader = !StringUtils.hasText(mHeader)
                ? getString(R.string.generic_failure_header) : mHeader;
        String errorText = !StringUtils.hasText(mMessage)
                ? getString(R.string.generic_failure_desc) : mMessage;
        alertHelper
                .showAlert(errorHeader, errorText);
        analytics.trackCardAddFailed();
        loader.hide();
    }

    /**
     * Hidden optional fields pass. For example, a full number, expiry and "123" CVV on a non-AMEX
     * card, with name, nickname and zip hidden, is enough to latch fieldsFilled and relabel Save.
     */
    private void updateSaveButtonState() {
        boolean filled = !isCardNumberEmpty()
                && !isFieldEmpty(cardHolderNameInput)
                && !isExpiryEmpty()
                && !isFieldEmpty(nickNameInput)
                && !isFieldEmpty(zipCodeInput)
                && !isCvvInvalid();
        if (filled && !fieldsFilled) {
            fieldsFilled = true;
            saveButton.setText(getString(R.string.save_card));
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which closes the activity, so the caller
        // gets RESULT_CANCELED.
        analytics.trackBackPressed();
        setResult(RESULT_CANCELED);
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configuration is read before bindViews and readIntentData, and the SI check runs
        // only after readIntentData has set up analytics and the processor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        OlaApp mOlaApp = (OlaApp) getApplication();
        appData = mOlaApp.getAppComponent();
        paymentService = appData.getPaymentService();
        paymentSession = appData.getUserSession();
        configResponse = paymentSession.getConfigurationResponse();
        bindViews();
        readIntentData();
        // Eligibility is checked only for SI-enabled users in an India session; otherwise
        // inrEligible stays false.
        if (appData.getUserProfile().getSiEnabled() && appData.getUserSession().isIndia()) {
            checkSiEligibility();
        }
        CardSetupAnalytics.trackScreenOpened(getEventsScreen());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when readIntentData found no card data or the factory returned none.
        if (cardSubmitter != null) {
            cardSubmitter.release();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusedView != null) {
            moveFocus(false);
        }
        focusedView = v;
        updateDividerColors();
        if (focusedView == cardNumberInput) {
            // The brand icon is restored for most fields because the CVV branch below replaces it
            // with a CVV picture.
            cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrand));
            cardNumberSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(cardNumberError) ? R.color.material_blue : R.color.red_db4437));
        } else if (focusedView == expiryDateInput) {
            cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrand));
            expiryDateSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(expiryDateError) ? R.color.material_blue : R.color.red_db4437));
        } else if (focusedView == cvvInput) {
            // AMEX gets its own CVV picture; every other brand, or no brand, gets the generic one.
            if ("AMEX".equalsIgnoreCase(cardBrand)) {
                cardBrandImage.setImageResource(R.drawable.icr_amex_cvv);
            } else {
                cardBrandImage.setImageResource(R.drawable.ic_cvv_big);
            }
            cvvSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(cvvError) ? R.color.material_blue : R.color.red_db4437));
        } else if (focusedView == cardHolderNameInput) {
            cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrand));
            cardNameSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(cardNameError) ? R.color.material_blue : R.color.red_db4437));
        } else if (focusedView == nickNameInput) {
            cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrand));
            nickNameSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(nickNameError) ? R.color.material_blue : R.color.red_db4437));
        } else if (focusedView == zipCodeInput) {
            cardBrandImage.setImageResource(PaymentUtils.getCardBrandIcon(cardBrand));
            zipCodeSeparator.setBackgroundColor(ContextCompat.getColor(AddCardActivity.this, !isErrorVisible(zipCodeError) ? R.color.material_blue : R.color.red_db4437));
        }
    }

    /**
     * Blue when focused, grey otherwise. The error label becomes INVISIBLE rather than GONE, so
     * the layout does not shift.
     */
    private void setDividerState(View separator, TextView error, boolean focused) {
        if (focused) {
            separator.setBackgroundColor(ContextCompat.getColor(this, R.color.material_blue));
        } else {
            separator.setBackgroundColor(ContextCompat.getColor(this, R.color.add_on_divider));
        }
        error.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks one of three endings: the new-card sheet for untrusted track-ride users, the
     * server-described sheet for the old app when status info exists, or a plain alert that
     * finishes with the result on dismiss.
     */
    private void handlePaymentStatus(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Status info is unwrapped from the "info" extra that notifyPaymentCallback put there.
        PaymentStatusInfo paymentStatusInfo = (PaymentStatusInfo) Parcels.unwrap(data.getParcelableExtra("info"));
        if (isTrackRideUntrusted()) {
            showNewCardDialog(resultCode, data, paymentStatusInfo);
            return;
        }
        if (paymentStatusInfo != null && !paymentSession.isNewAppEnabled()) {
            showPaymentStatusDialog(resultCode, data, paymentStatusInfo);
            return;
        }
        String header = data.getStringExtra("header");
        String message = data.getStringExtra("message");
        notifyCardAdded();
        alertHelper
                .showAlert(!StringUtils.hasText(header) ? getString(R.string.card_added) : header,
                        !StringUtils.hasText(message) ? getString(R.string.card_added_dialog_text) : message)
                .setOnDismiss(() -> finishWithResult(resultCode, data));
    }

    private void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /**
     * Uses fixed strings, taking only the header and CTA from the status info when present. Know
     * more adds "know_more_click" to the result and finishes, leaving the caller to act on it.
     */
    private void showNewCardDialog(int resultCode, Intent data, PaymentStatusInfo paymentStatusInfo) {
        PaymentInfoSheet paymentInfoSheet = new PaymentInfoSheet(this);
        PaymentInfoSheet.SheetData sheetData = new PaymentInfoSheet.SheetData();
        sheetData.header = paymentStatusInfo != null ? paymentStatusInfo.header : getString(R.string.new_card_added);
        sheetData.text = getString(R.string.you_can_use_your_card);
        sheetData.subHeader = getString(R.string.pay_while_ride);

        ArrayList<PaymentStatusInfo.ContentInfo> points = new ArrayList<>();
        PaymentStatusInfo.ContentInfo contentInfo = new PaymentStatusInfo.ContentInfo();
        contentInfo.contentText = getString(R.string.avoid_cash_hassle);
        points.add(contentInfo);
        sheetData.points = points;

        sheetData.ctaText = paymentStatusInfo != null ? paymentStatusInfo.ctaText : getString(R.string.got_it_small);
        sheetData.knowMoreText = getString(R.string.card_know_more);
        sheetData.listener = new PaymentInfoSheet.SheetListener() {
            @Override
            public void onContinue() {
                setResult(resultCode, data);
                finish();
            }

            @Override
            public void onKnowMore() {
                analytics.trackKnowMoreClicked();
                data.putExtra("know_more_click", true);
                setResult(resultCode, data);
                finish();
            }
        };

        paymentInfoSheet.setData(sheetData);
        paymentInfoSheet.show();
        analytics.trackCardAddedSheetShown();
    }

    /**
     * Every text and link comes from the status info. Know more opens the link in place and keeps
     * the sheet and activity open; only continue finishes.
     */
    private void showPaymentStatusDialog(int resultCode, Intent data, PaymentStatusInfo info) {
        PaymentInfoSheet paymentInfoSheet = new PaymentInfoSheet(this);
        PaymentInfoSheet.SheetData sheetData = new PaymentInfoSheet.SheetData();
        sheetData.header = info.header;
        sheetData.text = info.text;
        sheetData.subHeader = info.subHeaderText;
        sheetData.points = info.pointsContentList;
        sheetData.ctaText = info.ctaText;
        sheetData.knowMoreText = getString(R.string.card_know_more);
        sheetData.knowMoreLink = info.knowMoreLink;
        sheetData.headerImageUrl = info.headerImageUrl;
        sheetData.listener = new PaymentInfoSheet.SheetListener() {
            @Override
            public void onContinue() {
                setResult(resultCode, data);
                finish();
            }

            @Override
            public void onKnowMore() {
                analytics.trackKnowMoreClicked();
                WebLauncher.open(getBaseContext(), info.knowMoreLink, null);
            }
        };

        paymentInfoSheet.setData(sheetData);
        paymentInfoSheet.show();
        analytics.trackCardAddedSheetShown();
    }
}
