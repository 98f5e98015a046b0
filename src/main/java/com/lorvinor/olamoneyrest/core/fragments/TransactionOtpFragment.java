/*
 * Collects a one-time password for a wallet transfer, checks it through a view model shared with
 * the activity, then validates amount, recipient number and balance before opening an
 * InAppPaymentDialog that sends the transfer. onCreate requests the OTP when the checkbox argument
 * is false; otherwise the request waits for the beneficiary view model's event, which first sets
 * the static transactionType and beneficiaryRef used by the generate, validate and transfer calls.
 * A valid OTP leads to validateAndProceed, which opens either a low-balance dialog or the payment
 * flow. Network results return through onSuccess and onFailure, keyed by the response's which
 * value; these update the dialog and tag analytics events.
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
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.AddBeneficiaryViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.Utils;
import com.lorvinor.olamoneyrest.utils.UtilityPaymentController;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TransactionOtpFragment extends Fragment implements OlaMoneyCallback, UtilityPaymentController.ParentActivityProvider, CustomOtpTextView.OtpChangeListener {
    /**
     * Public and static, so the value is shared by every instance; newInstance overwrites it with
     * its ref argument.
     */
    public static String entityType = "entity_type";
    private static final String screenTag = "TransactionOtpFragment";
    /**
     * Static, so it is shared across instances. newInstance and handleOtpEvent both write it, and
     * requestOtp, onSubmitClicked and requestTransferComment read whichever value was written
     * last.
     */
    private static String transactionType;
    /**
     * Set in onCreate from the "checkbox" argument, which defaults to false. When false, onCreate
     * requests the OTP at once; when true, the request waits for the beneficiary event handled in
     * handleOtpEvent.
     */
    public static Boolean checkboxChecked;
    /**
     * An empty string means no beneficiary reference. The same value goes into the OTP generate
     * request, the validate request and transferMoney.
     */
    private static String beneficiaryRef = "";
    TransactionOtpViewModel otpViewModel;
    /**
     * Set by validateAndProceed. onActivityResult reads it to choose between the postpaid status
     * fetch and the helper fetch.
     */
    boolean isLowBalance = false;
    /**
     * Fallback inline error text. It is replaced by the view model's error message when one is
     * present.
     */
    private String otpError = "Incorrect OTP";
    /**
     * Read from the session in onCreate and compared with amount. It is re-read only in the
     * low-balance dialog's onCancelRequested.
     */
    private double walletBalance;
    private CountDownTimer resendTimer;
    /**
     * A value of 0 or less makes validateAndProceed stop the loader and do nothing else.
     */
    private int amount;
    /**
     * Display form of the number. onCreate builds it from the space-stripped number, and
     * showPaymentDialog formats it again before showing it.
     */
    private String phoneNumber;
    /**
     * The "number" argument with spaces removed, e.g. "98765 43210" becomes "9876543210". It must
     * be exactly 10 characters to pass validateAndProceed, and it is the transfer ref unless
     * beneficiaryId is positive.
     */
    private String recipientNumber;
    private String comments;
    private CustomOtpTextView otpTextView;
    private boolean showToolbar;
    private InAppPaymentDialog paymentDialog;
    /**
     * Read from "p2p_type", default 1. It picks the analytics event names and dialog strings.
     * Value 2 adds a merchant-name lookup before the dialog, and value 3 opens the dialog in
     * progress state and transfers at once.
     */
    private int p2pType;
    /**
     * Pixel sizes derived from screen density in onCreate; at density 2.0 iconSize is 50 and
     * textSize is 24.
     */
    private float iconSize;
    private float textSize;
    private OMSessionInfo sessionInfo;
    private TextView resendOtpView;
    private ProgressButton verifyButton;
    private OlaClient olaClient;
    private TextView infoTextView;
    private AddBeneficiaryViewModel beneficiaryViewModel;
    /**
     * Shown only on the p2pType 2 path while the merchant name is fetched. The which-760 branches
     * of onSuccess and onFailure dismiss it.
     */
    private AlertDialog progressDialog;
    private String recipientName;
    /**
     * Read from "beneficiary", default 0. A positive value replaces the transfer ref and sets the
     * entity to "beneficiary".
     */
    private long beneficiaryId;
    /**
     * Stored from a which-752 success and passed to the rating feedback in onSecondaryClick. It
     * stays null if that response never arrives.
     */
    private RatingDetailResponse ratingDetail;
    /**
     * Besides a real URI, the values "1" and "2" select the letter or placeholder icon branches in
     * showPaymentDialog instead of loading a bitmap.
     */
    private String imageUri;
    private Long beneficiaryRefId;
    private TransferResponse transferResponse;
    /**
     * Set true once a which-156 success has been shown in the dialog. onSecondaryClick hands it to
     * the session and to the rating feedback.
     */
    private boolean transactionDone;
    /**
     * Observed with this fragment as owner in onCreateView, so it keeps receiving beneficiary OTP
     * status for as long as this fragment lives, not just this view.
     */
    private Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> otpEventObserver = event -> {
        handleOtpEvent(event);
    };

    /**
     * Disables resend for 15 seconds with one-second ticks. Remaining time is shown in whole
     * seconds by integer division, so 9,700 ms left shows 9. Text updates and the final re-enable
     * happen only while the fragment is visible.
     */
    private void startResendTimer() {
        resendOtpView.setEnabled(false);
        resendTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isVisible())
                    resendOtpView.setText(getString(R.string.resend_otp_timer, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (isVisible())
                    enableResend();
            }
        }.start();
    }

    /**
     * Called by the beneficiary LiveData observer. A null from getContentIfNotHandled means there
     * is no unhandled content, so nothing is requested. On Success the reference from the response
     * body switches the flow to the combined type. Any other status falls back to plain "p2p" with
     * an empty reference. Either way an OTP is requested with the new values.
     */
    private void handleOtpEvent(OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>> event) {
        NetworkStatus<ValidateBeneficiaryOtp> contentIfNotHandled = event.getContentIfNotHandled();
        if (contentIfNotHandled == null) return;
        if (contentIfNotHandled instanceof NetworkStatus.Success) {
            beneficiaryRefId = event.peekContent().getBody().beneficiaryRef;
            beneficiaryRef = beneficiaryRefId.toString();
            transactionType = "p2p_and_beneficiary_addition";
        } else {
            beneficiaryRef = "";
            transactionType = "p2p";
        }
        requestOtp();
    }

    private void onBackClicked(View view) {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Only a complete OTP is sent for validation, together with the current static transactionType
     * and beneficiaryRef; the result comes back through the otpValidated observer. An incomplete
     * one shows the view model's latest error message, or the stored otpError when that message is
     * null.
     */
    private void onSubmitClicked(View view) {
        if (otpTextView.isComplete()) {
            verifyButton.startLoading();
            TwoFAValidateOTPRequest validateRequest = new TwoFAValidateOTPRequest(
                    otpTextView.getText(), "ola_money", "app", transactionType, beneficiaryRef
            );
            otpViewModel.validateOtp(validateRequest);
        } else {
            String message = otpViewModel.getErrorMessage().getValue();
            if (message != null) otpError = message;
            otpTextView.setInlineError(otpError);
        }
    }

    private void onResendClicked(View view) {
        resendOtp();
    }

    /**
     * Bound to the view model's loading LiveData in onCreateView. A true value disables verify and
     * clears the input, so the user cannot submit while a request is in flight.
     */
    private void onInputValidityChanged(Boolean isValid) {
        if (isValid) {
            verifyButton.setEnabled(false);
            otpTextView.clear();
        }
    }

    /**
     * Both outcomes disable verify and clear the input so a fresh code must be typed. Only the
     * feedback differs: a toast on success, a 4-second snackbar on failure.
     */
    private void onOtpSent(Boolean success) {
        verifyButton.setEnabled(false);
        otpTextView.clear();
        if (success) {
            Utils.showToast(getActivity(), getActivity().getString(R.string.otp_sent_success));
        } else {
            Utils.showSnackbar(infoTextView, "Failed to send OTP. Please try again.", 4000L);
        }
    }

    private void setOtpError(String s) {
        otpError = s;
    }

    /**
     * Bound to otpValidated. True continues to the transfer checks. False registers setOtpError on
     * the error-message LiveData so otpError follows the view model, shows the inline error and
     * stops the loader.
     */
    private void onValidationResult(Boolean isValid) {
        if (isValid) {
            validateAndProceed();
        } else {
            otpViewModel.getErrorMessage().observe(this.getViewLifecycleOwner(), (String s) -> setOtpError(s));
            otpTextView.setInlineError(otpError);
            verifyButton.stopLoading();
        }
    }

    /**
     * Only uri, name, number, amount and checkbox go into the bundle, so onCreate falls back to
     * p2p_type 1, show_toolbar true and beneficiary 0. key and ref are written to static fields
     * immediately, not to the arguments, so they also affect any other live instance.
     */
    public static TransactionOtpFragment newInstance(String imageUrl, String name, String number,
                                                     int amount, String key, String ref, Boolean checkbox) {
        TransactionOtpFragment fragment = new TransactionOtpFragment();
        Bundle args = new Bundle();
        args.putString("uri", imageUrl);
        args.putString("name", name);
        args.putString("number", number);
        args.putInt("amount", amount);
        args.putBoolean("checkbox", checkbox);
        fragment.setArguments(args);
        transactionType = key;
        entityType = ref;
        return fragment;
    }

    /**
     * Runs after a valid OTP. The checks run in order: positive amount, a 10-character recipient
     * number, not the user's own number, then enough balance. For example, amount 500 with
     * walletBalance 300.0 takes the low-balance path, while amount 200 tags an event for the
     * p2pType and calls startTransfer(false).
     */
    private void validateAndProceed() {
        if (amount > 0) {
            if (!TextUtils.isEmpty(comments)) {
                sessionInfo.tagEvent("send money comments entered event");
                verifyButton.stopLoading();
            }
            Utils.hideKeyboard(getActivity());
            if (TextUtils.isEmpty(recipientNumber) || recipientNumber.length() != 10) {
                Utils.showSnackbar(infoTextView, getString(R.string.invalid_mobile_number), 4000L);
                verifyButton.stopLoading();
            } else {
                String currentUserNum = sessionInfo.getPhoneNumber();
                // The check is a substring test of the session number against phoneNumber, not an
                // exact match.
                if (!TextUtils.isEmpty(currentUserNum) && currentUserNum.contains(phoneNumber)) {
                    Utils.showSnackbar(infoTextView, getString(R.string.cannot_send_money_to_self), 4000L);
                    verifyButton.stopLoading();
                    return;
                } else if (amount > walletBalance) {
                    isLowBalance = true;
                    verifyButton.stopLoading();
                    if (otpTextView.isComplete()) {
                        DialogFragment fragment = LowBalanceAlertDialogFragment.newInstance(
                                lowBalanceListener, String.valueOf(amount)
                        );
                        otpTextView.clear();
                        fragment.show(requireActivity().getSupportFragmentManager(), "Low Balance Fragment");
                    }
                } else {
                    isLowBalance = false;
                    switch (p2pType) {
                        case 2:
                            sessionInfo.tagEvent("Pay phone number enter - pay click");
                            break;
                        case 1:
                            sessionInfo.tagEvent("send money button click event",
                                    new HashMap<String, String>() {{
                                        put("send money amount attribute", String.valueOf(amount));
                                    }});
                            break;
                        case 3:
                            sessionInfo.tagEvent("Pay confirm clicked");
                            break;
                        case 4:
                            sessionInfo.tagEvent("send money beneficiary button click event");
                            break;
                        default:
                            break;
                    }
                    startTransfer(false);
                }
            }
        } else {
            verifyButton.stopLoading();
        }
    }

    /**
     * Reached from the low-balance dialog callbacks and from paymentCallback's success. After
     * tagging, it calls startTransfer(true), which opens the payment dialog already in progress
     * state and sends the transfer without waiting for a confirm tap.
     */
    private void handlePaymentSuccess() {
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
        startTransfer(true);
    }

    /**
     * The OTP is generated for the session user's number, not the recipient's, with the amount as
     * a string. The outcome reaches onOtpSent through the view model's otpSent LiveData.
     */
    private void requestOtp() {
        boolean isCabsApp = Boolean.valueOf(OMSessionInfo.getInstance().isThisCabsApp());
        GenerateOTPRequest otpRequest = new GenerateOTPRequest(sessionInfo.getPhoneNumber(), String.valueOf(amount),
                "ola_money", "app", transactionType, beneficiaryRef);
        otpViewModel.generateOtp(otpRequest);
    }

    /**
     * For p2pType 2 a progress dialog is shown and the merchant name is fetched; the which-760
     * callbacks then open the payment dialog with autoApplyNow false. Without a client, or for any
     * other type, the dialog opens directly.
     */
    private void startTransfer(boolean autoApplyNow) {
        if (p2pType == 2) {
            progressDialog = LollipopAlertDialog.showProgressDialog(getContext(), getString(R.string.please_wait));
            if (olaClient == null) {
                showPaymentDialog(autoApplyNow);
            } else {
                olaClient.fetchMerchantName(recipientNumber, this);
            }
        } else {
            showPaymentDialog(autoApplyNow);
        }
    }

    /**
     * Builds and shows the confirmation dialog. It is titled with recipientName when known, with
     * the number as subtext, or with the number alone otherwise. The icon, strings and initial
     * state depend on imageUri, p2pType and autoApplyNow. The dialog reports clicks to
     * paymentDialogListener.
     */
    private void showPaymentDialog(boolean autoApplyNow) {
        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        builder.setFlowType(101);
        phoneNumber = Utils.formatPhoneNumber(phoneNumber);
        builder.setMessage(recipientName == null ? phoneNumber : recipientName, recipientName == null ? "" : phoneNumber);

        @DrawableRes
        int icon = R.drawable.ic_user_placeholder;
        // Types 1 and 4 use the send-money strings and the user placeholder. Every other type uses
        // the pay-merchant strings and the merchant placeholder.
        if (p2pType == 1 || p2pType == 4) {
            builder.setResourceIds(0, R.string.send_money_title, R.string.send_money_confirm,
                    R.string.send_money_success, R.string.send_money_failure);
        } else {
            icon = R.drawable.ic_merchant_placeholder;
            builder.setResourceIds(0, R.string.pay_merchant_title, R.string.pay_merchant_confirm,
                    R.string.pay_merchant_success, R.string.pay_merchant_failure);
        }

        // "1" prefers a letter drawable from the name's first character, and "2" always uses the
        // placeholder icon. Any other value is loaded as a bitmap, which is skipped when
        // isThisCabsApp is true, with the letter drawable and then the placeholder as fallbacks.
        if ("1".equals(imageUri)) {
            if (!TextUtils.isEmpty(recipientName)) {
                builder.setDrawable(Utils.getLetterDrawable(getContext(), recipientName.charAt(0), iconSize, textSize));
            } else {
                builder.setIconRes(icon);
            }
        } else if ("2".equals(imageUri)) {
            builder.setIconRes(icon);
        } else {
            Bitmap bitmap = sessionInfo.isThisCabsApp() ? null : Utils.getBitmapFromUri(getContext(), imageUri, iconSize);
            if (bitmap != null) {
                builder.setBitmap(bitmap);
            } else if (!TextUtils.isEmpty(recipientName)) {
                builder.setDrawable(Utils.getLetterDrawable(getContext(), recipientName.charAt(0), iconSize, textSize));
            } else {
                builder.setIconRes(icon);
            }
        }

        // In these cases the transfer is sent while the dialog opens. Otherwise it waits for
        // onPrimaryClick.
        if (p2pType == 3 || autoApplyNow) {
            builder.setState(InAppPaymentDialog.PaymentState.PROGRESS_STATE);
            requestTransferComment();
        }
        builder.setAmount(String.valueOf(amount));
        paymentDialog = builder.create(getContext());
        paymentDialog.setActionListener(paymentDialogListener);
        paymentDialog.show();
    }

    private void enableResend() {
        resendOtpView.setText(getResources().getString(R.string.resend_otp));
        resendOtpView.setEnabled(true);
    }

    /**
     * Sends the transfer itself, after a feedback trigger unless isThisCabsApp is true, and does
     * nothing when olaClient is null. Entity is "user" for the two p2p types and "merchant"
     * otherwise; a positive beneficiaryId overrides both. For example, "p2p" with id 0 sends ref
     * recipientNumber as "user", while id 42 sends ref "42" as "beneficiary". The name goes only
     * with p2pType 1.
     */
    private void requestTransferComment() {
        if (olaClient != null) {
            if (!sessionInfo.isThisCabsApp()) {
                olaClient.submitFeedbackTrigger(FeedbackTriggerEnum.P2P, this);
            }
            String entity = !Objects.equals(transactionType, "p2p")
                    && !Objects.equals(transactionType, "p2p_and_beneficiary_addition") ? "merchant" : "user";
            String ref = recipientNumber;
            String name = p2pType == 1 ? recipientName : null;
            if (beneficiaryId > 0) {
                ref = String.valueOf(beneficiaryId);
                entity = "beneficiary";
            }
            olaClient.transferMoney(ref, amount, "comment", name,
                    entity, this, new VolleyTag(getActivity().getLocalClassName(), screenTag, screenTag), beneficiaryRef);
        }
    }

    /**
     * Keeps verify enabled only while every OTP digit is filled.
     */
    @Override
    public void onOtpChanged() {
        verifyButton.setEnabled(otpTextView.isComplete());
    }

    /**
     * Flattens the transfer response into string attributes for analytics. A null response gives
     * an empty map. Nullable fields become the text "null" through String.valueOf.
     */
    public Map<String, String> buildTransferAttributes(TransferResponse transferResponse) {
        HashMap<String, String> map = new HashMap<>();
        if (transferResponse != null) {

            map.put("ID", Integer.toString(transferResponse.id));
            map.put("amount", Integer.toString(transferResponse.amount));
            map.put("initiatorType", transferResponse.initiatorType);
            map.put("initiatorId", String.valueOf(transferResponse.initiatorOriginalId));
            map.put("acceptorType", transferResponse.acceptorType);
            map.put("acceptorId", String.valueOf(transferResponse.acceptorOriginalId));
            map.put("type", transferResponse.type);
            map.put("status", transferResponse.status);
            map.put("message", transferResponse.message);
            map.put("validUpto", String.valueOf(transferResponse.validUpto));
            map.put("createdAt", String.valueOf(transferResponse.createdAt));
            map.put("updatedAt", String.valueOf(transferResponse.updatedAt));
            map.put("transactionLinkId", Integer.toString(transferResponse.transactionLinkId));

        }
        Log.e("attributes", map.toString());
        return map;
    }

    /**
     * Handles only request code 304 when the boolean result extra is present. On success the
     * status fetch is chosen by isLowBalance, and both fetches report to paymentCallback. On
     * failure the loader stops, the input clears and the activity handles back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 304 && data != null && data.hasExtra("RazorPay_Result")) {
            boolean isSuccess = data.getBooleanExtra("RazorPay_Result", false);

            Toast.makeText(requireActivity(), isSuccess + ": Result", Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                if (isLowBalance) {
                    olaClient.fetchPostpaidTransactionStatus(OMSessionInfo.getInstance().getTransactionIdForPostpaid(),
                            paymentCallback, new VolleyTag(null, screenTag, null));
                } else {
                    OlaClientHelper.fetchWithTagIfIndia(olaClient, getContext(), paymentCallback,
                            new VolleyTag(null, screenTag, null));
                }
            } else {
                verifyButton.stopLoading();
                otpTextView.clear();
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Both view models are scoped to the activity, so other fragments in it share their state.
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays. The OTP may be
     * requested here, before any view exists, and its result waits in the view model until the
     * observers attach in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otpViewModel = new ViewModelProvider(requireActivity()).get(TransactionOtpViewModel.class);
        beneficiaryViewModel = new ViewModelProvider(requireActivity()).get(AddBeneficiaryViewModel.class);
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        Bundle args = getArguments();
        if (args != null) {
            imageUri = args.getString("uri");
            recipientName = args.getString("name");
            phoneNumber = args.getString("number");
            amount = args.getInt("amount");
            p2pType = args.getInt("p2p_type", 1);
            showToolbar = args.getBoolean("show_toolbar", true);
            checkboxChecked = args.getBoolean("checkbox", false);
            recipientNumber = TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber.replace(" ", "");
            phoneNumber = Utils.formatPhoneNumber(recipientNumber);
            beneficiaryId = args.getLong("beneficiary", 0);
        }
        iconSize = getResources().getDisplayMetrics().density * 25;
        textSize = getResources().getDisplayMetrics().density * 12;
        sessionInfo = OMSessionInfo.getInstance();
        walletBalance = sessionInfo.getWalletBalance();
        olaClient = OlaClient.getInstance(getContext());
        // When the checkbox is false, any leftover static beneficiary reference is cleared first,
        // so the OTP is generated as a plain transfer.
        if (!checkboxChecked) {
            beneficiaryRef = "";
            beneficiaryRefId = 0L;
            requestOtp();
        }
    }

    /**
     * Wires the views and starts the resend countdown each time the view is created. The
     * back-press callback and the view model observers use the view lifecycle, so they are dropped
     * in onDestroyView; the beneficiary observer uses the fragment itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_transaction_otp, container, false);
        Toolbar toolbar = view.findViewById(R.id.otp_toolbar);
        TextView titleTextView = view.findViewById(R.id.otp_sent_message);
        TextView noticeTextView = view.findViewById(R.id.otp_terms);
        infoTextView = view.findViewById(R.id.otp_info_text);
        otpTextView = view.findViewById(R.id.otp_input);
        otpTextView.setOTPChangeNotifier(this);
        resendOtpView = view.findViewById(R.id.resend_otp_button);
        verifyButton = view.findViewById(R.id.verify_otp_button);

        toolbar.setNavigationOnClickListener(this::onBackClicked);
        // Back press pops this fragment off the parent manager instead of passing through to the
        // activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().popBackStack();
            }
        });

        verifyButton.setOnClickListener(this::onSubmitClicked);
        resendOtpView.setOnClickListener(this::onResendClicked);

        Object[] objArr = {sessionInfo.getPhoneNumber()};

        beneficiaryViewModel.getBeneficiaryLiveData().observe(this, otpEventObserver);
        titleTextView.setText(getContext().getString(R.string.otp_sent_to_number, objArr));
        noticeTextView.setMovementMethod(CustomMovementMethod.getInstance());
        startResendTimer();

        otpViewModel.getLoading().observe(this.getViewLifecycleOwner(), (Boolean s) -> onInputValidityChanged(s));
        otpViewModel.getOtpSent().observe(this.getViewLifecycleOwner(), (Boolean s) -> onOtpSent(s));
        otpViewModel.getOtpValidated().observe(this.getViewLifecycleOwner(), (Boolean s) -> onValidationResult(s));

        return view;
    }

    /**
     * Cancels this screen's pending requests through a VolleyTag built from screenTag before the
     * view goes away, which limits callbacks after teardown.
     */
    @Override
    public void onDestroyView() {
        if (olaClient != null) {
            olaClient.cancelRequests(new VolleyTag(null, screenTag, null));
        }
        super.onDestroyView();
    }

    /**
     * Ignored once the fragment is detached, and unknown which values fall through. For 760 the
     * payment dialog still opens with whatever name is already stored. For 156 a failure message
     * is taken from an ErrorResponse or from the response itself, type-specific and generic
     * failure events are tagged, and the dialog shows result 103.
     */
    @Override
    public void onFailure(OlaResponse olaResponse) {
        if (!this.isAdded())
            return;
        switch (olaResponse.which) {
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showPaymentDialog(false);
                break;
            case 156:
                String message = "";
                if (olaResponse.data instanceof ErrorResponse)
                    message = ((ErrorResponse) olaResponse.data).message;
                else
                    message = olaResponse.message;
                HashMap<String, String> errorAttributes = null;
                // An attributes map is built only for a non-empty message, so events without a
                // reason are tagged without attributes.
                if (!TextUtils.isEmpty(message)) {
                    String finalMessage = message;
                    errorAttributes = new HashMap<String, String>() {{
                        put("failure_reason", finalMessage);
                    }};
                }
                switch (p2pType) {
                    case 2:
                        if (errorAttributes == null) {
                            sessionInfo.tagEvent("Pay phone number payment failure");
                        } else {
                            sessionInfo.tagEvent("Pay phone number payment failure", errorAttributes);
                        }
                        break;
                    case 3:
                        if (errorAttributes == null) {
                            sessionInfo.tagEvent("Pay payment failed");
                        } else {
                            sessionInfo.tagEvent("Pay payment failed", errorAttributes);
                        }
                        break;
                    case 4:
                        sessionInfo.tagEvent("send money beneficiary failure event",
                                new HashMap<String, String>() {{
                                    put("send money amount attribute", "" + amount);
                                    put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                                }});
                        break;
                    default:
                        sessionInfo.tagEvent("send money failure event",
                                new HashMap<String, String>() {{
                                    put("send money amount attribute", "" + amount);
                                    put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                                }});
                        break;
                }
                OMSessionInfo.getInstance().tagEvent("send money failure event",
                        new HashMap<String, String>() {{
                            put("send money amount attribute", "" + amount);
                            put("send money balance attribute", String.valueOf(sessionInfo.getWalletBalance()));
                        }});
                InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                inAppResultWrapper.resultCode = 103;
                inAppResultWrapper.isSuccess = false;
                inAppResultWrapper.showExtraLayout = true;
                // A String payload takes priority over the extracted message for the dialog text.
                inAppResultWrapper.dialogMessage = olaResponse.data instanceof String
                        ? (String) olaResponse.data : message;
                paymentDialog.showResult(inAppResultWrapper);
                break;
        }
    }

    /**
     * Hides the soft keyboard so it does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    /**
     * Ignored once detached. For 156 the data is treated as a TransferResponse: a status of
     * "pending", in any case, gives result 101, and anything else gives result 100, with events
     * tagged for both. For 752 the rating detail is stored. For 760 the fetched name replaces
     * recipientName before the dialog opens.
     */
    @Override
    public void onSuccess(OlaResponse olaResponse) {
        if (!isAdded())
            return;
        switch (olaResponse.which) {
            case 156:
                transferResponse = (TransferResponse) olaResponse.data;
                Log.e("transferresponse", transferResponse.toString());
                Map<String, String> attributes = buildTransferAttributes(transferResponse);
                Log.e("getAttribute", attributes.toString());
                InAppPaymentDialog.InAppResultWrapper inAppResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                inAppResultWrapper.isSuccess = true;
                if ("pending".equalsIgnoreCase(transferResponse.status)) {
                    OMSessionInfo.getInstance().tagEvent("send money pending event", attributes);
                    inAppResultWrapper.resultCode = 101;
                    Log.e("attributes", attributes.toString()+"pending");


                    inAppResultWrapper.dialogMessage = transferResponse.message;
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
                            Log.e("attributes", attributes.toString()+"pending_d");
                            sessionInfo.tagEvent("send money pending event", attributes);
                            break;
                    }
                } else {
                    OMSessionInfo.getInstance().tagEvent("send money success event", attributes);
                    inAppResultWrapper.resultCode = 100;
                    inAppResultWrapper.dialogMessage = transferResponse.message;
                    inAppResultWrapper.subMessage = transferResponse.message;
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
                            Log.e("attributes", attributes.toString()+"suc");
                            sessionInfo.tagEvent("send money success event", attributes);
                            break;
                    }
                }
                paymentDialog.showResult(inAppResultWrapper);

                transactionDone = true;
                break;
            case 752:
                if (olaResponse.data instanceof RatingDetailResponse) {
                    ratingDetail = (RatingDetailResponse) olaResponse.data;
                }
                break;
            case 760:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (olaResponse.data instanceof MerchantNameResponse) {
                    sessionInfo.tagEvent("Pay phone number name fetched");
                    recipientName = ((MerchantNameResponse) olaResponse.data).name;
                }
                showPaymentDialog(false);
                break;
        }
    }

    /**
     * Sends a new OTP and restarts the 15-second lockout together, so resend stays disabled until
     * the new countdown ends.
     */
    void resendOtp() {
        requestOtp();
        startResendTimer();
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    @Override
    @NonNull
    public FragmentActivity getParentActivity() {
        return requireActivity();
    }

    /**
     * Callbacks from the low-balance dialog. canProceed is false. Cancel re-reads the balance and
     * transfers only if it now covers the amount, then pops the back stack either way. Both
     * onSufficientBalance and onDismissAllowingStateLoss go to handlePaymentSuccess.
     */
    private LowBalanceAlertDialogFragment.PaymentActions lowBalanceListener = new LowBalanceAlertDialogFragment.PaymentActions() {
        @Override
        public boolean canProceed() {
            return false;
        }

        @Override
        public void onDismissRequested() {
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onCancelRequested() {
            walletBalance = sessionInfo.getWalletBalance();
            if (walletBalance >= amount) {
                startTransfer(false);
            }
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onSufficientBalance() {
            handlePaymentSuccess();
        }

        @Override
        public void onDismissAllowingStateLoss() {
            handlePaymentSuccess();
        }
    };
    /**
     * Click handling for the payment dialog. Primary tags a type-specific event and sends the
     * transfer. Tertiary shows the info state and sends the transfer again. Secondary records
     * transactionDone, may show rating feedback and finishes the activity with result 100.
     */
    private InAppPaymentDialog.ActionListener paymentDialogListener = new InAppPaymentDialog.ActionListener() {
        @Override
        public void onBottomClick() {
            paymentDialog.dismiss();
        }

        @Override
        public void onPrimaryClick() {
            String eventName;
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
            paymentDialog.showProgress();
            requestTransferComment();
        }

        @Override
        public void onSecondaryClick() {
            sessionInfo.setOMTransactionDone(transactionDone);
            if (!sessionInfo.isThisCabsApp()) {
                Utils.showRatingFeedback(TransactionOtpFragment.this.getContext(), transactionDone, ratingDetail);
            }
            if (getActivity() != null) {
                getActivity().setResult(100);
                getActivity().finish();
            }
        }

        @Override
        public void onTertiaryClick() {
            paymentDialog.showInfoState();
            requestTransferComment();
        }
    };
    /**
     * Receives the status fetch started in onActivityResult. Failure stops the loader and pops the
     * back stack. Success goes to handlePaymentSuccess, which transfers with the dialog already in
     * progress state.
     */
    private final OlaMoneyCallback paymentCallback = new OlaMoneyCallback() {
        @Override
        public void onFailure(OlaResponse olaResponse) {
            verifyButton.stopLoading();
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onSuccess(OlaResponse olaResponse) {
            handlePaymentSuccess();
        }
    };
}
