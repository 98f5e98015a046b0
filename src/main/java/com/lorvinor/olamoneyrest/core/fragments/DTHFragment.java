/*
 * Runs a DTH recharge screen. It resolves the operator named in the fragment arguments, fetches
 * that operator's plans and promo codes, lets the user pick a plan or type an amount, then
 * validates the account number, checks the wallet balance and sends a recharge while a status
 * dialog shows progress, polling and the result. loadCachedOperators sets sessionInfo2 and
 * olaClient2, which the network and payment paths use, so it has to run before them. The chosen
 * plan and its list position are mirrored into the arguments bundle, and onResume restores them
 * from there. Every server reply comes back through onSuccess or onFailure, which branch on
 * response.which.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.activities.UtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.events.PlanSelectedEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.PlanAssistantView;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.PollingEvents;
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.MobileRechargeResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.RechargeStatusResponse;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OperatorCache;
import com.lorvinor.olamoneyrest.utils.MessageUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Network replies reach this class through onSuccess and onFailure. The plan view calls back into
 * onAmountChanged and onSubmitClicked.
 */
public class DTHFragment extends UtilityFragment implements OlaMoneyCallback, PlanAssistantView.CustomPlanListener {

    public final static String TAG = DTHFragment.class.getSimpleName();
    /**
     * -1 means no plan from the list is selected. The value is copied into the "selected_position"
     * argument wherever the plan is saved.
     */
    private int selectedPosition = -1;
    /**
     * Stays null until a listed plan is restored or a custom plan is built from the typed amount.
     * requestRecharge sends nothing while it is null.
     */
    private PlanWrapper selectedPlan;
    /**
     * Holds the operator's first input field, which drives the number hint, the keyboard type and
     * the regex check in onPayClicked. It is null when the operator lists no fields.
     */
    private InputField inputField;
    private OlaClient olaClient2;
    private String confirmText;
    private ArrayList<PromoCode> promoCodes;
    private BBPSFlowWidget rechargeView;
    /**
     * Parsed from the "amount" argument and truncated to an int, so "249.99" becomes 249. It stays
     * 0 when the argument is missing or cannot be parsed.
     */
    private int initialAmount;
    /**
     * Null or empty means no promo is applied. The value is sent as-is with the recharge request.
     */
    private String selectedPromoCode;
    private Operator operator;
    private OMSessionInfo sessionInfo2;
    /**
     * Shown as the detail line of the payment dialog when it is non-empty.
     */
    private String couponMessage;
    /**
     * Null means plans have not been fetched for the current operator, so refreshOperatorDetails
     * fetches them. Empty means a fetch ran but left no usable plans. The LinkedHashMap keeps
     * categories in the order the server sent them.
     */
    private LinkedHashMap<String, List<PlanWrapper>> plansByType;
    private InAppPaymentDialog paymentStatusDialog;
    private OperatorAdapter operatorAdapter;
    /**
     * The adapter receives this listener wrapped in a WeakReference, so this field is the strong
     * reference that keeps it alive for the fragment's lifetime.
     */
    private BBPSFlowWidget.OperatorSelectListener operatorSelectionListener = new BBPSFlowWidget.OperatorSelectListener() {
        @Override
        public void onOperatorSelected(Operator operator) {
            if (isAdded()) {
                bottomSheet.dismiss();
                // Compares by reference, so picking the operator already in use only closes the
                // sheet.
                if (operator != null && DTHFragment.this.operator != operator) {
                    DTHFragment.this.operator = operator;
                    // Writes the new operator back under "providerName", the key
                    // loadCachedOperators looks up.
                    requireArguments().putString("providerName", DTHFragment.this.operator.operator);
                    numberInput.setText("");
                    // Setting the map to null makes refreshOperatorDetails fetch plans for the new
                    // operator instead of reusing the old ones.
                    plansByType = null;
                    refreshOperatorDetails();
                }
            }
        }
    };
    /**
     * Set when a recharge fails with status 637. The balance handlers (case 100) read it to pick
     * the result dialog message.
     */
    private boolean isNetworkError;
    private View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Falls back to a plan built from the typed amount when no listed plan is chosen, so
            // the plan can be saved before leaving for the coupon screen.
            if (selectedPlan == null) {
                selectedPlan = planAssistantView.getCustomPlan();
            }
            requireArguments().putParcelable("selected_plan", selectedPlan);
            requireArguments().putInt("selected_position", selectedPosition);
            Intent couponActivity = new Intent(getContext(), DiscoverableCouponsActivity.class);
            int amount = planAssistantView.getAmount();
            // Records the amount the coupons were opened for. onAmountChanged compares against it
            // and drops the applied promo once the amount differs.
            selectedOperatorId = amount;
            Bundle args = new Bundle();
            // The amount is passed only when positive, so an empty amount opens the coupon list
            // without one.
            if (amount > 0) {
                args.putString("amount", String.valueOf(amount));
            }
            args.putParcelableArrayList("promo_codes", promoCodes);
            args.putString("selected_code", selectedPromoCode);
            args.putString("promo_code_type", "debit");
            if (operator != null) {
                args.putString("biller_id", operator.operator);
            }
            args.putString("service_payment_type", "dth");
            couponActivity.putExtra("args", args);
            couponActivity.putExtra("show_promo_only", true);
            // Request code 4 is the one onActivityResult checks for.
            startActivityForResult(couponActivity, 4);
        }
    };
    /**
     * Callbacks from the low-balance dialog opened by onPayClicked when the wallet cannot cover
     * the amount.
     */
    private LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener =
            new LowBalanceAlertDialogFragment.PaymentActions() {

                @Override
                public void onCancelRequested() {
                    // When the dialog is cancelled, payment resumes only if the balance now covers
                    // the amount. Otherwise nothing further happens.
                    if (sessionInfo2.getWalletBalance() >= planAssistantView.getAmount()) {
                        onPayClicked();
                    }
                }

                @Override
                public void onSufficientBalance() {
                    // Both this and onDismissAllowingStateLoss go straight to payment without
                    // checking the balance again.
                    startPayment();
                }

                @Override
                public void onDismissAllowingStateLoss() {
                    startPayment();
                }

                @Override
                public boolean canProceed() {
                    // Always reports false to the dialog.
                    return false;
                }

                @Override
                public void onDismissRequested() {

                }
            };
    private InAppPaymentDialog.ActionListener paymentStatusListener =
            new InAppPaymentDialog.ActionListener() {

                @Override
                public void onBottomClick() {
                    // Only closes the dialog. A recharge already sent keeps going.
                    paymentStatusDialog.dismiss();
                }

                @Override
                public void onPrimaryClick() {
                    // Retry shows the progress again before re-sending, while try-again switches
                    // it to its info state first. Both send the same recharge request.
                    paymentStatusDialog.showProgress();
                    requestRecharge();
                }

                @Override
                public void onSecondaryClick() {
                    if (getActivity() != null) {
                        // Marks the transaction done and finishes the host with result code 302.
                        sessionInfo2.setOMTransactionDone(true);
                        getActivity().setResult(302);
                        getActivity().finish();
                    }
                }

                @Override
                public void onTertiaryClick() {
                    paymentStatusDialog.showInfoState();
                    requestRecharge();
                }
            };
    private PollingEvents pollingListener = new PollingEvents() {

        @Override
        public void onPoll(String txnId) {
            // A null transaction id starts no poll.
            if (txnId != null) {
                olaClient2.pollRechargeStatus(txnId, DTHFragment.this,
                        new VolleyTag(UtilityActivity.TAG, TAG, "polling_request_tag"));
            }
        }

        @Override
        public boolean isActive() {
            // Polling is treated as active only while the fragment is attached and the status
            // dialog is still showing.
            return getActivity() != null && paymentStatusDialog.isShowing();
        }

        @Override
        public void stop() {
            // Cancels the pending status polls by their tag name; the activity and fragment parts
            // of the tag are left null.
            olaClient2.cancelRequests(
                    new VolleyTag(null, null, "polling_request_tag"));
        }
    };

    /**
     * Ends the loading state that fetchBalance starts, then picks a label in priority order: an
     * applied code, then the count of available codes, then the plain prompt. For example, three
     * codes with none applied shows the "available" text formatted with 3.
     */
    private void updatePromoUi() {
        applyNowButton.setVisibility(View.VISIBLE);
        couponProgressBar.setVisibility(View.GONE);
        if (promoCodeText == null || applyNowButton == null) {
            return;
        }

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

    /**
     * Dialog Actions
     */
    private void startPayment() {
        // The amount is read from the plan view here, while requestRecharge sends selectedPlan's
        // own recharge amount.
        int amount = planAssistantView.getAmount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("plan category",
                (selectedPlan == null) ? "" : selectedPlan.getPlanType());
        params.put("amount recharged", String.valueOf(amount));
        OMSessionInfo.getInstance()
                .tagEvent("pay clicked", params);
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        builder.setMessage(numberInput.getText().toString(), "");
        if (operator != null) {
            builder.setImageUrl(operator.getPopImageUrl(getActivity()));
        }
        builder.setAmount(String.valueOf(amount));
        builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
        String message = couponMessage;
        if (!TextUtils.isEmpty(message)) {
            builder.setDetail(message);
        }
        // The dialog and its listeners are set up before the request is sent, so a reply always
        // finds paymentStatusDialog already assigned.
        paymentStatusDialog = builder.create(getContext());
        paymentStatusDialog.setActionListener(paymentStatusListener);
        paymentStatusDialog.setPollingListener(pollingListener);
        requestRecharge();
        paymentStatusDialog.show();
    }

    /**
     * Request For Recharge
     */
    private void requestRecharge() {
        // Without both a plan and an operator this returns quietly, and the dialog keeps showing
        // progress. The result comes back as response.which 160.
        if (selectedPlan != null && operator != null) {
            olaClient2.rechargeMobile(numberInput.getText().toString(),
                    selectedPlan.getRechargeAmount(), selectedPromoCode, operator.operator, this,
                    new VolleyTag(UtilityActivity.TAG, TAG, null));
        }
    }

    /**
     * Logic related to show Plans
     **/

    private void showPlans(boolean with_plans) {
        // Marks plans as fetched and enables the plan button only when there are plans.
        // fetchOperators then moves focus.
        planAssistantView.setVisibility(View.VISIBLE);
        planAssistantView.setPlanFetchedState(true);
        planAssistantView.setButtonEnabled(with_plans);
        fetchOperators();
    }

    /**
     * Despite the name, this requests promo codes for the current operator. It swaps the apply
     * button for a spinner until updatePromoUi runs on the reply.
     */
    private void fetchBalance() {
        if (operator != null) {
            String operatorId = operator.operator;
            olaClient2.fetchPromoCodes("dth", operatorId, this,
                    new VolleyTag(UtilityActivity.TAG, TAG, "promo_request_tag"));
            applyNowButton.setVisibility(View.GONE);
            couponProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, this discards the selected plan and its saved arguments and hides the
     * plan's extra message. onAmountChanged calls it once the amount no longer matches the plan.
     */
    private void loadOperators() {
        // Reset selected plan
        if (selectedPlan != null) {
            selectedPlan = null;
            requireArguments().putParcelable("selected_plan", null);
            selectedPosition = -1;
            requireArguments().putInt("selected_position", selectedPosition);
            extraText.setVisibility(View.GONE);
        }
    }

    /**
     * Only moves focus: to the number field with the cursor at the end when the number is empty,
     * otherwise to the plan view.
     */
    private void fetchOperators() {
        // No Number entered
        if (TextUtils.isEmpty(numberInput.getText())) {
            numberInput.requestFocus();
            numberInput.setSelection(numberInput.getText().length());
        } else {
            planAssistantView.setFocus(true);
        }
    }

    private void fetchPlans() {
        planAssistantView.setButtonEnabled(false); // Disabled until the plans arrive
        // An amount that came in through the arguments survives a refresh. For example,
        // initialAmount 299 with 299 still entered is kept, while any other amount is cleared.
        if (planAssistantView.getAmount() != initialAmount) {
            planAssistantView.clearAmount();
        }
        planAssistantView.setPlanFetchedState(false);
        // The promo fetch runs alongside the plan fetch, once per refresh.
        fetchBalance();
        // Cancels any plan request still pending so that only the newest one can fill the map.
        olaClient2.cancelRequests(
                new VolleyTag(null, null, "plan_request_tag"));
        // The map is non-null from here on, so a later refresh shows what is stored instead of
        // fetching again.
        if (plansByType == null) {
            plansByType = new LinkedHashMap<>();
        } else {
            plansByType.clear();
        }
        if (operator != null) {
            olaClient2.fetchPlans(operator.operator, this, new VolleyTag(UtilityActivity.TAG, TAG,
                    "plan_request_tag"));
        }
    }

    /**
     * Applies the operator's name, number hint and keyboard type, resets the amount to 0, then
     * either fetches plans or redisplays the stored ones.
     */
    private void refreshOperatorDetails() {
        if (operator != null) {
            providerInput.setText(operator.operatorName);
            if (operator.inputFields != null && !operator.inputFields.isEmpty()) { // Get Number Field
                this.inputField = operator.inputFields.get(0);
                numberLayout.setHint(this.inputField.label);
            } else {
                this.inputField = null;
                numberLayout.setHint(getString(R.string.dth_number_hint));
            }
            InputField inputField = this.inputField;
            // The type check ignores case, so "NUMBER" and "number" both give a numeric keyboard.
            // Any other type, or no field, gives a text keyboard.
            if(inputField != null && !TextUtils.isEmpty(inputField.type)
                && inputField.type.equalsIgnoreCase("number")) {
            	numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
            	numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        planAssistantView.setAmount(0);
        fetchOperators();
        if (plansByType == null) {
            fetchPlans();
        } else {
            showPlans(!plansByType.isEmpty());
        }
    }
    @Override
    public void onSubmitClicked() {
        if (isAdded()) {
            MessageUtils.hideKeyboard(getActivity());
            if (selectedPlan == null) {
                selectedPlan = planAssistantView.getCustomPlan();
            }
            requireArguments().putParcelable("selected_plan", selectedPlan);
            requireArguments().putInt("selected_position", selectedPosition);
            EventBus.getDefault().post(
                    new PlanSelectedEvent(selectedPlan, selectedPosition));
        }
    }

    /*
     * Life Cycle Methods
     * */

    @Override
    public String getTitle() {
        return getString(R.string.text_dth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the coupon request with RESULT_OK and data changes promo state, so a cancelled
        // coupon screen keeps the current code.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("promo_code_selected", false)) {
                    // A selected code is kept together with its coupon message, and any returned
                    // message is shown on a green background.
                    selectedPromoCode = data.getStringExtra("selected_code");
                    couponMessage =
                            data.getStringExtra("coupon_response_message");
                    updatePromoUi();
                    if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                        errorText.setBackgroundColor(
                                ContextCompat.getColor(requireContext(), R.color.container_green));
                        showError(data.getStringExtra("message"));
                    }
                } else {
                    // Anything other than a selected code clears the promo to an empty string, and
                    // any returned message is shown on red.
                    selectedPromoCode = "";
                    couponMessage = null;
                    updatePromoUi();
                    if (!TextUtils.isEmpty(data.getStringExtra("message"))) {
                        errorText.setBackgroundColor(
                                ContextCompat.getColor(requireContext(), R.color.ola_red_dark));
                        showError(data.getStringExtra("message"));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Closes the payment dialog together with the view so it does not outlive it.
        MessageUtils.dismissDialogs(
                new ArrayList<Dialog>(Collections.singletonList(paymentStatusDialog)));
        super.onDestroyView();
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (isAdded() && response != null) {
            switch (response.which) {
                // A failed balance fetch during payment still shows result 103, with "0.0" as the
                // balance text.
                case 100:
                    if (selectedPlan != null) {
                        InAppPaymentDialog.InAppResultWrapper statusData =
                                new InAppPaymentDialog.InAppResultWrapper();
                        statusData.resultCode = 103;
                        statusData.dialogMessage =
                                (isNetworkError) ? getString(R.string.cant_connect_internet)
                                        : null;
                        statusData.showExtraLayout = true;
                        statusData.showSecondaryAction = true;
                        statusData.errorText = String.valueOf(0.0);
                        paymentStatusDialog.showResult(statusData);
                    }
                    break;
                case 209:
                    // A failed promo fetch shows the same state as having no codes.
                    promoCodes = null;
                    updatePromoUi();
                    break;
                case 159:
                    // The map is cleared, not nulled, so later refreshes show the empty state
                    // instead of retrying.
                    if (plansByType != null) {
                        plansByType.clear();
                    }
                    showPlans(false);
                    break;
                case 160:
                    if (selectedPlan != null) {
                        // A failed recharge marks the plan FAILED and fetches the balance. The
                        // result dialog appears when that balance reply arrives, through case 100
                        // of onSuccess or onFailure.
                        selectedPlan.setResponseStatus("FAILED", true, "dth");
                        OlaClientHelper.getBalanceIfIndia(olaClient2, getContext(), this);
                    }
                    isNetworkError = response.status == 637;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            selectedPlan = getArguments().getParcelable("selected_plan");
            selectedPosition = getArguments().getInt("selected_position", -1);
        }
        if (selectedPlan != null) {
            Plan mPlan = selectedPlan.mPlan;
            // The extra message is shown only when the plan has a non-empty one. Otherwise it is
            // hidden.
            if (mPlan != null && !TextUtils.isEmpty(mPlan.extraRechargeMsg)) {
                extraText.setVisibility(View.VISIBLE);
                extraText.setText(selectedPlan.mPlan.extraRechargeMsg);
            } else {
                extraText.setVisibility(View.GONE);
            }
            int rechargeAmount = selectedPlan.getRechargeAmount();
            planAssistantView.setAmount(rechargeAmount);
        } else {
            // With no plan, the button falls back to the plain confirm text.
            confirmText = getString(R.string.confirm_pay);
        }
    }

    @Override
    public void onSuccess(OlaResponse response) {
        if (isAdded() && response != null) {

            switch (response.which) {
                case 159:
                    // Plan reply: a map from category to plans is copied into plansByType as
                    // PlanWrapper lists.
                    if (response.data instanceof LinkedHashMap) {
                        LinkedHashMap<String, List<Plan>> planMap =
                                (LinkedHashMap<String, List<Plan>>) response.data;
                        String[] categoryArray = planMap.keySet().toArray(new String[0]);
                        if (plansByType == null) {
                            plansByType = new LinkedHashMap<>();
                        } else {
                            plansByType.clear();
                        }
                        for (String category : categoryArray) {
                            // The instanceof check skips category values that are not lists.
                            if (planMap.get(category) instanceof List) {
                                List<Plan> plans = planMap.get(category);
                                if (plans != null) {
                                    List<PlanWrapper> wrappedPlans =
                                            new ArrayList<>(plans.size());
                                    int amount;
                                    // Sanity
                                    for (int i = 0; i < plans.size(); i++) {
                                        Plan plan = (Plan) plans.get(i);
                                        try {
                                            // Integer.parseInt rejects decimals and text. With
                                            // "199", "abc", "299", the "abc" plan is removed from
                                            // the source list and i steps back so the plan shifted
                                            // into its slot is still read, giving two wrappers.
                                            amount = Integer.parseInt(plan.rechargeAmount);
                                            PlanWrapper planWrapper =
                                                    new PlanWrapper(plan, amount);
                                            planWrapper.setPlanType(category);
                                            wrappedPlans.add(planWrapper);
                                        } catch (NumberFormatException e) {
                                            plans.remove(i);
                                            i--;
                                        }
                                    }
                                    // Categories left with no valid plans are not added, so the
                                    // button stays disabled when no category survives.
                                    if (!wrappedPlans.isEmpty()) {
                                        plansByType.put(category, wrappedPlans);
                                    }
                                }
                            }
                        }
                        showPlans(plansByType != null && !plansByType.isEmpty());
                    }
                    break;
                case 100:
                    double cashBalance = 0.0d;
                    // Balance reply: handled only while a plan is set, that is, during a payment.
                    // The last balance whose name equals the cash type's name supplies the value
                    // shown with result 103.
                    if (response.data instanceof AccountSummary && selectedPlan != null) {
                        Balance[] balances = ((AccountSummary) response.data).balances;
                        for (Balance balance : balances) {
                            if (balance != null
                                    && balance.name != null && balance.name.equals(
                                    Constants.BalanceTypes.cash.name())) {
                                cashBalance = balance.amount;
                            }
                        }
                        InAppPaymentDialog.InAppResultWrapper statusData =
                                new InAppPaymentDialog.InAppResultWrapper();
                        statusData.resultCode = 103;
                        statusData.dialogMessage =
                                (isNetworkError) ? getString(R.string.cant_connect_internet)
                                        : null;
                        statusData.showExtraLayout = true;
                        statusData.showSecondaryAction = true;
                        statusData.errorText = String.valueOf(cashBalance);
                        paymentStatusDialog.showResult(statusData);
                    }
                    break;
                case 209:
                    if (response.data instanceof CouponFetchResponse) {
                        promoCodes = ((CouponFetchResponse) response.data).coupons;
                    } else {
                        promoCodes = null;
                    }
                    updatePromoUi();
                    break;
                case 160:
                    if (response.data instanceof MobileRechargeResponse) {
                        MobileRechargeResponse rechargeResponse =
                                (MobileRechargeResponse) response.data;
                        if (selectedPlan != null) {
                            // Recharge reply: the status string is stored on the plan, and the
                            // status code read back from it picks the branch.
                            selectedPlan.setResponseStatus(rechargeResponse.status, true, "dth");
                            // Status 1 shows result 100 with the bill id in upper case and logs an
                            // analytics event.
                            if (selectedPlan.getResponseStatus() == 1) {
                                InAppPaymentDialog.InAppResultWrapper statusData =
                                        new InAppPaymentDialog.InAppResultWrapper();
                                statusData.resultCode = 100;
                                statusData.isSuccess = true;
                                statusData.transactionId =
                                        rechargeResponse.uniqueBillId.toUpperCase();
                                Map<String, String> params = new HashMap<String, String>();
                                String billId = rechargeResponse.uniqueBillId;
                                params.put("billId", billId);
                                OMSessionInfo.getInstance()
                                        .tagEvent(" Recharge Payment success",
                                                params);
                                paymentStatusDialog.showResult(statusData);
                            } else if (selectedPlan.getResponseStatus() == 2) {
                                OlaClientHelper.getBalanceIfIndia(olaClient2, getContext(), this);
                            } else {
                                // Any other status shows result 101 with the bill id.
                                InAppPaymentDialog.InAppResultWrapper statusData =
                                        new InAppPaymentDialog.InAppResultWrapper();
                                statusData.resultCode = 101;
                                statusData.isSuccess = true;
                                statusData.transactionId =
                                        rechargeResponse.uniqueBillId.toUpperCase();
                                paymentStatusDialog.showResult(statusData);
                            }
                        }
                    }
                    break;
                case 208:
                    // Polling reply: a non-empty status is passed to the dialog. Only the exact
                    // lowercase "completed" logs the success event.
                    if (response.data instanceof RechargeStatusResponse) {
                        RechargeStatusResponse rechargeResponse =
                                (RechargeStatusResponse) response.data;
                        if (!TextUtils.isEmpty(rechargeResponse.status)) {
                            paymentStatusDialog.setStatus(rechargeResponse.status);
                            if (rechargeResponse.status.equals("completed")) {
                                OMSessionInfo.getInstance()
                                        .tagEvent("Recharge success");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected View createProviderView() {
        // The adapter and widget are created once and reused on later calls. A null operators list
        // gives the adapter an empty list.
        if (rechargeView == null) {
            /* Operator Adapter for allowing operator choice. */
            if (operatorAdapter == null) {
                operatorAdapter = new OperatorAdapter(getContext(),
                        (operators == null) ? new ArrayList<>() : operators,
                        new WeakReference<>(operatorSelectionListener));
            }
            rechargeView = new BBPSFlowWidget(getContext(), RechargeTypeEnum.TYPE_DTH,
                    operatorAdapter);
        }
        return rechargeView;
    }

    @Override
    protected List<Operator> getOperatorList() {
        // Operators come from OperatorCache, the same cache loadCachedOperators resolves the
        // operator from.
        return OperatorCache.getOperators(getContext());
    }

    @Override
    public void onAmountChanged(int amount, TextView infoView) {
        if (isAdded()) {
            // For example, an amount of 150 gives the confirm text formatted with "150", and 0
            // gives the plain confirm text.
            confirmText = (amount > 0) ? getString(R.string.confirm_pay_rs_format,
                                        String.valueOf(amount)): getString(R.string.confirm_pay);
            // Pay is enabled only when the number is non-empty and the amount is positive.
            // onNumberChanged uses the same rule.
            updateButtonState(
                    (!TextUtils.isEmpty(numberInput.getText().toString()) && amount > 0)
            );
            // Reset Plan
            if (selectedPlan != null && amount != selectedPlan.getRechargeAmount()) {
                loadOperators();
            }
            // Any change from the amount the coupons were opened for drops the applied promo and
            // its message.
            if (amount != selectedOperatorId) {
                couponMessage = null;
                selectedPromoCode = null;
                if (promoCodes != null && promoCodes.size() > 0) {
                    promoCodeText.setText(
                            getString(R.string.promo_code_available, promoCodes.size()));
                    applyNowButton.setText(R.string.apply_now);
                } else {
                    promoCodeText.setText(R.string.got_promo_code);
                    applyNowButton.setText(R.string.apply_now);
                }
            }
        }
    }

    @Override
    protected String getButtonText() {
        // Set by onResume and onAmountChanged. Until one of them runs this is null.
        return confirmText;
    }

    @Override
    public void loadCachedOperators() {
        // Runs first. It sets sessionInfo2 and later olaClient2, which the payment and network
        // code rely on.
        sessionInfo2 = OMSessionInfo.getInstance();
        if (getArguments() != null) {
            Bundle args = getArguments();
            String providerName = args.getString("providerName");
            String amount = args.getString("amount");
            if (!TextUtils.isEmpty(amount)) {
                try {
                    // The value is parsed as a double and truncated, so "249.99" gives 249. A
                    // parse failure leaves initialAmount at 0.
                    initialAmount = (int) Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                }
            }
            this.operator =
                    OperatorCache.getOperator(getContext(), providerName, RechargeTypeEnum.TYPE_DTH);
        }
        // Failsafe
        if (operator == null) {
            alertDialog = DialogUtils.showAlert(getContext(), getString(R.string.alert),
                    getString(R.string.operator_not_supported), getString(R.string.okay),
                    (dialog, which) -> {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
            return;
        }
        providerLayout.setHint(getString(R.string.dth_operator));
        planAssistantView.setListener(this);
        applyNowButton.setOnClickListener(couponClickListener);
        olaClient2 = OlaClient.getInstance(getContext());
        // A positive incoming amount becomes a synthetic plan with an empty category, saved in the
        // arguments so onResume restores it as the selected plan.
        if (initialAmount > 0) {
            Plan plan = new Plan();
            plan.rechargeAmount = String.valueOf(initialAmount);
            PlanWrapper planWrapper = new PlanWrapper(plan, initialAmount);
            planWrapper.setPlanType("");
            getArguments().putParcelable("selected_plan", planWrapper);
            getArguments().putInt("selected_position", -1);
        }
        refreshOperatorDetails();
    }

    /* Fragment Interactions */

    @Override
    protected void onPayClicked() {
        // Uses a plan built from the typed amount when none is chosen. If none can be built, an
        // invalid-amount error is shown.
        if (selectedPlan == null) {
            selectedPlan = planAssistantView.getCustomPlan();
            if (selectedPlan == null) {
                showError(getString(R.string.invalid_amount));
                return;
            }
        }
        String input = numberInput.getText().toString();
        InputField inputField = this.inputField;
        // String.matches needs the whole input to match, so a regExp of "[0-9]{10}" accepts
        // exactly ten digits. On a mismatch the field's error shows for 4000 ms if it has one,
        // otherwise the method just returns.
        if (inputField != null && !TextUtils.isEmpty(inputField.regExp) && !input
                .matches(inputField.regExp)) {
            if (!TextUtils.isEmpty(inputField.invalidationErrMsg)) {
                MessageUtils.showMessage(errorText, inputField.invalidationErrMsg, 4000L);
            }
            return;
        }

        OMSessionInfo.getInstance().tagEvent("dth recharge continue click event");
        int rechargeAmount = selectedPlan.getRechargeAmount();
        MessageUtils.hideKeyboard(getActivity());
        // With enough balance, payment starts only for a positive amount, so 0 does nothing. A
        // shortfall saves the plan and opens the low-balance dialog, whose callbacks continue the
        // payment.
        if (sessionInfo2.getWalletBalance() >= rechargeAmount) {
            if (rechargeAmount > 0) {
                startPayment();
            }
        } else {
            requireArguments().putParcelable("selected_plan", selectedPlan);
            LowBalanceAlertDialogFragment.newInstance(lowBalanceListener,
                    String.valueOf(rechargeAmount))
                    .show(requireActivity().getSupportFragmentManager(),
                            LowBalanceAlertDialogFragment.TAG);
        }
    }

    @Override
    protected void onInputStarted() {
        OMSessionInfo.getInstance().tagEvent("entering dth recharge card number event");
    }

    @Override
    protected void onNumberChanged(String input) {
        // Uses the same enable rule as onAmountChanged, with the roles of the number and the
        // amount swapped.
        updateButtonState(planAssistantView.getAmount() > 0 &&
                !TextUtils.isEmpty(input));
    }

    public static DTHFragment newInstance(String dthProvider, boolean fromRecents,
            String dthNumber, String amount) {
        Bundle args = new Bundle();
        // An empty provider falls back to a fixed default name, which loadCachedOperators then
        // looks up.
        args.putString("providerName", TextUtils.isEmpty(dthProvider) ? "DISHTV" : dthProvider);
        args.putBoolean("from_recent", fromRecents);
        args.putString("number", dthNumber);
        args.putString("amount", amount);
        DTHFragment fragment = new DTHFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
