/*
 * Runs a metro card recharge screen: it resolves the operator from the fragment arguments through
 * OperatorCache, fills the card and amount inputs, and loads promo codes for that operator. Pay
 * first validates the card number and amount. It then either starts the payment directly or, when
 * the wallet balance is short, opens a low-balance dialog whose callbacks may start it later.
 * Starting a payment builds an InAppPaymentDialog in progress state and sends a feedback trigger
 * request and the metro payment request, with this fragment as the callback for both. Results come
 * back through onSuccess and onFailure, keyed by the response's which code, and are shown in that
 * same dialog, whose buttons retry, cancel, or close the activity with feedback.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.activities.UtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.events.OperatorEvent;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PlanAssistantView;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MetroRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.MessageUtils;
import com.lorvinor.olamoneyrest.utils.OperatorCache;

import de.greenrobot.event.EventBus;

import com.lorvinor.olamoneyrest.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for every request it sends, and as the amount listener that
 * loadCachedOperators registers on planAssistantView.
 */
public class MetroFragment extends UtilityFragment implements
        OlaMoneyCallback,
        PlanAssistantView.CustomPlanListener {

    public static final String TAG = MetroFragment.class.getSimpleName();

    private BBPSFlowWidget planView;

    /**
     * Set by the first positive amount, so the amount event is tagged at most once per fragment
     * instance.
     */
    private boolean amountEventTracked;

    /**
     * Null or empty means no code; it is sent unchanged with the payment request. It is set from
     * the coupon screen result and cleared when the amount moves away from the value captured by
     * the coupon click.
     */
    private String selectedPromoCode;

    /**
     * Shown as the payment dialog's detail text only when non-empty; filled from the coupon screen
     * result.
     */
    private String couponMessage;

    /**
     * Integer part of the amount argument, e.g. "150.75" becomes 150. It stays 0 when the argument
     * is absent and is pushed into planAssistantView on every operator view refresh.
     */
    private int prefilledAmount;

    /**
     * Replaced by each startRecharge; the dialog listener and server callbacks act on whichever
     * instance is current.
     */
    private InAppPaymentDialog paymentDialog;

    private OperatorAdapter operatorAdapter;

    private Operator selectedOperator;

    /**
     * Button label; only onAmountChanged sets it, so it is null until the first amount change.
     */
    private String confirmText;

    /**
     * Coupons from the last promo fetch, or null after a failed fetch or an unexpected response
     * type.
     */
    private ArrayList<PromoCode> promoCodes;

    /**
     * Last rating details received under code 752; it may still be null when feedback is launched.
     */
    private RatingDetailResponse ratingDetail;

    /**
     * Set only by a success status and never reset within this instance.
     */
    private boolean transactionSuccess;

    /**
     * Packs the arguments that loadCachedOperators reads; a null or empty operatorId falls back to
     * the Mumbai biller id.
     */
    public static MetroFragment newInstance(String operatorId, boolean fromRecent, String number,
                                            String amount) {
        Bundle args = new Bundle();
        args.putString("providerName", TextUtils.isEmpty(operatorId)
                ? MetroEnum.MUMBAI.getBillerId() : operatorId);
        args.putBoolean("from_recent", fromRecent);
        args.putString("number", number);
        args.putString("amount", amount);
        MetroFragment fragment = new MetroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reacts only to the help button id, posting the selected operator's id as an
            // OperatorEvent on the default EventBus.
            if (view.getId() == R.id.help_button) {
                sessionInfo.tagEvent("metro recharge card help click event");
                MessageUtils.hideKeyboard(getActivity());
                EventBus.getDefault().post(new OperatorEvent(selectedOperator.operator));
            }
        }
    };

    private View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 4 is the one onActivityResult matches for this coupon screen.
            Intent intent = new Intent(getContext(), DiscoverableCouponsActivity.class);
            // Captures the current amount in selectedOperatorId so that onAmountChanged can
            // compare later amounts against it. E.g. if the screen opens at 200 and the amount is
            // then edited to 250, the chosen code and coupon message are dropped.
            selectedOperatorId = planAssistantView.getAmount();
            Bundle args = new Bundle();
            // The amount is passed only when positive, so a blank amount (0) opens the list
            // without one.
            if (selectedOperatorId > 0) {
                args.putString("amount", String.valueOf(selectedOperatorId));
            }
            args.putParcelableArrayList("promo_codes", promoCodes);
            args.putString("selected_code", selectedPromoCode);
            args.putString("promo_code_type", "debit");
            if (selectedOperator != null) {
                args.putString("biller_id", selectedOperator.operator);
            }
            args.putString("service_payment_type", "dth");
            intent.putExtra("args", args);
            intent.putExtra("show_promo_only", true);
            startActivityForResult(intent, 4);
        }
    };

    private BBPSFlowWidget.OperatorSelectListener operatorSelectListener = new BBPSFlowWidget.OperatorSelectListener() {
        @Override
        public void onOperatorSelected(Operator operator) {
            // Ignores picks after detach, since the arguments and views are used below.
            if (!isAdded()) {
                return;
            }
            bottomSheet.dismiss();
            // Re-picking the same Operator instance (reference comparison) keeps the entered card
            // number.
            if (operator == null || selectedOperator == operator) {
                return;
            }
            selectedOperator = operator;
            // Writes the new id back into the arguments so that a later loadCachedOperators
            // resolves this operator.
            requireArguments().putString("providerName", selectedOperator.operator);
            numberInput.setText("");
            updateOperatorViews();
        }
    };

    private LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public void onCancelRequested() {
            // Cancel still proceeds when the balance now covers the amount. E.g. a balance of 300
            // with an amount of 250 starts the recharge, while a balance of 200 does not.
            if (sessionInfo.getWalletBalance() >= planAssistantView.getAmount() && isAdded()) {
                startRecharge();
            }
        }

        @Override
        public void onSufficientBalance() {
            if (isAdded()) {
                startRecharge();
            }
        }

        @Override
        public void onDismissAllowingStateLoss() {
            // Money was added: the recharge goes ahead.
            if (isAdded()) {
                startRecharge();
            }
        }

        @Override
        public boolean canProceed() {
            return false;
        }

        @Override
        public void onDismissRequested() {

        }
    };

    private InAppPaymentDialog.ActionListener paymentDialogListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onBottomClick() {
            paymentDialog.cancel();
        }

        @Override
        public void onPrimaryClick() {
            // The primary and tertiary actions both go through fetchOperators, which requests rating details
            // again and submits a new metro payment with the current card number, amount and promo
            // code.
            paymentDialog.showProgress();
            fetchOperators();
        }

        @Override
        public void onSecondaryClick() {
            // Records the outcome, opens feedback with whatever rating details have arrived, then
            // finishes the activity with result 302.
            sessionInfo.setOMTransactionDone(transactionSuccess);
            MessageUtils.launchFeedback(getContext(), transactionSuccess, ratingDetail);
            if (getActivity() != null) {
                getActivity().setResult(302);
                getActivity().finish();
            }
        }

        @Override
        public void onTertiaryClick() {
            // Unlike the primary action, this switches the dialog to its info state rather than
            // progress before resending.
            paymentDialog.showInfoState();
            fetchOperators();
        }
    };

    @Override
    protected View createProviderView() {
        // Builds the adapter and widget once and returns the same widget on later calls. An empty
        // list stands in when operators is null. The adapter holds the listener only weakly, and
        // the operatorSelectListener field keeps it reachable.
        if (planView == null) {
            if (operatorAdapter == null) {
                operatorAdapter = new OperatorAdapter(getContext(), operators == null ?
                        new ArrayList<>() : operators,
                        new WeakReference<>(operatorSelectListener));
            }
            planView = new BBPSFlowWidget(getContext(), RechargeTypeEnum.TYPE_METRO,
                    operatorAdapter);
        }
        return planView;
    }

    @Override
    protected List<Operator> getOperatorList() {
        return OperatorCache.getMetroOperators(getContext());
    }

    @Override
    protected void onNumberChanged(String number) {
        // Pay is enabled only when the amount is positive and the number is non-empty.
        updateButtonState(planAssistantView.getAmount() > 0 && !TextUtils.isEmpty(number));
    }

    @Override
    public void onSubmitClicked() {

    }

    @Override
    public void onAmountChanged(int amount, TextView infoView) {
        if (!isAdded()) {
            return;
        }
        if (amount > 0 && !amountEventTracked) {
            sessionInfo.tagEvent("metro enter prepaid amount event");
            amountEventTracked = true;
        }
        // A positive amount, e.g. 150, is formatted into confirm_pay_rs_format; zero or less uses
        // plain confirm_pay.
        confirmText = amount > 0 ? getString(R.string.confirm_pay_rs_format, String.valueOf(amount))
                : getString(R.string.confirm_pay);
        updateButtonState(!TextUtils.isEmpty(numberInput.getText().toString())
                && amount > 0);
        // Any amount other than the one captured when the coupon screen opened invalidates the
        // chosen code.
        if (amount != selectedOperatorId) {
            couponMessage = null;
            selectedPromoCode = null;
            updatePromoViews();
        }
    }

    @Override
    protected String getButtonText() {
        return confirmText;
    }

    @Override
    public void loadCachedOperators() {
        // Clears any earlier amount and registers this fragment so that amount edits reach
        // onAmountChanged.
        planAssistantView.clearAmount();
        planAssistantView.setListener(this);
        providerLayout.setHint(getString(R.string.metro_service_provider));
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(helpClickListener);
        String providerName = null;
        if (getArguments() != null) {
            Bundle args = getArguments();
            providerName = args.getString("providerName");
            String amount = args.getString("amount");
            if (!TextUtils.isEmpty(amount)) {
                try {
                    // Parsing as a double accepts decimals and truncates them, e.g. "99.50"
                    // becomes 99. An unparsable value leaves prefilledAmount unchanged.
                    prefilledAmount = (int) Double.parseDouble(amount);
                } catch (NumberFormatException ignored) {
                    // ignored
                }
            }
        }
        // Looks up the metro operator by id. When none matches, an alert is shown whose button
        // finishes the activity, and the views are not filled.
        selectedOperator = OperatorCache.getOperator(getContext(), providerName, RechargeTypeEnum.TYPE_METRO);
        if (selectedOperator == null) {
            DialogUtils.showAlert(getContext(), getString(R.string.alert),
                    getString(R.string.operator_not_supported),
                    getString(R.string.got_it),
                    (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
            return;
        }
        updateOperatorViews();
    }

    @Override
    protected void onPayClicked() {
        if (selectedOperator == null) {
            MessageUtils.showMessage(errorText, getString(R.string.please_choose_operator),
                    4000L);
            return;
        }
        String number = numberInput.getText().toString();
        int amount = planAssistantView.getAmount();
        if (validateInput(number, amount)) {
            // An equal balance counts as enough, e.g. a balance of 250 with an amount of 250 pays
            // directly.
            if (sessionInfo.getWalletBalance() >= amount) {
                startRecharge();
            } else {
                // A short balance hands over to the low-balance dialog, whose callbacks above may
                // call startRecharge later.
                LowBalanceAlertDialogFragment.newInstance(lowBalanceListener, String.valueOf(amount))
                        .show(requireActivity().getSupportFragmentManager(), LowBalanceAlertDialogFragment.TAG);
            }
            MessageUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    protected void onInputStarted() {
        sessionInfo.tagEvent("entering metro recharge card number event");
    }

    /**
     * Reads the amount and number at call time, so a retry through the dialog resends whatever the
     * inputs hold by then.
     */
    private void startRecharge() {
        int amount = planAssistantView.getAmount();
        String number = numberInput.getText().toString();
        MessageUtils.hideKeyboard(getActivity());
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        if (!TextUtils.isEmpty(couponMessage)) {
            builder.setDetail(couponMessage);
        }
        builder.setAmount(String.valueOf(amount));
        // Without an image path, the icon comes from MetroEnum by operator id, or from a default
        // drawable when the id has no entry.
        if (TextUtils.isEmpty(selectedOperator.imagePath)) {
            MetroEnum icon = MetroEnum.getEnumFromOperatorID(selectedOperator.operator);
            if (icon != null) {
                builder.setIconRes(icon.getPopIconId());
            } else {
                builder.setIconRes(R.drawable.icon_recharge_default);
            }
        } else {
            builder.setImageUrl(selectedOperator.getPopImageUrl(requireContext()));
        }
        builder.setMessage(getString(R.string.metro_card), number);
        builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
        // The field is assigned before fetchOperators, so results landing in onSuccess or
        // onFailure find this dialog.
        paymentDialog = builder.create(getContext());
        paymentDialog.setActionListener(paymentDialogListener);
        fetchOperators();
        paymentDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the coupon screen (request 4) returning OK with data is handled; everything else
        // goes straight to the superclass.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            // On a chosen code, the code and coupon message are stored and any message is shown on
            // a green background.
            if (data.getBooleanExtra("promo_code_selected", false)) {
                selectedPromoCode = data.getStringExtra("selected_code");
                couponMessage = data.getStringExtra("coupon_response_message");
                updatePromoViews();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    errorText.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.container_green));
                    showError(data.getStringExtra("message"));
                }
            } else {
                // An empty string marks "no code" here; updatePromoViews treats it like null and
                // shows the default labels. Any message is shown on red.
                selectedPromoCode = "";
                updatePromoViews();
                if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                    errorText.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ola_red_dark));
                    showError(data.getStringExtra("message"));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchBalance() {
        // Requests promo codes for the selected operator (result code 209) and swaps the apply
        // button for a progress bar until updatePromoViews restores it.
        if (selectedOperator != null) {
            String operatorId = selectedOperator.operator;
            olaClient.fetchPromoCodes("dth",
                    operatorId,
                    this,
                    new VolleyTag(UtilityActivity.TAG, TAG, "promo_request_tag"));
            applyNowButton.setVisibility(View.GONE);
            couponProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadOperators() {
        // Focuses the card number, with the cursor at its end, while it is empty; otherwise it
        // moves focus to the amount field.
        if (TextUtils.isEmpty(numberInput.getText())) {
            numberInput.requestFocus();
            numberInput.setSelection(numberInput.getText().length());
        } else {
            planAssistantView.setFocus(true);
        }
    }

    private void fetchOperators() {
        // Every payment attempt also requests rating details. Their result feeds the feedback
        // launched from onSecondaryClick.
        olaClient.submitFeedbackTrigger(FeedbackTriggerEnum.SP_TXN, this);
        // Sends the current card number, amount, promo code (possibly null or empty) and operator
        // type, so selectedOperator must be non-null here.
        olaClient.payMetroRecharge(numberInput.getText().toString(),
                planAssistantView.getAmount(),
                selectedPromoCode,
                selectedOperator.type,
                this);
    }

    private void updateOperatorViews() {
        // Needs a non-null selectedOperator. The number hint is the first input field's label when
        // the operator has any, otherwise a default. It also resets the amount to prefilledAmount
        // and starts a fresh promo fetch.
        providerInput.setText(selectedOperator.operatorName);
        if (selectedOperator.inputFields != null && !selectedOperator.inputFields.isEmpty()) {
            numberLayout.setHint(selectedOperator.inputFields.get(0).label);
        } else {
            numberLayout.setHint(getString(R.string.metro_card_number_hint));
        }
        planAssistantView.setAmount(prefilledAmount);
        applyNowButton.setOnClickListener(couponClickListener);
        loadOperators();
        fetchBalance();
    }

    private void updatePromoViews() {
        // Restores the apply button and hides the spinner first, ending any loading state started
        // by fetchBalance.
        applyNowButton.setVisibility(View.VISIBLE);
        couponProgressBar.setVisibility(View.GONE);
        if (promoCodeText == null || applyNowButton == null) {
            return;
        }
        // Picks one of three labels: applied code, count of available codes (e.g. 3 codes formats
        // promo_code_available with 3), or the default prompt.
        if (!TextUtils.isEmpty(selectedPromoCode)) {
            promoCodeText.setText(R.string.promo_code_applied);
            applyNowButton.setText(R.string.change);
        } else if (promoCodes != null && promoCodes.size() > 0) {
            promoCodeText.setText(getString(R.string.promo_code_available, promoCodes.size()));
            applyNowButton.setText(R.string.apply_now);
        } else {
            promoCodeText.setText(R.string.got_promo_code);
            applyNowButton.setText(R.string.apply_now);
        }
    }

    private boolean validateInput(String number, int amount) {
        // The number must be one or more ASCII digits, so "" or "12 34" fails. Amount limits are
        // checked per operator id by MetroEnum, and each failure shows its own error.
        if (!number.matches("[0-9]+")) {
            showError(getString(R.string.wrong_card_number));
            return false;
        }
        if (!MetroEnum.isValidAmount(selectedOperator.operator, amount)) {
            showError(MetroEnum.getErrorMessage(getContext(), selectedOperator.operator));
            return false;
        }
        return true;
    }

    // 209: promo code fetch, 748: metro recharge payment, 752: rating details
    @Override
    public void onFailure(OlaResponse response) {
        switch (response.which) {
            case 209:
                // A failed promo fetch clears the codes, so the label falls back to the default
                // prompt unless a code is already applied.
                promoCodes = null;
                updatePromoViews();
                break;
            case 748:
                if (!isAdded()) {
                    return;
                }
                InAppPaymentDialog.InAppResultWrapper statusInfo =
                        new InAppPaymentDialog.InAppResultWrapper();
                // A failed payment gets result code 103 with the secondary action and extra
                // layout. The message prefers an ErrorResponse body over the response's own
                // message.
                statusInfo.resultCode = 103;
                statusInfo.showSecondaryAction = true;
                statusInfo.showExtraLayout = true;
                statusInfo.dialogMessage = response.data instanceof ErrorResponse ? ((ErrorResponse) response.data).message : response.message;
                // Guards against a result arriving when no dialog has been created.
                if (paymentDialog != null) {
                    paymentDialog.showResult(statusInfo);
                }
                break;
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        switch (response.which) {
            case 209:
                if (response.data instanceof CouponFetchResponse) {
                    // Any other data type is treated like an empty result.
                    promoCodes = ((CouponFetchResponse) response.data).coupons;
                } else {
                    promoCodes = null;
                }
                updatePromoViews();
                break;
            case 752:
                if (!isAdded()) {
                    return;
                }
                if (response.data instanceof RatingDetailResponse) {
                    ratingDetail = (RatingDetailResponse) response.data;
                }
                break;
            case 748:
                if (!isAdded()) {
                    return;
                }
                InAppPaymentDialog.InAppResultWrapper statusInfo =
                        new InAppPaymentDialog.InAppResultWrapper();
                // Defaults to 101 with the extra layout, so a missing or unrecognised status is
                // shown with these defaults.
                statusInfo.resultCode = 101;
                statusInfo.showExtraLayout = true;
                if (response.data instanceof MetroRechargeResponse) {
                    String tStatus = ((MetroRechargeResponse) response.data).status;
                    if (!TextUtils.isEmpty(tStatus)) {
                        if (tStatus.equalsIgnoreCase("success")) {
                            // Success is the only outcome the user cannot cancel. It also sets
                            // transactionSuccess for onSecondaryClick.
                            statusInfo.resultCode = 100;
                            statusInfo.showExtraLayout = false;
                            statusInfo.isSuccess = true;
                            statusInfo.transactionId = ((MetroRechargeResponse) response.data).uniqueBillId;
                            transactionSuccess = true;
                        } else if (tStatus.equalsIgnoreCase("pending")) {
                            // A pending status keeps 101 but carries the bill id as the
                            // transaction id.
                            statusInfo.resultCode = 101;
                            statusInfo.transactionId = ((MetroRechargeResponse) response.data).uniqueBillId;
                        } else if (tStatus.equalsIgnoreCase("failed")) {
                            // A failed status reuses the failure code 103 and adds the secondary
                            // action, without a transaction id.
                            statusInfo.resultCode = 103;
                            statusInfo.showSecondaryAction = true;
                        }
                    }
                    // The server message replaces the dialog message only when non-empty.
                    if (!TextUtils.isEmpty(((MetroRechargeResponse) response.data).message)) {
                        statusInfo.dialogMessage = ((MetroRechargeResponse) response.data).message;
                    }
                }
                if (paymentDialog != null) {
                    paymentDialog.showResult(statusInfo);
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.recharge_metro_card);
    }

}
