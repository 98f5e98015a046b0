/*
 * Runs an in-app payment screen for the amount passed in its launch intent, offering saved UPI
 * addresses, a typed UPI address, saved cards, a new card, quick-pick and sheet-based netbanking,
 * and the payZapp option. onCreate reads the extras, settles loadType and merchantId, renders the
 * header detail rows and fires OlaClient requests; every response comes back through onSuccess or
 * onFailure and is routed by its `which` code to fill the lists, store the bill or finish a
 * payment. The upiLoaded and cardsLoaded flags together gate revealOptions, so the options appear
 * and a default one opens only after both lists have been handled. Each pay action calls
 * lockPayment, which records activeButton and makes onClick ignore everything except back until
 * unlockPayment clears it. Outcomes arrive through the callbacks or onActivityResult; success
 * paths set result 1003 and finish, while 1004 stays the default result for every other exit.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.AnimRes;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.adapters.SelectableListAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.CreditCardEditText;
import com.lorvinor.olamoneyrest.core.widgets.CvvEditText;
import com.lorvinor.olamoneyrest.core.widgets.ExpiryDateEditText;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.Bill;
import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;
import com.lorvinor.olamoneyrest.models.UPIRechargeResponse;
import com.lorvinor.olamoneyrest.models.ViewDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ConfigResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappBillResponse;
import com.lorvinor.olamoneyrest.models.responses.PayZappChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.UPIRechargeTypeResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Serves as the click listener for every interactive view it wires up and as the OlaMoneyCallback
 * for every OlaClient request it issues, so both dispatchers below must stay in step with the
 * views and request codes used here.
 */
public class LoadActivity extends BaseOMActivity implements View.OnClickListener, OlaMoneyCallback {
    public static final String TAG = "LoadActivity";
    private LinearLayout cardsContainer;
    private LinearLayout upiContainer;
    /**
     * Set once the saved-UPI response has been handled, whether it succeeded or failed, or up
     * front when UPI is not offered; with cardsLoaded it decides when revealOptions runs.
     */
    private boolean upiLoaded;
    /**
     * Raw bill JSON from the launcher; parsed once in onCreate for merchantId and forwarded to the
     * payment calls only when loadType is debit_pay_direct.
     */
    private String debitBill;
    private TextView errorText;
    private boolean cardsLoaded;
    /**
     * Maps a bank display name to the code sent with netbanking payments; it stays null until the
     * bank list response arrives, and payWithNetBanking refuses to start while it is null.
     */
    private Map<String, String> bankNames;
    /**
     * Passed through unchanged to the debit and callback-style payment calls alongside debitBill.
     */
    private String signature;
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    /**
     * Position in this list is the index stored as the tag of each saved-card radio, which
     * payWithSavedCard uses to find the card again.
     */
    private List<Card> savedCards;
    private LinearLayout walletSection;
    /**
     * True when the bank came from a quick-pick row and false when it came from the bottom sheet;
     * payWithNetBanking uses it to choose between reading the selected row and looking up the
     * button text.
     */
    private boolean bankSelected;
    private RadioButton cardRadio;
    private LinearLayout cardSection;
    private View headerView;
    private View hdfcOption;
    private View sbiOption;
    private View iciciOption;
    private View axisOption;
    private View yesBankOption;
    /**
     * After onCreate this holds load_n_pay, clear_pp, debit_pay_direct or a caller-supplied value,
     * and it decides which OlaClient payment method each pay action calls.
     */
    private String loadType;
    private Button selectedBankButton;
    private CreditCardEditText cardNumberInput;
    private ExpiryDateEditText expiryInput;
    private CvvEditText cvvInput;
    private CheckBox canStoreCheckBox;
    private RadioButton upiRadio;
    private LinearLayout upiInputLayout;
    private EditText vpaInput;
    private RadioButton walletRadio;
    private LinearLayout bankListContainer;
    /**
     * While non-null and the client's expiry time is still in the future, every card and
     * netbanking payment goes through payWithCardAndReference with this bill; a request-code-0
     * result clears it, so later attempts fall back to the amount-based calls.
     */
    private GetBillResponse addMoneyBill;
    private SelectableListAdapter bankAdapter;
    private BottomSheetDialog bankSheetDialog;
    private OlaClient olaClient4;
    private ProgressButton loadButton;
    /**
     * Holds the transaction id from a successful 220 response.
     */
    private String payZappTxnId;
    private LinearLayout payZappSection;
    private RadioButton payZappRadio;
    private FrameLayout payZappConfirmLayout;
    /**
     * Taken from the intent; zero or a negative value ends the screen at once in onCreate, so the
     * pay methods see a positive amount.
     */
    private double amount;
    private View loadingView;
    /**
     * "clear_credit" when no debit bill was passed, otherwise the bill's accessToken; every
     * analytics event carries it.
     */
    private String merchantId;
    /**
     * Button text shared by all pay buttons; onCreate sets it before any request is issued, so the
     * saved-card and saved-UPI rows inflated later can copy it.
     */
    private String payLabel;
    private FrameLayout netBankingLayout;
    private UPIKeyValue[] upiKeyValues;
    /**
     * Set once a card, saved-card or netbanking payment starts, read when tagging that payment's
     * success or failure, and reset to null after a failure.
     */
    private String paymentMethod;
    /**
     * Non-null while a payment is in flight; onClick returns early for every view except back
     * while it is set.
     */
    private ProgressButton activeButton;
    private View bankProgressView;
    private AlertDialog errorDialog;
    private LinearLayout payZappOption;
    private TextView emptyText;
    private View upiOption;
    /**
     * Window Y of the header's bottom edge; 0 means it has not been measured yet, so
     * scheduleScrollTo measures it on first use.
     */
    private int scrollOffset;

    private TextWatcher vpaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && s.toString().matches(".+@.+")) {
                loadButton.setAlpha(1f);
                loadButton.setEnabled(true);
            } else {
                loadButton.setAlpha(0.5f);
                loadButton.setEnabled(false);
            }
        }
    };

    /**
     * Shared by the CVV field of every saved-card row so the hint changes as focus moves between
     * rows.
     */
    private View.OnFocusChangeListener cvvFocusListener = (v, hasFocus) -> updateFieldHint(v, hasFocus);

    @Override
    protected void applyTheme(){
        // Applied through the base activity's theme hook so this screen uses the translucent
        // variant of the app theme.
        setTheme(R.style.OlaMoneyAppTheme_Translucent);
    }

    @Override
    public void finish(){
        // Plays only an exit animation, pairing with the enter-only transition requested in
        // onCreate.
        super.finish();
        overridePendingTransition(0, AnimRes.exit);
    }
    @Override
    public void exitActivity(){
        // Records the back press with the same fields as the back-button click before the base
        // class closes the screen.
        EventTagger.tagInAppBackPressed(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
        super.exitActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is handled as the end of a card, saved-card or netbanking payment, since
        // it reports paymentMethod, which only those flows set.
        if (requestCode == 0) {
            // The transaction id is read before addMoneyBill is cleared so the success intent can
            // still carry it.
            String billId = addMoneyBill != null ? addMoneyBill.transactionId : null;
            addMoneyBill = null;
            // Runs before the result is checked, so any result code, including ones not handled
            // below, releases the locked pay button.
            unlockPayment();

            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("transaction_id", billId);
                // Success returns 1003 with the bill's transaction id, or null when no bill was
                // held.
                setResult(1003, intent);
                EventTagger.tagInAppPaymentSuccess(merchantId, String.valueOf(amount), loadType, paymentMethod, OlaClient.getInstance(this).getUserId());
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showError(getString(R.string.payment_failed));
                EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, paymentMethod, null, OlaClient.getInstance(this).getUserId());
                paymentMethod = null;
            }
        } else if (requestCode == 2000 && data != null) {
            String status = data.getStringExtra("status");
            if ("success".equals(status)) {
                setResult(1003);
                EventTagger.tagInAppPaymentSuccess(merchantId, String.valueOf(amount), loadType, "UPI", OlaClient.getInstance(this).getUserId());
                finish();
            } else if ("pending".equals(status)) {
                // A pending status shows the tracking message unless UPIActivity reports that the
                // user backed out of it.
                if (!data.getBooleanExtra("user_cancelled", false)) {
                    showError(getString(R.string.payment_under_tracking));
                }
            } else if ("failed".equals(status)) {
                String message = data.getStringExtra("response_message");
                EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, "UPI", message, OlaClient.getInstance(this).getUserId());
                // The server's message is preferred; an empty or missing one falls back to the
                // generic failure text.
                showError(TextUtils.isEmpty(message) ? getString(R.string.payment_failed) : message);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, including clicks that the in-flight guard below
        // then ignores.
        Utils.hideKeyboard(this);
        int id = view.getId();
        // While a payment is in flight only back is honoured, which stops a second payment from
        // being started.
        if (activeButton != null && id != R.id.back_button) {
            return;
        }

        if (id == R.id.back_button) {
            EventTagger.tagInAppBackPressed(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
            finish();
        } else if (id == R.id.arrow_btn) {
            // The arrow's tag is the whole saved-card row, set when the rows are inflated.
            showSavedCard((View) view.getTag());
        } else if (id == R.id.pay_btn) {
            // The pay button's tag is also its row, which payWithSavedCard uses to reach that
            // row's CVV field and radio.
            payWithSavedCard(view);
        } else if (id == R.id.saved_vpa) {
            // A saved-UPI radio's tag is its row view, while that row's pay button carries the
            // address string itself.
            showUpiAccount((View) view.getTag());
        } else if (id == R.id.vpa_pay_btn) {
            EventTagger.tagInAppSavedVpaPayClicked(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
            payWithUpi((String) view.getTag(), (ProgressButton) view);
        } else if (id == R.id.upi_option) {
            showUpiSection();
        } else if (id == R.id.pay_btn_vpa) {
            EventTagger.tagInAppVpaPayClicked(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
            // The typed address is checked again inside payWithUpi even though vpaWatcher already
            // gates this button.
            payWithUpi(vpaInput.getText().toString(), (ProgressButton) view);
        } else if (id == R.id.card_option) {
            showCardSection();
        } else if (id == R.id.load_wallet_btn) {
            payWithCard((ProgressButton) view);
        } else if (id == R.id.wallet_option) {
            showWalletSection();
        } else if (id == R.id.bank_option) {
            // Clicks on the quick-pick bank rows land here, since onCreate registers this activity
            // on each of them.
            onBankSelected(view);
        } else if (id == R.id.bank_select_layout) {
            showBankSheet();
        } else if (id == R.id.netbanking_pay) {
            payWithNetBanking();
        } else if (id == R.id.paz_radio_btn) {
            showPayZappSection();
        } else if (id == R.id.paz_accept) {
            showPayZappConfirm(view);
        } else if (id == R.id.paz_pay) {
            payWithPayZapp();
        }
        
    }
    /**
     * Handles a pick in the bank bottom sheet: it clears bankSelected so payWithNetBanking
     * resolves the code from the button text, then highlights the matching quick-pick row if the
     * name is one of the five; any other name leaves all rows cleared.
     */
    private InAppListView.ItemSelectListener bankSelectListener = new InAppListView.ItemSelectListener() {
        @Override
        public void onItemSelected(String item) {
            // Dismissed only when showing, since the sheet may already be gone when the callback
            // runs.
            if (bankSheetDialog.isShowing()) {
                bankSheetDialog.dismiss();
            }
            bankSelected = false;
            clearBankSelection();
            selectBank(item);
            selectedBankButton.setText(item);
            netBankingLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the views are looked up, then the bank rows are inflated, then
        // listeners are attached, then the extras are read, and only then are network requests
        // sent, so every callback finds its views and labels ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_load_money_layout);
        overridePendingTransition(AnimRes.enter, 0);

        headerView = findViewById(R.id.header_bill_layout);
        View backButton = findViewById(R.id.back_button);
        TextView balanceText = (TextView) findViewById(R.id.wallet_balance);
        TextView topUpText = (TextView) findViewById(R.id.wallet_top_up);
        scrollView = (ScrollView) findViewById(R.id.scroll_view_pay_modes);
        loadingView = findViewById(R.id.loading_page_frame);
        rootLayout = (LinearLayout) findViewById(R.id.transition_container);
        errorText = (TextView) findViewById(R.id.error_text);
        View emptyView = findViewById(R.id.empty_layout);
        TextView emptySubtitle = (TextView) findViewById(R.id.empty_subtitle);
        cardsContainer = (LinearLayout) findViewById(R.id.saved_cards_container);
        upiContainer = (LinearLayout) findViewById(R.id.saved_vpas_container);
        upiOption = findViewById(R.id.upi_option_layout);
        upiRadio = (RadioButton) findViewById(R.id.upi_option);
        upiInputLayout = (LinearLayout) findViewById(R.id.input_layout_vpa);
        vpaInput = (EditText) findViewById(R.id.vpa_input);
        loadButton = (ProgressButton) findViewById(R.id.pay_btn_vpa);
        cardRadio = (RadioButton) findViewById(R.id.card_option);
        cardSection = (LinearLayout) findViewById(R.id.new_card);
        cardNumberInput = (CreditCardEditText) findViewById(R.id.card_number);
        expiryInput = (ExpiryDateEditText) findViewById(R.id.expire_month);
        cvvInput = (CvvEditText) findViewById(R.id.cvv);
        canStoreCheckBox = (CheckBox) findViewById(R.id.store_card);
        ProgressButton newCardButton = (ProgressButton) findViewById(R.id.load_wallet_btn);
        walletRadio = (RadioButton) findViewById(R.id.wallet_option);
        walletSection = (LinearLayout) findViewById(R.id.wallet_container);
        bankProgressView = findViewById(R.id.progress_bank_list_loading);
        bankListContainer = (LinearLayout) findViewById(R.id.bank_holder);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each pass inflates one row and setupBankOption stores it in the matching field by index
        // (0 to 4); this has to run before the setBankOptionEnabled and listener calls below,
        // which dereference those fields.
        for(int i = 0 ; i < 5 ; i++) {
            View bankRow = inflater.inflate(R.layout.inapp_bank_row_layout, bankListContainer, false);
            setupBankOption(i, bankRow);
            bankListContainer.addView(bankRow);
        }
        selectedBankButton = (Button) findViewById(R.id.bank_select_layout);
        netBankingLayout = (FrameLayout) findViewById(R.id.netbanking_layout);
        emptyText = (TextView) findViewById(R.id.empty_text);
        payZappOption = (LinearLayout) findViewById(R.id.paz_types);
        payZappRadio = (RadioButton) findViewById(R.id.paz_radio_btn);
        payZappSection = (LinearLayout) findViewById(R.id.paz_types_section);
        View payZappPay = payZappSection.findViewById(R.id.paz_accept);
        payZappConfirmLayout = (FrameLayout) findViewById(R.id.paz_confirm_layout);
        TextView termsText = (TextView) findViewById(R.id.terms_text);
        backButton.setOnClickListener(this);
        cardRadio.setOnClickListener(this);
        upiRadio.setOnClickListener(this);
        vpaInput.addTextChangedListener(vpaWatcher);
        loadButton.setOnClickListener(this);
        newCardButton.setOnClickListener(this);
        walletRadio.setOnClickListener(this);
        // Every row starts activated; hideUnavailableBanks later dims and deactivates the rows
        // whose bank is missing from the server list.
        setBankOptionEnabled(hdfcOption, true);
        hdfcOption.setOnClickListener(this);
        setBankOptionEnabled(sbiOption, true);
        sbiOption.setOnClickListener(this);
        setBankOptionEnabled(iciciOption, true);
        iciciOption.setOnClickListener(this);
        setBankOptionEnabled(axisOption, true);
        axisOption.setOnClickListener(this);
        setBankOptionEnabled(yesBankOption, true);
        yesBankOption.setOnClickListener(this);
        selectedBankButton.setOnClickListener(this);
        netBankingLayout.findViewById(R.id.netbanking_pay).setOnClickListener(this);
        payZappRadio.setOnClickListener(this);
        payZappPay.setOnClickListener(this);
        payZappConfirmLayout.findViewById(R.id.paz_pay).setOnClickListener(this);
        String errorDetailsJson = null;
        boolean fromStore = false;
        VolleyTag volleyTag;

        // All screen configuration comes from extras; a missing extra falls back to its default (0
        // for amounts, false for the flag, null for strings).
        if (getIntent() != null){
            Intent intent = getIntent();
            amount = intent.getDoubleExtra("amount", 0);
            debitBill = intent.getStringExtra("debit_bill");
            // Without a debit bill the merchant id is fixed; otherwise the bill JSON is parsed
            // just to read its accessToken.
            if (TextUtils.isEmpty(debitBill)) {
                merchantId = "clear_credit";
            } else {
                Gson gson = new Gson();
                Bill bill = gson.fromJson(debitBill, Bill.class);
                merchantId = bill.accessToken;
            }
            signature = intent.getStringExtra("signature");
            errorDetailsJson = intent.getStringExtra("view_json");
            loadType = intent.getStringExtra("load_type");
            // The flag is set only by startWithAddMoney.
            fromStore = intent.getBooleanExtra("bundle_from_credit", false);
            // For launches from startWithAddMoney, "load_pay" becomes load_n_pay and any other
            // value, null included, becomes clear_pp, so loadType is never empty on that path.
            if (fromStore){
                if ("load_pay".equals(loadType)) {
                    loadType = "load_n_pay";
                } else {
                    loadType = "clear_pp";
                }
            }
            // Launches that are not from startWithAddMoney and carry no load type default to
            // load_n_pay.
            if (TextUtils.isEmpty(loadType)) {
                loadType = "load_n_pay";
            }
            // Present only for startWithAddMoney launches; the fromStore branch below dereferences
            // it.
            addMoneyBill = intent.getParcelableExtra("add_money_bill");
            double walletBalance = intent.getDoubleExtra("wallet_balance", 0.0);
            double dueAmount = intent.getDoubleExtra("due_amount", 0.0);
            // When startWithAddMoney supplied no header JSON, one is built from string resources,
            // and the resulting string is parsed later exactly like caller-supplied view_json. The
            // load-and-pay variant is chosen only for load_n_pay with a positive wallet balance;
            // otherwise the due-only variant is used.
            if (fromStore && (TextUtils.isEmpty(errorDetailsJson))){
                if ("load_n_pay".equals(loadType) && walletBalance > 0) {
                    errorDetailsJson = getString(R.string.inapp_subtitle_gen_load_pay,
                            Utils.formatDecimalString(String.valueOf(dueAmount)), String.valueOf(walletBalance));
                } else {
                    errorDetailsJson = getString(R.string.inapp_subtitle_gen_due, Utils.formatDecimalString(String.valueOf(dueAmount)));
                }
            }
            String termsSpannedString = intent.getStringExtra("tnc_string");
            if (!TextUtils.isEmpty(termsSpannedString)) {
                // The terms arrive as HTML and are rendered as spans so that links work.
                termsText.setText(Html.fromHtml(termsSpannedString), TextView.BufferType.SPANNABLE);
            }
            // Link taps on the terms are tagged for analytics before the link itself is followed.
            Utils.makeLinksClickable(this, termsText, v -> EventTagger.tagInAppTermsClicked(merchantId, String.valueOf(amount),
                    loadType, OlaClient.getInstance(this).getUserId()));
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // An amount of zero or below returns 1003 right away; returning here skips all view setup
        // and every network request.
        if (amount <= 0){
            setResult(1003);
            finish();
            return;
        } else {
            // 1004 is the result for any exit that no success path overrides, back press included.
            setResult(1004);
        }
        String balanceStr = Utils.formatDecimalString(String.valueOf(amount));

        // A TypeToken keeps the element type of the generic list, which Gson needs to build
        // ViewDetails objects instead of maps.
        Type errorType = new TypeToken<ArrayList<ViewDetails>>() {}.getType();
        Gson gson1 = new Gson();
        // Gson returns null for a null JSON string, so a missing view_json falls through to the
        // fallback below.
        List<ViewDetails> errorDetails = gson1.fromJson(errorDetailsJson, errorType);
        if (errorDetails == null || errorDetails.isEmpty()) {
            // The fallback header uses the insufficient-wallet text for load_n_pay and
            // debit_pay_direct, and the generic payment error text for every other load type, with
            // the formatted amount filled in.
            String fallbackErrorDetails = getString("load_n_pay".equals(loadType) || "debit_pay_direct".equals(loadType) ? R.string.inapp_insufficient_wallet_error : R.string.inapp_payment_error, balanceStr);
            errorDetails = gson1.fromJson(fallbackErrorDetails, errorType);
        }
        // processDetails removes the entries it consumes before addDetailRows runs, so the balance
        // and disabled entries are not drawn a second time as plain rows.
        processDetails(errorDetails, balanceText, topUpText, emptyView, emptySubtitle);
        addDetailRows(headerView, errorDetails);
        // clear_pp shows a plain pay label; other types show the amount on every pay button and an
        // add-money label on the typed-UPI button.
        if ("clear_pp".equals(loadType)) {
            payLabel = getString(R.string.pay_now);
            loadButton.setText(payLabel);
        } else {
            payLabel = getString(R.string.pay_rs, balanceStr);
            loadButton.setText(getString(R.string.add_ola_money_amt, balanceStr));
        }

        newCardButton.setText(payLabel);
        ((ProgressButton) netBankingLayout.findViewById(R.id.netbanking_pay)).setText(payLabel);
        ((ProgressButton) payZappConfirmLayout.findViewById(R.id.paz_pay)).setText(payLabel);

        olaClient4 = OlaClient.getInstance(this);
        // For startWithAddMoney launches, clear_pp hides UPI and marks it loaded so the reveal
        // waits only on cards; other types fetch payment options and the bank list. In both cases
        // the bill's credential key is filled before its details and status are requested.
        if (fromStore) {
            if ("clear_pp".equalsIgnoreCase(loadType)) {
                upiOption.setVisibility(View.GONE);
                upiLoaded = true;
            } else {
                volleyTag = new VolleyTag(LoadActivity.class.getSimpleName(), null, null);
                olaClient4.fetchPaymentOptions(this, volleyTag);
                volleyTag = new VolleyTag(TAG, null, null);
                olaClient4.fetchBankList(this, volleyTag);
            }
            // An empty credential key is replaced by the merchant key, the same fallback used when
            // a new bill arrives in onSuccess.
            if (TextUtils.isEmpty(addMoneyBill.userCredentialKey)) {
                addMoneyBill.userCredentialKey = addMoneyBill.merchantKey;
            }
            olaClient4.fetchBillDetails(this, addMoneyBill, this);
            olaClient4.checkBillStatus(this, addMoneyBill, this);
        } else {
            // For other launches, clear_pp and debit_pay_direct both debit directly and hide UPI;
            // inside the clear_pp branch the ternary always yields null because loadType cannot be
            // debit_pay_direct there.
            if ("clear_pp".equals(loadType)) {
                upiLoaded = true;
                olaClient4.debitDirect(amount, "", "debit_pay_direct".equals(loadType) ? debitBill : null, signature, this);
                upiOption.setVisibility(View.GONE);
            } else if ("debit_pay_direct".equals(loadType)) {
                upiLoaded = true;
                olaClient4.debitDirect(amount, "", "debit_pay_direct".equals(loadType) ? debitBill : null, signature, this);
                upiOption.setVisibility(View.GONE);
            } else {
                // The remaining load types create a credit request first and then fetch payment
                // options and banks, the same way the startWithAddMoney path does.
                olaClient4.addCredit(amount, "", this);
                volleyTag = new VolleyTag(LoadActivity.class.getSimpleName(), null, null);
                olaClient4.fetchPaymentOptions(this, volleyTag);
                volleyTag = new VolleyTag(TAG, null, null);
                olaClient4.fetchBankList(this, volleyTag);
            }
        }
        EventTagger.tagInAppScreenShown(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
    }

    @Override
    protected void onDestroy() {
        // Any open bank sheet or error dialog is dismissed before the window is torn down.
        Utils.dismissAll(new ArrayList<>(Arrays.asList(new AppCompatDialog[]{bankSheetDialog, errorDialog})));
        super.onDestroy();
    }

    /**
     * Launches the debit flow: it sets neither add_money_bill nor bundle_from_credit, so onCreate
     * takes the branch that is not from the store.
     */
    public static void startWithBill(Activity activity, String debitBill, String signature, double amount, String errorDetails, String termsAndConditionsString, String loadType, int requestCode) {
        Intent intent = new Intent(activity, LoadActivity.class);
        intent.putExtra("debit_bill", debitBill);
        intent.putExtra("signature", signature);
        intent.putExtra("amount", amount);
        intent.putExtra("view_json", errorDetails);
        intent.putExtra("load_type", loadType);
        intent.putExtra("tnc_string", termsAndConditionsString);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches the add-money flow: the amount comes from the bill and the flag routes onCreate to
     * the bill-based branch, which needs the bill to be non-null.
     */
    public static void startWithAddMoney(Activity activity, @NonNull GetBillResponse getBillResponse, double dueAmount, double walletBalance, String loadType, int requestCode) {
        Intent intent = new Intent(activity, LoadActivity.class);
        intent.putExtra("add_money_bill", getBillResponse);
        intent.putExtra("amount", getBillResponse.amount);
        intent.putExtra("wallet_balance", walletBalance);
        intent.putExtra("due_amount", dueAmount);
        intent.putExtra("load_type", loadType);
        intent.putExtra("bundle_from_credit", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Scrolls by the gap between the view's top and the header's bottom so the view lands just
     * below the header; a view at window Y 900 with an offset of 300 scrolls the list down by 600.
     */
    private void scrollToView(final View view) {
        int[] viewPos = new int[2];
        view.getLocationInWindow(viewPos);

        scrollView.smoothScrollBy(0, viewPos[1] - scrollOffset);
    }

    /**
     * Marks cards as handled even when the list is null (the failure path), inflates one row per
     * saved card, and reveals the options if UPI is already handled.
     */
    private void showSavedCards() {
        cardsLoaded = true;
        if (savedCards != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(LoadActivity.this);
            for (int i=0; i<savedCards.size(); i++) {
                Card card = savedCards.get(i);
                View view = layoutInflater.inflate(R.layout.inapp_saved_cards_layout, cardsContainer, false);
                View delete = view.findViewById(R.id.arrow_btn);
                RadioButton stored = (RadioButton) view.findViewById(R.id.saved_card);
                ImageView iconView = (ImageView) view.findViewById(R.id.card_logo);
                EditText cvv = (EditText) view.findViewById(R.id.cvv);
                String cardNumber = card.cardNo;
                // Shows the last four characters, so "4111111111111111" gives "1111"; a number of
                // three or fewer characters is shown whole.
                String ccLast4 = cardNumber.substring(cardNumber.length() > 3 ? card.cardNo.length() - 4 : 0);
                if ("CC".equals(card.cardMode)) {
                    stored.setText(getString(R.string.credit_card_ending, ccLast4));
                } else {
                    stored.setText(getString(R.string.debit_card_ending, ccLast4));
                }
                stored.setFocusable(false);
                stored.setFocusableInTouchMode(false);
                // getCardBrandIcon returns -1 for any brand, so the logo is hidden; a null brand
                // throws there.
                int resId = getCardBrandIcon(card.cardBrand);
                if (resId > 0) {
                    iconView.setImageResource(resId);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                // CVV length is 4 for an AMEX brand (compared ignoring case) and 3 otherwise; the
                // length limits typing and is stored as the field's tag for the exact-length check
                // in payWithSavedCard.
                int dynamicLimit = 3;
                if (Card.CardType.AMEX.name().equalsIgnoreCase(card.cardBrand)) {
                    dynamicLimit = 4;
                }
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(dynamicLimit);
                cvv.setFilters(filterArray);
                cvv.setOnFocusChangeListener(cvvFocusListener);
                ProgressButton button = (ProgressButton) view.findViewById(R.id.pay_btn);
                button.setText(payLabel);
                delete.setOnClickListener(this);
                button.setOnClickListener(this);
                delete.setTag(view);
                // The radio carries the card's index, while the arrow and pay button carry the row
                // view that the click handlers work from.
                stored.setTag(i);
                cvv.setTag(dynamicLimit);
                button.setTag(view);
                cardsContainer.addView(view);
            }
            cardsContainer.setVisibility(View.VISIBLE);
        }
        // The reveal happens only when this call finds the UPI side already handled;
        // showUpiOptions makes the mirror check, so whichever finishes second reveals.
        if (upiLoaded) {
            revealOptions();
        }
    }
    /**
     * Marks UPI as handled even when no addresses arrived, inflates a radio and pay button for
     * each saved address, and reveals the options if cards are already handled.
     */
    private void showUpiOptions() {
        upiLoaded = true;
        if (upiKeyValues != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(LoadActivity.this);
            for (UPIKeyValue upiKeyValue : upiKeyValues) {
                View view = layoutInflater.inflate(R.layout.inapp_saved_vpa_layout, upiContainer, false);
                RadioButton vpa = (RadioButton) view.findViewById(R.id.saved_vpa);
                ProgressButton pay = (ProgressButton) view.findViewById(R.id.vpa_pay_btn);
                vpa.setText(upiKeyValue.vpa);
                pay.setText(payLabel);
                vpa.setTag(view);
                pay.setTag(upiKeyValue.vpa);
                vpa.setOnClickListener(this);
                pay.setOnClickListener(this);
                upiContainer.addView(view);
            }
            upiContainer.setVisibility(View.VISIBLE);
        }
        if (cardsLoaded) {
            revealOptions();
        }
    }

    /**
     * Replaces the spinner with the quick-pick rows, the bank-selection button and the netbanking
     * pay area.
     */
    private void showBankList() {
        bankProgressView.setVisibility(View.GONE);
        bankListContainer.setVisibility(View.VISIBLE);
        selectedBankButton.setVisibility(View.VISIBLE);
        netBankingLayout.setVisibility(View.VISIBLE);
        // Scrolls only when the wallet section is open, so a late bank list does not move the view
        // away from another open section.
        if (walletSection.getVisibility() == View.VISIBLE) {
            scheduleScrollTo(walletRadio);
        }
    }

    /**
     * A row stays active only if its exact key is in the server set; the axisOption row accepts
     * either of its two case spellings. A deactivated row is dimmed and onBankSelected refuses it.
     */
    private void hideUnavailableBanks(Set<String> availableBanks) {
        if (!availableBanks.contains("HDFC Bank")) {
            setBankOptionEnabled(hdfcOption, false);
        }
        if (!availableBanks.contains("State Bank of India")) {
            setBankOptionEnabled(sbiOption, false);
        }
        if (!availableBanks.contains("ICICI Netbanking")) {
            setBankOptionEnabled(iciciOption, false);
        }
        if (!availableBanks.contains("Axis Bank NetBanking")
                && !availableBanks.contains("AXIS Bank NetBanking")) {
            setBankOptionEnabled(axisOption, false);
        }
        if (!availableBanks.contains("Yes Bank")) {
            setBankOptionEnabled(yesBankOption, false);
        }

    }

    /**
     * Shown when the bank list request fails, replacing the spinner with the empty text.
     */
    private void showEmptyState() {
        bankProgressView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the bankNames key for a quick-pick row, or null for any other view; for axisOption
     * it picks whichever case spelling the server map contains, preferring the mixed-case one.
     */
    private String getBankNameForView(View view) {
        String bankName = null;
        if (view == hdfcOption) {
            bankName = "HDFC Bank";
        } else if (view == sbiOption) {
            bankName = "State Bank of India";
        } else if (view == iciciOption) {
            bankName = "ICICI Netbanking";
        } else if (view == axisOption) {
            if (!bankNames.containsKey("Axis Bank NetBanking")) {
                bankName = "AXIS Bank NetBanking";
            } else {
                bankName = "Axis Bank NetBanking";
            }
        } else if (view == yesBankOption) {
            bankName = "Yes Bank";
        }
        return bankName;
    }

    /**
     * Opens the payZapp section and closes every other choice: it unchecks all saved rows and
     * their pay areas, sets only this radio and animates the change. When the section is already
     * open it only scrolls.
     */
    private void showPayZappSection() {
        if (payZappSection.getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }

            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            upiRadio.setChecked(false);
            upiInputLayout.setVisibility(View.GONE);
            cardRadio.setChecked(false);
            cardSection.setVisibility(View.GONE);
            walletRadio.setChecked(false);
            walletSection.setVisibility(View.GONE);
            payZappRadio.setChecked(true);
            payZappSection.setVisibility(View.VISIBLE);
        }
        scheduleScrollTo(payZappRadio);
    }

    /**
     * Opens the new-card form with the same exclusive reset as the other sections; repeat clicks
     * only scroll back to the card radio.
     */
    private void showCardSection() {
        if (cardSection.getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            upiRadio.setChecked(false);
            upiInputLayout.setVisibility(View.GONE);
            cardRadio.setChecked(true);
            cardSection.setVisibility(View.VISIBLE);
            walletRadio.setChecked(false);
            walletSection.setVisibility(View.GONE);
            payZappRadio.setChecked(false);
            payZappSection.setVisibility(View.GONE);
        }
        scheduleScrollTo(cardRadio);
    }

    /**
     * Opens the typed-UPI input and closes the others; the pay button's state is left to
     * vpaWatcher.
     */
    private void showUpiSection() {
        if (upiInputLayout.getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            upiRadio.setChecked(true);
            upiInputLayout.setVisibility(View.VISIBLE);
            cardRadio.setChecked(false);
            cardSection.setVisibility(View.GONE);
            walletRadio.setChecked(false);
            walletSection.setVisibility(View.GONE);
            payZappRadio.setChecked(false);
            payZappSection.setVisibility(View.GONE);
        }
        scheduleScrollTo(upiRadio);
    }

    /**
     * The offset is measured once from the header; the view's own position is read only when the
     * delayed runnable runs 600 ms later, so it reflects the layout after pending visibility
     * changes.
     */
    private void scheduleScrollTo(final View view) {
        if (scrollOffset == 0) {
            int[] loc = new int[2];
            headerView.getLocationInWindow(loc);
            scrollOffset = loc[1] + headerView.getMeasuredHeight();
        }
        scrollView.postDelayed(() -> scrollToView(view), 600L);
    }

    private void hideError() {
        errorText.setVisibility(View.GONE);
    }
    /**
     * Throws on a null brand and returns -1 for every other brand, which callers take as having no
     * logo.
     */
    private int getCardBrandIcon(String brand) {
        Objects.requireNonNull(brand);
        return -1;
    }

    /**
     * The cast assumes each CVV field sits two levels inside a TextInputLayout; focus shows one
     * hint, and losing focus switches to the other only when the field is empty, so typed digits
     * keep the first hint.
     */
    private void updateFieldHint(View view, boolean hasFocus) {
        if (hasFocus) {
            ((TextInputLayout) view.getParent().getParent()).setHint(getString(R.string.cvv_num));
        } else if (((EditText) view).getText().length() == 0) {
            ((TextInputLayout) view.getParent().getParent()).setHint(getString(R.string.enter_cvv));

        }
    }

    /**
     * Builds the card from the form and, if it is valid, locks the button and picks the payment
     * call: the bill-reference call while a bill is held and unexpired, otherwise the load_n_pay
     * call or the callback call that carries the debit bill and signature.
     */
    private void payWithCard(ProgressButton buttonClicked) {
        hideError();
        Card card = buildCard();
        if (card != null) {
            lockPayment(buttonClicked);
            // Compares the client's expiry time against the current time in milliseconds; an
            // expired bill falls through to the amount-based calls.
            if (addMoneyBill != null && olaClient4.getExpiryTime() > System.currentTimeMillis()){
                olaClient4.payWithCardAndReference(card, addMoneyBill, amount, null, "credit card", this, this);
            } else if (amount > 0){
                if ("load_n_pay".equals(loadType)) {
                    olaClient4.startPayment(card, amount, null, "", "credit card", this, this);
                } else {
                    olaClient4.startPaymentWithCallback(card, amount, null, "", "credit card", "debit_pay_direct".equals(loadType) ? debitBill : null, signature, this, this);
                }
            }
            // Set after the request is sent; an immediate failure reported through the case 0
            // branch of onFailure reads it and then clears it.
            paymentMethod = "credit card";
            EventTagger.tagInAppPayClicked(merchantId, String.valueOf(amount), loadType, paymentMethod, OlaClient.getInstance(this).getUserId());
        }
    }

    /**
     * Opens the wallet section with the same exclusive reset; showBankList and selectBankOption
     * also scroll to the wallet radio.
     */
    private void showWalletSection() {
        if (walletSection.getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            upiRadio.setChecked(false);
            upiInputLayout.setVisibility(View.GONE);
            cardRadio.setChecked(false);
            cardSection.setVisibility(View.GONE);
            walletRadio.setChecked(true);
            walletSection.setVisibility(View.VISIBLE);
            payZappRadio.setChecked(false);
            payZappSection.setVisibility(View.GONE);
        }
        scheduleScrollTo(walletRadio);
    }

    /**
     * Resolves a bank code in one of two ways: from the highlighted quick-pick row when
     * bankSelected is set, otherwise by looking up the button text in bankNames. For example, a
     * sheet pick "X" sets the button to "X", and the code becomes bankNames.get("X").
     */
    private void payWithNetBanking() {
        hideError();
        if (bankNames == null) {
            showMessage(getString(R.string.wait_while_data_loads));
        } else {
            String bankCode = null;
            if (bankSelected) {
                bankCode = getSelectedBankName();
            } else {
                // The placeholder text means no bank has been chosen, so no lookup is done and the
                // select-bank message appears.
                if (!getString(R.string.select_a_bank).equals(selectedBankButton.getText().toString())) {
                    bankCode = bankNames.get(selectedBankButton.getText().toString());
                }
            }
            // A missing or empty code, including a name absent from the map, shows the select-bank
            // message and sends nothing.
            if (!TextUtils.isEmpty(bankCode)) {
                lockPayment((ProgressButton) netBankingLayout.findViewById(R.id.netbanking_pay));
                if (addMoneyBill != null && olaClient4.getExpiryTime() > System.currentTimeMillis()) {
                    olaClient4.payWithCardAndReference(null, addMoneyBill, amount, bankCode, "netbanking", this, this);
                } else if (amount > 0){
                    if ("load_n_pay".equals(loadType)) {
                        olaClient4.startPayment(null, amount, bankCode, "", "netbanking", this, this);
                    } else {
                        olaClient4.startPaymentWithCallback(null, amount, bankCode, "", "netbanking", "debit_pay_direct".equals(loadType) ? debitBill : null, signature, this, this);
                    }
                }
                paymentMethod = "netbanking";
                EventTagger.tagInAppPayClicked(merchantId, String.valueOf(amount), loadType, paymentMethod, OlaClient.getInstance(this).getUserId());
            } else {
                showMessage(getString(R.string.error_bank_select));
            }
        }
    }

    /**
     * The CVV length must equal the row's stored limit exactly, so "12" fails on a 3-digit row and
     * "123" fails on an AMEX row; the accepted CVV is written into the shared Card object before
     * the payment call.
     */
    private void payWithSavedCard(View view) {
        hideError();
        View layout = (View) view.getTag();
        EditText cvv = (EditText) layout.findViewById(R.id.cvv);
        if (cvv.getText().length() == (Integer) cvv.getTag()) {
            Card card = savedCards.get((Integer) layout.findViewById(R.id.saved_card).getTag());
            if (card != null) {
                card.cvv = cvv.getText().toString();
                lockPayment((ProgressButton) view);
                if (addMoneyBill != null && olaClient4.getExpiryTime() > System.currentTimeMillis()){
                    olaClient4.payWithCardAndReference(card, addMoneyBill, amount, null, "saved card", this, this);
                } else if (amount > 0){
                    if ("load_n_pay".equals(loadType)) {
                        olaClient4.startPayment(card, amount, null, "", "saved card", this, this);
                    } else {
                        olaClient4.startPaymentWithCallback(card, amount, null, "", "saved card", "debit_pay_direct".equals(loadType) ? debitBill : null, signature, this, this);
                    }
                }
                paymentMethod = "saved card";
                EventTagger.tagInAppPayClicked(merchantId, String.valueOf(amount), loadType, paymentMethod, OlaClient.getInstance(this).getUserId());
            } else {
                showMessage(getString(R.string.error_select_payment));
            }
        } else {
            showMessage(getString(R.string.error_field_cvv));
        }
    }

    /**
     * Expands one saved-card row: it collapses all other card and UPI rows and section radios,
     * then checks and opens this one.
     */
    private void showSavedCard(View view) {
        if (view.findViewById(R.id.pay_holder).getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }
            ((RadioButton)view.findViewById(R.id.saved_card)).setChecked(true);
            view.findViewById(R.id.pay_holder).setVisibility(View.VISIBLE);
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            upiRadio.setChecked(false);
            upiInputLayout.setVisibility(View.GONE);
            cardRadio.setChecked(false);
            cardSection.setVisibility(View.GONE);
            walletRadio.setChecked(false);
            walletSection.setVisibility(View.GONE);
            payZappRadio.setChecked(false);
            payZappSection.setVisibility(View.GONE);
        }
        scheduleScrollTo(view);
    }

    /**
     * Expands one saved-UPI row with the same exclusive reset, revealing its own pay button.
     */
    private void showUpiAccount(View view) {
        if (view.findViewById(R.id.vpa_pay_layout).getVisibility() != View.VISIBLE) {
            Utils.hideKeyboard(LoadActivity.this);
            hideError();
            TransitionManager.beginDelayedTransition(rootLayout);
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                ((RadioButton)cardsContainer.getChildAt(i).findViewById(R.id.saved_card)).setChecked(false);
                cardsContainer.getChildAt(i).findViewById(R.id.pay_holder).setVisibility(View.GONE);
            }
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                ((RadioButton)upiContainer.getChildAt(i).findViewById(R.id.saved_vpa)).setChecked(false);
                upiContainer.getChildAt(i).findViewById(R.id.vpa_pay_layout).setVisibility(View.GONE);
            }
            ((RadioButton)view.findViewById(R.id.saved_vpa)).setChecked(true);
            view.findViewById(R.id.vpa_pay_layout).setVisibility(View.VISIBLE);
            upiRadio.setChecked(false);
            upiInputLayout.setVisibility(View.GONE);
            cardRadio.setChecked(false);
            cardSection.setVisibility(View.GONE);
            walletRadio.setChecked(false);
            walletSection.setVisibility(View.GONE);
            payZappRadio.setChecked(false);
            payZappSection.setVisibility(View.GONE);
        }
        scheduleScrollTo(view);
    }

    /**
     * Uses the same ".+@.+" check as vpaWatcher, which matters for saved-address buttons that
     * never pass through the watcher; the amount is narrowed to float for the UPI call.
     */
    private void payWithUpi(String upiAddress, ProgressButton buttonClicked) {
        hideError();
        if (!TextUtils.isEmpty(upiAddress) && upiAddress.matches(".+@.+")) {
            lockPayment(buttonClicked);
            olaClient4.startUpiPayment(true, upiAddress, (float)amount, "", this, null);
        } else {
            showMessage(getString(R.string.invalid_vpa));
        }
    }

    /**
     * Clears the selected state at three levels on all five rows (the row, its selector and its
     * image) so none of the drawables keeps showing a choice.
     */
    private void clearBankSelection() {
        hdfcOption.setSelected(false);
        sbiOption.setSelected(false);
        iciciOption.setSelected(false);
        axisOption.setSelected(false);
        yesBankOption.setSelected(false);

        hdfcOption.findViewById(R.id.option_selector).setSelected(false);
        sbiOption.findViewById(R.id.option_selector).setSelected(false);
        iciciOption.findViewById(R.id.option_selector).setSelected(false);
        axisOption.findViewById(R.id.option_selector).setSelected(false);
        yesBankOption.findViewById(R.id.option_selector).setSelected(false);

        hdfcOption.findViewById(R.id.option_image).setSelected(false);
        sbiOption.findViewById(R.id.option_image).setSelected(false);
        iciciOption.findViewById(R.id.option_image).setSelected(false);
        axisOption.findViewById(R.id.option_image).setSelected(false);
        yesBankOption.findViewById(R.id.option_image).setSelected(false);
    }

    /**
     * Maps a name from the sheet to its quick-pick row; names outside the five leave every row
     * cleared, and both case spellings reach axisOption.
     */
    private void selectBank(String bankName) {
        if (!TextUtils.isEmpty(bankName)) {
            switch (bankName) {
                case "HDFC Bank":
                    selectBankOption(hdfcOption);
                    break;

                case "State Bank of India":
                    selectBankOption(sbiOption);
                    break;

                case "ICICI Netbanking":
                    selectBankOption(iciciOption);
                    break;

                case "Axis Bank NetBanking":
                case "AXIS Bank NetBanking":
                    selectBankOption(axisOption);
                    break;

                case "Yes Bank":
                    selectBankOption(yesBankOption);
                    break;
            }
        }
    }

    /**
     * The first selected row in fixed order wins; axisOption tries the mixed-case key first and
     * uses the uppercase key when that lookup is empty.
     */
    private String getSelectedBankName() {
        String bankCode = null;
        if (hdfcOption.isSelected()) {
            bankCode = bankNames.get("HDFC Bank");
        } else if (sbiOption.isSelected()) {
            bankCode = bankNames.get("State Bank of India");
        } else if (iciciOption.isSelected()) {
            bankCode = bankNames.get("ICICI Netbanking");
        } else if (axisOption.isSelected()) {
            bankCode = bankNames.get("Axis Bank NetBanking");
            if (TextUtils.isEmpty(bankCode)) {
                bankCode = bankNames.get("AXIS Bank NetBanking");
            }
        } else if (yesBankOption.isSelected()) {
            bankCode = bankNames.get("Yes Bank");
        }
        return bankCode;
    }

    /**
     * Marks the row and its selector and image as selected so their state drawables agree, then
     * scrolls the wallet radio into view.
     */
    private void selectBankOption(View option) {
        option.setSelected(true);
        if (option == hdfcOption) {
            hdfcOption.findViewById(R.id.option_selector).setSelected(true);
            hdfcOption.findViewById(R.id.option_image).setSelected(true);
        } else if (option == sbiOption) {
            sbiOption.findViewById(R.id.option_selector).setSelected(true);
            sbiOption.findViewById(R.id.option_image).setSelected(true);
        } else if (option == iciciOption) {
            iciciOption.findViewById(R.id.option_selector).setSelected(true);
            iciciOption.findViewById(R.id.option_image).setSelected(true);
        } else if (option == axisOption) {
            axisOption.findViewById(R.id.option_selector).setSelected(true);
            axisOption.findViewById(R.id.option_image).setSelected(true);
        } else if (option == yesBankOption) {
            yesBankOption.findViewById(R.id.option_selector).setSelected(true);
            yesBankOption.findViewById(R.id.option_image).setSelected(true);
        }
        scheduleScrollTo(walletRadio);
    }
    /**
     * Tapping the row that is already selected does nothing. Otherwise every row is cleared first,
     * so tapping a deactivated row leaves none selected and puts the placeholder back on the
     * button.
     */
    private void onBankSelected(View option) {
        if (!option.isSelected()) {
            clearBankSelection();
            if (option.isActivated()) {
                selectBankOption(option);
                bankSelected = true;
                String bankName = getBankNameForView(option);

                if (TextUtils.isEmpty(bankName)) {
                    selectedBankButton.setText(R.string.select_a_bank);
                } else {
                    selectedBankButton.setText(bankName);
                }
                // Keeps the sheet's highlighted entry in step with the quick-pick row.
                bankAdapter.setSelectedItem(bankName);
                bankAdapter.notifyDataSetChanged();
                netBankingLayout.setVisibility(View.VISIBLE);
            } else {
                showMessage(getString(R.string.error_bank_select));
                selectedBankButton.setText(R.string.select_a_bank);    // Reset bank name on button

            }
        }

    }

    /**
     * Marks the accept option and its selector and image as selected and reveals the confirm
     * layout with its pay button.
     */
    private void showPayZappConfirm(View option) {
        option.setSelected(true);
        option.findViewById(R.id.paz_accept_selector).setSelected(true);
        option.findViewById(R.id.paz_accept_image).setSelected(true);
        payZappConfirmLayout.setVisibility(View.VISIBLE);
        scheduleScrollTo(payZappRadio);
    }

    /**
     * No input is checked here; the button is locked and the request is sent with the current
     * amount.
     */
    private void payWithPayZapp() {
        hideError();
        lockPayment((ProgressButton) payZappConfirmLayout.findViewById(R.id.paz_pay));
        olaClient4.startPayZapp(amount, "", this);
        EventTagger.tagInAppPayClicked(merchantId, String.valueOf(amount), loadType, "payzapp", OlaClient.getInstance(this).getUserId());
    }

    /**
     * Stays visible until a section change or a new pay attempt calls hideError, unlike
     * showMessage, which uses the same view for a limited time.
     */
    private void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * The activated flag is what onBankSelected checks; the alpha only dims the row to half
     * opacity as a visual cue.
     */
    private void setBankOptionEnabled(View bank, boolean enabled) {
        bank.setActivated(enabled);
        if (enabled){
            bank.setAlpha(1);
        } else {
            bank.setAlpha(0.5f);
        }
    }

    /**
     * Index order is fixed, 0 to 4, matching the creation loop in onCreate; the last two rows use
     * the generic bank logo, and an index outside the range stores nothing.
     */
    private void setupBankOption(int index, View bankView) {
        switch (index) {
            case 0:
                hdfcOption = bankView;
                ((ImageView)hdfcOption.findViewById(R.id.option_image)).setImageResource(R.drawable.hdfc_logo);
                ((TextView)hdfcOption.findViewById(R.id.option_text)).setText(R.string.hdfc);
                break;

            case 1:
                sbiOption = bankView;
                ((ImageView)sbiOption.findViewById(R.id.option_image)).setImageResource(R.drawable.sbi_logo);
                ((TextView)sbiOption.findViewById(R.id.option_text)).setText(R.string.sbi);
                break;

            case 2:
                iciciOption = bankView;
                ((ImageView)iciciOption.findViewById(R.id.option_image)).setImageResource(R.drawable.icici_logo);
                ((TextView)iciciOption.findViewById(R.id.option_text)).setText(R.string.icici);
                break;

            case 3:
                axisOption = bankView;
                ((ImageView)axisOption.findViewById(R.id.option_image)).setImageResource(R.drawable.bank_logo);
                ((TextView)axisOption.findViewById(R.id.option_text)).setText(R.string.axis);
                break;

            case 4:
                yesBankOption = bankView;
                ((ImageView)yesBankOption.findViewById(R.id.option_image)).setImageResource(R.drawable.bank_logo);
                ((TextView)yesBankOption.findViewById(R.id.option_text)).setText(R.string.yes_bank);
                break;
        }
    }

    /**
     * Shows the text in the error view for 4000 ms through the shared utility.
     */
    private void showMessage(String message) {
        Utils.showTimedText(errorText, message, 4000L);
    }

    /**
     * The dialog is created on first use and content is attached only if the adapter exists at
     * that moment; without an adapter the message appears instead of the sheet.
     */
    private void showBankSheet() {
        if (bankSheetDialog == null) {
            bankSheetDialog = new BottomSheetDialog(LoadActivity.this);
            if (bankAdapter != null) {
                final View view = new InAppListView(getApplicationContext(), bankAdapter);
                bankSheetDialog.setContentView(view);
                // The sheet's container is made transparent so only the list view's own background
                // shows.
                if (view.getParent() != null) {
                    ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        if (bankAdapter != null) {
            bankSheetDialog.show();
            EventTagger.tagInAppBankListShown(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
        } else {
            showMessage(getString(R.string.data_not_loaded));
        }
    }


    /**
     * Opens a default choice in priority order: the first saved UPI address, then the first saved
     * card, then typed UPI if it is offered, otherwise the new-card form; callOnClick goes through
     * onClick, including its in-flight guard.
     */
    private void focusDefaultOption() {
        if (upiContainer.getChildCount() > 0) {
            upiContainer.getChildAt(0).findViewById(R.id.saved_vpa).callOnClick();
        } else if (cardsContainer.getChildCount() > 0) {
            cardsContainer.getChildAt(0).findViewById(R.id.arrow_btn).callOnClick();
        } else if (upiOption.getVisibility() == View.VISIBLE) {
            upiRadio.callOnClick();
        } else {
            cardRadio.callOnClick();
        }
    }

    /**
     * The default option is opened in a posted runnable so it runs after the scroll view becomes
     * visible and is laid out, letting its scroll measurements use real positions.
     */
    private void revealOptions() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        rootLayout.post(() ->
            focusDefaultOption());
    }

    /**
     * Starts the spinner on the pressed button and stops the section radios and saved-UPI radios
     * from taking clicks; other views stay clickable, but onClick ignores them while activeButton
     * is set.
     */
    private void lockPayment(ProgressButton button) {
        activeButton = button;
        activeButton.startLoading();
        upiRadio.setClickable(false);
        cardRadio.setClickable(false);
        walletRadio.setClickable(false);
        payZappRadio.setClickable(false);
        for (int i = 0; i < upiContainer.getChildCount(); i++) {
            upiContainer.getChildAt(i).findViewById(R.id.saved_vpa).setClickable(false);
        }
    }

    /**
     * Does nothing when no payment is locked, so each failure path can call it without checking
     * first.
     */
    private void unlockPayment() {
        if (activeButton != null) {
            activeButton.stopLoading();
            activeButton = null;
            upiRadio.setClickable(true);
            cardRadio.setClickable(true);
            walletRadio.setClickable(true);
            payZappRadio.setClickable(true);
            for (int i = 0; i < upiContainer.getChildCount(); i++) {
                upiContainer.getChildAt(i).findViewById(R.id.saved_vpa).setClickable(true);
            }
        }
    }

    /**
     * Dismissing the failure alert leaves the failure text shown inline under the options.
     */
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        showError(getString(R.string.payment_failed));
    }

    /**
     * Returns null after showing a message at the first missing field: the card number, then the
     * expiry month, year and CVV, which are all skipped for the SMAE type. Spaces are stripped
     * only for the type check and the CVV lookup, while cardNo keeps the input's own format.
     */
    public Card buildCard() {
        Card card = new Card();
        if (cardNumberInput != null && cardNumberInput.getCardNumber() != null && !cardNumberInput.getCardNumber().isEmpty()) {
            card.cardNo = cardNumberInput.getCardNumber();
            String cardNumber = card.cardNo.replace(" ", "");
            // Expiry and CVV are only required for cards other than SMAE
            Card.CardType smaeType = Card.CardType.SMAE;
            if (!Card.getCardType(cardNumber).equals(smaeType)) {
                if (expiryInput == null || expiryInput.getExpiryMonth() == null || expiryInput.getExpiryMonth().isEmpty()) {
                    showMessage(getString(R.string.error_field_expiry));
                    return null;
                }
            }
            card.expiryMonth = expiryInput.getExpiryMonth();
            if (!Card.getCardType(cardNumber).equals(smaeType)) {
                if (expiryInput == null || expiryInput.getExpiryYear() == null || expiryInput.getExpiryYear().isEmpty()) {
                    showMessage(getString(R.string.error_field_expiry));
                    return null;
                }
            }
            card.expiryYear = expiryInput.getExpiryYear();
            if (!Card.getCardType(cardNumber).equals(smaeType)) {
                if (cvvInput == null || cvvInput.getCvv(cardNumber) == null || cvvInput.getCvv(cardNumber).isEmpty()) {
                    showMessage(getString(R.string.error_field_cvv));
                    return null;
                }
            }
            card.cvv = cvvInput.getCvv(cardNumber);
            card.canStore = canStoreCheckBox.isChecked();
            return card;
        }
        showMessage(getString(R.string.error_field_card_number));
        return null;
    }

    /**
     * Iterator.remove is used so entries can be dropped mid-loop without a
     * ConcurrentModificationException. An entry with largeText fills the balance header, a
     * "pp_disabled" entry shows the empty view, and every other entry is left for addDetailRows.
     */
    private void processDetails(List<ViewDetails> details, TextView balanceText, TextView topUpText, View emptyView, TextView emptySubtitle) {
        Iterator<ViewDetails> iterator = details.iterator();
        while (iterator.hasNext()) {
            ViewDetails detail = iterator.next();
            if (!TextUtils.isEmpty(detail.largeText)) {
                iterator.remove();
                balanceText.setText(detail.largeText);
                topUpText.setText(detail.text);
            } else if ("pp_disabled".equals(detail.header)) {
                iterator.remove();
                emptyView.setVisibility(View.VISIBLE);
                emptySubtitle.setText(detail.text);
                EventTagger.tagInAppPostpaidDisabled(merchantId, String.valueOf(amount), loadType, OlaClient.getInstance(this).getUserId());
            }
        }
    }

    /**
     * Adds one header-and-text row per remaining detail to the header's details container; a null
     * list adds nothing.
     */
    private void addDetailRows(View parent, List<ViewDetails> details) {
        ViewGroup container = (LinearLayout) parent.findViewById(R.id.details_container);
        if (details != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
            for (int i = 0; i < details.size(); i++) {
                View row = layoutInflater.inflate(R.layout.inapp_detail_row, container, false);
                TextView headerText = (TextView) row.findViewById(R.id.detail_header);
                TextView bodyText = (TextView) row.findViewById(R.id.detail_text);
                headerText.setText(details.get(i).header);
                bodyText.setText(details.get(i).text);
                container.addView(row);
            }
        }
    }

    /**
     * Responses arriving after finish has started are dropped; otherwise the `which` code selects
     * how the data is used.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (!isFinishing()) {
            switch (response.which) {
                // Marks UPI as handled even when the data has another type, in which case the
                // previous addresses, possibly none, are rendered.
                case 687:
                    upiLoaded = true;
                    if (response.data instanceof UPIKeyValue[]) {
                        upiKeyValues = (UPIKeyValue[]) response.data;
                    }
                    showUpiOptions();
                    break;
                // Only an ArrayList is rendered; any other data leaves cardsLoaded false, so the
                // reveal keeps waiting on the card side.
                case 106:
                    if (response.data instanceof ArrayList) {
                        savedCards = (ArrayList<Card>) response.data;
                        showSavedCards();
                    }
                    break;
                // The sheet gets a sorted copy of the keys without the placeholder entry, while
                // the row-enabling check uses the full server key set.
                case 108:
                    if (response.data instanceof Map) {
                        bankNames = (Map) response.data;
                        List<String> bankList = new ArrayList(bankNames.keySet());
                        bankList.remove("Select your bank");
                        showBankList();
                        // Disable unavailable banks
                        hideUnavailableBanks(bankNames.keySet());
                        Collections.sort(bankList);
                        bankAdapter = new SelectableListAdapter(getApplicationContext(), bankList, bankSelectListener);
                    }
                    break;
                // Any data other than the expected bill type shows the failure text inline.
                case 220:
                    if (response.data instanceof PayZappBillResponse){
                        payZappTxnId = ((PayZappBillResponse) response.data).txnid;
                    } else {
                        showError(getString(R.string.payment_failed));
                    }
                    break;
                // The button is released first; only a success status finishes with 1003, and
                // other statuses or data types show the failure text.
                case 221:
                    unlockPayment();
                    if (response.data instanceof PayZappChargeResponse) {
                        if (((PayZappChargeResponse) response.data).status.equals(PayZappChargeResponse.StatusEnum.success)){
                            EventTagger.tagInAppPaymentSuccess(merchantId, String.valueOf(amount), loadType, "payzapp", OlaClient.getInstance(this).getUserId());
                            setResult(1003);
                            finish();
                        } else {
                            EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, "payzapp", null, OlaClient.getInstance(this).getUserId());
                            showError(getString(R.string.payment_failed));
                        }
                    } else {
                        OMSessionInfo.getInstance().tagEvent("payzapp capture failed");
                        showError(getString(R.string.payment_failed));
                    }
                    break;
                // The button is released only when the data has the expected type. A sent or
                // existing collect request opens the polling screen for request code 2000;
                // otherwise the failure is shown and tagged.
                case 688:
                    if (response.data instanceof UPIRechargeTypeResponse) {
                        unlockPayment();
                        UPIRechargeTypeResponse upiRechargeTypeResponse = (UPIRechargeTypeResponse) response.data;
                        UPIRechargeResponse rechargeResponse = upiRechargeTypeResponse.response;
                        if (rechargeResponse != null) {
                            // Both values are scaled by 1000 in long arithmetic, so 5 becomes
                            // 5000, before being passed as polling extras.
                            long pollInterval = rechargeResponse.pollInterval * 1000L;
                            long pollDuration = rechargeResponse.pollDuration * 1000L;
                            if (rechargeResponse.collectRequestSent || rechargeResponse.existingCollectRequest) {
                                Intent upiIntent = new Intent(this, UPIActivity.class);
                                upiIntent.putExtra("landing_page", "poll");
                                upiIntent.putExtra("transaction_id", upiRechargeTypeResponse.response.orderId);
                                upiIntent.putExtra("polling_duration", pollDuration);
                                upiIntent.putExtra("polling_interval", pollInterval);
                                upiIntent.putExtra("amount", (float) amount);
                                upiIntent.putExtra("inapp_flow", true);
                                upiIntent.putExtra("merchant_id", merchantId);
                                upiIntent.putExtra("load_type", loadType);
                                startActivityForResult(upiIntent, 2000);
                            } else {
                                showError(getString(R.string.w_payment_failed));
                                EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, "UPI", getString(R.string.w_payment_failed), OlaClient.getInstance(this).getUserId());
                            }
                        }
                    }
                    break;
                // Stores the new bill so later card and netbanking attempts use the reference
                // call, then releases the button.
                case 695:
                    if (response.data instanceof GetBillResponse){
                        addMoneyBill = (GetBillResponse) response.data;
                        unlockPayment();
                    }
                    break;
                // A newly issued bill gets the same credential-key fallback and the same detail
                // and status requests as the startWithAddMoney setup in onCreate.
                case 115:
                case 691:
                    if (response.data instanceof GetBillResponse){
                        addMoneyBill = (GetBillResponse) response.data;
                        if (TextUtils.isEmpty(addMoneyBill.userCredentialKey)) {
                            addMoneyBill.userCredentialKey = addMoneyBill.merchantKey;
                        }
                        olaClient4.fetchBillDetails(this, addMoneyBill, this);
                        olaClient4.checkBillStatus(this, addMoneyBill, this);
                    }
                    break;
                case 211:
                     if (response.data instanceof ConfigResponse) {
                        updatePayZappVisibility((ConfigResponse) response.data);
                    }
            }
        }
    }

    /**
     * The option is hidden only when the status equals "disabled" ignoring case; a null config or
     * an empty status keeps it visible, which is what the failure path relies on by passing null.
     */
    private void updatePayZappVisibility(ConfigResponse configResponse) {
        payZappOption.setVisibility(configResponse != null &&
                !TextUtils.isEmpty(configResponse.payZappStatus) &&
                        configResponse.payZappStatus.equalsIgnoreCase("disabled")
                ? View.GONE : View.VISIBLE);
    }

    /**
     * As in onSuccess, responses that arrive while finishing are ignored.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (!isFinishing()) {
            switch (response.which) {
                // A failed bill request ends the screen with 1004 plus a display message and a
                // retry flag; the retry flag is false only when the error code names the monthly
                // limit.
                case 115:
                case 691: {
                    boolean showRetry = true;
                    String errorMessage;
                    if (response.data != null) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        errorMessage = errorResponse.message;
                        try {
                            // valueOf throws IllegalArgumentException for a code that is not an
                            // enum name, which the catch turns into the server-error fallback
                            // while keeping any server message.
                            if (!TextUtils.isEmpty(errorResponse.errorCode) && Constants.serverErrorCodes.valueOf(errorResponse.errorCode).equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                OMSessionInfo.getInstance().tagEvent("monthly add limit exceeded");
                                showRetry = false;
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.monthly_limit_remaining);
                                }
                            } else if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.server_error);
                            }
                        } catch (IllegalArgumentException e) {
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = getString(R.string.server_error);
                            }
                        }
                    } else if (response.status == 637){
                        errorMessage = getString(R.string.min_add_money_value);
                    } else {
                        errorMessage = getString(R.string.server_error);
                    }
                    Intent result = new Intent();
                    result.putExtra("display_message", errorMessage);
                    result.putExtra("show_retry", showRetry);
                    setResult(1004, result);
                    finish();
                    break;
                }
                // A failed UPI fetch still marks UPI as handled so the reveal is not blocked; the
                // same holds for cards below.
                case 687:
                    showUpiOptions();
                    break;
                case 106:
                    showSavedCards();
                    break;
                case 108:
                    showEmptyState();
                    break;
                // An empty error code also reaches valueOf here and lands in the catch, so the
                // message falls back to the select-payment text only when the server gave none.
                case 220: {
                    String message;
                    if (response.data instanceof ErrorResponse) {
                        ErrorResponse errorResponse = (ErrorResponse) response.data;
                        message = errorResponse.message;
                        try {
                            String errorCode = errorResponse.errorCode;
                            if (errorCode != null && Constants.serverErrorCodes.valueOf(errorCode).equals(Constants.serverErrorCodes.monthly_limit_exceeded)) {
                                if (TextUtils.isEmpty(message)) {
                                    message = getString(R.string.monthly_limit_exceeded);
                                }
                            } else if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.error_select_payment);
                            }
                        } catch (IllegalArgumentException e) {
                            if (TextUtils.isEmpty(message)) {
                                message = getString(R.string.error_select_payment);
                            }
                        }
                    } else {
                        message = getString(R.string.error_select_payment);
                    }
                    // The alert is kept in errorDialog so onDestroy can dismiss it.
                    errorDialog = LollipopAlertDialog.showAlert(this,
                            getString(R.string.payment_failed_alert_title),
                            message,
                            getString(R.string.ok_text),
                            (dialog, which) -> onErrorDialogOk(dialog, which));
                    unlockPayment();
                    break;
                }
                case 221:
                    unlockPayment();
                    showError(getString(R.string.payment_failed));
                    EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, "payzapp", null, OlaClient.getInstance(this).getUserId());
                    break;
                case 688:
                    unlockPayment();
                    showError(getString(R.string.w_payment_failed));
                    EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, "UPI", getString(R.string.w_payment_failed), OlaClient.getInstance(this).getUserId());
                    break;
                // Releases the button and tags the failure with the method recorded when the
                // payment started, then clears that method.
                case 0:
                    unlockPayment();
                    EventTagger.tagInAppPaymentFailure(merchantId, String.valueOf(amount), loadType, paymentMethod, "PayU request not initiated", OlaClient.getInstance(this).getUserId());
                    paymentMethod = null;
                    break;
                // A failed config fetch passes null, which keeps the payZapp option visible.
                case 211:
                    updatePayZappVisibility(null);
                    break;
            }
        }
    }

}
