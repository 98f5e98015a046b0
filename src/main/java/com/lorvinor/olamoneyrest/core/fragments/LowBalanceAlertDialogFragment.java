/*
 * Shows a dialog when the wallet balance falls short of a required amount, offers the shortfall
 * (and sometimes one extra amount) to add, and drives the chosen payment gateway to a result.
 * onViewCreated requests the user config (only when no KYC detail is cached) and the account
 * summary, both answered through balanceCallback; the balance reply fills the loaded view and may
 * close the dialog at once if the balance already covers the amount. Pressing add money sends a
 * request whose reply picks a gateway: the Dortarix path goes through DortarixPaymentViewModel
 * events and a later status query, while the other paths come back through onActivityResult. The
 * status query and the onActivityResult results end in handlePaymentStatus, which swaps in the
 * success or failure layout, and the host hears how the dialog ended through PaymentActions.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.activities.RechargePayUActivity;
import com.lorvinor.olamoneyrest.core.adapters.LoadPayOptionsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.DortarixPaymentViewModel;
import com.lorvinor.olamoneyrest.models.Balance;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;
import com.lorvinor.olamoneyrest.models.LoadPayAttribute;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PaymentIntentData;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.AccountSummary;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Constants;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Built through newInstance or newInstanceWithPostPaid, which set the listener field and the
 * arguments bundle that onCreateView reads; the same bundle later carries the transaction id from
 * startDortarixPayment to processDortarixPayload.
 */
public class LowBalanceAlertDialogFragment extends DialogFragment {

    public static final String TAG = "LowBalanceAlertDialogFragment";

    /**
     * Whole units after an int cast, set in updateBalanceDisplay; it is displayed and subtracted
     * from requiredAmount to get the shortfall.
     */
    private int availableBalance;
    /**
     * Ceiling of the "amount" argument; stays 0 when the argument is missing or not a number.
     */
    private int requiredAmount;
    /**
     * Taken from the outstanding balance entry; it lowers the postpaid headroom and, when above
     * zero, keeps the extra load-pay option out of the list.
     */
    private int outstandingAmount;
    /**
     * Set only by the factory methods and never read from the bundle, so it can be null; most uses
     * check it, but startDortarixPayment calls canProceed on it directly.
     */
    private PaymentActions listener;

    /**
     * Turned on by the add money click so a later hide_loader event hides this dialog only once a
     * payment has been started.
     */
    private boolean addingMoney = false;

    private OlaClient olaClient;
    private DortarixPaymentViewModel dortarixViewModel;
    private OMSessionInfo sessionInfo;
    /**
     * Null until updateBalanceDisplay builds it, which is why submitAddMoneyRequest and
     * showSuccessState test it.
     */
    private LoadPayOptionsAdapter amountAdapter;

    /**
     * Created in bindViews and not cancellable; shown when add money is submitted and closed by
     * the callback branches or by hide_loader.
     */
    private ProgressDialog progressDialog;
    /**
     * Last balance reply; null after a failed fetch, which makes updateBalanceDisplay fall back to
     * the session balances.
     */
    private AccountSummary accountSummary;

    // The layouts according to the state of the dialog i.e. LOADING(loadingView), LOADED(contentLayout), RESULT(statusLayout)
    private LinearLayout contentLayout;
    private View loadingView;
    private LinearLayout statusLayout;

    private TextView currentBalanceText;
    private TextView requiredAmountText;
    private TextView shortfallText;
    private RecyclerView amountList;

    // Result layout
    private ImageView statusImage;
    private TextView statusTitle;
    private TextView statusMessage;
    private Button actionButton;

    /**
     * Read from the "can_use_pp+_balance" argument; gates every postpaid and postpaid-plus amount
     * added to the balance.
     */
    private boolean canUsePostPaidBalance;

    /**
     * Inflates the layout, binds views, reads the arguments, then connects to the shared view
     * model; network requests start only in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loadedMoneyDialogFragment = inflater.inflate(LayoutIds.lowBalanceAlertDialog, container, false);

        // Dialog without a title bar
        Window window = getDialog().getWindow();

        // Window.requestFeature must run before the dialog's content is set, so the title bar is
        // removed here during view creation.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        bindViews(loadedMoneyDialogFragment);

        if (getArguments() != null) {
            // The amount is parsed as a double and rounded up, e.g. "149.2" gives 150; a value
            // that fails to parse leaves requiredAmount at 0.
            String hintAmt = getArguments().getString("amount", "0");
            canUsePostPaidBalance = getArguments().getBoolean("can_use_pp+_balance", false);
            try {
                requiredAmount = (int) Math.ceil(Double.parseDouble(hintAmt));
            } catch (NumberFormatException ignored) {
                // Ignore
            }
        }

        olaClient = OlaClient.getInstance(getContext());
        sessionInfo = OMSessionInfo.getInstance();
        sessionInfo.tagEvent("load and pay dialog show event");
        // Scoped to the activity, so the payment state survives while this dialog is hidden; the
        // event observer is tied to the view lifecycle and stops when the view is destroyed.
        dortarixViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(DortarixPaymentViewModel.class);
        Log.e("response_ mDortarixViewModel",requireActivity()+"");
        dortarixViewModel.getEvents().observe(getViewLifecycleOwner(), this::handleDortarixEvent);

        // Outside touches do nothing; the dialog ends only through its buttons, a payment result
        // or a sufficient-balance check.
        getDialog().setCanceledOnTouchOutside(false);

        return loadedMoneyDialogFragment;
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests this fragment sent with the TAG-based VolleyTag before the views go
        // away.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    /**
     * Click listener for both buttons and the gate for the add_money action: applyActionBlock is
     * called after the user config reply and after the balance view is built, and the outcome
     * comes back through onBlocked or onBlockStateChanged.
     */
    private AbstractActionBlocker actionBlocker = new AbstractActionBlocker() {
        @Override
        protected void onBlocked(BlockDetail blockDetail) {
            // Hands the blocked action to Utils.handleBlockedAction with a fresh random request id
            // and request code 303; that result returns in onActivityResult, which runs
            // checkBlockAsync to test the block again.
            Utils.handleBlockedAction(getActivity(), LowBalanceAlertDialogFragment.this, blockDetail.action,
                    Utils.attachRequestId(blockDetail.attr, UUID.randomUUID().toString()),
                    303);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Cancel tags an event, tells the listener, then closes the dialog.
            if (id == ViewIds.cancelButton) { // Cancel button
                OMSessionInfo.getInstance().tagEvent("load and pay cancel event");
                if(listener!=null)
                    listener.onCancelRequested();
                LowBalanceAlertDialogFragment.this.dismiss();
            } else if (id == ViewIds.addMoneyButton) { // Submit button
                Log.i(TAG, "Add money clicked");
                // Set before the request is sent so the hide_loader event that follows is allowed
                // to hide the dialog.
                addingMoney = true;
                submitAddMoneyRequest();
            }
        }

        @Override
        protected void onBlockStateChanged(boolean run, String reason) {
            // Returns early when the fragment is detached, because requireActivity would throw.
            if (!isAdded()) return;

            // With a listener the view model's payment flow is started whatever the value of run;
            // without one the dialog simply closes.
            if (listener!=null) {
                dortarixViewModel.startPayment(requireActivity());
            }else{
                LowBalanceAlertDialogFragment.this.dismiss();
            }

            // A false run also closes the dialog and reports a cancel to the listener.
            if (!run) {
                LowBalanceAlertDialogFragment.this.dismiss();
                if(listener!=null)
                    listener.onCancelRequested();
            }
        }
    };

    // Handles balance, user config, add money and payment status responses
    private OlaMoneyCallback balanceCallback = new OlaMoneyCallback() {
        // balanceCallback serves four operations told apart by olaResponse.which, named in the
        // debug logs: 100 balance, 191 onward; 686 user config; 697 add money; 699 Dortarix
        // status. Any other code is ignored. Both success and failure of the user config reply
        // reapply the add_money block check.
        @Override
        public void onSuccess(OlaResponse olaResponse) {

            Log.d("PaymentDebug", "onSuccess triggered with response.which = " + olaResponse.which);

            if (olaResponse.which == 100) {
                Log.d("PaymentDebug", "Processing GET_BALANCE_OPERATION");
                // Both the success and failure branches for code 100 end in showLoadedState;
                // failure passes a null summary.
                accountSummary = (AccountSummary) olaResponse.data;
                showLoadedState();
            } else if (olaResponse.which == 686) {
                Log.d("PaymentDebug", "Processing GET_USER_CONFIG_OPERATION");
                actionBlocker.applyActionBlock("add_money", "add_money");
            } else if (olaResponse.which == 697) {
                Log.d("PaymentDebug", "Processing GET_ADD_MONEY_OPERATION");
                // A reply without a HandleAddMoneyResponse falls through to the failure layout
                // below.
                if (olaResponse.data instanceof HandleAddMoneyResponse) {
                    HandleAddMoneyResponse handleAddMoneyResponse = (HandleAddMoneyResponse) olaResponse.data;
                    Log.d("PaymentDebug", "Add money response received for pg: " + handleAddMoneyResponse.pg);

                    // The gateway name is compared ignoring case. The Dortarix path leaves the
                    // progress dialog up until the SDK sends hide_loader.
                    if ("DortaRix".equalsIgnoreCase(handleAddMoneyResponse.pg)) {
                        Log.d("PaymentDebug", "Processing DORTARIX Payment");

                        // The dialog is hidden rather than dismissed so the fragment and its
                        // observers stay alive for the SDK result; processDortarixPayload shows it
                        // again.
                        if (getDialog() != null) getDialog().hide();

                        // Copies the bill into a String map, casting each value and keeping nulls,
                        // because processPayment takes string values.
                        HashMap<String, String> jpBill = new HashMap<>();
                        for (Map.Entry<String, Object> entry : handleAddMoneyResponse.dortaRixBill.entrySet()) {
                            jpBill.put(entry.getKey(), entry.getValue() != null ? (String) entry.getValue() : null);
                        }
                        startDortarixPayment(jpBill);
                    } else if ("RazorPay".equalsIgnoreCase(handleAddMoneyResponse.pg)) {
                        // This branch closes the progress dialog, passes dortaRixBill to
                        // Utils.startRazorPayPayment and dismisses this fragment right away; a
                        // result with request code 304 is handled in onActivityResult.
                        Log.d("PaymentDebug", "Processing RazorPay Payment");
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        if (getDialog() != null) getDialog().hide();

                        Utils.startRazorPayPayment(requireActivity(), handleAddMoneyResponse.dortaRixBill);
                        LowBalanceAlertDialogFragment.this.dismiss();

                    } else if (handleAddMoneyResponse.payuBill != null) {
                        // The payuBill branch opens RechargePayUActivity with the selected amount
                        // as a Float and the bill; its result comes back with request code 100.
                        Log.d("PaymentDebug", "Processing PayU Payment");

                        if (getDialog() != null) getDialog().hide();

                        OMSessionInfo.getInstance().tagEvent("load and pay add money event");

                        Intent intent = new Intent(getContext(), RechargePayUActivity.class);
                        intent.putExtra("amount", Float.valueOf(amountAdapter.getSelectedAmount()));
                        intent.putExtra("add_money_bill", handleAddMoneyResponse.payuBill);
                        startActivityForResult(intent, 100);
                    } else {
                        // No known gateway and no payuBill: the failure layout is shown with the
                        // default message.
                        Log.d("PaymentDebug", "Unknown payment mode - Showing failure message");
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        showPaymentFailure();
                    }
                } else {
                    Log.d("PaymentDebug", "HandleAddMoneyResponse not received - Showing failure message");
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    showPaymentFailure();
                }
            } else if (olaResponse.which == 699) {
                Log.d("PaymentDebug", "Processing GET_ADD_MONEY_DORTARIX_STATUS_OPERATION");
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Defaults to "failed" unless a PaymentIntentData with a non-empty status arrives,
                // so a reply with any other data shape counts as a failure.
                String status = "failed";
                if (olaResponse.data instanceof PaymentIntentData) {
                    PaymentIntentData payment = (PaymentIntentData) olaResponse.data;
                    if (!TextUtils.isEmpty(payment.status)) {
                        status = payment.status;
                        Log.d("PaymentDebug", "Dortarix Status received: " + status);
                    }
                }
                handlePaymentStatus(status);
            }
        }

        // A failed balance fetch clears the summary so the display uses session balances; a failed
        // add money shows the server's ErrorResponse message when present, else the default; a
        // failed status query counts as "failed".
        @Override
        public void onFailure(OlaResponse olaResponse) {
            OlaLog.logError("Failed to obtain account balance", olaResponse.message);
            if (olaResponse.which == 100) {
                accountSummary = null;
                showLoadedState();
            } else if (olaResponse.which == 686) {
                actionBlocker.applyActionBlock("add_money", "add_money");
            } else if (olaResponse.which == 697) {
                Log.i(TAG, "Getting failure on add money operation");

                if (progressDialog.isShowing()) progressDialog.dismiss();

                String message = null;
                if (olaResponse.data instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) olaResponse.data;
                    message = errorResponse.message;
                }
                showFailureState(message);
            } else if (olaResponse.which == 699) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                handlePaymentStatus("failed");
            }
        }
    };


    // Starts the Dortarix payment with the bill returned by add money
    private void startDortarixPayment(HashMap<String, String> dortaRixBill) {
        // The bill map passed in is the copy built in balanceCallback, so removing the id does not
        // change the reply. processPayment receives listener.canProceed() and true.
        Log.e("lOAD_SUCCESSFUL","6 ");
        // The transaction id is taken out of the bill so it is not passed on with the payment
        // data, and it is stored first because processDortarixPayload reads it back from the
        // arguments to query the payment status.
        String transactionId = dortaRixBill.remove("transaction_id");
        storeTransactionId(transactionId);
        Log.i(TAG,"Start Dortarix Payment called");
        dortarixViewModel.processPayment(dortaRixBill, listener.canProceed(), true);
    }

    /**
     * Compares case-insensitively, so "SUCCESS" counts as success; "pending" shows the failure
     * layout with the pending text; any other value, "failed" included, shows the default failure.
     */
    private void handlePaymentStatus(String status) {
        if ("success".equalsIgnoreCase(status)) {
            showSuccessState();
        } else if ("pending".equalsIgnoreCase(status)) {
            // getString throws when the fragment is detached; the catch swallows that and the
            // layout is left unchanged.
            try {
                showFailureState(getString(StringIds.paymentPendingMessage));
            }catch (Exception ignored){}
        }else {
            showPaymentFailure();
        }
    }

    // REFRESH BALANCE ON SUCCESS STATE
    private final OlaMoneyCallback refreshCallback = new OlaMoneyCallback() {
        // refreshCallback answers the balance refresh started by showSuccessState; success and
        // failure both close the dialog two seconds later, so the success layout stays on screen
        // that long after the reply.
        @Override
        public void onSuccess(OlaResponse olaResponse) {
            scheduleDismiss();
        }

        @Override
        public void onFailure(OlaResponse olaResponse) {
            scheduleDismiss();
        }
    };

    /**
     * Same as newInstanceWithPostPaid with postpaid balances turned off.
     */
    public static LowBalanceAlertDialogFragment newInstance(PaymentActions p, String reqAmt) {
        return newInstanceWithPostPaid(p, reqAmt, false);
    }

    public static LowBalanceAlertDialogFragment newInstanceWithPostPaid(PaymentActions p, String reqAmt, boolean canUsePostPaidBalance) {
        LowBalanceAlertDialogFragment instance = new LowBalanceAlertDialogFragment();
        // The listener lives only on this instance; amount and the postpaid flag go into the
        // arguments bundle.
        instance.listener = p;
        Bundle args = new Bundle();
        args.putString("amount", reqAmt);
        args.putBoolean("can_use_pp+_balance", canUsePostPaidBalance);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Reads back the id written by storeTransactionId; null without arguments or before a Dortarix
     * payment starts.
     */
    private String getTransactionId() {
        if (getArguments() != null) {
            return getArguments().getString("transaction_id");
        }

        return null;
    }

    private void bindViews(View dialogView) {
        contentLayout = dialogView.findViewById(ViewIds.contentLayout);
        statusLayout = dialogView.findViewById(ViewIds.statusLayout);

        currentBalanceText = dialogView.findViewById(ViewIds.currentBalanceText);
        requiredAmountText = dialogView.findViewById(ViewIds.requiredAmountText);
        shortfallText = dialogView.findViewById(ViewIds.shortfallText);
        amountList = dialogView.findViewById(ViewIds.amountList);

        statusImage = dialogView.findViewById(ViewIds.statusImage);
        statusTitle = dialogView.findViewById(ViewIds.statusTitle);
        statusMessage = dialogView.findViewById(ViewIds.statusMessage);
        actionButton = dialogView.findViewById(ViewIds.actionButton);

        // Both buttons share actionBlocker, whose onClick tells them apart by view id.
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(actionBlocker);
        dialogView.findViewById(ViewIds.addMoneyButton).setOnClickListener(actionBlocker);

        loadingView = dialogView.findViewById(ViewIds.loadingView);

        // The progress dialog is built with the fragment's context, so bindViews has to run while
        // the fragment is attached.
        progressDialog = new ProgressDialog(getContext(), StyleRes.progressDialogStyle);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), ResourceIdTable.progressDrawable));
        // Not cancellable, so the back key cannot close it while a request is in flight.
        progressDialog.setCancelable(false);
    }

    /**
     * Runs from the delayed Handler post in scheduleDismiss, so it uses the state-loss variant and
     * skips dismissing when the fragment has no activity by then.
     */
    private void dismissAfterSuccess() {

        if(listener!=null)
            listener.onDismissAllowingStateLoss();

        if(getActivity()!=null)
            dismissAllowingStateLoss();
    }

    /**
     * Handler for the failure layout's action button; tells the listener, then dismisses normally.
     */
    private void onDismissClicked(View view) {

        if(listener!=null)
            listener.onDismissRequested();

        if(getActivity()!=null)
            dismiss();
    }

    /**
     * Null content is skipped. hide_loader closes the progress dialog and keeps this dialog hidden
     * during add money; init_data_loaded and do_init_retry start the payment again; every other
     * event is taken as the payment result and its data is sent to processDortarixPayload.
     */
    private void handleDortarixEvent(OneTimeEvent<DortarixSdkResponse> event) {
        DortarixSdkResponse dortarixSdkResponse = event.getContentIfNotHandled();
        if (dortarixSdkResponse != null) {
            if ("hide_loader".equals(dortarixSdkResponse.event)) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (getDialog() != null && addingMoney) getDialog().hide();
            } else if ("init_data_loaded".equals(dortarixSdkResponse.event) || "do_init_retry".equals(dortarixSdkResponse.event)) {
                dortarixViewModel.startPayment(requireActivity());
            } else {
                processDortarixPayload(dortarixSdkResponse.data);
            }
        }
    }

    /**
     * Shows the hidden dialog and the progress dialog again, tags the SDK data with the stored
     * transaction id, then asks for the payment status, which returns to balanceCallback as code
     * 699.
     */
    private void processDortarixPayload(JSONObject data) {
        Log.e("lOAD_SUCCESSFUL","4 ");
        OMSessionInfo.getInstance().isFromDortarix(true);
        if (getDialog() != null) getDialog().show();
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        String tText = getTransactionId();
        EventTagger.tagDortarixResponse("add_money", tText, data.toString());
        olaClient.fetchPaymentStatus(tText, balanceCallback, new VolleyTag(null, LowBalanceAlertDialogFragment.TAG, null));
    }

    /**
     * Kept in the arguments bundle, which the fragment retains with its saved state; nothing is
     * stored if there are no arguments.
     */
    private void storeTransactionId(String transactionId) {
        if (getArguments() != null) {
            getArguments().putString("transaction_id", transactionId);
        }
    }

    /**
     * Without a built adapter or a selected amount only a toast appears; otherwise the keyboard is
     * hidden and the progress dialog shown before parsing, e.g. "50" sends 50 while "50.5" is
     * caught below. The reply arrives in balanceCallback as code 697.
     */
    private void submitAddMoneyRequest() {
        if (amountAdapter == null || amountAdapter.getSelectedAmount() == null) {
            Toast.makeText(getActivity(), "Select an amount to recharge", Toast.LENGTH_SHORT).show();
        } else {
            Utils.hideKeyboard(getActivity());
            progressDialog.show();

            try {
                // A non-integer amount is logged, the progress dialog is closed, and no request is sent.
                int amount = Integer.parseInt(amountAdapter.getSelectedAmount());
                Log.i(LowBalanceAlertDialogFragment.TAG, "Sending add money request");
                // The product name sent with the request depends only on isThisCabsApp.
                String productName = sessionInfo.isThisCabsApp() ? "load_n_pay_ola" : "load_n_pay_om";
                olaClient.addMoney(amount, "", productName, balanceCallback, new VolleyTag(null, LowBalanceAlertDialogFragment.TAG, null));
            } catch (NumberFormatException e) {
                Log.i(LowBalanceAlertDialogFragment.TAG, "Amount not valid");
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }
        }
    }

    private void scheduleDismiss() {
        // Waits 2000 ms on the thread's Handler before dismissAfterSuccess.
        new Handler().postDelayed(this::dismissAfterSuccess, 2000L);
    }

    /**
     * Works out the balance shown from the summary and the wallet preference, closes the dialog
     * early through onSufficientBalance when the balance covers requiredAmount, and otherwise
     * builds the amount list. An early return skips the block check at the end.
     */
    private void updateBalanceDisplay(AccountSummary summary) {
        LoadPayAttribute addPostPaidAttribute = null;

        if (summary != null) {

            if (summary.balances != null && summary.balances.length > 0){

                // Starts at -1, so a summary with no cash entry adds -1 to each sum below.
                double cashAmount = -1;
                double dueAmount = 0;

                // Entries are matched by the enum constant names; later matches overwrite earlier
                // ones.
                for (Balance balance : summary.balances) {
                    if (balance.name.equals(Constants.BalanceTypes.cash.name())) {
                        cashAmount = balance.amount;
                    } else if (balance.name.equals(Constants.BalanceTypes.outstanding.name())) {
                        outstandingAmount = (int) balance.amount;
                    }
                }

                double postPaidPlusBalance = 0;
                if (canUsePostPaidBalance && summary.isPPplusUser && summary.userAttributes != null) {
                    // creditLimit is divided by 100, e.g. 50000 gives 500.0; with 120 outstanding
                    // the headroom is 380.
                    double ppPlusTotalAmount = summary.userAttributes.creditLimit / 100.00;
                    postPaidPlusBalance = ppPlusTotalAmount - outstandingAmount;
                }

                // Calculate the available balance at first
                availableBalance = (int) (cashAmount + postPaidPlusBalance);

                // walletOnly shows the session wallet balance, but the early close compares the
                // summary's cashAmount with requiredAmount.
                if(OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletOnly")){
                    availableBalance = (int)sessionInfo.getWalletBalance();
                    if (cashAmount >= requiredAmount) {
                        if (listener != null)
                            listener.onSufficientBalance();
                        this.dismiss();
                        return;
                    }
                }else if (OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletAndPP")){
                    // walletAndPP first closes if the session wallet alone covers the amount;
                    // postpaid headroom is added only for postpaid users who are not
                    // postpaid-plus, and only they can close on the combined sum, e.g. cash 100
                    // plus headroom 380 covers 150. Others are shown cash only.
                    if(OMSessionInfo.getInstance().getWalletBalance() >= requiredAmount){
                        if (listener != null)
                            listener.onSufficientBalance();
                        this.dismiss();
                        return;
                    }
                    // Calculating postpaid amount of the user
                    if (canUsePostPaidBalance && OMSessionInfo.getInstance().isPostPaidUser() && summary.userAttributes != null) {
                        double ppTotalAmount = summary.userAttributes.creditLimit / 100.00;
                        dueAmount = ppTotalAmount - outstandingAmount;
                    }

                    availableBalance = (int) (cashAmount + dueAmount);

                    if (!OMSessionInfo.getInstance().isPostPaidPlusUser() && OMSessionInfo.getInstance().isPostPaidUser()) {
                        // If the available balance is greater than the required amount we will directly dismiss the dialog and notify listener that we have sufficient balance
                        if (availableBalance >= requiredAmount) {
                            if (listener != null)
                                listener.onSufficientBalance();
                            this.dismiss();
                            return;
                        }
                    } else {
                        availableBalance = (int) cashAmount;
                    }
                }else if(OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletAndPPP")){
                    // walletAndPPP mirrors walletAndPP for postpaid-plus users: the headroom
                    // counts only for them, and everyone else is shown cash only. Any other
                    // preference keeps the first estimate of cash plus postpaid-plus headroom.
                    if(OMSessionInfo.getInstance().getWalletBalance() >= requiredAmount){
                        if (listener != null)
                            listener.onSufficientBalance();
                        this.dismiss();
                        return;
                    }
                    // Calculating postpaid plus amount of the user
                    if (canUsePostPaidBalance && summary.isPPplusUser && summary.userAttributes != null) {
                        double ppTotalAmount = summary.userAttributes.creditLimit / 100.00;
                        dueAmount = ppTotalAmount - outstandingAmount;
                    }

                    availableBalance = (int) (cashAmount + dueAmount);

                    if (OMSessionInfo.getInstance().isPostPaidPlusUser()) {
                        // If the available balance is greater than the required amount we will directly dismiss the dialog and notify listener that we have sufficient balance
                        if (availableBalance >= requiredAmount) {
                            if (listener != null)
                                listener.onSufficientBalance();
                            this.dismiss();
                            return;
                        }
                    } else {
                        availableBalance = (int) cashAmount;
                    }
                }


            }

            // With at least three load-pay attributes, the last one is offered as an extra option
            if (summary.loadPayAttributes != null && summary.loadPayAttributes.size() >= 3) {
                // With four attributes, index 3 is taken.
                addPostPaidAttribute = summary.loadPayAttributes.get(summary.loadPayAttributes.size() - 1);
            }
        } else {

            // Without a summary the usable service balance is shown when postpaid is allowed, else
            // the wallet balance; walletOnly forces the wallet balance and can close early.
            availableBalance = canUsePostPaidBalance ? (int)sessionInfo.getServiceUsableBalance()
                    :(int)sessionInfo.getWalletBalance();
            if(OMSessionInfo.getInstance().getWalletPrefernce().equalsIgnoreCase("walletOnly")) {
                availableBalance = (int)sessionInfo.getWalletBalance();
                if(OMSessionInfo.getInstance().getWalletBalance() >= requiredAmount){
                    if (listener != null)
                        listener.onSufficientBalance();
                    this.dismiss();
                    return;
                }
            }

        }

        currentBalanceText.setText(getString(StringIds.amountWithCurrency, String.valueOf(availableBalance)));
        requiredAmountText.setText(getString(StringIds.amountWithCurrency, String.valueOf(requiredAmount)));

        // e.g. 150 required and 100 available gives a shortfall of 50, which becomes the first
        // option in the list.
        int shortfall = requiredAmount - availableBalance;
        int successFullTextStringId = StringIds.addShortfallMessage;
        ArrayList<LoadPayAttribute> availableOptions = new ArrayList<>();
        availableOptions.add(new LoadPayAttribute(String.valueOf(shortfall), null));
        // The extra option, and the message that mentions it, appear only when nothing is
        // outstanding and an attribute was picked above.
        if (outstandingAmount <= 0 && addPostPaidAttribute != null) {
            availableOptions.add(addPostPaidAttribute);
            successFullTextStringId = StringIds.addShortfallOrPostpaidMessage;
        }

        shortfallText.setText(getString(successFullTextStringId, String.valueOf(shortfall)));

        amountAdapter = new LoadPayOptionsAdapter(getActivity(), String.valueOf(shortfall), availableOptions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        amountList.setLayoutManager(linearLayoutManager);
        amountList.setAdapter(amountAdapter);
        // The add_money block is checked only after the list exists, so onBlockStateChanged can
        // start a payment against a built adapter.
        actionBlocker.applyActionBlock("add_money", "add_money");
    }

    private void showPaymentFailure() {
        showFailureState(null);
    }

    /**
     * Swaps the content layout for the status layout; a null or empty message falls back to the
     * default failure text. The action button dismisses through onDismissClicked.
     */
    private void showFailureState(String message) {
        statusLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        statusImage.setImageResource(ResourceIdTable.failureIcon);
        statusTitle.setText(StringIds.paymentFailedTitle);

        String defaultMessage = TextUtils.isEmpty(message)? getString(StringIds.paymentFailedMessage) : message;
        statusMessage.setText(defaultMessage);

        actionButton.setOnClickListener(this::onDismissClicked);
    }

    /**
     * The message includes the selected amount when the adapter exists. The action button is
     * hidden because the balance refresh below closes the dialog on its own.
     */
    private void showSuccessState() {
        statusLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        statusImage.setImageResource(ResourceIdTable.successIcon);
        statusTitle.setText(StringIds.paymentSuccessTitle);
        if (amountAdapter == null) {
            statusMessage.setText(StringIds.paymentSuccessMessage);
        } else {
            statusMessage.setText(getString(StringIds.paymentSuccessAmountMessage, amountAdapter.getSelectedAmount()));
        }

        actionButton.setVisibility(View.GONE);

        OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), refreshCallback, new VolleyTag(null, TAG, null));
    }

    /**
     * Called for both the success and failure balance replies; with a null summary
     * updateBalanceDisplay uses the session balances.
     */
    private void showLoadedState() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        updateBalanceDisplay(accountSummary);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user config is fetched only when no KYC detail is cached; the balance fetch always
        // runs.
        if (sessionInfo.getKycDetail() == null) {
            OlaClientHelper.getUserConfigIfIndia(olaClient, getContext(), balanceCallback, new VolleyTag(getActivity().getClass().getSimpleName(), TAG, null));
        }
        OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), balanceCallback, new VolleyTag(null, TAG, null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 100 is the payuBill activity: its status comes from the "result" parcelable and
        // defaults to "failed" when missing or empty.
        if (requestCode == 100) {
            String status = "failed";
            if (intent != null) {
                PaymentIntentData paymentIntentData = intent.getParcelableExtra("result");
                if (paymentIntentData != null && !TextUtils.isEmpty(paymentIntentData.status)) {
                    status = paymentIntentData.status;
                }
            }
            handlePaymentStatus(status);
        } else if (requestCode == 303) {
            // Code 303 returns from handleBlockedAction and tests the block again.
            actionBlocker.checkBlockAsync(getContext());
        } else if (requestCode == 304 && intent != null) {
            // Code 304 with data reads the RazorPay_Result boolean; a missing extra counts as
            // failed. A toast shows the raw boolean.
            boolean result = false;
            if(intent.hasExtra("RazorPay_Result")) {
                result = intent.getBooleanExtra("RazorPay_Result", false);
                Toast.makeText(requireActivity(), result+": Result", Toast.LENGTH_SHORT).show();
            }
            if(result)
                handlePaymentStatus("success");
            else
                handlePaymentStatus("failed");
        }
    }

    /**
     * Callbacks to the host. canProceed is passed to the Dortarix payment, and the other methods
     * report how the dialog ended.
     */
    public interface PaymentActions{
        /**
         * Called just before the dialog closes because the balance already covers the required
         * amount.
         */
        void onSufficientBalance();
        /**
         * Called from the failure layout's action button.
         */
        void onDismissRequested();
        /**
         * Called two seconds after a successful payment, once the balance refresh has answered.
         */
        void onDismissAllowingStateLoss();
        /**
         * Called from the cancel button and when onBlockStateChanged gets a false run.
         */
        void onCancelRequested();
        /**
         * Its value is passed to DortarixPaymentViewModel.processPayment when a Dortarix payment
         * starts.
         */
        boolean canProceed();
    }
}
