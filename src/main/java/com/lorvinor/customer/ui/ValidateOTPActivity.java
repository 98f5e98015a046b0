/*
 * Drives the one-time-code step of login or sign-up. It starts from the verify-mobile response
 * passed in the intent, shows a countdown, and auto-fills a 4-digit code taken from SMS, either
 * through the SMS Retriever API or raw SMS broadcasts. It then submits the code to the verify
 * endpoint and routes to the next screen named in the reply. When the countdown ends it offers
 * resend, code over a phone call, or password login. Resend and call-back each first fetch a
 * captcha token when a captcha manager exists. Every network reply arrives in a final callback
 * field and updates the shared response, verification id and progress UI.
 */
package com.lorvinor.customer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserCallBackResponse;
import com.lorvinor.customer.model.VerifyMobileResponse;
import com.lorvinor.customer.model.VerifyOTPResponse;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.utils.CountDownTimer;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.login.ReCaptchaManager;
import yoda.pedal.PinEditView;
import yoda.rearch.upgrade.ForceUpgradeActivity;
import yoda.ui.GreyProgressDialog;
import yoda.ui.login.IvrActivity;
import yoda.ui.login.LoginErrorDialogFragment;
import yoda.ui.profile.RtfInfo;
import yoda.utils.ObjectsUtils;

public class ValidateOTPActivity extends BaseLoginSignUpActivity implements LoginErrorDialogFragment.LoginErrorListener {
    /**
     * Also passed as the tag of the call-back request in requestOtpOverCall.
     */
    public static final String TAG = "ValidateOTPActivity";
    private TextView mOverCallButton, mResendButton, orPasswordButton;
    private View dividerView;
    /**
     * Read from intent extras in onCreate. mMobileWithSpace may later be replaced by the mobile in
     * the response (see bindMobileDetails), and all three go into request bodies and next-screen
     * intents.
     */
    private String mDialingCode, mCountryCode, mMobileWithSpace;
    /** The screen shown, as the analytics name it. */
    private String mCurrentView;
    private MessageDialog messageDialog;
    private TextView mTvSentOtpText, mErrorText;
    private TextView mYouWillGetOtpIn;
    private PinEditView mPinView;
    /**
     * Chooses the unable_login_flow extra sent to the password screen: true gives
     * "reset_password", false gives "no_unable_to_login".
     */
    private boolean mShowForgotPassword;
    private CountDownTimer mCountDownTimer;
    /**
     * Seconds left on the countdown, seeded from the response timer and decremented once per tick
     * by updateCountdown.
     */
    private int mTimerSeconds;
    private View mTransparentView;
    /**
     * The mobile with all spaces removed, set in bindMobileDetails only when the response is
     * valid; sent as "mobile" in every request body.
     */
    private String mMobile;
    /**
     * Snapshot of the pin view taken when the submit button is clicked, so the verify body uses
     * the digits present at that moment.
     */
    private String mEnteredOtp;
    private String mFlowType;
    /**
     * Starts as the response's verification id and is replaced by a successful call-back reply. It
     * is passed only to the call-back request; the verify and initiate bodies read
     * mVerifyMobileResponse.verificationId instead.
     */
    private String mVerificationId;
    /**
     * Overwritten before each call-back request with "signup" or "GET_LOGIN_OTP", depending on
     * whether the user is new.
     */
    private String otpFlow = "otp";
    /**
     * Unwrapped from the "EXTRA" parcel and replaced after a successful resend. Most handlers and
     * analytics calls dereference it directly.
     */
    private VerifyMobileResponse mVerifyMobileResponse;
    /**
     * Both receivers are null while unregistered. unregisterSmsReceivers clears them and
     * registerSmsReceivers rebuilds them on each resume.
     */
    private BroadcastReceiver smsReceiver;
    private BroadcastReceiver smsRetrieverReceiver;
    /**
     * Handles the resend (initiate) reply. It is kept as a final field because the request only
     * holds a WeakReference to it, so the field keeps it alive as long as the activity.
     */
    private final ResultCallback initiateCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object o) {
            // Ignores replies that arrive after the activity began finishing, so no dialog or view
            // is touched on a closing screen.
            if (isFinishing()) return;
            updateSubmitLabel();
            dismissProgressDialog();
            VerifyMobileResponse response = (VerifyMobileResponse) o;
            if ("SUCCESS".equalsIgnoreCase(response.status)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("status", "SUCCESS");
                params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
                params.put("flow", mFlowType);
                FireBaseAnalytics.logEventWithParams("resend_otp", params);
                BranchEventLogger.INSTANCE.logFilteredEvent("resend_otp", params);
                if (!mVerifyMobileResponse.isNewUser) {
                    trackSuccessEvent("OTP_resend_login");
                }
                // Sends the network log that was attached to the initiate request in
                // initiateLoginSignup.
                mWatsonNetworklog.build().send();
                // Swapping in the new response makes the next verify use the fresh verification id
                // and banned flag that came with the resent code.
                mVerifyMobileResponse = response;
                userInfo.setIsBannedUser(mVerifyMobileResponse.isBannedUser);
            } else if ("FAILURE".equalsIgnoreCase(response.status) && "OLD_APP_VERSION".equalsIgnoreCase(response.reason)) {
                Intent myIntent = new Intent(ValidateOTPActivity.this, ForceUpgradeActivity.class);
                startActivity(myIntent);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) return;
            updateSubmitLabel();
            // Parsing can yield null, hence the null check before reading the reason; "N/A" is
            // logged when there is no usable reason.
            HttpsErrorCodes errorCode = PaymentUtils.parseHttpsErrorCodes(error);
            HashMap<String, String> params = new HashMap<>();
            params.put("status", "FAILURE");
            params.put("failure_reason", errorCode != null && ObjectsUtils.isNotEmpty(errorCode.getReason()) ?
                    errorCode.getReason() : "N/A");
            params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
            params.put("flow", mFlowType);
            BranchEventLogger.INSTANCE.logFilteredEvent("resend_otp", params);
            FireBaseAnalytics.logEventWithParams("resend_otp", params);
            if (!mVerifyMobileResponse.isNewUser) {
                trackFailureWithCodes("OTP_resend_login", errorCode);
            }
            dismissProgressDialog();
            mWatsonNetworklog.build().send();
            // The error is parsed again here, and the result drives which error dialog is shown.
            PaymentUtils.showErrorDialog(PaymentUtils.parseHttpsErrorCodes(error), messageDialog, ValidateOTPActivity.this, false);
        }
    };

    /**
     * Captcha details from the latest token fetch, or null when no captcha manager exists.
     * Included in the initiate body and the call-back request, and overwritten before each of
     * them.
     */
    private ReCaptchaManager.CaptchaDetails captchaResult = null;

    /**
     * Called by the pin view's number-entered listener, so the submit button follows whether the
     * pin view reports a complete entry.
     */
    private void setSubmitEnabled(Boolean enabled) {
        actionButton.setEnabled(enabled);
    }


    /**
     * Handles the code-over-call request. Like initiateCallback, it is a final field because the
     * request holds only a weak reference.
     */
    private final ResultCallback overCallCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object o) {
            if (!isFinishing()) {
                setProgressVisible(false);
                UserCallBackResponse response = (UserCallBackResponse) o;
                HashMap<String, String> params = new HashMap<>();
                params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
                // Only the SUCCESS and FAILURE statuses act. Any other status just hides the
                // progress UI.
                if (response.getStatus().equals("SUCCESS")) {
                    params.put("status", "SUCCESS");
                    params.put("flow", mFlowType);
                    FireBaseAnalytics.logEventWithParams("otp_over_call", params);
                    BranchEventLogger.INSTANCE.logFilteredEvent("otp_over_call", params);
                    trackSuccessEvent("OTP_over_call_login");
                    // Later call-back requests reuse this id, while verification still uses the id
                    // in mVerifyMobileResponse.
                    mVerificationId = response.getVerificationId();
                    Toast.makeText(ValidateOTPActivity.this, getString(R.string.call_in_while), Toast.LENGTH_SHORT).show();
                } else if (response.getStatus().equals("FAILURE")) {
                    params.put("status", "FAILURE");
                    params.put("failure_reason", ObjectsUtils.isNotEmpty(response.getReason()) ? response.getReason() : "N/A");
                    params.put("flow", mFlowType);
                    FireBaseAnalytics.logEventWithParams("otp_over_call", params);
                    BranchEventLogger.INSTANCE.logFilteredEvent("otp_over_call", params);
                    trackFailureEvent("OTP_over_call_login", response.getReason());
                    Toast.makeText(ValidateOTPActivity.this, getString(R.string.call_back_failure), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(Throwable HttpErrorCode) {
            // Progress is hidden only while not finishing, but the failure analytics below are
            // still sent for a finishing activity.
            if (!isFinishing()) setProgressVisible(false);
            HashMap<String, String> params = new HashMap<>();
            params.put("status", "FAILURE");
            params.put("failure_reason", "N/A");
            params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
            params.put("flow", mFlowType);
            FireBaseAnalytics.logEventWithParams("otp_over_call", params);
            BranchEventLogger.INSTANCE.logFilteredEvent("otp_over_call", params);
            if (!mVerifyMobileResponse.isNewUser) {
                trackFailureWithCodes("OTP_over_call_login",
                        PaymentUtils.parseHttpsErrorCodes(HttpErrorCode));
            }
        }
    };
    private WatsonLogger.NetworkLogBuilder mWatsonNetworklog;


    /**
     * Countdown finish handler: it swaps the auto-verify text for the did-not-receive prompt and
     * shows the fallback buttons. The password option appears only when the response says a
     * password exists.
     */
    private void showResendOptions() {
        dismissProgressDialog();
        mYouWillGetOtpIn.setText(getString(R.string.didnot_receive_otp, getCtaText(mDialingCode)));
        mResendButton.setVisibility(View.VISIBLE);
        mOverCallButton.setVisibility(View.VISIBLE);
        if (mVerifyMobileResponse.isPwdAvailable) {
            orPasswordButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the current value of mTimerSeconds and then decrements it, so successive ticks show
     * 30, 29, 28 and so on. The elapsed value t is not used.
     */
    private void updateCountdown(long t) {
        String text = getString(R.string.countdown_time_pattern, mTimerSeconds--);
        mYouWillGetOtpIn.setText(getString(R.string.auto_verifying_otp, getCtaText(mDialingCode)).concat(text));
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    void setupButton(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
        // Starts disabled; setSubmitEnabled enables it once the pin view reports entered digits.
        actionButton.setEnabled(false);
        actionButton.setText(R.string.log_in_caps);
    }

    @Override
    void setupViews() {
        source = "validate_otp_screen";
    }


    @Override
    public void onBackPressed() {
        // Hides the pin keyboard before the normal back handling closes the screen.
        clearPinIfSelected();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.validate_otp);
        Intent i = getIntent();
        if (i != null) {
            if (i.hasExtra("EXTRA")) {
                // The response drives sign-up mode, screen analytics, the timer length and the
                // initial verification id. Without the "EXTRA" extra, these fields stay unset.
                mVerifyMobileResponse = Parcels.unwrap(i.getParcelableExtra("EXTRA"));
                setSignUpFlow(mVerifyMobileResponse.isNewUser);
                trackScreenShown();
                mTimerSeconds = mVerifyMobileResponse.timer;
                mVerificationId = mVerifyMobileResponse.verificationId;
            }

            // Read regardless of "EXTRA"; absent keys leave the fields null, or false for
            // SHOW_FORGOT_PASSWORD.
            Bundle b = i.getExtras();
            if (b != null) {
                mDialingCode = b.getString("DIALING_CODE");
                mCountryCode = b.getString("COUNTRY_CODE");
                mMobileWithSpace = b.getString("MOBILE_NUMBER_WITH_SPACE");
                mShowForgotPassword = b.getBoolean("SHOW_FORGOT_PASSWORD");
                mFlowType = b.getString("FLOW_TYPE");
            }
        }
        // Asks Play services to watch for one matching SMS. A match is delivered later as an
        // SMS_RETRIEVED_ACTION broadcast to smsRetrieverReceiver. Success or failure of this call
        // is only logged.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                OLog.debug("Successfully registered sms Retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                OLog.error(e, "Failed is registering sms Retriever");
            }
        });

        mCurrentView = "enter_otp";
        // Created before any resend so the initiate request and its callback share the same
        // builder.
        mWatsonNetworklog = dataManager.newNetworkLogBuilder();
        messageDialog = new MessageDialog(this);
        mTvSentOtpText = (TextView) findViewById(R.id.verify_otp_sent_text);
        mYouWillGetOtpIn = (TextView) findViewById(R.id.you_will_get_otp_in);

        // Initial text shows the full timer before the first tick arrives.
        String time = getString(R.string.countdown_time_pattern, mTimerSeconds);
        mYouWillGetOtpIn.setText(getString(R.string.auto_verifying_otp, getCtaText(mDialingCode)).concat(time));

        mTransparentView = findViewById(R.id.transparent_view);
        mOverCallButton = findViewById(R.id.get_otp_over_call);
        mOverCallButton.setOnClickListener(this);
        mOverCallButton.setText(getString(R.string.get_otp_over_call, getCtaText(mDialingCode)));
        mResendButton = findViewById(R.id.resend_otp);
        mResendButton.setOnClickListener(this);
        mResendButton.setText(getString(R.string.resend_otp, getCtaText(mDialingCode)));
        orPasswordButton = findViewById(R.id.or_password);
        dividerView = findViewById(R.id.divider);
        orPasswordButton.setOnClickListener(this);
        mErrorText = (TextView) findViewById(R.id.errorText);
        mPinView = (PinEditView) this.findViewById(R.id.verification_code);
        // Four fields, which matches the 4-digit code that extractOtp pulls from SMS text.
        mPinView.setPinLength(4).buildPinFields();
        mPinView.setNumberEnteredListener(this::setSubmitEnabled);
        // Must follow the view lookups above, because it writes the sent-code text and the button
        // label and activates the pin view.
        bindMobileDetails();
        progressDialog = new GreyProgressDialog();
        // Started last, after mTimerSeconds has been read from the response.
        startCountdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the progress dialog if it is still visible when the window goes away.
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.support) {
            // Hides the pin keyboard when support is chosen; the superclass still handles the
            // item.
            mPinView.hideKeyboard();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers live only between resume and pause; unregistering also nulls them.
        unregisterSmsReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before the two registrations below, since it builds the receivers that the
        // previous pause set to null.
        registerSmsReceivers();
        IntentFilter smsretrieved = new IntentFilter();
        smsretrieved.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Passing SmsRetriever.SEND_PERMISSION means only a sender holding the Play services
        // permission can deliver this broadcast.
        ContextCompat.registerReceiver(this, smsRetrieverReceiver, smsretrieved, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Also listens to raw incoming-SMS broadcasts as a second way to auto-fill the code.
        ContextCompat.registerReceiver(this, smsReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    protected void onStop() {
        // Hides the pin keyboard when the screen stops.
        clearPinIfSelected();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its tick and finish listeners no longer update views of a
        // destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that is visible, so calling this repeatedly or before the dialog
        // is shown does nothing.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared start of every next-screen intent: it hides the keyboard, closes progress, and
     * attaches the dialing code, spaced mobile and current verification id. Callers add
     * screen-specific extras.
     */
    private Intent buildNextIntent(Class targetClass) {
        StringUtils.hideKeyboard(this);
        dismissProgressDialog();
        Intent intent = new Intent(this, targetClass);
        intent.putExtra("DIALING_CODE", mDialingCode);
        intent.putExtra("MOBILE_NUMBER_WITH_SPACE", mMobileWithSpace);
        intent.putExtra("VERIFICATION_ID_ATTR", mVerifyMobileResponse.verificationId);
        return intent;
    }

    /**
     * Body for the verify call. It starts from the identity parameters and adds the entered code,
     * device, location and push details.
     */
    private JSONObject buildVerifyOtpBody() {
        JSONObject body = new JSONObject(FingerprintUtil.buildSafeIdentityParams());
        Location userLocation = userInfo.getUserLocation();
        try {
            body.put("mobile", mMobile);
            body.put("verification_id", mVerifyMobileResponse.verificationId);
            body.put("code", mEnteredOtp);
            body.put("device_model", DeviceInfo.device_model);
            body.put("country_code", mCountryCode);
            body.put("dialing_code", mDialingCode);
            // Latitude and longitude are sent only when a user location is known.
            if (userLocation != null) {
                body.put("lat", userLocation.getLatitude());
                body.put("lng", userLocation.getLongitude());
            }
            body.put("ssid", userSession.getSSID());
            body.put("mac", userSession.getHashMacAddress());
            body.put("rooted", String.valueOf(userSession.isRooted()));
            String registrationId = ConnectPushManager.getInstance().getRegistrationId();
            // A registration id is added only when non-empty.
            if (ObjectsUtils.isNotEmpty(registrationId)) {
                body.put("registration_id", registrationId);
            }
        } catch (JSONException ignored) {
        }
        return body;
    }

    /**
     * Same base as the verify body, without the code and verification id, plus captcha fields when
     * a token was fetched.
     */
    private JSONObject buildInitiateBody() {
        JSONObject body = new JSONObject(FingerprintUtil.buildSafeIdentityParams());
        Location userLocation = userInfo.getUserLocation();
        try {
            body.put("mobile", mMobile);
            body.put("device_model", DeviceInfo.device_model);
            body.put("dialing_code", mDialingCode);
            if (userLocation != null) {
                body.put("lat", userLocation.getLatitude());
                body.put("lng", userLocation.getLongitude());
            }
            body.put("ssid", userSession.getSSID());
            body.put("mac", userSession.getHashMacAddress());
            body.put("rooted", String.valueOf(userSession.isRooted()));
            body.put("country_code", mCountryCode);

            // With no captcha manager, captchaResult is null and both captcha fields are left out.
            if (captchaResult != null) {
                body.put("captcha_token", captchaResult.getToken());
                body.put("captcha_sdk_initialized", String.valueOf(captchaResult.getCaptchaInitialized()));
            }

            String registrationId = ConnectPushManager.getInstance().getRegistrationId();
            if (ObjectsUtils.isNotEmpty(registrationId)) {
                body.put("registration_id", registrationId);
            }
        } catch (JSONException ignored) {
        }
        return body;
    }

    /**
     * Only hides the keyboard, and only when the pin view reports the "selected" state. Entered
     * digits stay in the pin view.
     */
    private void clearPinIfSelected() {
        if (mPinView.getCurrentState().equals("selected")) {
            mPinView.hideKeyboard();
        }
    }

    /**
     * Builds each receiver only if it is null, so calling this twice without an unregister in
     * between keeps the same instances.
     */
    private void registerSmsReceivers() {

        if (smsReceiver == null) {

            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Auto-fill runs only while the pin view is empty, so digits the user already
                    // typed are not overwritten.
                    if (TextUtils.isEmpty(mPinView.getPinNumber())) {
                        for (SmsMessage message : StringUtils.getSmsMessages(intent)) {
                            if (message != null) {
                                String otp = extractOtpFromMessage(message);
                                if (!TextUtils.isEmpty(otp)) {
                                    mPinView.setPin(otp);
                                    submitAutoFetchedOtp();
                                    // Unregisters after the first extracted code, so later SMS do
                                    // not submit again until the next resume.
                                    unregisterSmsReceivers();
                                }
                            }
                        }
                    }
                }
            };
        }

        if (smsRetrieverReceiver == null) {
            smsRetrieverReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                        Bundle bundles = intent.getExtras();
                        // The retriever puts its Status in the extras; only SUCCESS and TIMEOUT
                        // are handled.
                        Status status = (Status) bundles.get(SmsRetriever.EXTRA_STATUS);
                        switch (status.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                // Get SMS message contents
                                String message = (String) bundles.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                // The retriever passes the full message text, which goes through
                                // the same brand and keyword checks as raw SMS.
                                String otp = extractOtp(message);
                                if (!TextUtils.isEmpty(otp)) {

                                    mPinView.setPin(otp);
                                    submitAutoFetchedOtp();
                                    unregisterSmsReceivers();
                                }
                                break;

                            // On timeout, nothing is filled and the user can still type the code
                            // or use the resend options.
                            case CommonStatusCodes.TIMEOUT:
                                OLog.debug("Sms reviver timeout.");
                                break;
                        }
                    }
                }
            };
        }
    }

    private boolean containsBrandName(String message) {
        // Case-insensitive substring check of the message for the brand terms.
        return (message.toLowerCase().contains("acmetaxi") || message.toLowerCase().contains("acme"));
    }

    /**
     * Shared by both receivers after a code is filled. It stops the countdown, hides the countdown
     * text and presses the action button, so the same click path as a manual submit runs.
     */
    private void submitAutoFetchedOtp() {
        mCountDownTimer.cancel();
        dismissProgressDialog();
        mYouWillGetOtpIn.setVisibility(View.GONE);
        triggerSubmit();
        // Disables the button after the click has been dispatched.
        setButtonEnabled(false);
    }

    public String extractOtpFromMessage(SmsMessage message) {
        // Uses the display body of a raw SMS and applies the same rules as extractOtp.
        return extractOtp(message.getDisplayMessageBody());
    }

    // Returns the first standalone 4-digit code of a branded OTP message, or null.
    public String extractOtp(String message) {
        // All three conditions must hold: non-empty text, a brand term, and "otp" or "unique
        // verification code", both case-insensitive. Example: "Your OTP is 4821, valid for 10 min"
        // plus a brand term gives "4821"; "10" and a 5-digit "48213" are skipped by the
        // word-bounded \d{4}.
        if (ObjectsUtils.isNotEmpty(message) && containsBrandName(message)) {
            if (message.toLowerCase().contains("otp") || message.toLowerCase().contains("unique verification code")) {
                Pattern trailingOtpPattern = Pattern.compile("\\b\\d{4}\\b");
                Matcher otpMatcher = trailingOtpPattern.matcher(message);
                // find() returns the first match only, so in text holding two 4-digit groups, the
                // earlier one wins.
                if (otpMatcher.find()) {
                    return otpMatcher.group();
                }
            }
        }

        return null;
    }

    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.blackButton:
                // A new manual submit clears the previous error and captures the pin before
                // verifying.
                mErrorText.setVisibility(View.GONE);
                clearPinIfSelected();
                mEnteredOtp = mPinView.getPinNumber().toString();
                HashMap<String, String> params = new HashMap<>();
                // The click event is logged with an empty parameter map.
                FireBaseAnalytics.logEventWithParams("otp_next_click", params);
                BranchEventLogger.INSTANCE.logFilteredEvent("otp_next_click", params);
                verifyOtp();
                break;
            case R.id.get_otp_over_call:
                if (mVerifyMobileResponse.isNewUser) {
                    Analytics.trackEvent("OTP_over_call_signup", FingerprintUtil.buildLegacyFingerprint());
                }
                trackOtpClick("otp_over_call_click");
                // The call-back request waits for a captcha token; see startCaptchaForOverCall.
                startCaptchaForOverCall();
                break;
            case R.id.resend_otp:
                if (mVerifyMobileResponse.isNewUser) {
                    Analytics.trackEvent("OTP_resend_OTP_signup", FingerprintUtil.buildLegacyFingerprint());
                }
                trackOtpClick("resend_otp_click");
                // Progress is shown before the token fetch, and initiateCallback dismisses it on
                // either outcome.
                showProgressDialog();
                ReCaptchaManager reCaptchaManager = ReCaptchaManager.Companion.getInstance();
                if (reCaptchaManager != null) {
                    // The token fetch completes asynchronously into onCaptchaForResend, which then
                    // sends the initiate request.
                    reCaptchaManager.fetchToken(this::onCaptchaForResend);
                } else {
                    // Without a captcha manager, the resend goes out at once with no captcha
                    // fields, and any earlier token is dropped.
                    captchaResult = null;
                    initiateLoginSignup();
                }
                break;
            case R.id.or_password:
                Analytics.trackEvent("Login_with_pwd_click", FingerprintUtil.buildLegacyFingerprint());
                Intent i = buildNextIntent(LoginWithPasswordActivity.class);
                // The password screen is told which unable-to-login flow to show, based on the
                // SHOW_FORGOT_PASSWORD extra.
                i.putExtra("unable_login_flow", mShowForgotPassword ? "reset_password" : "no_unable_to_login");
                startNextScreen(i);
                break;
            default:
                // Other views, including ones from the base activity, fall through to the
                // inherited click handling.
                super.onClick(view);
                break;
        }
    }

    /**
     * Returns Unit because fetchToken takes a Kotlin function; storing the token first lets
     * buildInitiateBody include it.
     */
    private Unit onCaptchaForResend(ReCaptchaManager.CaptchaDetails captchaDetails) {
        captchaResult = captchaDetails;
        initiateLoginSignup();
        return Unit.INSTANCE;
    }

    /**
     * Same pattern as onCaptchaForResend, but continues into the call-back request.
     */
    private Unit onCaptchaForOtp(ReCaptchaManager.CaptchaDetails captchaDetails) {
        captchaResult = captchaDetails;
        requestOtpOverCall();
        return Unit.INSTANCE;
    }

    @Override
    public void onCrossClicked() {
        finish();
    }

    /**
     * Handles the verify reply. It is a final field because the request holds only a weak
     * reference to it.
     */
    private final ResultCallback verifyOtpCallback = new ResultCallback() {

        private void clickPinView() {
            // Used as the error dialog's OK action, so dismissing the error puts focus back on the
            // pin view.
            mPinView.performClick();
        }

        @Override
        public void onSuccess(Object o) {
            if (isFinishing()) return;
            VerifyOTPResponse response = (VerifyOTPResponse) o;
            // Permission config and dialing code are stored for every reply, before the status is
            // checked.
            PermissionController.INSTANCE.setConfig(response.locationMandatory, response.deviceIdMandatory);
            dataManager.getUserInfo().setDialingCode(mDialingCode);
            if ("SUCCESS".equalsIgnoreCase(response.status)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("status", "SUCCESS");
                params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
                params.put("flow", mFlowType);
                FireBaseAnalytics.logEventWithParams("otp_verify", params);
                BranchEventLogger.INSTANCE.logFilteredEvent("otp_verify", params);
                userInfo.setIsBannedUser(response.isBannedUser);
                if (mVerifyMobileResponse.isNewUser) {
                    trackSuccessEvent("OTP_verify_signup");
                    FireBaseAnalytics.logEvent("OTP_verify_signup");
                } else {
                    trackSuccessEvent(mVerifyMobileResponse.isKnownDevice ? "Login_click_with_OTP" : "verify_OTP_click");
                    FireBaseAnalytics.logEvent(mVerifyMobileResponse.isKnownDevice ? "Login_click_with_OTP"
                            : "verify_OTP_click");
                }
                trackOtpEvent("verify_otp", "SUCCESS");
                // Routing happens only for SUCCESS; handleVerifyOtpResult does its own validity
                // check.
                handleVerifyOtpResult(response);
            } else {
                // A non-SUCCESS status re-enables submit without showing any dialog.
                dismissProgressDialog();
                setButtonEnabled(true);
            }
        }

        @Override
        public void onFailure(Throwable th) {
            if (isFinishing()) return;
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(th);

            HashMap<String, String> params = new HashMap<>();
            params.put("status", "FAILURE");
            params.put("failure_reason", errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getReason()) ?
                    errorCodes.getReason() : "N/A");
            params.put("flow", mVerifyMobileResponse.isNewUser ? "signup" : "login");
            params.put("flow", mFlowType);
            BranchEventLogger.INSTANCE.logFilteredEvent("otp_verify", params);
            FireBaseAnalytics.logEventWithParams("otp_verify", params);
            if (mVerifyMobileResponse.isNewUser) {
                trackFailureWithCodes("OTP_verify_signup", errorCodes);
            } else {
                trackFailureWithCodes(mVerifyMobileResponse.isKnownDevice ? "Login_click_with_OTP" : "verify_OTP_click", errorCodes);
            }
            trackOtpEvent("verify_otp", "FAILURE");

            dismissProgressDialog();
            // Re-enables submit so the user can correct the code and retry.
            setButtonEnabled(true);
            PaymentUtils.showErrorDialog(errorCodes, messageDialog, ValidateOTPActivity.this, false);
            messageDialog.setOkListener(() -> clickPinView());
        }
    };

    /**
     * Routes by the reply. An empty nextScreen with login not allowed shows the unable-to-login
     * dialog. Otherwise the lower-cased nextScreen selects the target screen, and unknown values
     * do nothing. An invalid or null reply is ignored.
     */
    private void handleVerifyOtpResult(VerifyOTPResponse response) {
        if (response != null && response.isValid()) {
            if (TextUtils.isEmpty(response.nextScreen) && !response.loginAllowed) {
                LoginErrorDialogFragment loginErrorDialogFragment = new LoginErrorDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.unable_to_login_dialog_header));
                bundle.putString("description", getString(R.string.unable_login_text));
                bundle.putString("footer_question", getString(R.string.further_assist));
                bundle.putString("dialingCode", mDialingCode);
                loginErrorDialogFragment.setArguments(bundle);
                loginErrorDialogFragment.show(getFragmentManager(), "LoginErrorDialogFragment");
            } else {
                // Lower-casing makes the match case-insensitive, so "SIGNUP" and "signup" route
                // alike.
                switch (response.nextScreen.toLowerCase()) {
                    case "signup":
                        Intent i = buildNextIntent(CreateOlaAccountActivity.class);
                        i.putExtra("auth_key", response.authKey);
                        i.putExtra("epoch_time", response.epochTime);
                        i.putExtra("is_gdpr", mVerifyMobileResponse.isGdprCompliance);
                        i.putExtra("gdpr_info", Parcels.wrap(mVerifyMobileResponse.gdprInfo));
                        i.putExtra("email_placeholder", response.emailPlaceholderText);
                        i.putExtra("country_code", mCountryCode);
                        i.putExtra("FLOW_TYPE", mFlowType);
                        i.putExtra("IS_NEW_USER", mVerifyMobileResponse.isNewUser);
                        // Sign-up opens with no animation and carries the GDPR data and flow type
                        // from the original response.
                        startScreenWithAnim(i, R.anim.noanimation);
                        break;
                    case "booking":
                        // Booking finishes this screen with a result instead of opening another
                        // one, after the inherited helpers store the reply and update the user.
                        setVerifyResponse(response);
                        updateUserOnVerify();
                        finishWithOk();
                        trackDeepLinkEvent("deeplink login");
                        trackMoeEvent("sign_in");
                        break;
                    case "pwd_flow":
                        i = buildNextIntent(LoginWithPasswordActivity.class);
                        i.putExtra("unable_login_flow", response.unableLoginFlow);
                        i.putExtra("verification_id", mVerifyMobileResponse.verificationId);
                        i.putExtra("auth_key", response.authKey);
                        startNextScreen(i);
                        break;
                    case "verify_ac_flow":
                        setVerifyResponse(response);
                        i = buildNextIntent(VerifyAccountActivity.class);
                        i.putExtra("pwd_available", response.is2FA);
                        i.putExtra("cta_text", response.ctaText);
                        i.putExtra("auth_key", response.authKey);
                        i.putExtra("clear_user_id", response.userId);
                        i.putExtra("epoch_time", response.epochTime);
                        i.putExtra("dialing_code", mDialingCode);
                        startNextScreen(i);
                        break;
                    case "email_verification":
                        i = buildNextIntent(EmailVerificationActivity.class);
                        // emailVerificationScreenDetails is read without a null check; the support
                        // number and link are added only when present.
                        i.putExtra("masked_email", response.emailVerificationScreenDetails.getMaskedEmail());
                        if (response.emailVerificationScreenDetails.getCustomerSupportNumber() != null) {
                            i.putExtra("customer_support_number", response.emailVerificationScreenDetails.getCustomerSupportNumber());
                        }
                        if (response.emailVerificationScreenDetails.getCustomerSupportLink() != null) {
                            i.putExtra("customer_support_link", response.emailVerificationScreenDetails.getCustomerSupportLink());
                        }
                        i.putExtra("verification_id", mVerifyMobileResponse.verificationId);
                        i.putExtra("auth_key", response.authKey);
                        startNextScreen(i);
                        break;
                    case "rtf_flow":
                        // Only a "requested" RTF status shows the blocked screen; any other RTF
                        // state leaves the user here.
                        if (response.rtfInfo != null && "requested".equalsIgnoreCase(response.rtfInfo.status)) {
                            showAccountBlocked(response.rtfInfo);
                        }
                        break;
                    case "reactivate_flow":
                        i = buildNextIntent(AccountReactivateActivity.class);
                        i.putExtra("auth_key", response.authKey);
                        i.putExtra("EXTRA", Parcels.wrap(response.reactivateInfo));
                        startNextScreen(i);
                        break;
                    case "ivr":
                        i = buildNextIntent(IvrActivity.class);
                        i.putExtra("DIALING_CODE", mDialingCode);
                        i.putExtra("verification_id", mVerifyMobileResponse.verificationId);
                        i.putExtra("auth_key", response.authKey);
                        startNextScreen(i);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showAccountBlocked(RtfInfo rtfInfo) {
        // Opens the blocked-account screen with the RTF title and message and a fixed "requested"
        // status.
        Intent intent = buildNextIntent(AccountBlockedActivity.class);
        intent.putExtra("header", rtfInfo.title);
        intent.putExtra("text", rtfInfo.message);
        intent.putExtra("rtf_status", "requested");
        startNextScreen(intent);
    }

    private void verifyOtp() {
        StringUtils.hideKeyboard(this);
        showProgressDialog();
        setButtonEnabled(false);
        // One retry at immediate priority. The reply goes to verifyOtpCallback, which dismisses
        // the progress shown here.
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/user/verify_login_signup_otp")
                .setRetries(1)
                .setLogTag("v4/user/verify_login_signup_otp")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(VerifyOTPResponse.class)
                .setListener(new WeakReference<>(verifyOtpCallback))
                .setJsonBody(buildVerifyOtpBody())
                .build();
        // No network log builder is attached here, unlike the initiate request.
        JsonNetwork request = new JsonNetwork(this, config);
        dataManager.executeNetworkRequest(request);
    }

    private void triggerSubmit() {
        StringUtils.hideKeyboard(this);
        // Reuses the submit click handling, so auto-filled and typed codes follow the same verify
        // path.
        actionButton.performClick();
    }

    private void requestOtpOverCall() {
        // The name comes from stored sign-up attempt details in the session.
        String userName = dataManager.getSessionInfo().getSignUpAttemptDetails().mName;
        otpFlow = mVerifyMobileResponse.isNewUser ? "signup" : "GET_LOGIN_OTP";
        // The result goes to overCallCallback through a weak reference, with the captcha details
        // from the latest fetch or null.
        dataManager.requestUserCallBack(new WeakReference<>(overCallCallback), otpFlow, mVerificationId, userName, mDialingCode, mMobile, captchaResult, TAG);
    }

    /**
     * Sends the resend request. The shared log builder lets initiateCallback send its collected
     * network log.
     */
    private void initiateLoginSignup() {
        clearPinIfSelected();
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/user/initiate_login_signup")
                .setRetries(1)
                .setLogTag("v4/user/initiate_login_signup")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(VerifyMobileResponse.class)
                .setListener(new WeakReference<>(initiateCallback))
                .setJsonBody(buildInitiateBody())
                .build();
        JsonNetwork request = new JsonNetwork(this, config, mWatsonNetworklog);
        dataManager.executeNetworkRequest(request);
    }

    /**
     * Shows progress and the transparent view, then sends the call-back request, after a captcha
     * token when a manager exists or at once otherwise.
     */
    private void startCaptchaForOverCall() {
        clearPinIfSelected();
        setProgressVisible(true);
        ReCaptchaManager reCaptchaManager = ReCaptchaManager.Companion.getInstance();
        if (reCaptchaManager != null) {
            reCaptchaManager.fetchToken(this::onCaptchaForOtp);
        } else {
            captchaResult = null;
            requestOtpOverCall();
        }
    }

    private void startCountdown() {
        // Duration in milliseconds with 1-second ticks: a timer of 30 gives 30 * 1000 = 30000 ms,
        // about 30 ticks, then showResendOptions.
        mCountDownTimer = new CountDownTimer(mTimerSeconds * 1000, 1000L);
        mCountDownTimer.setTickListener(this::updateCountdown);
        mCountDownTimer.setOnFinishListener(this::showResendOptions);
        mCountDownTimer.start();
    }

    private void updateSubmitLabel() {
        // Restores the default label only when the response is not valid; a valid one keeps the
        // label set in bindMobileDetails.
        if (!mVerifyMobileResponse.isValid()) {
            actionButton.setText(R.string.log_in_caps);
        }
    }

    private void showProgressDialog() {
        // isAdded prevents adding the same dialog fragment twice when requests overlap.
        if (progressDialog != null && !progressDialog.isAdded()) {
            progressDialog.showIfNotShown(getSupportFragmentManager());
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }

        // The transparent view is shown and hidden together with the progress dialog.
        mTransparentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void startNextScreen(Intent intent) {
        startScreenWithAnim(intent, R.anim.slide_right_to_left_1);
    }

    private void startScreenWithAnim(Intent intent, int anim) {
        // Every next screen starts with request code 1233 and uses the same animation for enter
        // and exit.
        startActivityForResult(intent, 1233);
        overridePendingTransition(anim, anim);
    }


    private void trackOtpEvent(String eventName, String status) {
        HashMap<String, String> otpParams = new HashMap<>();
        // OS type and country code go with each OTP status event.
        otpParams.put("osVer", DeviceInfo.getOsType());
        otpParams.put("country_code", mCountryCode);
        otpParams.put("status", status);
        FireBaseAnalytics.logEventWithParams(eventName, otpParams);
    }

    private void trackOtpClick(String eventName) {
        HashMap<String, String> params = new HashMap<>();
        // The null check here lets this run even without a response.
        params.put("flow", mVerifyMobileResponse != null && mVerifyMobileResponse.isNewUser ? "signup" : "login");
        params.put("flow", mFlowType);
        FireBaseAnalytics.logEventWithParams(eventName, params);
        BranchEventLogger.INSTANCE.logFilteredEvent(eventName, params);
    }

    private void trackScreenShown() {
        // New users get the sign-up event. Returning users get an event chosen by whether the
        // device is known, plus a password-shown event when a password exists.
        if (mVerifyMobileResponse.isNewUser) {
            Analytics.trackEvent("OTP_screen_shown_sign_up", FingerprintUtil.buildLegacyFingerprint());
        } else {
            Analytics.trackEvent(mVerifyMobileResponse.isKnownDevice ? "OTP_screen_shown_login" : "verify_OTP_login_screen_shown", FingerprintUtil.buildLegacyFingerprint());
            if (mVerifyMobileResponse.isPwdAvailable) {
                Analytics.trackEvent("Login_with_pwd_shown", FingerprintUtil.buildLegacyFingerprint());
            }
        }
    }

    private void unregisterSmsReceivers() {
        // Null checks let this run again, for example in onPause after a receiver already
        // unregistered itself.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        if (smsRetrieverReceiver != null) {
            unregisterReceiver(smsRetrieverReceiver);
        }
        // Nulling makes registerSmsReceivers build fresh receivers on the next resume.
        smsReceiver = null;
        smsRetrieverReceiver = null;
    }

    private void bindMobileDetails() {
        // Nothing is bound for an invalid response, so mMobile stays unset and the pin view is not
        // activated.
        if (mVerifyMobileResponse.isValid()) {
            // Update the formatted and the plain mobile field
            if (!TextUtils.isEmpty(mVerifyMobileResponse.mobile)) {
                // A non-empty mobile in the response takes precedence over the
                // MOBILE_NUMBER_WITH_SPACE extra.
                mMobileWithSpace = mVerifyMobileResponse.mobile;
            }

            // Strips spaces: "98765 43210" becomes "9876543210".
            mMobile = mMobileWithSpace.replaceAll(" ", "");
            mTvSentOtpText.setText(mVerifyMobileResponse.text);
            // A server-given CTA text replaces the default log-in label.
            if (!ObjectsUtils.isEmpty(mVerifyMobileResponse.ctaText)) {
                actionButton.setText(mVerifyMobileResponse.ctaText);
            }
            mPinView.activate();
        }
    }
}
