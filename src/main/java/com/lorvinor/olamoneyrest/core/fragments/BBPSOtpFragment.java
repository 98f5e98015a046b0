/*
 * Runs an OTP step before a bill payment. When its view is created it requests an OTP for the
 * session phone number and bill, starts a 15-second resend countdown, and validates the entered
 * code through TransactionOtpViewModel, whose LiveData results come back through observers. A
 * validated code passes the session bill to BillPaymentViewModel.startPayment, with this fragment
 * as the activity provider. Server replies reach onSuccess and onFailure keyed by response.which:
 * 156 carries a TransferResponse, 760 opens an InAppPaymentDialog, and 752 stores rating details.
 * The dialog's buttons start or retry the transfer through sendComment, and closing the dialog
 * passes transferDone to the session and the rating flow.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.BillPaymentViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the OlaMoneyCallback for transfer, feedback-trigger and name-lookup calls. It supplies
 * its activity to UtilityPaymentController and receives a notice on each change to the OTP input.
 */
public class BBPSOtpFragment extends Fragment implements OlaMoneyCallback, UtilityPaymentController.ParentActivityProvider, CustomOtpTextView.OtpChangeListener {
    public static final String LOG_TAG = "BBPSOtpFragment";

    /**
     * Both view models come from the activity's ViewModelProvider in onCreate, so they are scoped
     * to the activity and outlive this fragment's view.
     */
    BillPaymentViewModel sendMoneyViewModel;
    TransactionOtpViewModel otpViewModel;

    /**
     * Only checked and dismissed here, when a 760 response arrives, if it is showing at that
     * point.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * Recomputed from the session phone number in onCreate and again in showPaymentDialog, where
     * it becomes the dialog's title or subtitle.
     */
    private String number;
    private OlaClient olaClient;
    private OMSessionInfo sessionInfo;
    private TransferResponse transferResponse;
    private boolean showToolbar;
    /**
     * Set true once any 156 success arrives, pending included, and read when the dialog's
     * secondary button closes the activity.
     */
    private boolean transferDone;
    /**
     * Pixel sizes of 25dp and 12dp, computed in onCreate from the display density.
     */
    private float iconSizePx;
    private float smallIconSizePx;
    private RatingDetailResponse ratingDetail;
    /**
     * Chooses the event names, dialog strings and transfer type. Types 1 and 4 use the user
     * wording and 4 adds the beneficiary path; every other value takes the merchant or default
     * branches.
     */
    private int p2pType;
    /**
     * The values "1" and "2" choose placeholder icons. Any other value is loaded as an image.
     */
    private String uri;
    private String phoneNumber;
    /**
     * Replaces the phone number as the transfer recipient only when p2pType is 4 and this value is
     * above zero.
     */
    private long beneficiaryId;
    private String recipientName;
    /**
     * Holds the bill truncated to an int, then the "amount" argument when arguments exist. getInt
     * returns 0 if that key is absent.
     */
    private int sendAmount;
    private InAppPaymentDialog paymentDialog;


    /**
     * Handles the payment dialog's buttons. The primary and tertiary buttons send the transfer,
     * and the secondary one closes the flow.
     */
    private InAppPaymentDialog.ActionListener paymentDialogListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onBottomClick() {
            paymentDialog.dismiss();
        }

        @Override
        public void onPrimaryClick() {
            // Types 2 and 3, like any value other than 1 or 4, share the merchant event name.
            String eventName = null;
            switch (p2pType) {
                case 1:
                    eventName = "send money confirm button click event";
                    break;
                case 4:
                    eventName = "beneficiary send money confirm button click event";
                    break;
                default:
                    eventName = "send money confirm button click event for merchant";
                    break;
            }

            sessionInfo.tagEvent(eventName);
            // Showing progress before sendComment keeps the dialog busy until onSuccess or
            // onFailure replaces that state through showResult.
            paymentDialog.showProgress();
            sendComment();
        }

        @Override
        public void onSecondaryClick() {
            // Records whether a transfer went through, and launches rating only outside the cabs
            // app. It then finishes the activity with result code 100.
            sessionInfo.setOMTransactionDone(transferDone);
            if (!sessionInfo.isThisCabsApp()) {
                Utils.launchRatingFlow(BBPSOtpFragment.this.getContext(), transferDone, ratingDetail);
            }
            if (getActivity() != null) {
                getActivity().setResult(100);
                getActivity().finish();
            }
        }

        @Override
        public void onTertiaryClick() {
            // Returns the dialog to its info state and sends the same transfer again.
            paymentDialog.showInfoState();
            sendComment();
        }
    };
    private TextView timerText;
    private ProgressButton progressButton;

    private CountDownTimer countDownTimer;

    private CustomOtpTextView otpView;

    /**
     * Shown inline both when the code is incomplete on submit and when the server rejects it.
     */
    private String incorrectOtpMessage = "Incorrect OTP";

    /**
     * Callback for the balance refresh. Failure pops the parent activity's back stack; success
     * only tags the p2p pay-success event.
     */
    private final OlaMoneyCallback resultCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse response) {
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onSuccess(OlaResponse response) {
            tagPaySuccessEvent();
        }
    };

    /**
     * Disables the resend text for 15 seconds and updates it each second. Integer division shows
     * whole seconds rounded down, so 9,600 ms left reads as 9. Each call stores a new timer in
     * countDownTimer.
     */
    private void startResendTimer() {
        timerText.setEnabled(false);
        countDownTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer keeps running after the view is hidden, and getString throws once the
                // fragment is detached, so ticks and the finish only touch the UI while it is
                // visible.
                if (isVisible()) {
                    timerText.setText(getString(StringIds.resend_otp_in_seconds, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (isVisible()) {
                    enableResend();
                }
            }
        }.start();
    }

    /**
     * Pops this fragment when the parent manager has back-stack entries. Otherwise the fragment is
     * the root, so the whole activity finishes. The toolbar's navigation button and the system
     * back press both use this.
     */
    private void goBack() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    private void onNavigationClick(View v) {
        goBack();
    }

    /**
     * Checks locally that the input is complete before any network call. The server result then
     * arrives through the getOtpValidated observer, not through this method.
     */
    private void onSubmitClicked(View v) {
        // if otp is entered locally, make request
        if (otpView.isComplete()) {
            progressButton.startLoading();
            // Sends the typed code together with fixed context strings for the bbps flow.
            TwoFAValidateOTPRequest request = new TwoFAValidateOTPRequest(otpView.getText(), "ola_money", "app", "bbps", "");
            otpViewModel.validateOtp(request);
        } else {
            otpView.setInlineError(incorrectOtpMessage);
        }
    }

    private void onResendClicked(View v) {
        resendOtp();
    }

    /**
     * Runs when the reset LiveData emits. Only true disables submit and wipes the digits; false
     * leaves the input as it is.
     */
    private void onOtpValidityChanged(Boolean valid) {
        if (valid) {
            progressButton.setEnabled(false);
            otpView.clear();
        }
    }

    /**
     * Each send result, success or failure, wipes the input and disables submit until a full code
     * is typed again. On failure a snackbar anchored at errorAnchor shows for 4 seconds.
     */
    private void onSendOtpResult(TextView errorAnchor, Boolean result) {
        progressButton.setEnabled(false);
        otpView.clear();
        if (result) {
            Utils.showToast(getActivity(), getActivity().getString(StringIds.otp_sent_message));
        } else {
            Utils.showSnackbar(errorAnchor, "Failed to send OTP. Please try again.", 4000);
        }
    }

    /**
     * A positive result only starts payment if the input is still complete, because the user may
     * have edited it while the request was in flight. The amount paid is the session bill, not
     * sendAmount.
     */
    private void onValidateResult(Boolean result) {
        if (result) {
            if (otpView.isComplete()) {
                validateOtp(OMSessionInfo.getInstance().getBill());
            } else {
                progressButton.stopLoading();
            }
        } else {
            otpView.setInlineError(incorrectOtpMessage);
            progressButton.stopLoading();
        }
    }

    /**
     * Types 1 to 4 each have their own event, and any other value tags nothing.
     */
    private void tagPaySuccessEvent() {
        switch (p2pType) {
            case 1:
                sessionInfo.tagEvent("p2p load pay success");
                break;
            case 2:
                sessionInfo.tagEvent("p2p merchant load pay success");
                break;
            case 3:
                sessionInfo.tagEvent("p2p merchant QR load pay success");
                break;
            case 4:
                sessionInfo.tagEvent("p2p beneficiary load pay success");
                break;
            default:
                break;
        }
    }

    /**
     * Called on each change to the OTP input. Submit stays enabled only while a full code is
     * present.
     */
    @Override
    public void onOtpChanged() {
        if (otpView.isComplete()) { // otp is valid format
            progressButton.setEnabled(true);
        } else {
            progressButton.setEnabled(false);
        }
    }

    /**
     * If requireActivity throws because the fragment is detached, getActivity is tried instead,
     * and its result, which can be null, is returned.
     */
    @NonNull
    @Override
    public FragmentActivity getParentActivity() {
        FragmentActivity activity = null;
        try {
            activity = requireActivity();
        } catch (Exception e) {
            try {
                activity = getActivity();
            } catch (Exception ex) {
                // no activity available, null is returned
            }
        }
        return activity;
    }
    /**
     * Flattens a transfer into string pairs for analytics events. A null transfer gives an empty
     * map. Object fields go through String.valueOf, so a null one becomes the text "null".
     */
    public Map<String, String> transferToAttributes(
            TransferResponse transferResponse) {
        Map<String, String> transferAttributes = new HashMap<>();

        if (transferResponse != null) {
            transferAttributes.put("ID", Integer.toString(transferResponse.id));
            transferAttributes.put("amount", Integer.toString(transferResponse.amount));
            transferAttributes.put("initiatorType", transferResponse.initiatorType);
            transferAttributes.put("initiatorId", String.valueOf(transferResponse.initiatorOriginalId));
            transferAttributes.put("acceptorType", transferResponse.acceptorType);
            transferAttributes.put("acceptorId", String.valueOf(transferResponse.acceptorOriginalId));
            transferAttributes.put("type", transferResponse.type);
            transferAttributes.put("status", transferResponse.status);
            transferAttributes.put("message", transferResponse.message);
            transferAttributes.put("validUpto", String.valueOf(transferResponse.validUpto));
            transferAttributes.put("createdAt", String.valueOf(transferResponse.createdAt));
            transferAttributes.put("updatedAt", String.valueOf(transferResponse.updatedAt));
            transferAttributes.put("transactionLinkId", Integer.toString(transferResponse.transactionLinkId));
        }
        Log.e("attributes", transferAttributes.toString());
        return transferAttributes;
    }

    /**
     * Builds the request from the session phone number and the bill as text; a bill of 250.0
     * becomes "250.0". The outcome arrives through the getOtpSent observer.
     */
    private void requestOtp() {
        boolean requireVerification = OMSessionInfo.getInstance().isThisCabsApp();
        GenerateOTPRequest generateOTPRequest = new GenerateOTPRequest(sessionInfo.getPhoneNumber(), String.valueOf(OMSessionInfo.getInstance().getBill()), "ola_money", "app", "bbps", "");
        otpViewModel.generateOtp(generateOTPRequest);
    }

    /**
     * Asks for a new code and restarts the 15-second lock on the resend text.
     */
    void resendOtp() {
        requestOtp();
        startResendTimer();
    }

    /**
     * Builds the recipient dialog. When p2pType is 3 or initTransfer is true it opens in the
     * progress state and starts the transfer at once; otherwise the user confirms with the primary
     * button. Both callers in this class pass false.
     */
    private void showPaymentDialog(boolean initTransfer) {
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        builder.setFlowType(101);

        number = Utils.formatPhoneNumber(phoneNumber);

        // With a name, the name is the title and the formatted number the subtitle. Without a
        // name, the number is the title and the subtitle is empty.
        builder.setMessage(recipientName == null ? number : recipientName,
                recipientName == null ? "" : number);

        // Holds the title, success, pending and failure strings in that order. The merchant set
        // also switches the placeholder icon.
        int resourceIds[] = new int[4];
        int fallbackIcon = ResourceIdTable.ic_user_placeholder;

        if (p2pType == 1 || p2pType == 4) {
            resourceIds[0] = StringIds.send_money_dialog_title;
            resourceIds[1] = StringIds.send_money_dialog_success;
            resourceIds[2] = StringIds.send_money_dialog_pending;
            resourceIds[3] = StringIds.send_money_dialog_failure;
        } else {
            resourceIds[0] = StringIds.pay_merchant_dialog_title;
            resourceIds[1] = StringIds.pay_merchant_dialog_success;
            resourceIds[2] = StringIds.pay_merchant_dialog_pending;
            resourceIds[3] = StringIds.pay_merchant_dialog_failure;
            fallbackIcon = ResourceIdTable.ic_merchant_placeholder;
        }

        builder.setResourceIds(0, resourceIds[0], resourceIds[1], resourceIds[2], resourceIds[3]);

        // "1" prefers an initial-letter icon, "2" always uses the placeholder, and any other value
        // is tried as an image first.
        if ("1".equals(uri)) {
            if (!TextUtils.isEmpty(recipientName)) {
                // The isEmpty check guarantees charAt(0) has a character to read.
                builder.setDrawable(Utils.createInitialDrawable(getContext(), recipientName.charAt(0), iconSizePx, smallIconSizePx));
            } else {
                builder.setIconRes(fallbackIcon);
            }
        } else if ("2".equals(uri)) {
            builder.setIconRes(fallbackIcon);
        } else {
            Bitmap avatar = null;
            if (!sessionInfo.isThisCabsApp()) {
                // Image loading is skipped in the cabs app, so avatar stays null and the initial
                // or placeholder branch runs.
                avatar = Utils.loadBitmapFromUri(getContext(), uri, iconSizePx);
            }
            if (avatar != null) {
                builder.setBitmap(avatar);
            } else {
                if (!TextUtils.isEmpty(recipientName)) {
                    builder.setDrawable(Utils.createInitialDrawable(getContext(), recipientName.charAt(0), iconSizePx, smallIconSizePx));
                } else {
                    builder.setIconRes(fallbackIcon);
                }
            }
        }

        if (p2pType == 3 || initTransfer) {
            builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
            sendComment();
        }

        // The amount is shown as an integer string, so 250 shows as "250".
        builder.setAmount(String.valueOf(sendAmount));

        paymentDialog = builder.create(getContext());

        paymentDialog.setActionListener(paymentDialogListener);
        paymentDialog.show();
    }

    /**
     * Restores the resend label and makes the resend text clickable again once the countdown ends.
     */
    private void enableResend() {
        timerText.setText(getResources().getString(StringIds.resend_otp));
        timerText.setEnabled(true);
    }

    /**
     * Starts the payment rather than checking a code. The button stops loading and the input
     * clears as soon as payment starts, without waiting for its outcome.
     */
    private void validateOtp(Double amount) {
        sendMoneyViewModel.startPayment(this, amount);
        progressButton.stopLoading();
        otpView.clear();
    }

    /**
     * Does nothing when olaClient is null. For example, p2pType 4 with beneficiaryId 12 sends
     * recipient "12" as a "beneficiary" transfer, while p2pType 4 with beneficiaryId 0 sends the
     * phone number as a "user" transfer.
     */
    private void sendComment() {
        String type = "merchant";

        if (olaClient != null) {
            if (!sessionInfo.isThisCabsApp()) {
                olaClient.submitFeedbackTrigger(FeedbackTriggerEnum.P2P, this);
            }

            if (p2pType == 1 || p2pType == 4) {
                type = "user";
            }

            // the recipient name is only sent for user transfers
            String recipientId = phoneNumber;
            String name = p2pType == 1 ? recipientName : null;
            if (p2pType == 4 && beneficiaryId > 0) {
                recipientId = String.valueOf(beneficiaryId);
                type = "beneficiary";
            }

            // Replies come back to this fragment's onSuccess and onFailure, whose 156 branch reads
            // a TransferResponse.
            olaClient.transferMoney(recipientId, sendAmount, "comment", name, type, this, new VolleyTag(getActivity().getLocalClassName(), LOG_TAG, LOG_TAG), "");
        }
    }

    /**
     * Resolves the amount, the view models, the session and the arguments before any view exists,
     * because onCreateView and the dialog depend on them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("amount_", "BBPSOtpFragment2");
        // The cast drops the fraction, so a bill of 99.75 becomes 99.
        sendAmount = (int) OMSessionInfo.getInstance().getBill();

        sendMoneyViewModel = new ViewModelProvider(requireActivity()).get(BillPaymentViewModel.class);
        otpViewModel = new ViewModelProvider(requireActivity()).get(TransactionOtpViewModel.class);

        // disable screenshots
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        sessionInfo = OMSessionInfo.getInstance();

        olaClient = OlaClient.getInstance(getContext());
        phoneNumber = sessionInfo.getPhoneNumber();

        Bundle args = getArguments();
        // Without arguments p2pType stays 0 and takes the default branch of every switch.
        // sendAmount keeps the truncated bill.
        if(args != null) {
            uri = args.getString("uri");
            recipientName = args.getString("name");
            number = args.getString("number");
            sendAmount = args.getInt("amount");
            // Defaults to 1 when arguments exist but lack this key.
            p2pType = args.getInt("p2p_type", 1);
            showToolbar = args.getBoolean("show_toolbar", true);

            number = Utils.formatPhoneNumber(phoneNumber);

            beneficiaryId = args.getLong("beneficiary", 0);
        }


        // On a density of 3.0 this gives 75 px icons and 36 px small icons.
        float density = getResources().getDisplayMetrics().density;
        iconSizePx =  density * 25;
        smallIconSizePx = density * 12;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wires the input, timer and buttons, requests the first OTP, and binds the view-model
        // observers to the view lifecycle.
        View view = inflater.inflate(LayoutIds.fragment_bbps_otp, container, false);

        Toolbar toolbar = view.findViewById(ViewIds.otp_toolbar);

        TextView titleText = view.findViewById(ViewIds.otp_title);
        TextView infoText = view.findViewById(ViewIds.otp_info_text);
        TextView errorAnchor = view.findViewById(ViewIds.error_anchor);

        otpView = view.findViewById(ViewIds.otp_input);
        otpView.setOTPChangeNotifier(this);

        timerText = view.findViewById(ViewIds.otp_resend_timer);
        progressButton = view.findViewById(ViewIds.otp_submit_button);

        // The toolbar's navigation button and the back-press callback below both go through
        // goBack. The callback is tied to the view lifecycle, so it is removed with the view.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // back press listener
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });

        // click listeners
        progressButton.setOnClickListener(this::onSubmitClicked);
        timerText.setOnClickListener(this::onResendClicked);

        // Shows the session phone number the code was sent to.
        titleText.setText(requireContext().getString(StringIds.otp_sent_to_number, phoneNumber));
        infoText.setMovementMethod(CustomMovementMethod.getInstance());

        // Runs on every view creation, so a view rebuilt from the back stack requests a fresh code
        // and restarts the countdown.
        requestOtp();
        startResendTimer();

        // These observers stop with the view. LiveData still delivers its latest value when one is
        // registered after the request.
        otpViewModel.getOtpReset().observe(getViewLifecycleOwner(), this::onOtpValidityChanged);

        otpViewModel.getOtpSent().observe(getViewLifecycleOwner(),
                (result) -> onSendOtpResult(errorAnchor, result)
        );
        otpViewModel.getOtpValidated().observe(getViewLifecycleOwner(), this::onValidateResult);

        // Refreshes the wallet balance, and resultCallback pops the back stack if that refresh
        // fails.
        OlaClientHelper.refreshBalance(olaClient, requireContext(), resultCallback,
                new VolleyTag(null, LOG_TAG, null));

        return view;
    }

    /**
     * Cancels pending requests that carry this fragment's LOG_TAG tag before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (olaClient != null) {
            olaClient.cancelRequests(new VolleyTag(null, LOG_TAG, null));
        }

        super.onDestroyView();
    }

    /**
     * Handles request code 304 only when the result carries the "RazorPay_Result" boolean. True
     * refreshes the balance; false resets the input and steps back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 304:
                if(data != null && data.hasExtra("RazorPay_Result")) {
                    boolean result = data.getBooleanExtra("RazorPay_Result", false);
                    Toast.makeText(requireActivity(), result + ": Result", Toast.LENGTH_SHORT);

                    if(result) {
                        OlaClientHelper.refreshBalance(olaClient, getContext(), resultCallback, new VolleyTag(null, LOG_TAG, null));
                    } else {
                        // go back
                        progressButton.stopLoading();
                        otpView.clear();
                        getActivity().onBackPressed();
                    }
                }

                break;
        }
    }

    /**
     * Replies can arrive after the fragment is removed, so nothing runs unless it is still added.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }

        String message = "";

        // 156 carries a failed transfer.
        switch (response.which) {
            case 156:
                if (response.data instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) response.data;
                    message = errorResponse.message;
                } else {
                    message = response.message;
                }

                // The failure_reason attribute is attached only when the message is not empty;
                // otherwise types 2 and 3 tag their event without attributes.
                Map<String, String> failureAttributes = null;
                if (!TextUtils.isEmpty(message)) {
                    final String failureReason = message;
                    failureAttributes = new HashMap<String, String>() {{
                        put("failure_reason", failureReason);
                    }};
                }

                switch (p2pType) {
                    case 2:
                        if (failureAttributes == null) {
                            sessionInfo.tagEvent("Pay phone number payment failure");
                        } else {
                            sessionInfo.tagEvent("Pay phone number payment failure", failureAttributes);
                        }
                        break;
                    case 3:
                        if (failureAttributes == null) {
                            sessionInfo.tagEvent("Pay payment failed");
                        } else {
                            sessionInfo.tagEvent("Pay payment failed", failureAttributes);
                        }
                        break;
                    case 4:
                        sessionInfo.tagEvent("send money beneficiary failure event", new HashMap<String, String>() {{
                            put("send money amount attribute", sendAmount + "");
                            put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                        }});
                        break;
                    default:
                        sessionInfo.tagEvent("send money failure event", new HashMap<String, String>() {{
                            put("send money amount attribute", sendAmount + "");
                            put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                        }});
                        break;
                }

                // This event is tagged in addition to the type-specific one above, for every type.
                OMSessionInfo.getInstance().tagEvent("send money failure event", new HashMap<String, String>() {{
                    put("send money amount attribute", sendAmount + "");
                    put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                }});

                // Result code 103 marks a failure. The dialog message is taken from the same
                // ErrorResponse or response message as above.
                InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                resultWrapper.resultCode = 103;
                resultWrapper.isSuccess = false;
                resultWrapper.showExtraLayout = true;
                resultWrapper.dialogMessage = (response.data instanceof ErrorResponse ? ((ErrorResponse)response.data).message : response.message);

                paymentDialog.showResult(resultWrapper);

                break;
            // A failed name lookup still opens the dialog, with the name left as it was.
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // show dialog
                showPaymentDialog(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    /**
     * Like onFailure, ignores replies that arrive after the fragment is removed.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        if (!isAdded()) {
            return;
        }

        switch (response.which) {
            case 156:
                transferResponse = (TransferResponse)response.data;
                Log.e("transferresponse", transferResponse.toString());
                Map<String, String> transferAttributes = transferToAttributes(transferResponse);
                Log.e("getAttribute", transferAttributes.toString());
                InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                resultWrapper.isSuccess = true;
                // Only a case-insensitive "pending" status gets code 101 and the server message.
                // Any other status is shown as success with code 100.
                if ("pending".equalsIgnoreCase(transferResponse.status)) {
                    // Pending Transaction
                    OMSessionInfo.getInstance().tagEvent("send money pending event", transferAttributes);
                    resultWrapper.resultCode = 101;
                    Log.e("attributes", transferAttributes.toString()+"pending");
                    resultWrapper.dialogMessage = transferResponse.message;

                    switch (p2pType) {
                        case 2:
                            sessionInfo.tagEvent("Pay phone number payment pending");
                            break;
                        case 3:
                            sessionInfo.tagEvent("Pay payment pending");
                            break;
                        case 4:
                            sessionInfo.tagEvent("send money beneficiary pending event");
                            break;
                        default:
                            Log.e("attributes", transferAttributes.toString()+"pending_d");
                            sessionInfo.tagEvent("send money pending event", transferAttributes);
                            break;
                    }

                } else {
                    // Successful Transaction
                    OMSessionInfo.getInstance().tagEvent("send money success event", transferAttributes);

                    switch (p2pType) {
                        case 2:
                            sessionInfo.tagEvent("Pay phone number payment successful");
                            break;
                        case 3:
                            sessionInfo.tagEvent("Pay payment successful");
                            break;
                        case 4:
                            sessionInfo.tagEvent("send money beneficiary success event");
                            break;
                        default:
                            Log.e("attributes", transferAttributes.toString()+"suc");
                            sessionInfo.tagEvent("send money success event", transferAttributes);
                            break;
                    }

                    resultWrapper.resultCode = 100;
                }

                paymentDialog.showResult(resultWrapper);
                // Set for pending results too, so closing the dialog reports a finished
                // transaction in either case.
                transferDone = true;

                break;
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (response.data instanceof MerchantNameResponse) {
                    sessionInfo.tagEvent("Pay phone number name fetched");

                    // The fetched name replaces recipientName, so the dialog shows it as the title
                    // over the formatted number.
                    recipientName = ((MerchantNameResponse)response.data).name;
                }

                showPaymentDialog(false);
                break;
            // Stored for launchRatingFlow, which runs when the dialog's secondary button closes
            // the flow.
            case 752:
                if (response.data instanceof RatingDetailResponse) {
                    ratingDetail = (RatingDetailResponse) response.data;
                }
                break;
            default:
                break;
        }
    }
}
