/*
 * Asks for a one-time password before a bill or recharge payment, then starts that payment. When
 * the view is created, an OTP is requested right away and a 15-second timer keeps the resend
 * button disabled. Submitting sends the entered code to a fragment-scoped OTP view model. The
 * fragment observes that model's LiveData for loading, send and validation results. Once a valid
 * result arrives with a complete code, payment starts through an activity-scoped payment view
 * model, which gets this fragment as its activity provider.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.MarkerInterface;
import com.lorvinor.olamoneyrest.utils.NotificationType;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController;
import com.lorvinor.olamoneyrest.utils.Utils;

/**
 * Implements ParentActivityProvider so the payment view model can reach the host activity through
 * getParentActivity. Implements OtpChangeListener so the submit button follows the state of the
 * OTP input.
 */
public class RechargeOtpFragment extends Fragment
        implements UtilityPaymentController.ParentActivityProvider, CustomOtpTextView.OtpChangeListener {
    /**
     * Also used as the VolleyTag label when pending requests are cancelled in onDestroyView.
     */
    private static final String TAG = "RechargeOtpFragment";

    private ProgressButton submitButton;
    private TextView resendButton;
    private CustomOtpTextView otpInput;
    private TextView errorView;

    private MarkerInterface sessionHandler;
    private NotificationType listener;
    /**
     * Read from the "amount" argument, or 0 if the key is missing. It is sent as a string in the
     * OTP request and passed as the payment amount.
     */
    private double amount;
    private PlanWrapper plan;
    private Operator operator;

    /**
     * The OTP model is scoped to this fragment. The payment model is scoped to the activity, so
     * payment state is shared with other fragments in the same activity.
     */
    TransactionOtpViewModel otpViewModel;
    BillPaymentViewModel paymentViewModel;

    private OMSessionInfo sessionInfo;
    private OlaClient client;
    private String number;
    private CountDownTimer resendTimer;
    /**
     * Converted from dp to pixels in onCreate. For example, at density 3.0 the radius is 75 px and
     * the padding is 36 px.
     */
    private float dialogCornerRadius;
    private float contentPadding;
    /**
     * Shown in two cases: submit is pressed with an incomplete code, or the server rejects the
     * code.
     */
    private String invalidOtpMessage = "Incorrect OTP";

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static RechargeOtpFragment newInstance(final double amount, final String number, final PlanWrapper plan,
            final Operator operator) {
        RechargeOtpFragment fragment = new RechargeOtpFragment();
        Bundle args = new Bundle();
        args.putDouble("amount", amount);
        args.putString("number", number);
        args.putParcelable("selected_plan", plan);
        args.putParcelable("operator", operator);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pops this screen when the back stack has an entry. Otherwise the fragment is the root, so
     * the whole activity is finished.
     */
    private void goBack() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    private void requestOtp() {
        OMSessionInfo.getInstance().isThisCabsApp();
        // The OTP goes to the session's phone number, not to the "number" argument. The amount is
        // formatted by String.valueOf, so 199.0 becomes "199.0".
        GenerateOTPRequest request = new GenerateOTPRequest(sessionInfo.getPhoneNumber(), String.valueOf(amount),
                "ola_money", "app", "bbps", "");
        otpViewModel.generateOtp(request);
    }

    /**
     * Called when the countdown ends. It restores the normal label and lets the user ask again.
     */
    private void resetResendButton() {
        resendButton.setText(getResources().getString(StringIds.resend_details));
        resendButton.setEnabled(true);
    }

    void setListener(NotificationType listener) {
        this.listener = listener;
    }

    void setSessionHandler(MarkerInterface sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * Stops the spinner and clears the entered code before handing over, so the same code is not
     * left in the field once payment begins.
     */
    private void submitPayment(Double amount) {
        submitButton.stopLoading();
        otpInput.clear();
        paymentViewModel.startPaymentForOperator(this, amount, operator);
    }

    /**
     * Restarting the timer disables the resend button again for another 15 seconds.
     */
    void resendOtp() {
        requestOtp();
        startResendTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, because onCreateView calls requestOtp, which
        // uses otpViewModel.
        paymentViewModel = new ViewModelProvider(requireActivity()).get(BillPaymentViewModel.class);
        otpViewModel = new ViewModelProvider(this).get(TransactionOtpViewModel.class);
        // disable screenshot
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Without arguments the fields keep their defaults: amount 0.0, and number, plan and
        // operator null.
        if (getArguments() != null) {
            amount = getArguments().getDouble("amount", 0);
            number = getArguments().getString("number", "");
            plan = getArguments().getParcelable("selected_plan");
            operator = getArguments().getParcelable("operator");
        }

        float density = getResources().getDisplayMetrics().density;
        dialogCornerRadius = 25 * density;
        contentPadding = 12 * density;
        sessionInfo = OMSessionInfo.getInstance();
        // The client is used here only to cancel tagged requests when the view is destroyed.
        client = OlaClient.getInstance(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_recharge_otp, container, false);

        Toolbar toolbar = view.findViewById(ViewIds.otp_toolbar);
        TextView messageView = view.findViewById(ViewIds.otp_message_text);
        TextView legalTextView = view.findViewById(ViewIds.otp_terms_text);
        otpInput = view.findViewById(ViewIds.otp_input);
        errorView = view.findViewById(ViewIds.otp_error_text);
        otpInput.setOTPChangeNotifier(this);
        resendButton = view.findViewById(ViewIds.resend_otp_button);
        submitButton = view.findViewById(ViewIds.submit_otp_button);

        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        // The callback is tied to the view's lifecycle, so it is removed with the view. Both
        // system back and toolbar navigation go through goBack.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        goBack();
                    }
                });
        submitButton.setOnClickListener(this::onSubmitClick);

        resendButton.setOnClickListener(this::onResendClick);

        messageView.setText(requireContext().getString(StringIds.otp_message, sessionInfo.getPhoneNumber()));
        legalTextView.setMovementMethod(CustomMovementMethod.getInstance());
        // A new OTP is requested each time the view is created, for example when the screen is
        // rebuilt after returning from the back stack.
        requestOtp();
        startResendTimer();

        // Observers use the view lifecycle owner, so they stop with the view and are added again
        // when it is re-created.
        otpViewModel.getLoading().observe(getViewLifecycleOwner(), this::onLoadingChanged);
        otpViewModel.getOtpSent().observe(getViewLifecycleOwner(), this::onOtpSendResult);
        otpViewModel.getOtpValidated().observe(getViewLifecycleOwner(), this::onVerifyResult);
        return view;
    }

    private void startResendTimer() {
        resendButton.setEnabled(false);
        // Counts down 15000 ms in 1000 ms ticks. Integer division gives whole seconds for the
        // label, so 9400 ms shows 9.
        resendTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each callback checks visibility before touching the button.
                if (RechargeOtpFragment.this.isVisible()) {
                    resendButton.setText(getString(StringIds.resend_timer, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // If the fragment is not visible when the timer ends, the button stays disabled
                // and keeps its last countdown text.
                if (RechargeOtpFragment.this.isVisible()) {
                    resetResendButton();
                }
            }
        }.start();
    }

    private void onNavigateUp(View v) {
        goBack();
    }

    private void onResendClick(View v) {
        resendOtp();
    }

    private void onSubmitClick(View clicked) {
        // Validation is requested only for a complete code. Otherwise the inline error is shown
        // and no request is made.
        if (otpInput.isComplete()) {
            submitButton.startLoading();
            TwoFAValidateOTPRequest request = new TwoFAValidateOTPRequest(otpInput.getText(), "ola_money",
                    "app", "bbps", "");
            otpViewModel.validateOtp(request);
        } else {
            otpInput.setInlineError(invalidOtpMessage);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with TAG and stops the timer, so no callbacks reach views that
        // are being destroyed.
        client.cancelRequests(new VolleyTag(null, TAG, null));
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (getActivity() != null) {
            Utils.hideKeyboard(getActivity());
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onOtpChanged() {
        // Submit is enabled only while every OTP digit is filled.
        if (otpInput.isComplete()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void onLoadingChanged(Boolean show) {
        // A false value does nothing here. The submit state then depends on onOtpChanged as the
        // user types.
        if (show) {
            submitButton.setEnabled(false);
            otpInput.clear();
        }
    }

    private void onOtpSendResult(Boolean otpSent) {
        if (otpSent) {
            Utils.showMessage(getActivity(), getActivity().getString(StringIds.otp_send_success));
        } else {
            // Send failures appear in the inline error view for 4000 ms, not as a general message.
            Utils.showTimedMessage(errorView, "Failed to send OTP. Please try again.", 4000L);
        }
    }

    private void onVerifyResult(Boolean valid) {
        if (valid) {
            // Payment starts only if the code is still complete when the result arrives. Otherwise
            // nothing further happens here.
            if (otpInput.isComplete()) {
                submitPayment(amount);
            }
        } else {
            otpInput.setInlineError(invalidOtpMessage);
            submitButton.stopLoading();
        }
    }

    @NonNull
    @Override
    public FragmentActivity getParentActivity() {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        return requireActivity();
    }
}
