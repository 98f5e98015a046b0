/*
 * Runs the one-time-password step before a merchant payment and then makes the payment. When the
 * view is created, the fragment asks the activity-scoped view model for an OTP and starts a resend
 * countdown. It observes the view model's results. A successful validation leads to
 * checkBalanceAndPay, which compares the session wallet balance with the amount. If the balance
 * covers the amount, startPayment shows an InAppPaymentDialog and calls payMerchant with this
 * fragment as callback; otherwise a low-balance dialog appears, and its listener may start the
 * payment later. Replies come back through onSuccess/onFailure, which switch on response.which and
 * update the shared paymentDialog and ratingDetail.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P2MTransferResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the callback for its own network requests, supplies its activity to
 * UtilityPaymentController, and listens to OTP input changes so it can gate the submit button.
 */
public class P2MTransactionOtpFragment extends Fragment implements
        OlaMoneyCallback,
        UtilityPaymentController.ParentActivityProvider,
        CustomOtpTextView.OtpChangeListener {

    /**
     * Used as the VolleyTag tag on every request made here, so the single cancelRequests call in
     * onDestroyView can drop them all.
     */
    private static final String LOG_TAG = "P2MTransactionOtpFragment";
    /**
     * Obtained with ViewModelProvider(requireActivity()), so the instance and its LiveData outlive
     * this fragment and are shared with anything else in the same activity.
     */
    TransactionOtpViewModel viewModel;

    /**
     * Set by checkBalanceAndPay; onActivityResult reads it to choose between checking transaction
     * status and refreshing the balance.
     */
    boolean insufficientBalance = false;
    private OlaClient olaClient;
    private OMSessionInfo sessionInfo;
    private CountDownTimer resendTimer;
    private String merchantName, merchantId;
    /**
     * A source of 101 selects the "merchant code" analytics event names; any other value selects
     * the QR names. Both are 0 when the arguments lack them.
     */
    private int amount, source;
    /**
     * Pixel size of the merchant letter icon, computed in onCreate as density * 25; at density 2.0
     * this gives 50.
     */
    private float iconSize;
    private float iconPadding;
    /**
     * Becomes true only when a payment reply has status "success", and is handed to the feedback
     * prompt on exit.
     */
    private boolean paymentSucceeded;
    /**
     * Rebuilt on every startPayment call. The payment-reply branches of onSuccess/onFailure and
     * the dialog listener all act on whichever instance is current.
     */
    private InAppPaymentDialog paymentDialog;
    /**
     * Re-read from the session before each balance comparison, and reported in the failure event.
     */
    private double walletBalance;
    private String invalidOtpMessage = "Incorrect OTP";
    private TextView resendView;
    private CustomOtpTextView otpInput;
    private TextView messageView;
    private ProgressButton submitButton;

    /**
     * Handles the low-balance dialog's actions. canProceed always answers false, and every path
     * that pays goes through startPayment.
     */
    private final LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener =
            new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public void onDismissRequested() {
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public boolean canProceed() {
            return false;
        }

        // Starts the payment without re-checking the balance, after tagging a "load pay success"
        // event.
        @Override
        public void onDismissAllowingStateLoss() {
            if (source == 101) {
                sessionInfo.tagEvent("p2m merchant code load pay success");
            } else {
                sessionInfo.tagEvent("p2m QR load pay success");
            }
            startPayment();
        }

        // Pays only if the refreshed balance now covers the amount, but pops the back stack in
        // both cases. For example, with an amount of 500 and a balance of 499.5, it only pops.
        @Override
        public void onCancelRequested() {
            walletBalance = sessionInfo.getWalletBalance();
            if (walletBalance >= amount) {
                if (source == 101) {
                    sessionInfo.tagEvent("Pay merchant code entered - pay click");
                } else {
                    sessionInfo.tagEvent("Pay confirm clicked");
                }
                startPayment();
            }
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        // Same balance check as onCancelRequested, but the back stack is left untouched.
        @Override
        public void onSufficientBalance() {
            walletBalance = sessionInfo.getWalletBalance();
            if (walletBalance >= amount) {
                if (source == 101) {
                    sessionInfo.tagEvent("Pay merchant code entered - pay click");
                } else {
                    sessionInfo.tagEvent("Pay confirm clicked");
                }
                startPayment();
            }
        }
    };

    /**
     * Handles buttons on the payment result dialog. Each retry re-sends payMerchant, and its reply
     * is handled by this fragment's onSuccess/onFailure.
     */
    private final InAppPaymentDialog.ActionListener paymentDialogListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onBottomClick() {
            paymentDialog.dismiss();
        }

        @Override
        public void onPrimaryClick() {
            paymentDialog.showProgress();
            olaClient.payMerchant(merchantId, amount, P2MTransactionOtpFragment.this,
                    new VolleyTag(SendPayActivity.TAG, LOG_TAG, null));
        }

        // Shows the feedback prompt outside the cabs app, passing ratingDetail, which is null if
        // the rating request failed or has not answered yet. It then sets result 100, finishes the
        // activity and opens the dashboard. requireActivity throws if the fragment is no longer
        // attached.
        @Override
        public void onSecondaryClick() {
            if (!sessionInfo.isThisCabsApp()) {
                Utils.showFeedbackPrompt(getContext(), paymentSucceeded, ratingDetail);
            }
            requireActivity();
            requireActivity().setResult(100);
            requireActivity().finish();

            openDashboard();
        }

        // Retries like onPrimaryClick, but puts the dialog in its info state instead of showing
        // progress.
        @Override
        public void onTertiaryClick() {
            paymentDialog.showInfoState();
            olaClient.payMerchant(merchantId, amount, P2MTransactionOtpFragment.this,
                    new VolleyTag(SendPayActivity.TAG, LOG_TAG, null));
        }
    };

    /**
     * Used after the external payment returns; success and failure both lead to startPayment, so
     * the merchant payment is tried whatever the status or balance check returns.
     */
    private final OlaMoneyCallback transactionCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            startPayment();
        }

        @Override
        public void onFailure(OlaResponse response) {
            startPayment();
        }
    };

    /**
     * Set by a successful reply of type 752 and cleared by a failed one.
     */
    private RatingDetailResponse ratingDetail;

    /**
     * Stores the arguments under keys that onCreate reads back. The fragment must be built this
     * way, because onCreate only sets the merchant fields when arguments exist.
     */
    public static P2MTransactionOtpFragment newInstance(String merchantId, String merchantName,
                                                        int source, int amount) {
        P2MTransactionOtpFragment fragment = new P2MTransactionOtpFragment();
        Bundle args = new Bundle();
        args.putString("name", merchantName);
        args.putString("merchant_id", merchantId);
        args.putInt("source", source);
        args.putInt("amount", amount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disables resend for 15000 ms with a tick every 1000 ms. The label shows whole seconds left,
     * truncated, so 14980 ms remaining displays 14. The isVisible checks skip UI updates while the
     * fragment is hidden.
     */
    private void startResendTimer() {
        resendView.setEnabled(false);
        resendTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isVisible()) {
                    resendView.setText(getString(StringIds.resend_otp_timer, millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                if (isVisible()) {
                    enableResendButton();
                }
            }
        }.start();

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an OlaMoneyActivity already in the task and removes the
     * activities above it.
     */
    private void openDashboard() {
        Intent intent = new Intent(requireActivity(), OlaMoneyActivity.class);
        intent.putExtra("IS_FROM_NAV", OlaMoneyDashboard.sFromNavigationBar);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onBackClicked(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Sends validation only when every OTP digit is filled; the result arrives through the
     * getOtpValidationResult observer. The button keeps its loading state until that result or the
     * balance check stops it.
     */
    private void onSubmitClicked(View view) {
        if (otpInput.isComplete()) {
            submitButton.startLoading();
            TwoFAValidateOTPRequest otpRequest = new TwoFAValidateOTPRequest(
                    otpInput.getText(), "ola_money", "app", "p2m", "");
            viewModel.validateOtp(otpRequest);
        } else {
            otpInput.setInlineError(invalidOtpMessage);
        }
    }

    private void onResendClicked(View view) {
        resendOtp();
    }

    /**
     * Reacts only to true: it locks submit and wipes the old digits while a new OTP is being
     * generated.
     */
    private void onOtpRequestInProgress(Boolean showProgress) {
        if (showProgress) {
            submitButton.setEnabled(false);
            otpInput.clear();
        }
    }

    /**
     * Whatever the outcome, the input is emptied and submit is disabled; onOtpChanged re-enables
     * submit once a full OTP is typed again.
     */
    private void onOtpRequestResult(Boolean isSuccessful) {
        submitButton.setEnabled(false);
        otpInput.clear();
        if (isSuccessful) {
            Utils.showToast(getActivity(), requireContext().getString(StringIds.otp_sent));
        } else {
            Utils.showSnackbar(messageView, "Failed to send OTP. Please try again.", 4000);
        }
    }

    /**
     * On success, pays only if the input is still complete; if it was cleared in the meantime,
     * nothing further happens.
     */
    private void onOtpValidationResult(Boolean isSuccessful) {
        if (isSuccessful) {
            if (otpInput.isComplete()) {
                checkBalanceAndPay();
            }
        } else {
            otpInput.setInlineError(invalidOtpMessage);
            submitButton.stopLoading();
        }
    }

    /**
     * Compares the int amount with the double balance. For example, amount 500 against balance
     * 450.75 takes the low-balance branch: it stops loading, clears the OTP, sets
     * insufficientBalance and shows the dialog with "500".
     */
    private void checkBalanceAndPay() {
        walletBalance = sessionInfo.getWalletBalance();
        if (amount <= walletBalance) {
            insufficientBalance = false;
            if (source == 101) {
                sessionInfo.tagEvent("Pay merchant code entered - pay click");
            } else {
                sessionInfo.tagEvent("Pay confirm clicked");
            }
            startPayment();
        } else {
            if (source == 101) {
                sessionInfo.tagEvent("Pay merchant code - insufficient balance");
            } else {
                sessionInfo.tagEvent("Pay payment failed - insufficient balance");
            }
            Utils.hideKeyboard(getActivity());
            submitButton.stopLoading();
            otpInput.clear();
            insufficientBalance = true;
            LowBalanceAlertDialogFragment.newInstance(
                            lowBalanceListener, String.valueOf((int) amount))
                    .show(requireActivity().getSupportFragmentManager(),
                            LowBalanceAlertDialogFragment.TAG);
        }
    }

    /**
     * Needs a non-empty merchantName, because charAt(0) seeds the letter icon. The dialog is
     * created and wired before the request is sent, and the reply handling dereferences it.
     * Outside the cabs app, the feedback trigger's reply also comes back to this fragment's
     * onSuccess/onFailure.
     */
    private void startPayment() {
        sessionInfo.tagEvent("pay merchant button click event", new HashMap<String, String>() {{
            put("pay merchant amount attribute", String.valueOf(amount));
        }});

        Utils.hideKeyboard(getActivity());
        InAppPaymentDialog.Builder dialogBuilder = new InAppPaymentDialog.Builder();
        dialogBuilder.setFlowType(101);
        dialogBuilder.setResourceIds(StringIds.pay_merchant_dialog_title, -1,
                StringIds.pay_merchant_dialog_success, StringIds.pay_merchant_dialog_failure,
                StringIds.pay_merchant_dialog_pending);
        dialogBuilder.setDrawable(Utils.createLetterIcon(
                getContext(), merchantName.charAt(0), iconSize, iconPadding));
        dialogBuilder.setMessage(merchantName, "");
        dialogBuilder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
        dialogBuilder.setAmount(String.valueOf(amount));
        paymentDialog = dialogBuilder.create(getContext());
        paymentDialog.setActionListener(paymentDialogListener);

        if (!sessionInfo.isThisCabsApp()) {
            olaClient.submitFeedbackTrigger(FeedbackTriggerEnum.P2M_OM, this);
        }

        olaClient.payMerchant(merchantId, amount, P2MTransactionOtpFragment.this, new VolleyTag(SendPayActivity.TAG, LOG_TAG, null));
        paymentDialog.show();
    }

    /**
     * Sends the session phone number and the amount as a string. The outcome reaches the progress
     * and result observers registered in onCreateView.
     */
    private void requestOtp() {
        OMSessionInfo.getInstance().isThisCabsApp();
        GenerateOTPRequest otpRequest = new GenerateOTPRequest(
                sessionInfo.getPhoneNumber(), String.valueOf(amount),
                "ola_money", "app", "p2m", "");
        viewModel.generateOtp(otpRequest);
    }

    private void enableResendButton() {
        resendView.setText(getResources().getString(StringIds.resend_otp));
        resendView.setEnabled(true);
    }

    /**
     * Keeps submit enabled exactly while the OTP input reports itself complete.
     */
    @Override
    public void onOtpChanged() {
        if (otpInput.isComplete()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Asks for a new OTP and starts a fresh 15-second countdown, storing the new timer in
     * resendTimer.
     */
    void resendOtp() {
        requestOtp();
        startResendTimer();
    }

    /**
     * Handles only request code 304 results that carry the RazorPay_Result extra. On success, the
     * follow-up call depends on insufficientBalance, and both routes end in transactionCallback,
     * which starts the payment. On failure, the form is reset and back navigation runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 304
                && data != null && data.hasExtra("RazorPay_Result")) {
            boolean resultStatus = data.getBooleanExtra("RazorPay_Result", false);
            Toast.makeText(requireActivity(), resultStatus + ": Result", Toast.LENGTH_SHORT).show();
            if (resultStatus) {
                if (insufficientBalance) {
                    olaClient.checkTransactionStatus(
                            OMSessionInfo.getInstance().getTransactionIdForPostpaid(),
                            transactionCallback,
                            new VolleyTag(null, LOG_TAG, null));
                } else {
                    OlaClientHelper.refreshBalance(
                            olaClient, requireContext(), transactionCallback,
                            new VolleyTag(null, LOG_TAG, null));
                }
            } else {
                submitButton.stopLoading();
                otpInput.clear();
                // Move back to the previous screen
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    /**
     * FLAG_SECURE on the activity window keeps its content out of screenshots and non-secure
     * displays. It is set on the activity window and is not cleared anywhere in this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(TransactionOtpViewModel.class);
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        if (getArguments() != null) {
            merchantName = getArguments().getString("name");
            merchantId = getArguments().getString("merchant_id");
            source = getArguments().getInt("source", 0);
            amount = getArguments().getInt("amount", 0);
        }

        // Converts dp to pixels. At density 3.0 the icon is 75 px with 36 px of padding.
        float pixelDensity = getResources().getDisplayMetrics().density;
        iconSize = pixelDensity * 25;
        iconPadding = pixelDensity * 12;

        sessionInfo = OMSessionInfo.getInstance();
        olaClient = OlaClient.getInstance(getContext());
    }

    /**
     * Every view creation sends a new OTP request and restarts the timer. The observers are bound
     * to the view lifecycle, so they stop when the view is destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_p2m_transaction_otp, container, false);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        TextView phoneNumberText = view.findViewById(ViewIds.phone_number_text);
        TextView infoText = view.findViewById(ViewIds.info_text);
        otpInput = view.findViewById(ViewIds.otp_input);
        messageView = view.findViewById(ViewIds.message_view);
        otpInput.setOTPChangeNotifier(this);

        resendView = view.findViewById(ViewIds.resend_otp);
        submitButton = view.findViewById(ViewIds.submit_button);

        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // Registered against the view lifecycle owner, so it is removed with the view. While it is
        // active, back pops this fragment instead of leaving the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        P2MTransactionOtpFragment.this.getParentFragmentManager().popBackStack();
                    }
                });
        submitButton.setOnClickListener(this::onSubmitClicked);
        resendView.setOnClickListener(this::onResendClicked);

        phoneNumberText.setText(requireContext().getString(StringIds.otp_sent_to_phone, sessionInfo.getPhoneNumber()));
        infoText.setMovementMethod(CustomMovementMethod.getInstance());

        // Observers are attached after the request is sent. LiveData delivers its current value to
        // an observer once it is active, so a result that arrives before attachment is not missed.
        requestOtp();
        startResendTimer();

        viewModel.getOtpRequestProgress().observe(getViewLifecycleOwner(), this::onOtpRequestInProgress);
        viewModel.getOtpRequestResult().observe(getViewLifecycleOwner(), this::onOtpRequestResult);
        viewModel.getOtpValidationResult().observe(getViewLifecycleOwner(), this::onOtpValidationResult);

        return view;
    }

    /**
     * Cancels in-flight requests tagged with LOG_TAG and stops the countdown before the views are
     * released, so callbacks do not touch released views.
     */
    @Override
    public void onDestroyView() {
        olaClient.cancelRequests(new VolleyTag(null, LOG_TAG, null));
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    /**
     * Throws IllegalStateException when the fragment is detached, because it uses requireActivity.
     */
    @NonNull
    @Override
    public FragmentActivity getParentActivity() {
        return requireActivity();
    }

    /**
     * Only types 685 and 752 are handled; other failure types are ignored.
     */
    @Override
    public void onFailure(OlaResponse response) {
        switch (response.which) {
            case 685: {
                sessionInfo.tagEvent("pay merchant failure event", new HashMap<String, String>() {{
                    put("pay merchant amount attribute", String.valueOf(amount));
                    put("send money balance attribute", String.valueOf(walletBalance));
                }});
                // Result code 103 marks a failed payment. The message comes from an ErrorResponse
                // body when one is present, otherwise from response.message.
                InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                resultWrapper.resultCode = 103;
                resultWrapper.isSuccess = false;
                resultWrapper.dialogMessage = response.data instanceof ErrorResponse
                        ? ((ErrorResponse) response.data).message : response.message;

                paymentDialog.showResult(resultWrapper);
                break;
            }
            case 752: {
                ratingDetail = null;
                break;
            }
        }
    }

    /**
     * Hides the soft keyboard whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    /**
     * For a 685 reply, "success" shows result 100 with the transaction id and "pending" shows 101;
     * any other status leaves the dialog in its progress state.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        switch (response.which) {
            case 685: {
                if (response.data instanceof P2MTransferResponse) {
                    P2MTransferResponse transferResponse = (P2MTransferResponse) response.data;
                    if (transferResponse.status.equalsIgnoreCase("success")) {
                        sessionInfo.tagEvent("pay merchant success event");
                        InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                        resultWrapper.resultCode = 100;
                        resultWrapper.isSuccess = true;
                        // Locale.ENGLISH keeps the uppercasing independent of the device locale,
                        // so for example "i" becomes "I" and not the Turkish dotted capital.
                        resultWrapper.transactionId = transferResponse.transactionId.toUpperCase(Locale.ENGLISH);
                        paymentDialog.showResult(resultWrapper);
                        paymentSucceeded = true;
                    } else if (transferResponse.status.equalsIgnoreCase("pending")) {
                        sessionInfo.tagEvent("pay merchant pending event");
                        InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                        resultWrapper.resultCode = 101;
                        resultWrapper.isSuccess = true;
                        paymentDialog.showResult(resultWrapper);
                    }
                }
                break;
            }
            // Keeps the rating detail for the feedback prompt shown from onSecondaryClick.
            case 752: {
                if (response.data instanceof RatingDetailResponse) {
                    ratingDetail = (RatingDetailResponse) response.data;
                }
                break;
            }
        }
    }

}
