/*
 * Collects a card's CVV, sends it with stored instrument details to the payment SDK screen, and
 * passes that screen's result back to whoever opened this one. The static start methods all go
 * through launch. launch puts the source screen, flow type and currency code on the intent, plus a
 * bundle holding the wrapped payload and SDK detail. onCreate unwraps these into fields that set
 * the pay button label, the CVV length limit, the card widget and analytics. The text watcher
 * enables paying only at a complete CVV length. A click launches the SDK only when SDK detail was
 * supplied.
 */
package com.lorvinor.customer.payments.ui.cards;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.PaymentAnalytics;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.payments.models.PaymentFlowType;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.payments.widgets.CreditCardWidget;
import com.lorvinor.customer.share.utils.ActivityHelper;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.card.intent.CardIntentRequest;

import yoda.payment.model.Instrument;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.paymentsdkhelper.DortarixManager;
import yoda.utils.ObjectsUtils;

/**
 * The activity is its own click, text and focus listener, so one instance handles the pay button,
 * CVV edits and scrolling to the focused field.
 */
public class EnterCvvActivity extends FragmentActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private Toolbar toolbar;
    private EditText cvvInput;
    private TextView cvvTextView;
    private ActivityHelper activityHelper;
    private TextView payButton;
    private ScrollView scrollView;
    private PaymentPayload paymentPayload;
    private String cardBrand;
    private String cardTitle;
    private String amount;
    private String cardSubType;
    private DataManager dataManager;
    private String sourceScreen;
    private String flowType;
    private String currencyCode;
    private PaymentAnalytics analytics;
    /**
     * Stays null when opened through start, startForResult or startForBooking, because launch
     * wraps a null detail for them; pay then only shows a failure toast.
     */
    private PaymentSdkDetail sdkDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_svv);
        dataManager = DataManager.getInstance(this);
        dataManager.initialize();

        RelativeLayout layout = findViewById(R.id.full_screen_progress_bar);
        toolbar = findViewById(R.id.toolbar);
        cvvInput = findViewById(R.id.ola_cvv_number);
        cvvTextView = findViewById(R.id.cvv_text);
        cvvInput.addTextChangedListener(this);
        scrollView = findViewById(R.id.scrollView);
        cvvInput.setOnFocusChangeListener(this);
        activityHelper = new ActivityHelper(this);
        CreditCardWidget creditCardWidget = findViewById(R.id.cc_widget);
        payButton = findViewById(R.id.pay_now);
        payButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Without the EXTRA bundle every string field stays null, so the button falls back to
        // pay_rs_format with a null amount and the CVV limit is 3.
        if (getIntent().hasExtra("EXTRA")) {
            Bundle bundle = getIntent().getBundleExtra("EXTRA");
            sourceScreen = getIntent().getStringExtra("source_screen");
            flowType = getIntent().getStringExtra("flow_type");
            currencyCode = getIntent().getStringExtra("currency_code");
            // Unwraps the payload that launch wrapped. A null payload leaves brand, title, amount
            // and sub type null, and setCard then skips all styling.
            paymentPayload = org.parceler.Parcels.unwrap(bundle.getParcelable("PARCEL"));
            if (paymentPayload != null) {
                cardBrand = paymentPayload.brand;
                cardTitle = paymentPayload.title;
                amount = paymentPayload.amount;
                cardSubType = paymentPayload.subType;
            }
            sdkDetail = org.parceler.Parcels.unwrap(bundle.getParcelable("payment_sdk_parcel"));
        }

        // With currency "USD" and amount "250", this uses pay_currency_code_format with both
        // values; a null or empty currency uses pay_rs_format with the amount alone.
        payButton.setText(formatPayAmount(currencyCode, amount));
        analytics = new PaymentAnalytics(sourceScreen, flowType);
        // AMEX cards use a 4-digit CVV, all others 3 digits
        setMaxLength(cvvInput, "AMEX".equalsIgnoreCase(cardBrand) ? 4 : 3);
        creditCardWidget.setCard(cardBrand, cardTitle);
        analytics.trackScreenShown(cardSubType);
    }

    private String formatPayAmount(String currencyCode, String amount) {
        return ObjectsUtils.isNotEmpty(currencyCode)
                ? getString(R.string.pay_currency_code_format, currencyCode, amount)
                : getString(R.string.pay_rs_format, amount);
    }

    private void startPaymentSdk(String cvv, PaymentSdkDetail sdkDetail) {
        // The mode is passed as an enum and also by name to pick the source parameters; the CVV
        // goes in as typed, and the trip detail is converted with toCardIntent.
        CardIntentRequest cardIntent = new CardIntentRequest(sdkDetail.getMode(), BuildConfiguration.apiBaseUrl,
                PaymentParameterProvider.getStandardHeaders(this),
                PaymentParameterProvider.getPaymentParamsForSource(this, sdkDetail.getMode().name()),
                sdkDetail.getInstrumentJson(), DortarixManager.isDortarixReady(), sdkDetail.getInstrumentType(),
                sdkDetail.getInstrumentId(), cvv, null, sdkDetail.getAmount(),
                PaymentSdkIntripDetailKtKt.toCardIntent(sdkDetail.getIntripDetail()));

        Intent intent = PaymentReactSdk.createIntent(cardSubType, this, cardIntent);
        // 1011: request code of the payment SDK screen
        startActivityForResult(intent, 1011);
    }

    public void setMaxLength(EditText editText, int maxLength) {
        // setFilters replaces any filters already on the field, so only this length limit applies
        // afterwards.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A VISA card enables paying at "123", while AMEX needs "1234". Because the filter caps
        // other brands at 3 characters, the length-4 branch is reached only for AMEX. Any other
        // length, including an empty field, disables the button.
        if ((s.toString().length() == 3 && !"AMEX".equalsIgnoreCase(cardBrand)) || s.toString().length() == 4) {
            payButton.setEnabled(true);
        } else {
            payButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshed on every returning result, before deciding how to finish.
        if (activityHelper != null) {
            activityHelper.refresh();
        }
        // For 1011 the SDK's result code and data go to the launcher unchanged. Any other request
        // code finishes without setting a result of its own.
        if (requestCode == 1011) {
            setResult(resultCode, data);
            finish();
        } else {
            finish();
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        analytics.trackBackPressed();
        // Must be set before super.onBackPressed finishes the activity, or the launcher would not
        // get 105.
        setResult(105);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Runs for every click routed here, before the id check.
        hideKeyboard();
        if (v.getId() == R.id.pay_now) {
            analytics.trackPayNowClicked();
            if (ObjectsUtils.isNotNull(sdkDetail)) {
                // The text is read at click time; the button is enabled only at full length, so
                // this is a complete CVV.
                startPaymentSdk(cvvInput.getText().toString(), sdkDetail);
            } else {
                Toast.makeText(this, R.string.generic_failure_desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start(final Activity activity, String sourceScreen, PaymentPayload paymentPayload, int requestCode, String flowType) {
        // Uses the caller's flow type but passes no SDK detail or currency.
        launch(activity, sourceScreen, paymentPayload, requestCode, flowType, null, null);
    }

    /**
     * The CVV entry of a payment outside a booking (a pending payment), as a purchase.
     */
    public static void startForResult(final Activity activity, String sourceScreen, PaymentPayload paymentPayload, int requestCode) {
        launch(activity, sourceScreen, paymentPayload, requestCode, PaymentFlowType.purchase.name(), null, null);
    }

    public static void startForBooking(final Activity activity, String sourceScreen, String currencyCode, PaymentPayload paymentPayload, int requestCode) {
        launch(activity, sourceScreen, paymentPayload, requestCode, PaymentFlowType.booking.name(), null, currencyCode);
    }

    /**
     * Only this entry point passes a PaymentSdkDetail, so only activities opened this way can
     * reach the payment SDK.
     */
    public static void startWithInstrument(final Activity activity, String sourceScreen, String flowType, PaymentSdkDetail sdkDetail, String cureencyCode, int requestCode) {
        PaymentPayload paymentPayload = new PaymentPayload();
        // Gson parses the stored instrument JSON. If the result is null, brand, title and sub type
        // stay unset, but the amount below is still copied.
        Instrument instrument = new Gson().fromJson(sdkDetail.getInstrumentJson(), Instrument.class);
        if (ObjectsUtils.isNotNull(instrument)) {
            paymentPayload.brand = instrument.attributes.brand;
            paymentPayload.title = instrument.attributes.title;
            paymentPayload.subType = instrument.attributes.subType;
        }
        paymentPayload.amount = sdkDetail.getAmount();
        launch(activity, sourceScreen, paymentPayload, requestCode, flowType, sdkDetail, cureencyCode);
    }

    private static void launch(final Activity activity, String sourceScreen, PaymentPayload paymentPayload, int requestCode, String flowType, PaymentSdkDetail sdkDetail, String currencyCode) {
        // A null activity silently launches nothing.
        if (activity != null) {
            Intent intent = new Intent(activity, EnterCvvActivity.class);
            intent.putExtra("source_screen", sourceScreen);
            intent.putExtra("flow_type", flowType);
            intent.putExtra("currency_code", currencyCode);
            Bundle bundle = new Bundle();
            // Both parcels are always written, even when null, because onCreate unwraps both keys
            // unconditionally.
            bundle.putParcelable("PARCEL", org.parceler.Parcels.wrap(paymentPayload));
            bundle.putParcelable("payment_sdk_parcel", org.parceler.Parcels.wrap(sdkDetail));
            intent.putExtra("EXTRA", bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus, animating the scroll to the view's y position
        // over 200 ms.
        ObjectAnimator.ofInt(scrollView, "scrollY", (int) v.getY())
                .setDuration(200).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here as well as after each result; activityHelper is always set in onCreate,
        // which runs before onResume.
        activityHelper.refresh();
    }
}
