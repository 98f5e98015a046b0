/*
 * Runs a money-transfer entry screen. The user confirms or types a ten-digit phone number and
 * enters a whole-rupee amount after a fixed "₹ " prefix; tapping send opens TransactionOtpFragment
 * in the same container. The integer p2pType from the arguments picks the layout variant and the
 * analytics event names. Text watchers keep enteredAmount and cleanPhoneNumber in step with the
 * fields and gate the send button. Balances are read from the shared OMSessionInfo after OlaClient
 * is asked for fresh ones, and network results come back through the OlaMoneyCallback methods at
 * the end.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.AddBeneficiaryViewModel;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

public class P2PTransferFragment extends Fragment implements OlaMoneyCallback {


    /**
     * Also used as the log tag and as the VolleyTag name for the balance requests made in
     * onCreateView.
     */
    public static final String TAG = "P2PTransferFragment";
    private static final String ARG_URI = "uri";
    private static final String ARG_NAME = "name";
    private static final String ARG_NUMBER = "number";
    /**
     * onCreate reads this key, ARG_SHOW_TOOLBAR and ARG_BENEFICIARY_ID, but neither factory below
     * puts them. Fragments built by those factories therefore get type P2P_TYPE_P2P, a visible
     * toolbar and beneficiary id 0.
     */
    private static final String ARG_TYPE = "p2p_type";
    private static final String ARG_SHOW_TOOLBAR = "show_toolbar";
    private static final String ARG_BENEFICIARY_ID = "beneficiary";

    /**
     * Codes held in p2pType. The code also tests the value 4, written 3 + 1. That value is routed
     * like P2P_TYPE_P2P for transaction and destination types but has its own beneficiary
     * analytics events.
     */
    private static final int P2P_TYPE_P2P = 1;
    private static final int P2P_TYPE_PAY = 2;
    private static final int P2P_TYPE_PAY_MERCHANT = 3;
    private String uri;
    private String payeeName;
    /**
     * rawPhoneNumber is the display form. cleanPhoneNumber is the same text with every space
     * removed, e.g. "98765 43210" becomes "9876543210", and only a length of 10 lets send be
     * enabled.
     */
    private String rawPhoneNumber;
    private String cleanPhoneNumber;
    /**
     * Last accepted amount in whole rupees, 0 when none. The amount watcher never stores a value
     * above 5000.
     */
    private int enteredAmount;
    private int p2pType;
    /**
     * Set once a code 156 transfer result has been shown in the payment dialog.
     */
    private boolean transferDone;

    private long beneficiaryId;

    String transactionType;

    /**
     * Copied from sessionInfo by refreshBalances. A cashBalance of -1 hides the balance views.
     */
    private double walletBalance = 0;
    private double cashBalance = 0;
    private double voucherBalance = 0;

    private EditText phoneField;
    private EditText amountField;
    private BorderButtonLayout sendButton;
    private Toolbar toolbar;
    private LinearLayout limitContainer;
    private PopupWindow balancePopup;
    private View balanceRowView;
    private TextView walletBalanceView;
    /**
     * Coloured "₹ " span built in onCreateView and reused whenever the amount field is reset. The
     * watcher's startsWith check and substring(2) rely on it being exactly these two characters.
     */
    private Spannable rupeePrefixSpan;
    private ScrollView scrollView;
    private TextView tooltipView;
    private boolean showToolbar = true;
    /**
     * Pixel values of 25 dp and 12 dp, computed from screen density in onCreateView.
     */
    private float cornerRadiusPx;
    private float paddingPx;
    private AlertDialog progressDialog;
    private RatingDetailResponse ratingDetail;
    private TransferResponse transferResponse;

    private TextView beneficiaryLimitView;
    private InAppPaymentDialog paymentDialog;
    private OMSessionInfo sessionInfo;
    private OlaClient olaClient;
    private OlaMoneyDashboard dashboard;

    private CheckBox saveBeneficiaryCheckBox;

    private AddBeneficiaryViewModel viewModel;

    /**
     * Shared click handler that acts only when the clicked view has the balance row's id. It
     * inflates a fresh popup each time with the balances current at that moment and anchors it
     * below the balance row.
     */
    private final View.OnClickListener balanceClickListener = view -> {
        if (view.getId() == ViewIds.balanceRow) {
            View popupContent = LayoutInflater.from(getContext()).inflate(LayoutIds.balancePopup, null, false);
            balancePopup = createBalancePopup(popupContent);
            balancePopup.showAsDropDown(balanceRowView);
        }
    };
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs only in the P2P_TYPE_PAY layout, where it is attached. It re-derives both phone
            // fields on every edit and enables send only for exactly 10 digits plus a positive
            // amount.
            rawPhoneNumber = s.toString();
            cleanPhoneNumber = !TextUtils.isEmpty(rawPhoneNumber) ? rawPhoneNumber.replace(" ", "") : "";
            if (cleanPhoneNumber.length() == 10 && enteredAmount > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // The watcher expects the field to start with the two-character "₹ " prefix. If the
            // prefix was deleted, it is put back. Resetting the text here re-enters this watcher,
            // which handles the reset text; the old text is then not parsed.
            if (!text.startsWith("₹ ")) {
                amountField.setText(rupeePrefixSpan);
                amountField.setSelection(amountField.getText().length());
                return;
            }
            // Only text beyond the prefix is parsed, e.g. "₹ 250" gives "250" and total 250. A
            // non-numeric or out-of-int-range remainder is logged and leaves total at 0.
            if (text.length() > 2) {
                String number = text.substring(2);
                int total = 0;
                try {
                    total = Integer.parseInt(number);
                } catch (NumberFormatException ex) {
                    OlaLog.d(TAG, ex.getMessage(), ex);
                }
                if (total > 0) {
                    if ((cleanPhoneNumber.length() == 10)) {
                        sendButton.setEnabled(true);
                    }
                    if (total > 5000) {
                        // Over the limit: drop the last digit and tell the user
                        amountField.removeTextChangedListener(amountWatcher);
                        amountField.setText(rupeePrefixSpan);
                        amountField.append(String.valueOf(total / 10));
                        amountField.setSelection(amountField.getText().length());
                        amountField.addTextChangedListener(amountWatcher);
                        Utils.showTooltip(tooltipView, P2PTransferFragment.this.getString(StringIds.amountLimitMessage), 4000);
                    } else {
                        enteredAmount = total;
                    }
                } else {
                    // A zero or unparsable number clears the amount, so onSendClick rejects it,
                    // but the button state is left as it was.
                    enteredAmount = 0;
                }
            } else {
                // Only the prefix is left, so there is no amount and send is disabled.
                enteredAmount = 0;
                sendButton.setEnabled(false);
            }
        }
    };

    private View.OnClickListener sendClickListener = view -> onSendClick(view);

    /**
     * Builds the balance breakdown popup. Balances are cast to int, which truncates, e.g. 1234.9
     * shows as "1234". Empty cash or voucher type labels from the session fall back to the "no
     * balance" strings.
     */
    private PopupWindow createBalancePopup(View balanceView) {
        PopupWindow popupWindow = new PopupWindow(balanceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = ContextCompat.getDrawable(requireContext(), ResourceIdTable.balancePopupBackground);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setElevation(12);
        // Any touch, inside or outside the popup, dismisses it, and the touch is consumed.
        popupWindow.setTouchInterceptor((v, event) -> {
            popupWindow.dismiss();
            return true;
        });
        ((TextView) balanceView.findViewById(ViewIds.walletBalanceText)).setText(getString(StringIds.walletBalanceTotal, String.valueOf((int) walletBalance)));
        String cashTypeBalanceText = sessionInfo.getCashBalanceText();
        if (TextUtils.isEmpty(cashTypeBalanceText)) {
            cashTypeBalanceText = getString(StringIds.noCashBalance);
        }
        ((TextView) balanceView.findViewById(ViewIds.cashBalanceText)).setText(getString(StringIds.balanceFormat, cashTypeBalanceText, String.valueOf((int) cashBalance)));
        String voucherTypeBalanceText = sessionInfo.getVoucherBalanceText();
        if (TextUtils.isEmpty(voucherTypeBalanceText)) {
            voucherTypeBalanceText = getString(StringIds.noVoucherBalance);
        }
        ((TextView) balanceView.findViewById(ViewIds.voucherLine)).setText(getString(StringIds.voucherBalanceLabel, voucherTypeBalanceText.toLowerCase(Locale.ENGLISH)));
        ((TextView) balanceView.findViewById(ViewIds.voucherBalanceText)).setText(getString(StringIds.balanceFormat, voucherTypeBalanceText, String.valueOf((int) voucherBalance)));
        return popupWindow;
    }

    /**
     * Re-reads the three balances from the session. It is called when the view is created and
     * again on success codes 100 and 723. With cashBalance -1 the balance row is hidden; otherwise
     * the row shows the truncated cash balance and opens the popup on click.
     */
    private void refreshBalances() {
        walletBalance = sessionInfo.getWalletBalance();
        cashBalance = sessionInfo.getCashBalance();
        voucherBalance = sessionInfo.getVoucherBalance();
        if (cashBalance == -1) {
            walletBalanceView.setVisibility(View.GONE);
            balanceRowView.setVisibility(View.GONE);
        } else {
            walletBalanceView.setText(getString(StringIds.cashBalanceLabel, String.valueOf((int) cashBalance)));
            walletBalanceView.setVisibility(View.VISIBLE);
            balanceRowView.setVisibility(View.VISIBLE);
            balanceRowView.setOnClickListener(balanceClickListener);
        }
    }

    /**
     * Used by both the toolbar arrow and the back callback. It pops this fragment's manager when
     * it has entries; otherwise it finishes the host activity.
     */
    private void navigateBack() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Does nothing but toast unless enteredAmount is positive. Types 1 and 4 are sent as "p2p" to
     * a "user"; every other type is sent as "p2m" to a "merchant". A checked save box asks the
     * view model to add the beneficiary before the OTP screen replaces this one.
     */
    private void onSendClick(View view) {
        if (enteredAmount > 0) {
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            transactionType = (p2pType == P2P_TYPE_P2P || p2pType == 3 + 1) ? "p2p" : "p2m";
            Boolean isSaveBeneficiary = false;
            if (saveBeneficiaryCheckBox.isChecked()) {
                isSaveBeneficiary = true;
                // A null payee name is replaced by a single space before it goes to the view
                // model, and that value is then passed on to the OTP fragment.
                if (payeeName == null)
                    payeeName = " ";
                viewModel.addBeneficiary(cleanPhoneNumber, payeeName, null, null, "p2p", getContext(), true);
            }
            String destinationType = "merchant";
            if (p2pType == P2P_TYPE_P2P || p2pType == 3 + 1) {
                destinationType = "user";
            }
            // The OTP screen gets the display-form rawPhoneNumber, while the beneficiary request
            // above gets the space-free cleanPhoneNumber.
            ft.replace(ViewIds.transactionContainer, TransactionOtpFragment.newInstance(uri, payeeName, rawPhoneNumber, enteredAmount, transactionType, destinationType, isSaveBeneficiary));
            // The back-stack entry lets back from the OTP screen return here.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Utils.showToast(getActivity(), "Enter valid amount.");
        }
    }

    private void onNavigationClick(View view) {
        navigateBack();
    }

    /**
     * On losing focus, the watcher is detached and a field holding only the prefix (length 2 or
     * less) is emptied. On gaining focus, an empty field gets the prefix before the watcher is
     * reattached, so the prefix insert is not parsed. Pairing remove and add keeps the watcher
     * from being attached twice.
     */
    private void onAmountFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            amountField.removeTextChangedListener(amountWatcher);
            if (amountField.getText().length() <= 2) {
                amountField.setText("");
            }
        } else {
            if (amountField.getText().length() == 0) {
                amountField.setText(rupeePrefixSpan);
                amountField.setSelection(amountField.getText().length());
            }
            amountField.addTextChangedListener(amountWatcher);
        }
    }

    /**
     * Builds the fragment with no uri, name or number. Stored nulls make the phone and name fields
     * start empty.
     */
    public static P2PTransferFragment newInstance() {
        return newInstanceWithDetails(null, null, null);
    }

    /**
     * Stores only uri, name and number. Type, toolbar and beneficiary options take their defaults
     * in onCreate.
     */
    public static P2PTransferFragment newInstanceWithDetails(@Nullable String uri,
                                                             @Nullable String payeeName, String phoneNumber) {
        P2PTransferFragment fragment = new P2PTransferFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URI, uri);
        arguments.putString(ARG_NAME, payeeName);
        arguments.putString(ARG_NUMBER, phoneNumber);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (showToolbar && getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while this
        // screen is up.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            uri = arguments.getString(ARG_URI);
            payeeName = arguments.getString(ARG_NAME);
            rawPhoneNumber = arguments.getString(ARG_NUMBER);
            p2pType = arguments.getInt(ARG_TYPE, P2P_TYPE_P2P);
            showToolbar = arguments.getBoolean(ARG_SHOW_TOOLBAR, true);
            // Spaces are stripped first, then rawPhoneNumber is replaced by Utils.formatPhone
            // applied to that space-free form. An empty or null argument yields "" as the clean
            // number.
            cleanPhoneNumber = !TextUtils.isEmpty(rawPhoneNumber) ? rawPhoneNumber.replace(" ", "") : "";
            rawPhoneNumber = Utils.formatPhone(cleanPhoneNumber);
            beneficiaryId = arguments.getLong(ARG_BENEFICIARY_ID, 0L);
        }
        sessionInfo = OMSessionInfo.getInstance();
        olaClient = OlaClient.getInstance(getContext());
        dashboard = new OlaMoneyDashboard();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. rupeePrefixSpan must exist before the amount focus listener that
        // uses it is set. The p2pType switch then adapts the layout, and only after that are
        // balances shown and refetched.
        View view = inflater.inflate(LayoutIds.fragmentP2pTransfer, container, false);
        toolbar = view.findViewById(ViewIds.toolbar);
        TextInputLayout inputLayout = view.findViewById(ViewIds.amountLayout);
        EditText phoneInput = view.findViewById(ViewIds.phoneInput);
        amountField = view.findViewById(ViewIds.amountInput);
        scrollView = view.findViewById(ViewIds.scrollContainer);

        walletBalanceView = view.findViewById(ViewIds.walletBalanceLabel);
        balanceRowView = view.findViewById(ViewIds.balanceRow);
        phoneField = view.findViewById(ViewIds.phoneField);
        // amountFocusListener is an instance field initialised at construction, so it is non-null
        // here even though it is declared further down.
        phoneField.setOnFocusChangeListener(amountFocusListener);
        sendButton = view.findViewById(ViewIds.sendButton);
        sendButton.setButtonClickListener(sendClickListener);
        tooltipView = view.findViewById(ViewIds.tooltip);

        beneficiaryLimitView = view.findViewById(ViewIds.beneficiaryLimit);
        limitContainer = view.findViewById(ViewIds.limitContainer);
        saveBeneficiaryCheckBox = view.findViewById(ViewIds.saveBeneficiary);
        // Scoped to the activity, so any fragment of the same activity asking for
        // AddBeneficiaryViewModel gets this same instance.
        viewModel = new ViewModelProvider(requireActivity()).get(AddBeneficiaryViewModel.class);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        };
        // Bound to the view lifecycle, so the callback is removed when this view is destroyed and
        // stops intercepting back.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);

        TextViewUtils.configure(phoneInput);
        // Initial send state from the argument number. enteredAmount is still 0 here, so this path
        // always disables the button.
        if (cleanPhoneNumber.length() == 10 && enteredAmount > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }

        // dp-to-pixel conversion, e.g. density 2.0 gives a 50 px radius and 24 px padding.
        float density = getResources().getDisplayMetrics().density;
        cornerRadiusPx = 25 * density;
        paddingPx = 12 * density;

        if (!showToolbar) {
            toolbar.setVisibility(View.GONE);
        }

        // A number alone is shown as is; name and number are combined through the payee format
        // string. With no number the field is left untouched.
        if (TextUtils.isEmpty(payeeName) && !TextUtils.isEmpty(rawPhoneNumber)) {
            phoneInput.setText(rawPhoneNumber);
        } else if (!TextUtils.isEmpty(payeeName) && !TextUtils.isEmpty(rawPhoneNumber)) {
            phoneInput.setText(getResources().getString(StringIds.payeeFormat, payeeName, rawPhoneNumber));
        }
        rupeePrefixSpan = new SpannableString("₹ ");
        rupeePrefixSpan.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.rupeePrefix)), 0, rupeePrefixSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountField.setOnFocusChangeListener(this::onAmountFocusChange);
        inputLayout.setHintAnimationEnabled(true);
        // Any type other than 2 and 3, including 4, takes the P2P layout.
        switch (p2pType) {
            case P2P_TYPE_P2P:
            default:
                inputLayout.setHint(getString(StringIds.amountHint));
                limitContainer.setVisibility(View.VISIBLE);
                // The limit text is read from the private "shared_pref" file and shown as stored;
                // it is empty when the key is absent.
                preferences = (getContext()).getSharedPreferences("shared_pref", getContext().MODE_PRIVATE);
                String limit=preferences.getString("Beneficiary_limit","");
                beneficiaryLimitView.setText(limit);
                phoneInput.setOnClickListener(balanceClickListener);
                Utils.focusAndShowKeyboard(amountField);
                break;
            case P2P_TYPE_PAY:
                inputLayout.setHint(getString(StringIds.phoneHint));
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                // The watcher is attached after the field was filled above, so the initial text
                // does not run through it.
                phoneInput.addTextChangedListener(phoneWatcher);
                if (phoneInput.getText().length() < 10) {
                    sendButton.setEnabled(false);
                }
                sendButton.setButtonText(StringIds.sendLabel);
                phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Digits only, at most 10 characters for new input, matching the 10-character
                // check in the watchers.
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case P2P_TYPE_PAY_MERCHANT:
                toolbar.setTitle(StringIds.payTitle);
                String amountHint;
                if (!TextUtils.isEmpty(payeeName)) {
                    amountHint = getString(StringIds.amountHintNamed);
                } else {
                    amountHint = getString(StringIds.amountHintEmpty);
                }

                inputLayout.setHint(amountHint);
                View divider = view.findViewById(ViewIds.divider);
                // These casts require the divider's parent to be a LinearLayout and the amount
                // field's parent to be a FrameLayout, or they throw ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                layoutParams.topMargin = (int) (getResources().getDimension(DimenRes.topMargin));
                divider.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams amountLayoutParams = (FrameLayout.LayoutParams) amountField.getLayoutParams();
                amountLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                amountField.setLayoutParams(amountLayoutParams);

                Utils.focusAndShowKeyboard(amountField);
                View hiddenView = view.findViewById(ViewIds.hiddenView);
                hiddenView.setVisibility(View.GONE);
                sendButton.setButtonText(StringIds.sendLabel);
                break;
        }

        // Cached session balances are shown at once. Both fetches report back to this fragment,
        // whose onSuccess codes 100 and 723 call refreshBalances again.
        refreshBalances();
        if (olaClient != null) {
            VolleyTag tag = new VolleyTag(null, TAG, null);
            olaClient.fetchBalance(this, tag);
            olaClient.fetchVoucherBalance(this, tag);
        }
        return view;
    }

    /**
     * Attached to phoneField. When it gains focus, the scroll to the bottom is delayed 500 ms so
     * it runs after the focus change has been processed.
     */
    private View.OnFocusChangeListener amountFocusListener = new View.OnFocusChangeListener() {
        private void scrollToBottom() {
            scrollView.smoothScrollTo(0, scrollView.getBottom());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The no-argument Handler posts to the current thread's looper, the main thread
                // during a focus callback.
                new Handler().postDelayed(this::scrollToBottom, 500);
            }
        }
    };
    private SharedPreferences preferences;

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 156:
                // The message of an ErrorResponse payload is preferred over the response's own
                // message. The event parameters are built only when that text is non-empty.
                String details = response.data instanceof ErrorResponse ? ((ErrorResponse) response.data).message : response.message;
                HashMap<String, String> params = null;
                if (!TextUtils.isEmpty(details)) {
                    final String finalDetails = details;
                    params = new HashMap<String, String>() {
                        {
                            put("failure_reason", finalDetails);
                        }
                    };
                }
                switch (p2pType) {
                    case P2P_TYPE_PAY:
                        if (params == null) {
                            sessionInfo.tagEvent("Pay phone number payment failure");
                        } else {
                            sessionInfo.tagEvent("Pay phone number payment failure", params);

                        }
                        break;
                    case P2P_TYPE_PAY_MERCHANT:
                        if (params == null) {
                            sessionInfo.tagEvent("Pay payment failed");
                        } else {
                            sessionInfo.tagEvent("Pay payment failed", params);
                        }
                        break;
                    case 3 + 1:
                        sessionInfo.tagEvent("send money beneficiary failure event", new HashMap<String, String>() {
                            {
                                // The recorded amount is the raw field text, so it includes the "₹
                                // " prefix, e.g. "₹ 250".
                                put("send money amount attribute", amountField.getText().toString());
                                put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                            }
                        });
                        break;
                    default:
                        sessionInfo.tagEvent("send money failure event", new HashMap<String, String>() {
                            {
                                put("send money amount attribute", amountField.getText().toString());
                                put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                            }
                        });
                        break;
                }
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.resultCode = 103;
                wrapper.isSuccess = false;
                wrapper.showExtraLayout = true;
                // The same message choice as the analytics details above is shown to the user.
                wrapper.dialogMessage = response.data instanceof ErrorResponse ? ((ErrorResponse) response.data).message : response.message;
                paymentDialog.showResult(wrapper);
                break;
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            default:
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (balancePopup != null && balancePopup.isShowing()) {
            balancePopup.dismiss();
        }
    }


    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 100:
            case 723:
                refreshBalances();
                break;
            case 752:
                if (response.data instanceof RatingDetailResponse) {
                    ratingDetail = (RatingDetailResponse) response.data;
                }
                break;
            case 156:
                // The payload for code 156 is cast without a type check, so any other type throws
                // ClassCastException here.
                transferResponse = (TransferResponse) response.data;
                Log.e("transferresponse",transferResponse.toString());
                InAppPaymentDialog.InAppResultWrapper wrapper = new InAppPaymentDialog.InAppResultWrapper();
                wrapper.isSuccess = true;
                // A status of "pending", in any letter case, gives result code 101 with the
                // message as the main dialog text. Any other status counts as success with code
                // 100 and the message shown as sub-text. Type 1 logs no event in either branch.
                if ("pending".equalsIgnoreCase(transferResponse.status)) {
                    wrapper.resultCode = 101;
                    wrapper.dialogMessage = transferResponse.message;
                    switch (p2pType) {
                        case P2P_TYPE_PAY:
                            sessionInfo.tagEvent("Pay phone number payment pending");
                            break;
                        case P2P_TYPE_PAY_MERCHANT:
                            sessionInfo.tagEvent("Pay payment pending");
                            break;
                        case 3 + 1:
                            sessionInfo.tagEvent("send money beneficiary pending event");
                            break;
                        default:
                            break;
                    }
                } else {
                    wrapper.resultCode = 100;
                    wrapper.subMessage = transferResponse.message;
                    switch (p2pType) {
                        case P2P_TYPE_PAY:
                            sessionInfo.tagEvent("Pay phone number payment successful");
                            break;
                        case P2P_TYPE_PAY_MERCHANT:
                            sessionInfo.tagEvent("Pay payment successful");
                            break;
                        case 3 + 1:
                            sessionInfo.tagEvent("send money beneficiary success event");
                            break;
                        default:
                            break;
                    }
                }
                paymentDialog.showResult(wrapper);
                transferDone = true;
                break;
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The fetched name replaces payeeName, which onSendClick later passes to the
                // beneficiary request and the OTP screen.
                if (response.data instanceof MerchantNameResponse) {
                    sessionInfo.tagEvent("Pay phone number name fetched");
                    payeeName = ((MerchantNameResponse) response.data).name;
                }
                break;
            default:
        }
    }
}
