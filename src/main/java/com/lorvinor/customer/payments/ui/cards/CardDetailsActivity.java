/*
 * Shows one saved payment card passed in through the launching intent, and lets the user rename
 * it, delete it and switch auto pay for it on or off. onCreate binds the views in initViews before
 * readIntentExtras fills them from the unwrapped Instrument, and only then, if the gate conditions
 * hold, starts the auto pay eligibility check. That check either reuses the consent cached on the
 * instrument or chains a card-info fetch by BIN into an eligibility call that shows or hides the
 * auto pay section. Switch changes go to the server, and the response can send the user to a CVV
 * screen whose result comes back through onActivityResult. The fields instrument, originalNickName
 * and siStatusResponse are shared across these callbacks, along with the single popupDialog and
 * loadingHelper.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import yoda.analytics.AnalyticsTracker;

import com.lorvinor.customer.payments.models.DeleteCardResponse;

import yoda.payment.http.PaymentApi;
import yoda.payment.http.PaymentFetcher;
import yoda.payment.http.SiCardApi;


import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.olamoneyrest.core.endpoints.PayUWrapper;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.SiCardInfoModel;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import com.lorvinor.customer.utils.StringUtils;

import daltetia.loaders.NoCabsLoader;

import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;

import java.util.Optional;

import java.util.HashMap;
import java.util.List;

import com.lorvinor.customer.share.ui.ShareLoader;

import com.ixtatix.network.ResponseCallback;

import org.parceler.Parcels;

import yoda.rearch.payment.PaymentAnalytics;

import yoda.payment.model.AvailabilityRule;
import yoda.payment.model.SiToggleResponse;
import yoda.payment.model.SiWebUrl;

import com.squareup.phrase.Phrase;

import com.lorvinor.customer.ui.utils.EventTracker;
import com.lorvinor.customer.utils.DialogHelper2;

import yoda.payment.model.Instrument;
import yoda.payment.model.PaymentResponse;

/**
 * Acts as its own click and focus listener, but only for the nickname field and the save button;
 * the delete button, toolbar navigation and know-more link are wired to method references in
 * initViews.
 */
public class CardDetailsActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private ConstraintLayout cardInfoLayout;
    private ImageView cardTypeImage;
    private AppCompatTextView cardTypeText, cardNumberText, expiryText;
    private Button deleteButton;
    private PaymentFetcher cardDeleteService;
    private DialogHelper2 popupDialog;
    private ShareLoader loadingHelper;
    private PaymentApi cardUpdateApi;
    private EditText nickNameInput;
    private Button saveCardButton;
    private AppComponent appComponent;
    /**
     * Holds the last successful auto pay toggle response; onActivityResult writes the switch state
     * back to the session only when this is non-null.
     */
    private SiToggleResponse siStatusResponse;

    private View nickNameSeparator;
    private TextView nickNameLengthText;
    private LinearLayout saveCardLayout;
    /**
     * The card on display, unwrapped from the intent; it stays null when the "EXTRA" bundle is
     * missing, and most actions read it without checking.
     */
    private Instrument instrument;
    /**
     * Baseline for the unsaved-change check in handleExit; it is "" when the card has no nickname
     * and is replaced after each successful save.
     */
    private String originalNickName;
    private String sourceScreen;
    // auto pay related fields
    private SwitchCompat autoPayToggler;
    private LinearLayout autoPayLoaderLayout;
    private NoCabsLoader loader;
    private ConstraintLayout autoPayLayout;
    private AppCompatTextView headerText, subHeaderText, knowMoreText;
    private ScrollView scrollView;
    /**
     * Read once in onCreate; only onKnowMoreClicked uses it, for the auto pay info URL.
     */
    private ConfigurationResponse configuration;

    /**
     * Handles the delete request sent from the confirmation dialog; the isFinishing guard keeps it
     * from touching dialogs or the loader once the screen is closing.
     */
    private ResultCallback deleteCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            if (isFinishing()) {
                return;
            }
            loadingHelper.hide();
            ErrorMapper.showError(ErrorMapper.parseError(t), popupDialog, CardDetailsActivity.this, false);
        }

        @Override
        public void onSuccess(Object response) {
            // A null response returns before the loader is hidden, so the loading indicator stays
            // on screen.
            if (isFinishing() || !StringUtils.isNotNull(response)) {
                return;
            }
            loadingHelper.hide();
            DeleteCardResponse data = (DeleteCardResponse) response;
            if (StringUtils.isNotNull(data.mDeleteResponse)) {
                // Any status other than "FAILURE" (compared case-insensitively) counts as success:
                // the refreshed payment details go into the session, RESULT_OK goes back to the
                // caller and the screen closes.
                if (!"FAILURE".equalsIgnoreCase(data.status)) {
                    AnalyticsTracker.logEvent("card deleted successfully");
                    AppComponent.from(CardDetailsActivity.this)
                            .getSession().setPaymentDetails(data.mDeleteResponse.paymentsResponse);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    popupDialog.showMessage(data.reason, data.text);
                }
            }
        }
    };

    /**
     * Second stage of the eligibility check, reached only when the card has no cached consent but
     * has a BIN; a failure or null body ends with the loader hidden and the auto pay section left
     * at its layout default.
     */
    private ResponseCallback<SiCardInfoModel, HttpsErrorCodes> siCardInfoCallback = new ResponseCallback<SiCardInfoModel, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes httpsErrorCodes) {
            hideAutoPayLoader();
        }

        @Override
        public void onSuccess(SiCardInfoModel response) {
            if (!StringUtils.isNotNull(response)) {
                hideAutoPayLoader();
                return;
            }

            PayUWrapper.isCardEligibleForSi(CardDetailsActivity.this, response, eligibilityCallback);
        }
    };

    /**
     * The section is shown only when the response data is a Boolean true; a null response,
     * non-Boolean data or false all hide it, and a failure only hides the loader.
     */
    private OlaMoneyCallback eligibilityCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            hideAutoPayLoader();
        }

        @Override
        public void onSuccess(OlaResponse response) {
            hideAutoPayLoader();
            if (!StringUtils.isNotNull(response) || !(response.data instanceof Boolean) || !(Boolean)response.data) {
                autoPayLayout.setVisibility(View.GONE);
            } else {
                autoPayLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Result of the request sent by autoPayCheckedListener; on failure the switch is flipped back
     * with its listener detached, because flipping it with the listener attached would send a
     * second toggle request.
     */
    private ResponseCallback<SiToggleResponse, HttpsErrorCodes> siToggleCallback = new ResponseCallback<SiToggleResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable t, HttpsErrorCodes httpsErrorCodes) {
            ErrorMapper.showError(httpsErrorCodes, popupDialog, CardDetailsActivity.this, false);
            // revert back to previous state
            autoPayToggler.setOnCheckedChangeListener(null);
            autoPayToggler.toggle();
            autoPayToggler.setOnCheckedChangeListener(autoPayCheckedListener);
        }

        @Override
        public void onSuccess(SiToggleResponse response) {
            if (!StringUtils.isNotNull(response)) {
                return;
            }
            // On success, consent is written into the session's copy of the card and the header
            // text follows the server's enabled flag rather than the switch.
            siStatusResponse = response;
            updateSiConsent(siStatusResponse.enabled);
            updateAutoPayText(siStatusResponse.enabled);
            // When payment is required, the payload's si flag takes the current switch state and
            // the CVV screen opens with request code 113, the code onActivityResult checks for;
            // otherwise a popup appears only when both header and text are non-empty.
            if (siStatusResponse.redirectForPayment && StringUtils.isNotNull(response.paymentPayload)) {
                response.paymentPayload.si = autoPayToggler.isChecked();
                EnterCvvActivity.startForResult(CardDetailsActivity.this, "card_details", response.paymentPayload, 113);
            } else if (StringUtils.isNotEmpty(response.header) && StringUtils.isNotEmpty(response.text)) {
                //show popup
                popupDialog.showMessage(response.header, response.text);
            }
        }
    };

    /**
     * Fires only for changes made while it is attached, and each change sends the new checked
     * value to the server; code that sets the switch to a known state detaches it first, as
     * setAutoPayEnabled does.
     */
    private CompoundButton.OnCheckedChangeListener autoPayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            SiCardApi.toggleAutoPay(appComponent, b, instrument, siToggleCallback);
            AnalyticsTracker.logEvent("auto pay toggled", java.util.Collections.singletonMap("enabled", b));
        }
    };

    /**
     * Chooses between two header/sub-header string pairs: the "auto pay on" wording when enabled,
     * and the "available, tap to enable" pair otherwise.
     */
    private void updateAutoPayText(boolean autoPayEnabled) {
        String header = autoPayEnabled ?
                getResources().getString(R.string.auto_pay_text) :
                getResources().getString(R.string.auto_pay_available_text);

        String subHeader = autoPayEnabled ?
                getResources().getString(R.string.auto_pay_sub_text) :
                getResources().getString(R.string.auto_pay_toggle_subheader);

        headerText.setText(header);
        subHeaderText.setText(subHeader);
    }

    /**
     * On failure, shows the server's reason and text when error codes are present, and a generic
     * failure message when they are null.
     */
    private ResponseCallback<GenericResponse, HttpsErrorCodes> updateCardCallback = new ResponseCallback<GenericResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
            loadingHelper.hide();
            if (errorCodes != null) {
                popupDialog.showMessage(errorCodes.getReason(), errorCodes.getText());
            } else {
                popupDialog.showMessage(getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(GenericResponse response) {
            loadingHelper.hide();
            nickNameInput.setCursorVisible(false);
            saveCardLayout.setVisibility(View.GONE);
            // Makes the saved text the new baseline, so handleExit no longer asks to save; the
            // toast uses the server text if there is any, otherwise a default message.
            originalNickName = nickNameInput.getText().toString();
            String toastMsg = StringUtils.isNotEmpty(response.text) ? response.text : getResources().getString(R.string.card_details_saved_text);
            showCustomToast(toastMsg, getResources().getDimensionPixelSize(R.dimen.margin_16));
            setResult(200);
        }
    };

    /**
     * Asks for confirmation before deleting; on the positive button the delete request goes out by
     * instrumentId and the loader shows until deleteCallback hides it.
     */
    private void showDeleteCardDialog() {
        popupDialog.showDialog(getString(R.string.delete_card),
                getString(R.string.delete_card_message),
                getString(R.string.text_delete).toUpperCase(), getString(R.string.cancel_all_caps));

        // The same popupDialog is shared with handleExit, so its listener is set again each time a
        // dialog is shown, replacing the previous one.
        popupDialog.setListener(new DialogHelper2.DialogListener() {
            @Override
            public void onPositiveClick() {
                AnalyticsTracker.logEvent("delete popup option clicked");
                cardDeleteService.deleteInstrument(deleteCallback, instrument.instrumentId);
                loadingHelper.show();
            }

            @Override
            public void onNegativeClick() {
            }
        });
    }

    /**
     * Matches the brand case-insensitively, so "visa" and "VISA" both pick card_visa; a null or
     * unlisted brand keeps black, and every result has a corner radius of 25.
     */
    private GradientDrawable createCardBackground(String cardBrand) {
        GradientDrawable gd = new GradientDrawable();
        int color = getResources().getColor(R.color.black);

        if (cardBrand != null) {
            switch (cardBrand.toUpperCase()) {
                case "VISA":
                    color = getResources().getColor(R.color.card_visa);
                    break;

                case "MASTERCARD":
                    color = getResources().getColor(R.color.card_mastercard);
                    break;

                case "AMEX":
                    color = getResources().getColor(R.color.card_amex);
                    break;

                case "DINERS":
                    color = getResources().getColor(R.color.card_dinner);
                    break;

                case "MAESTRO":
                    color = getResources().getColor(R.color.card_maestro);
                    break;

                case "RUPAY":
                    color = getResources().getColor(R.color.card_rupay);
                    break;
            }
        }

        gd.setColor(color);
        gd.setCornerRadius(25);
        return gd;
    }

    /**
     * Maps the sub type case-insensitively and upper-cases the result; for example "Debit_Card"
     * gives "DEBIT CARD", while null, empty or unknown values give "".
     */
    private String getCardSubTypeLabel(String subType) {
        String subTypeText = "";
        if (StringUtils.isNotEmpty(subType)) {
            switch (subType.toLowerCase()) {
                case "debit_card":
                    subTypeText = "Debit card";
                    break;

                case "credit_card":
                    subTypeText = "Credit card";
                    break;
            }
        }
        return subTypeText.toUpperCase();
    }

    /**
     * A null brand returns 0, but a non-null unknown brand returns the placeholder icon.
     */
    private int getCardBrandIconRes(String cardBrand) {
        if (cardBrand == null) {
            return 0;
        }

        switch (cardBrand.toUpperCase()) {
            case "MASTERCARD":
                return R.drawable.ic_mastercard_card_cvv;

            case "VISA":
                return R.drawable.ic_visa_card_cvv;

            case "RUPAY":
                return R.drawable.ic_rupay_card_cvv;

            case "DINERS":
                return R.drawable.ic_diners_club_card_cvv;

            case "AMEX":
                return R.drawable.ic_amex_card_cvv;

            case "MAESTRO":
                return R.drawable.ic_maestro_card_cvv;

            default:
                return R.drawable.ic_dummy_card_cvv;
        }
    }

    /**
     * Called at the end of every branch of the eligibility check, so the spinner never stays up
     * after the check finishes.
     */
    private void hideAutoPayLoader() {
        autoPayLoaderLayout.setVisibility(View.GONE);
        loader.hide();
    }

    /**
     * There are three outcomes: a cached siConsent shows the section right away and syncs the
     * switch without a request; otherwise a BIN starts the server check; with neither, only the
     * loader is hidden.
     */
    private void checkSiEligibility() {
        if (StringUtils.isNotNull(instrument) && StringUtils.isNotNull(instrument.attributes)) {
            if (StringUtils.isNotNull(instrument.attributes.siConsent)) {
                hideAutoPayLoader();
                autoPayLayout.setVisibility(View.VISIBLE);
                setAutoPayEnabled(instrument.attributes.siConsent);
            } else if (StringUtils.isNotEmpty(instrument.attributes.cardBin)) {
                SiCardApi.fetchCardInfo(appComponent, instrument.attributes.cardBin, siCardInfoCallback);
            } else {
                hideAutoPayLoader();
            }
        }
    }

    /**
     * Must run before readIntentExtras, which writes into these views, and it creates the dialog
     * and loader helpers that every callback uses.
     */
    private void initViews() {
        popupDialog = new DialogHelper2(this);
        loadingHelper = new ShareLoader(this);
        deleteButton = findViewById(R.id.button_right);
        cardTypeImage = findViewById(R.id.card_type_img);
        cardTypeText = findViewById(R.id.card_type_txt);
        cardNumberText = findViewById(R.id.card_no);
        expiryText = findViewById(R.id.expires_date_txt);
        loader = findViewById(R.id.loader);
        autoPayLoaderLayout = findViewById(R.id.layout_auto_pay_loader);
        autoPayToggler = findViewById(R.id.auto_pay_toggler);
        // Attached here so that user taps reach the server; code that changes the switch detaches
        // it first.
        autoPayToggler.setOnCheckedChangeListener(autoPayCheckedListener);
        knowMoreText = findViewById(R.id.know_more_txt);
        headerText = findViewById(R.id.header);
        subHeaderText = findViewById(R.id.sub_header);
        autoPayLayout = findViewById(R.id.auto_pay_layout);
        cardInfoLayout = findViewById(R.id.layout_card_info);
        scrollView = findViewById(R.id.scroll_card_view);
        nickNameInput = findViewById(R.id.nick_name);
        nickNameInput.setOnClickListener(this);
        nickNameInput.setOnFocusChangeListener(this);
        nickNameLengthText = findViewById(R.id.nick_name_length);
        nickNameSeparator = findViewById(R.id.nick_name_separator);
        saveCardButton = findViewById(R.id.save_card);
        saveCardButton.setOnClickListener(this);
        saveCardLayout = findViewById(R.id.save_card_details_layout);

        // Each edit refreshes the length counter with the current length and a fixed maximum of
        // 16, so "Home" passes 4 and 16 to the format string, and it turns the separator blue.
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                nickNameLengthText.setText(String.format(getString(R.string.edit_text_length), editable.length(), 16));
                nickNameSeparator.setBackgroundColor(ContextCompat.getColor(CardDetailsActivity.this, R.color.material_blue));
            }
        });

        // The delete click is wrapped by AnalyticsTracker with an event name and a supplier of
        // empty attribute maps before it reaches onDeleteCardClicked.
        deleteButton.setOnClickListener(AnalyticsTracker.trackedClickListener("delete card clicked", HashMap::new, this::onDeleteCardClicked));
        ((Toolbar)findViewById(R.id.toolbar)).setNavigationOnClickListener(this::onBackIconClicked);
        knowMoreText.setOnClickListener(this::onKnowMoreClicked);
    }

    /**
     * A null at any step (instrument, availability rule or currency list) gives false; with a
     * currency list of ["INR"], "INR" gives true and "USD" gives false.
     */
    private boolean isCurrencySupported(String currency) {
        return Optional.ofNullable(instrument)
                .map((Instrument f) -> f.availabilityRule)
                .map((AvailabilityRule rule) -> rule.getCurrency())
                .map((List currencies) -> currencies.contains(currency))
                .orElse(false);
    }

    /**
     * Requires the card and its attributes to be present and the card not to be flagged
     * nonTrusted.
     */
    private boolean isInstrumentUsable() {
        return StringUtils.isNotNull(instrument) && StringUtils.isNotNull(instrument.attributes) &&
                !instrument.attributes.nonTrusted;
    }

    private void onDeleteCardClicked(View view) {
        showDeleteCardDialog();
    }

    private void onBackIconClicked(View view) {
        handleExit();
    }

    /**
     * Returns silently when the configuration, its siWebUrl or the URL string is missing; the
     * analytics event is logged only after the page opens.
     */
    private void onKnowMoreClicked(View view) {
        if (!StringUtils.isNotNull(configuration)) {
            return;
        }
        SiWebUrl siWebUrl = configuration.siWebUrl;
        if (!StringUtils.isNotNull(siWebUrl) || !StringUtils.isNotEmpty(siWebUrl.webUrl)) {
            return;
        }
        EventTracker.openUrl(CardDetailsActivity.this, siWebUrl.webUrl, null, null);
        AnalyticsTracker.logEvent("auto_pay_know_more_clicked");
    }

    /**
     * Runs through postDelayed from onClick, 500 ms after the save row is made visible, so the
     * scroll covers that row.
     */
    private void scrollToBottomOnClick() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Runs through postDelayed from onFocusChange, after the same 500 ms delay as the click path.
     */
    private void scrollToBottomOnFocus() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Reads the card from the "PARCEL" entry of the "EXTRA" bundle; without that extra no view is
     * filled and only the screen-shown event is logged.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("EXTRA")) {
            Bundle b = getIntent().getBundleExtra("EXTRA");
            instrument = (Instrument) Parcels.unwrap(b.getParcelable("PARCEL"));
            sourceScreen = b.getString("source_screen");
            PaymentAnalytics.trackPaymentFlow(sourceScreen);
            if (instrument != null) {
                cardInfoLayout.setBackgroundDrawable(createCardBackground(instrument.attributes.brand));
                // The masked number is formatted with a two-space separator.
                cardNumberText.setText(StringUtils.formatCardNumber(instrument.attributes.mask, "  "));
                cardTypeText.setText(Phrase.from(getString(R.string.string_space_string))
                        .put("arg_one", instrument.attributes.brand)
                        .put("arg_two", getCardSubTypeLabel(instrument.attributes.subType))
                        .format());
                cardTypeImage.setImageResource(getCardBrandIconRes(instrument.attributes.brand));
                String expiry = Phrase.from(getString(R.string.expiry_month_year))
                        .put("month", instrument.attributes.expMon)
                        .put("year", instrument.attributes.expYr).format().toString();
                expiryText.setText(expiry);

                // Setting the text also triggers the TextWatcher, so the counter starts at the
                // nickname's length, and the cursor goes to the end.
                if (StringUtils.isNotEmpty(instrument.attributes.subTitle)) {
                    originalNickName = instrument.attributes.subTitle;
                    nickNameInput.setText(originalNickName);
                    nickNameInput.setSelection(nickNameInput.getText().length());
                } else {
                    originalNickName = "";
                }

                CustomerSession session = AppComponent.from(this).getSession();
                // When the session currency is not in the card's availability list, a
                // not-authorized note is shown, naming the country when one is known and using a
                // default text otherwise.
                if (!isCurrencySupported(session.getCurrencyCode())) {
                    String country = session.getCountryName();
                    String message = StringUtils.isNotEmpty(country) ? Phrase.from(getString(R.string.card_not_authorized)).put("country", country).format().toString() : getString(R.string.card_not_authorized_default);
                    AppCompatTextView availabilityTv = findViewById(R.id.card_availability_tv);
                    availabilityTv.setText(message);
                }
            }
        }
        AnalyticsTracker.logEvent("card details screen shown");
    }

    private void setAutoPayEnabled(boolean siConsent) {
        // Set the switch with no listener attached, so syncing it to a known state never calls
        // SiCardApi.toggleAutoPay.
        autoPayToggler.setOnCheckedChangeListener(null);
        autoPayToggler.setChecked(siConsent);
        autoPayToggler.setOnCheckedChangeListener(autoPayCheckedListener);
        updateAutoPayText(siConsent);
    }

    /**
     * Updates the session's cached copy of this card, found by instrumentId, and stores the
     * details back so that later readers see the new consent; it returns silently when there are
     * no details, the map is empty or there is no match.
     */
    private void updateSiConsent(boolean enabled) {
        PaymentResponse paymentResponse = AppComponent.from(this).getSession().getPaymentDetails();
        if (!StringUtils.isNotNull(paymentResponse) || !StringUtils.hasEntries(paymentResponse.instruments)
                || !StringUtils.isNotNull(instrument)) {
            return;
        }

        // This local shadows the field: the session copy is changed while this.instrument keeps
        // its old siConsent.
        Instrument instrument = paymentResponse.instruments.get(this.instrument.instrumentId);
        if (!StringUtils.isNotNull(instrument) || !StringUtils.isNotNull(instrument.attributes)) {
            return;
        }

        instrument.attributes.siConsent = enabled;
        AppComponent.from(this).getSession().setPaymentDetails(paymentResponse);
    }

    private void showAutoPayLoader() {
        autoPayLoaderLayout.setVisibility(View.VISIBLE);
        loader.show();
    }

    /**
     * An unchanged nickname closes the screen at once; otherwise, for example with a baseline of
     * "" and the typed text "Home", a dialog asks whether to save (which stays on screen and sends
     * the update) or discard (which closes without saving).
     */
    private void handleExit() {
        StringUtils.hideKeyboard(this);
        if (nickNameInput.getText().toString().equals(originalNickName)) {
            finish();
        } else {
            popupDialog.showDialog(getString(R.string.card_details_header),
                    getString(R.string.card_details_message),
                    getString(R.string.card_details_save),
                    getString(R.string.card_details_cancel));

            popupDialog.setListener(new DialogHelper2.DialogListener() {
                @Override
                public void onNegativeClick() {
                    finish();
                }

                @Override
                public void onPositiveClick() {
                    updateCardName();
                }
            });
        }
    }

    /**
     * Shows a long, full-width toast at the bottom, offset upward by bottomMargin pixels, using
     * the custom toast layout.
     */
    private Toast showCustomToast(String text, int bottomMargin) {
        View containerLayout = getLayoutInflater().inflate(R.layout.custom_toast, null, false);
        TextView textView = containerLayout.findViewById(R.id.toastText);
        textView.setText(text);
        Toast toast = new Toast(getApplicationContext());
        int mGravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
        int xOffSet = 0;
        toast.setGravity(mGravity, xOffSet, bottomMargin);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(containerLayout);
        toast.show();
        return toast;
    }

    /**
     * Creates the API on first use and sends {"instrument_id": id, "attributes": {"card_name":
     * text}}; an empty field is sent as "", and the outcome arrives in updateCardCallback.
     */
    private void updateCardName() {
        if (cardUpdateApi == null) {
            cardUpdateApi = appComponent.createApi(PaymentApi.class);
        }
        StringUtils.hideKeyboard(this);
        loadingHelper.show();
        HashMap<String, Object> data = new HashMap<>();
        data.put("instrument_id", instrument.instrumentId);
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("card_name", nickNameInput.getText().toString());
        data.put("attributes", attributes);
        cardUpdateApi.updateCardAttributes(data).execute("v4/payment/update_card_attributes", updateCardCallback);
    }

    /**
     * Only request code 113 from the CVV screen is handled; result code 105 or a cancel forces the
     * switch off without a server request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 113) {

            if (resultCode == 105
                    || resultCode == Activity.RESULT_CANCELED) {
                setAutoPayEnabled(false);
            } else if (data != null && data.getExtras() != null) {
                if (StringUtils.isNotNull(siStatusResponse)) {
                    updateSiConsent(autoPayToggler.isChecked());
                    setAutoPayEnabled(autoPayToggler.isChecked());
                }
                ErrorMapper.showError(data, popupDialog, getApplicationContext());
            }
        }
    }

    /**
     * Back goes through the same unsaved-nickname check as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Tapping the nickname shows the save row, scrolls it into view and shows the cursor; the save
     * button sends the update.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nick_name) {
            saveCardLayout.setVisibility(View.VISIBLE);
            scrollView.postDelayed(this::scrollToBottomOnClick, 500);
            ((EditText)view).setCursorVisible(true);
        } else if (id == R.id.save_card) {
            updateCardName();
        }
    }

    /**
     * The app component, payments API and configuration are read before initViews, because the
     * click handlers and checks rely on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);
        appComponent = ((OlaApp)getApplication()).getAppComponent();
        cardDeleteService = appComponent.getPaymentsApi();
        configuration = appComponent.getSession().getConfigurationResponse();
        initViews();
        readIntentExtras();

        // Auto pay is offered only when the card supports INR, the profile has SI enabled, the
        // session is for India and the card is usable; otherwise the auto pay views stay at their
        // layout defaults.
        if (isCurrencySupported("INR") &&
                appComponent.getUserProfile().getSiEnabled() && appComponent.getSession().isIndia()
                && isInstrumentUsable()) {
            showAutoPayLoader();
            checkSiEligibility();
        }
    }

    /**
     * Gaining focus does the same as a tap; losing focus changes nothing, so the save row stays
     * visible until a save succeeds.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.nick_name) {
            if (hasFocus) {
                saveCardLayout.setVisibility(View.VISIBLE);
                scrollView.postDelayed(this::scrollToBottomOnFocus, 500);
                ((EditText)view).setCursorVisible(true);
            }
        }
    }
}
