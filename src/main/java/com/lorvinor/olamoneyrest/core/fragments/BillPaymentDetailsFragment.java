/*
 * Shows a gas or electricity bill for one account and pays it from the wallet. onCreateView
 * inflates the layout once, reads the arguments, looks up the operator and fetches the bill; the
 * inner callback fills the screen from the fetch (which 206) and shows the payment result (which
 * 207). The amount field always keeps a rupee prefix. Any edit to it clears the chosen promo code,
 * so a code picked in DiscoverableCouponsActivity (request code 4) must be picked again after the
 * amount changes. Paying checks the amount, the wallet balance and the bill's validity in that
 * order, then opens an InAppPaymentDialog and submits through payUtilityBill, which needs a
 * fetched bill.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.UtilityDisplayFields;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillPaymentResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class BillPaymentDetailsFragment extends Fragment implements OlaMoneyCallback {

    /**
     * Public so callers can use it as the fragment tag; it is also the log tag.
     */
    public static final String TAG = "BillPaymentDetailsFragment";
    private Toolbar toolbar;
    private ScrollView scrollView;
    private View loadingView;
    private View accountNumberRow;
    private View dueDateRow;
    private View billDateRow;
    private ImageView operatorLogo;
    private TextView operatorNameText;
    private TextView amountLabel;
    private EditText amountInput;
    protected ProgressBar progressBar;
    protected TextView promoButton;
    protected TextView promoCountText;
    protected View headerView;
    protected TextView messageText;

    private RechargeTypeEnum rechargeType;
    private String accountNumber;
    private TextView accountNumberText;
    private View customerNameRow;
    private TextView customerNameText;
    private TextView billDateText;
    private TextView dueDateText;
    private View detailsView;
    private TextView totalAmountText;
    private TextView partialPaymentText;
    private String cycleNumber;
    private Operator operator;
    private View rootView;
    private OlaClient olaClient;
    private BorderButtonLayout payButton;
    private UtilityBillDetailResponse billDetailResponse;
    /**
     * Set to 1 when an electricity bill fetch starts.
     */
    private int fetchState;
    /**
     * Promo code sent as the offer id with the payment; null or empty means no promo is applied.
     */
    private String selectedCode;
    /**
     * Message returned with the chosen coupon, shown as the payment dialog's detail line; cleared
     * together with selectedCode.
     */
    private String couponMessage;
    /**
     * Coupons from the 209 response; null when none were returned or the fetch failed.
     */
    private ArrayList<PromoCode> promoCodes;
    /**
     * Amount parsed by the last pay click, kept so the low-balance callback can check the balance
     * again against the same value.
     */
    private double amount;
    private OMSessionInfo sessionInfo;
    /**
     * Payment dialog created by startPayment; the action listener, the polling callback and the
     * result handlers all work on this one instance.
     */
    private InAppPaymentDialog dialog;
    private AlertDialog alertDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Gets the client once per attach; onDetach clears it, and the request methods check for
        // null so no request is sent while detached.
        olaClient = OlaClient.getInstance(context);
    }

    /**
     * Opens the coupon list for the current amount, the loaded codes and the current selection;
     * the result comes back in onActivityResult under request code 4.
     */
    private View.OnClickListener promoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Strips the rupee prefix and parses the rest. Empty or unparseable text counts as 0,
            // and then no amount is passed. Example: "₹250.5" gives 250.5 and is sent as "250.5".
            String amountStr = amountInput.getText().toString();
            amountStr = amountStr.replace("\u20B9", "");
            double amount;
            try {
                amount = TextUtils.isEmpty(amountStr) ? 0 : Double.parseDouble(amountStr);
            } catch (NumberFormatException e) {
                amount = 0;
            }

            Intent intent = new Intent(getContext(), DiscoverableCouponsActivity.class);
            Bundle args = new Bundle();
            if (amount > 0) {
                args.putString("amount", String.valueOf(amount));
            }
            args.putParcelableArrayList("promo_codes", promoCodes);
            args.putString("selected_code", selectedCode);
            args.putString("promo_code_type", "debit");
            // Without an operator, the biller id and plan type are sent as empty strings.
            args.putString("biller_id", (operator != null ? operator.operator : ""));
            args.putString("service_payment_type", (operator != null ? operator.typeOfPlan : ""));
            intent.putExtra("args", args);
            intent.putExtra("show_promo_only", true);
            startActivityForResult(intent, 4);
        }
    };

    /**
     * Hides the promo button and shows the spinner until updatePromoDisplay runs, which happens on
     * a 209 response or a coupon result. It does nothing when no operator was found.
     */
    private void showPromoLoading() {
        if (operator == null) {
            return;
        }
        String rechargeAccount = operator.operator;
        promoButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is removed; then the views and getString are not
        // usable.
        if (!isAdded()) {
            return;
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            // A selected code is stored with its coupon message and any message is shown on the
            // success background. Otherwise the selection is cleared and any message is shown on
            // the error background.
            if (data.getBooleanExtra("promo_code_selected", false)) {
                selectedCode = data.getStringExtra("selected_code");
                couponMessage = data.getStringExtra("coupon_response_message");
                updatePromoDisplay();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    messageText.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.success_background));
                    showMessage(data.getStringExtra("message"));
                }
            } else {
                selectedCode = "";
                updatePromoDisplay();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    messageText.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.error_background));
                    showMessage(data.getStringExtra("message"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pays only for a positive amount. If the wallet balance is too low, the low-balance dialog
     * opens with the amount rounded up; a bill the server marked invalid shows a blocking error.
     * Otherwise the payment starts.
     */
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String amountStr = amountInput.getText().toString();
            amountStr = amountStr.replace("\u20B9", "");
            // Unlike the promo listener, this parse has no try block; the text watcher disables
            // the pay button whenever this text does not parse to a positive number.
            amount = TextUtils.isEmpty(amountStr) ? 0 : Double.parseDouble(amountStr);
            if (amount > 0) {
                double balance = sessionInfo.getWalletBalance();
                if (balance >= amount) {
                    if (billDetailResponse != null && !billDetailResponse.valid) {
                        if (TextUtils.isEmpty(billDetailResponse.errorMessage)) {
                            showErrorDialog(getString(StringIds.invalid_bill_error));
                        } else {
                            showErrorDialog(billDetailResponse.errorMessage);
                        }
                    } else {
                        startPayment();
                    }
                } else {
                    LowBalanceAlertDialogFragment
                            .newInstance(lowBalanceCallback, String.valueOf((int) Math.ceil(amount)))
                            .show(getActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);
                }
            } else {
                messageText.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.error_background));
                showMessage(getString(StringIds.invalid_amount_error));
            }
        }
    };

    /**
     * Actions from the low-balance dialog. Cancel checks the balance again and, if it now covers
     * the stored amount, runs the whole pay click again, including the bill validity check. The
     * sufficient-balance and state-loss dismiss actions start the payment directly.
     */
    LowBalanceAlertDialogFragment.PaymentActions lowBalanceCallback = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public void onCancelRequested() {
            double balance = sessionInfo.getWalletBalance();
            if (balance >= amount) {
                payClickListener.onClick(payButton);
            }
        }

        @Override
        public void onDismissRequested() {
            // no-op
        }

        @Override
        public void onSufficientBalance() {
            startPayment();
        }

        @Override
        public void onDismissAllowingStateLoss() {
            startPayment();
        }

        @Override
        public boolean canProceed() {
            return false;
        }
    };
    private PollingEvents pollingCallback = new PollingEvents() {

        @Override
        public void onPoll(String status) {
            if (status != null) {

            }
        }

        @Override
        public void stop() {
            if (olaClient != null) {
                // Cancels the client's requests tagged "polling_request_tag".
                olaClient.cancelRequests(new VolleyTag(null, null, "polling_request_tag"));
            }
        }

        @Override
        public boolean isActive() {
            // Polling counts as active only while attached and the payment dialog is showing.
            // dialog is assigned before setPollingListener, so it is set whenever this callback is
            // registered.
            return (getActivity() != null && dialog.isShowing());
        }
    };

    /**
     * Builds the payment dialog in its progress state and shows it, then submits the payment. The
     * account row uses the operator's first input field label and is added only when that label is
     * not empty. The listeners are set before show so the dialog can report actions and polling
     * from the start.
     */
    private void startPayment() {
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        if (!TextUtils.isEmpty(couponMessage)) {
            builder.setDetail(couponMessage);
        }
        builder.setAmount(amountInput.getText().toString().replace("\u20B9", ""))
                .setResourceIds(StringIds.bill_payment_title,
                        StringIds.payment_processing,
                        StringIds.payment_success,
                        StringIds.payment_failed,
                        StringIds.payment_pending);
        if (operator != null) {
            if (operator.inputFields != null && !operator.inputFields.isEmpty()) {
                InputField inputField = operator.inputFields.get(0);
                if (!TextUtils.isEmpty(inputField.label)) {
                    builder.setMessage(inputField.label, accountNumber);
                    builder.setImageUrl(operator.getPopImageUrl(getActivity()));
                }
            }
        }
        builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
        dialog = builder.create(getContext());
        dialog.setActionListener(actionListener);
        dialog.setPollingListener(pollingCallback);
        dialog.show();
        submitPayment();
    }

    /**
     * Handles the buttons of the payment dialog. Primary shows progress and submits again.
     * Secondary marks the transaction done and finishes the activity with result 302. Tertiary
     * submits again and shows the info state. Bottom closes the dialog and pops this fragment off
     * the back stack.
     */
    private InAppPaymentDialog.ActionListener actionListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onPrimaryClick() {
            dialog.showProgress();
            submitPayment();
        }

        @Override
        public void onSecondaryClick() {
            dialog.cancel();
            if (getActivity() != null) {
                sessionInfo.setOMTransactionDone(true);
                // 302 is the result code this fragment sets on the activity each time it finishes
                // it.
                getActivity().setResult(302);
                getActivity().finish();
            }
        }

        @Override
        public void onTertiaryClick() {
            submitPayment();
            dialog.showInfoState();
        }

        @Override
        public void onBottomClick() {
            dialog.dismiss();
            if (isAdded())
                getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Handles the bill fetch (which 206) and the payment (which 207). The fragment's own callback
     * methods handle 209 and 208. Each path first hides the loading view, so the screen leaves its
     * loading state on success and on failure.
     */
    private OlaMoneyCallback callback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            showContent();
            switch (response.which) {
                // A failed fetch leaves nothing to pay. The message comes from an ErrorResponse,
                // else from the response, else a fixed text; OK pops this fragment.
                case 206: {
                    String msg;
                    if (response.data instanceof ErrorResponse) {
                        msg = ((ErrorResponse) response.data).message;
                    } else {
                        msg = !TextUtils.isEmpty(response.message) ? response.message : "Unable to fetch bill";
                    }
                    alertDialog = LollipopAlertDialog.showMessageDialog(getContext(), getString(StringIds.error_title), msg,
                            getString(StringIds.ok),
                            (dialog1, which) -> popBackStack(dialog1, which));
                }
                break;
                // A failed payment request is shown as result 103, the same code
                // handlePaymentStatus uses for a FAILURE status, with the secondary action and
                // extra layout shown.
                case 207: {
                    InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                    inAppResultWrapper.resultCode = 103;
                    inAppResultWrapper.showSecondaryAction = true;
                    inAppResultWrapper.showExtraLayout = true;
                    if (response.data instanceof ErrorResponse) {
                        inAppResultWrapper.dialogMessage = ((ErrorResponse) response.data).message;
                    } else {
                        inAppResultWrapper.dialogMessage = response.message;
                    }
                    if (dialog != null) {
                        dialog.showResult(inAppResultWrapper);
                    }
                }
            }
        }

        private void popBackStack(DialogInterface dialogInterface, int whichButton) {
            if (isAdded())
                requireActivity().getSupportFragmentManager().popBackStack();
        }
        @Override
        public void onSuccess(OlaResponse response) {
            if (!isAdded()) {
                return;
            }
            showContent();
            switch (response.which) {
                // Only a UtilityBillDetailResponse is stored; that stored bill is what the
                // validity check and submitPayment read later.
                case 206: {
                    if (response.data instanceof UtilityBillDetailResponse) {
                        billDetailResponse = (UtilityBillDetailResponse) response.data;
                        populateBillDetails();
                    }
                }
                break;
                case 207: {
                    if (response.data instanceof UtilityBillPaymentResponse) {
                        UtilityBillPaymentResponse rechargeResponse = (UtilityBillPaymentResponse) response.data;
                        OlaLog.logWarning(BillPaymentDetailsFragment.this.getClass().getSimpleName(), new Gson().toJson(rechargeResponse));
                        // The transaction id and status of the payment response are mapped to a
                        // dialog result by handlePaymentStatus.
                        handlePaymentStatus(rechargeResponse.transactionId, rechargeResponse.status);
                    }
                }
                break;
            }
        }
    };

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the payment status text, matched without regard to case. "PAID" gives result 100 with
     * success. "FAILURE" gives 103 with the secondary action and the extra layout. Any other
     * status gives 101 (pending) and still sets isSuccess. The transaction id is upper-cased for
     * the PAID and pending results only. It does nothing when no dialog exists.
     */
    private void handlePaymentStatus(String transactionId, String status) {
        if (dialog == null) {
            return;
        }
        if (status.equalsIgnoreCase("PAID")) {
            OlaLog.logWarning(TAG, "Response is success");
            InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
            inAppResultWrapper.resultCode = 100;
            inAppResultWrapper.isSuccess = true;
            inAppResultWrapper.transactionId = transactionId.toUpperCase();
            dialog.showResult(inAppResultWrapper);
        } else if (status.equalsIgnoreCase("FAILURE")) {
            // Request failed
            OlaLog.logWarning(TAG, "Response is fail");
            InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
            inAppResultWrapper.resultCode = 103;
            inAppResultWrapper.showSecondaryAction = true;
            inAppResultWrapper.isSuccess = false;
            inAppResultWrapper.showExtraLayout = true;
            dialog.showResult(inAppResultWrapper);
        } else {
            OlaLog.logWarning(TAG, "Response is pending");
            InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
            inAppResultWrapper.resultCode = 101;
            inAppResultWrapper.isSuccess = true;
            inAppResultWrapper.transactionId = transactionId.toUpperCase();
            dialog.showResult(inAppResultWrapper);
        }
    }

    /**
     * Sends the unique bill id from the fetched bill with the amount text minus its rupee prefix
     * and the selected code as offer id. It reads billDetailResponse without a null check, so it
     * must run only after a bill was fetched.
     */
    private void submitPayment() {
        if (olaClient != null) {
            String amountStr = amountInput.getText().toString();
            amountStr = amountStr.replace("\u20B9", "");
            String offerId = selectedCode;
            String newMdn = "";
            olaClient.payUtilityBill(billDetailResponse.uniqueBillId, amountStr, offerId, newMdn, false, callback);
        }
    }

    /**
     * Restores the promo button in place of the spinner. "Applied" wins over the available count;
     * with no codes it shows the no-codes text. The label changes only when both promo views
     * exist.
     */
    private void updatePromoDisplay() {
        promoButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (promoCountText != null && promoButton != null) {
            if (!TextUtils.isEmpty(selectedCode)) {
                promoCountText.setText(getString(StringIds.promo_applied));
                promoButton.setText(getString(StringIds.change_promo));
                return;
            }
            if (promoCodes != null && promoCodes.size() > 0) {
                promoCountText.setText(getString(StringIds.promo_codes_available, promoCodes.size()));
                promoButton.setText(getString(StringIds.apply_promo));
            } else {
                promoCountText.setText(getString(StringIds.no_promo_codes));
                promoButton.setText(getString(StringIds.apply_promo));
            }
        }
    }

    /**
     * Only the gas and electricity types set a title; any other type keeps the action bar's
     * current title.
     */
    private void setupActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                if (RechargeTypeEnum.TYPE_GAS.equals(rechargeType)) {
                    actionBar.setTitle(getString(StringIds.gas_bill_title));
                } else if (RechargeTypeEnum.TYPE_ELECTRICITY.equals(rechargeType)) {
                    actionBar.setTitle(getString(StringIds.electricity_bill_title));
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then kept. When the view is rebuilt, for example on
        // return from the back stack, the same views and bill are reused and no new fetch is made.
        // The session and the promo spinner are set up again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_bill_payment_details, container, false);
            toolbar = rootView.findViewById(ViewIds.toolbar);
            scrollView = rootView.findViewById(ViewIds.scroll_view);
            loadingView = rootView.findViewById(ViewIds.loading_layout);
            accountNumberRow = rootView.findViewById(ViewIds.account_number_layout);
            dueDateRow = rootView.findViewById(ViewIds.due_date_layout);
            billDateRow = rootView.findViewById(ViewIds.bill_date_layout);
            operatorLogo = rootView.findViewById(ViewIds.operator_image);
            operatorNameText = rootView.findViewById(ViewIds.operator_name);
            accountNumberText = rootView.findViewById(ViewIds.account_number_text);
            customerNameRow = rootView.findViewById(ViewIds.customer_name_layout);
            customerNameText = rootView.findViewById(ViewIds.customer_name_text);
            billDateText = rootView.findViewById(ViewIds.bill_date_text);
            dueDateText = rootView.findViewById(ViewIds.due_date_text);
            detailsView = rootView.findViewById(ViewIds.amount_layout);
            amountInput = rootView.findViewById(ViewIds.amount_edit_text);
            amountLabel = rootView.findViewById(ViewIds.amount_text);
            totalAmountText = rootView.findViewById(ViewIds.total_amount_text);
            partialPaymentText = rootView.findViewById(ViewIds.partial_payment_text);
            messageText = rootView.findViewById(ViewIds.message_text);

            // Listener is added before promoCountText and promoButton are looked up. The layout's
            // own initial text goes in during inflation, before the listener exists, so
            // afterTextChanged does not run with those fields still null.
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // keep the rupee prefix and enable paying only for a positive amount
                    if (!s.toString().startsWith("\u20B9")) {
                        amountInput.setText("\u20B9");
                        amountInput.setSelection(1);
                        return;
                    }
                    try {
                        // "₹0" disables paying, while "₹12" enables it.
                        double amount = Double.parseDouble(s.toString().replace("\u20B9", ""));
                        if (amount > 0) {
                            payButton.setEnabled(true);
                        } else {
                            payButton.setEnabled(false);
                        }
                    } catch (Exception e) {
                        OlaLog.logInfo(TAG, e.getMessage());
                        payButton.setEnabled(false);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit drops the chosen promo, including the programmatic setText in
                    // populateBillDetails, so a promo applies only to the amount it was picked
                    // for.
                    couponMessage = null;
                    selectedCode = null;
                    if (promoCodes != null && promoCodes.size() > 0) {
                        promoCountText.setText(getString(StringIds.promo_codes_available, promoCodes.size()));
                        promoButton.setText(getString(StringIds.apply_promo));
                    } else {
                        promoCountText.setText(getString(StringIds.no_promo_codes));
                        promoButton.setText(getString(StringIds.apply_promo));
                    }
                }
            });
            promoCountText = rootView.findViewById(ViewIds.promo_count_text);
            promoButton = rootView.findViewById(ViewIds.promo_button);
            promoButton.setOnClickListener(promoClickListener);
            progressBar = rootView.findViewById(ViewIds.promo_progress_bar);
            headerView = rootView.findViewById(ViewIds.promo_header);
            payButton = rootView.findViewById(ViewIds.pay_button);
            payButton.setButtonClickListener(payClickListener);

            Bundle args = getArguments();
            if (args != null) {
                // Expects "type" as a RechargeTypeEnum, plus "account_number", "cycle_number" and
                // "providerName". The operator is found by provider id and type; without it
                // nothing is fetched and the loading view stays as laid out.
                rechargeType = (RechargeTypeEnum) args.getSerializable("type");
                accountNumber = args.getString("account_number");
                cycleNumber = args.getString("cycle_number", "");
                String providerId = args.getString("providerName");
                operator = OperatorUtils.findOperatorById(getContext(), providerId, rechargeType);
            }
            if (operator != null) {
                operatorNameText.setText(operator.operatorName);
                Glide.with(operatorLogo).load(operator.getImageUrl(getContext())).into(operatorLogo);
                if (RechargeTypeEnum.TYPE_GAS.equals(rechargeType)) {
                    fetchGasBill();
                } else if (RechargeTypeEnum.TYPE_ELECTRICITY.equals(rechargeType)) {
                    fetchElectricityBill();
                }
            }

        }
        sessionInfo = OMSessionInfo.getInstance();
        showPromoLoading();
        return rootView;
    }

    /**
     * Requests an electricity bill for the account number and operator id; the result arrives at
     * the inner callback as which 206. The loading view is shown even when the client is null, and
     * then no request is made.
     */
    private void fetchElectricityBill() {
        if (operator == null) {
            return;
        }
        showLoadingState();
        fetchState = 1;
        if (olaClient != null) {
            FetchBillRequest fetchBillRequest = new FetchBillRequest();
            fetchBillRequest.deviceType = "electricity";
            fetchBillRequest.deviceNumber = accountNumber;
            fetchBillRequest.operatorId = operator.operator;
            olaClient.fetchBill(fetchBillRequest, callback);
        }
    }

    /**
     * Same request as the electricity fetch, with device type "gas", but it does not set
     * fetchState.
     */
    private void fetchGasBill() {
        if (operator == null) {
            return;
        }
        showLoadingState();
        if (olaClient != null) {
            FetchBillRequest fetchBillRequest = new FetchBillRequest();
            fetchBillRequest.deviceType = "gas";
            fetchBillRequest.deviceNumber = accountNumber;
            fetchBillRequest.operatorId = operator.operator;
            olaClient.fetchBill(fetchBillRequest, callback);
        }
    }

    /**
     * Fills the detail rows from the fetched bill and hides each row whose value is empty. It
     * expects displayFields to be present.
     */
    private void populateBillDetails() {
        payButton.setVisibility(View.VISIBLE);
        UtilityDisplayFields displayFields = billDetailResponse.displayFields;
        if (TextUtils.isEmpty(accountNumber)) {
            accountNumberRow.setVisibility(View.GONE);
        } else {
            accountNumberRow.setVisibility(View.VISIBLE);
            accountNumberText.setText(accountNumber);
        }

        if (TextUtils.isEmpty(displayFields.customerName)) {
            customerNameRow.setVisibility(View.GONE);
        } else {
            customerNameRow.setVisibility(View.VISIBLE);
            customerNameText.setText(displayFields.customerName);
        }

        if (TextUtils.isEmpty(displayFields.billDate)) {
            billDateRow.setVisibility(View.GONE);
        } else {
            billDateRow.setVisibility(View.VISIBLE);
            billDateText.setText(formatDate(displayFields.billDate));
        }

        if (TextUtils.isEmpty(displayFields.billDueDate)) {
            dueDateRow.setVisibility(View.GONE);
        } else {
            dueDateRow.setVisibility(View.VISIBLE);
            dueDateText.setText(formatDate(displayFields.billDueDate));
        }

        String billAmount = displayFields.billAmount;

        // With no bill amount the fields show just "₹" and the pay button is not enabled here.
        // Setting amountInput runs the text watcher, which enables or disables paying for the new
        // text in the same way.
        if (TextUtils.isEmpty(billAmount)) {
            billAmount = "";
        } else {
            payButton.setEnabled(true);
        }
        amountInput.setText("\u20B9" + billAmount);
        amountLabel.setText("\u20B9" + billAmount);
        totalAmountText.setText("\u20B9" + billAmount);

        // The partial-payment note is shown only when the bill allows partial payment.
        partialPaymentText.setVisibility(billDetailResponse.partialPayment ? View.VISIBLE : View.GONE);
    }

    /**
     * Parses an eight-digit year-month-day string and shows it as month name, day and year. The
     * output uses the device's default locale because the second format is given no Locale. Any
     * parse failure is logged and returns an empty string.
     */
    private String formatDate(String billDate) {
        String formattedDate = "";
        try {
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Date parsedDate = parseFormat.parse(billDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            formattedDate = dateFormat.format(parsedDate);
        } catch (Exception e) {

            OlaLog.logInfo(TAG, e.getMessage());
        }
        return formattedDate;
    }

    /**
     * Modal alert that cannot be cancelled by back or an outside touch. Its only button finishes
     * the activity with result 302.
     */
    private void showErrorDialog(String message) {
        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (getActivity() != null) {
                    getActivity().setResult(302);
                    getActivity().finish();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Alert");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", onOkListener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the loading view and hides the content and the pay button. The pay button comes back
     * only in populateBillDetails, so a failed fetch leaves it hidden.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
    }

    public void showMessage(String msg) {
        // The message stays visible for 4000 ms, that is 4 seconds.
        Utils.showTimedMessage(messageText, msg, 4000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the payment dialog and the fetch error dialog when the view goes away; either
        // may be null if it was never created.
        Utils.dismissDialogs(new ArrayList<>(Arrays.asList(new Dialog[]{dialog, alertDialog})));
    }

    @Override
    public void onDetach() {
        // Cleared before super so the request methods that check for null stop sending once the
        // fragment leaves its activity.
        olaClient = null;
        super.onDetach();
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (response == null) {
            return;
        }
        if (response.which == 209) {
            if (!isAdded()) {
                return;
            }
            promoCodes = null;
            updatePromoDisplay();
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        if (response == null) {
            return;
        }
        // A 209 response replaces the coupon list; a payload of another type counts as no coupons.
        if (response.which == 209) {
            if (response.data instanceof CouponFetchResponse) {
                CouponFetchResponse couponsResponse = (CouponFetchResponse) response.data;
                promoCodes = couponsResponse.coupons;
            } else {
                promoCodes = null;
            }
            updatePromoDisplay();
        } else if (response.which == 208 && response.data != null && response.data instanceof RechargeStatusResponse) {

            Log.e("response", response.data.toString());
            RechargeStatusResponse rechargeStatusResponse = (RechargeStatusResponse) response.data;
            if (!TextUtils.isEmpty(rechargeStatusResponse.status)) {
                Log.e("response", rechargeStatusResponse.status.toString());
                dialog.setStatus(rechargeStatusResponse.status);
                if (rechargeStatusResponse.status.equals("completed")) {
                    OMSessionInfo.getInstance().tagEvent("_polling_success");
                }
            }
        }
    }
}
