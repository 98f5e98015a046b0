/*
 * Collects a full name and an optional email after the mobile number has been verified, then posts
 * them with the verification data from the launching intent to the create-account endpoint.
 * readIntentExtras, called from setupButton, copies the intent extras into fields that later feed
 * the request bodies and the analytics events. The submit click in deBounceOnClick either shows
 * TermsConditionFragment first, when gdprInfo is present, or calls submitSignUp straight away.
 * signUpCallback handles the reply: on a SUCCESS status it stores user and session data and then
 * opens the consent screen or finishes; on failure it logs and shows an error dialog. Watchers and
 * focus listeners are attached in onStart and removed in onStop, and they keep the button's
 * enabled state tied to isFormValid.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.Credential;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.model.AuthTokenSession;
import com.lorvinor.customer.model.BaseResponse;
import com.lorvinor.customer.model.CreateUserResponse;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.VerifyMobileResponse;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.utils.CustomAlertDialog;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.connect.push.ConnectPushManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import daltetia.utils.AccessibilityKt;
import yoda.analytics.Analytics;
import yoda.rearch.marketingconsent.MarketingConsentActivity;
import yoda.rearch.social.CredentialHintPicker;
import yoda.rearch.SignupAnalytics;
import yoda.ui.login.TermsConditionFragment;
import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;

/**
 * Implements CredentialListener so that the hint picker can prefill the name and email fields
 * through onCredentialRetrieved.
 */
public class CreateOlaAccountActivity extends BaseLoginSignUpActivity implements CredentialHintPicker.CredentialListener {
    private static final String TAG = "CreateOlaAccountActivity";

    private EditText nameEditText;
    private EditText emailEditText;
    private View nameSeparator;
    private View emailSeparator;
    private AppCompatTextView createAccountTitle;
    private AppCompatTextView nameTitle;
    private AppCompatTextView emailTitle;
    private AppCompatTextView subText;
    private ImageButton clearNameButton;
    private ImageButton clearEmailButton;
    /**
     * Stays null on Android 14 and above, because readIntentExtras skips creating it there, so
     * onActivityResult checks for null before handing over the hint result.
     */
    private CredentialHintPicker socialLoginHelper;
    private SharedPreferences preferences;
    private String dialingCode;
    private String mobileNumberWithSpace;
    private String phoneNumber;
    /**
     * Taken from dataManager in onCreate and passed to the create-account JsonNetwork;
     * signUpCallback builds and sends it once on success and once on failure.
     */
    private WatsonLogger.NetworkLogBuilder sessionController;
    private String verificationId;
    private String authKey;
    private String epochTime;
    private MessageDialog dialogHelper;
    private boolean isGdpr;
    private String flowType;
    private String referralCode;
    /**
     * Becomes true after any change to the email text, including setText from the credential
     * picker or from the email-in-use dialog reset, and is never set back to false.
     */
    private boolean emailEntered;
    private VerifyMobileResponse.GdprInfo gdprInfo;
    private String emailPlaceholder;
    /**
     * A single instance is kept for the whole life of the activity, so isVisible on it tells the
     * submit, callback and back-press code whether the terms step is on screen.
     */
    private final TermsConditionFragment termsConditionFragment = new TermsConditionFragment();
    private CustomAlertDialog customAlertDialog;
    private String countryCode;
    /**
     * Shared by both fields; any view whose id is not full_name is treated as the email field.
     * Gaining focus turns the separator blue with margin_nano and shows the clear button only when
     * the field has text; losing focus hides the clear button and resets the separator to gray
     * with margin_tiny.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                // Re-checks the form each time either field gains focus, so the button state is
                // current before the user starts typing.
                setButtonEnabled(isFormValid());
                if (v.getId() == R.id.full_name) {
                    nameSeparator.setBackgroundResource(R.color.blue_1665C0);
                    StringUtils.setViewMargin(nameSeparator, ((int) getResources().getDimension(R.dimen.margin_nano)));
                    if(nameEditText.getText().length() > 0) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearNameButton.setVisibility(View.GONE);
                    }
                } else {
                    clearEmailButton.setVisibility(View.VISIBLE);
                    emailSeparator.setBackgroundResource(R.color.blue_1665C0);
                    StringUtils.setViewMargin(emailSeparator, ((int) getResources().getDimension(R.dimen.margin_nano)));
                    if (emailEditText.getText().length() > 0) {
                        clearEmailButton.setVisibility(View.VISIBLE);
                    } else {
                        clearEmailButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if (v.getId() == R.id.full_name) {
                    clearNameButton.setVisibility(View.GONE);
                    nameSeparator.setBackgroundResource(R.color.ola_gray_opaque_20);
                    StringUtils.setViewMargin(nameSeparator, ((int) getResources().getDimension(R.dimen.margin_tiny)));
                } else {
                    clearEmailButton.setVisibility(View.GONE);
                    emailSeparator.setBackgroundResource(R.color.ola_gray_opaque_20);
                    StringUtils.setViewMargin(emailSeparator, ((int) getResources().getDimension(R.dimen.margin_tiny)));
                }
            }
        }
    };

    /**
     * Shows the clear button only while the name field has both focus and text. The title's final
     * visibility comes from the second if/else: VISIBLE for any text, GONE when the field is
     * empty.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0 && nameEditText.hasFocus()) {
                clearNameButton.setVisibility(View.VISIBLE);
                nameTitle.setVisibility(View.VISIBLE);
            } else if (s.length() <= 0) {
                clearNameButton.setVisibility(View.GONE);
                nameTitle.setVisibility(View.INVISIBLE);
            }
            if (s.length() > 0) {
                nameTitle.setVisibility(View.VISIBLE);
            } else {
                nameTitle.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so an invalid name disables the submit button at once.
            setButtonEnabled(isFormValid());
        }
    };

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0 && emailEditText.hasFocus()) {
                clearEmailButton.setVisibility(View.VISIBLE);
                emailTitle.setVisibility(View.VISIBLE);
            } else if (s.length() <= 0) {
                clearEmailButton.setVisibility(View.GONE);
                emailTitle.setVisibility(View.INVISIBLE);
            }
            if (s.length() > 0) {
                emailTitle.setVisibility(View.VISIBLE);
            } else {
                emailTitle.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so typing a malformed address disables submit until it is
            // valid again or the field is cleared.
            setButtonEnabled(isFormValid());
            emailEntered = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be looked up after the layout is set, so every findViewById below depends
        // on this call.
        setContentLayout(R.layout.activity_create_ola_account);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dialogHelper = new MessageDialog(this);
        sessionController = dataManager.getLogBuilder();
        customAlertDialog = new CustomAlertDialog(this);
        createAccountTitle = findViewById(R.id.create_account);
        nameEditText = findViewById(R.id.full_name);
        emailEditText = findViewById(R.id.email);
        nameSeparator = findViewById(R.id.full_name_seperator);
        emailSeparator = findViewById(R.id.email_seperator);
        nameTitle = findViewById(R.id.full_name_title);
        emailTitle = findViewById(R.id.email_title);
        clearNameButton = findViewById(R.id.ib_clear_name);
        clearEmailButton = findViewById(R.id.ib_clear_email);
        subText = findViewById(R.id.subText);
        // Both clear buttons use this activity as their click listener; deBounceOnClick tells them
        // apart by id.
        clearEmailButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);

        // emailPlaceholder is filled only by readIntentExtras, which falls back to an empty string
        // when the extra is absent.
        emailEditText.setHint(emailPlaceholder);
        AccessibilityKt.setAppCompatTextViewHeading(createAccountTitle);

        // Must run before any submit, so that a stored referral code is available to
        // buildCreateUserParams.
        prefillReferralCode();
        // With both fields empty, only the name check can fail, because an empty email counts as
        // valid.
        setButtonEnabled(isFormValid());
        trackPageLoad();
        SignupAnalytics.trackSignupDetailsScreenShown(subText.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the form on every return to the foreground, since text may have been changed
        // by code while the activity was not resumed.
        setButtonEnabled(isFormValid());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are added here and removed in onStop as a pair. TextView keeps every added
        // watcher in a list, so adding them anywhere else as well would make each edit fire them
        // twice.
        nameEditText.addTextChangedListener(nameTextWatcher);
        emailEditText.addTextChangedListener(emailTextWatcher);
        nameEditText.setOnFocusChangeListener(focusChangeListener);
        emailEditText.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        nameEditText.removeTextChangedListener(nameTextWatcher);
        emailEditText.removeTextChangedListener(emailTextWatcher);
        nameEditText.setOnFocusChangeListener(null);
        emailEditText.setOnFocusChangeListener(null);
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    void setupButton(final Button button) {
        // The intent extras are read here, so isGdpr is known before the label is chosen;
        // dialingCode, flowType and gdprInfo come from the same call.
        readIntentExtras();
        // For example, isGdpr true gives continue_text, and false or no extras gives
        // register_caps.
        button.setText(getString(isGdpr ? R.string.continue_text : R.string.register_caps));
        button.setVisibility(View.VISIBLE);
    }

    @Override
    void setupViews() {
        // source is an inherited field; this screen sets it to a fixed tag.
        source = "create_ola_account_screen";
    }

    @Override
    public void deBounceOnClick(View v) {
        // Clearing a field fires its watcher, which re-disables the button if the name becomes
        // invalid.
        switch (v.getId()) {
            case R.id.ib_clear_name:
                nameEditText.setText("");
                break;
            case R.id.ib_clear_email:
                emailEditText.setText("");
                break;
            case R.id.blackButton:
                StringUtils.hideKeyboard(this);
                HashMap<String, String> params = new HashMap<>();
                // flowType is null when the intent carried no FLOW_TYPE; HashMap accepts the null
                // value.
                params.put("flow", flowType);
                BranchEventLogger.INSTANCE.logFilteredEvent("signup_click", params);
                FireBaseAnalytics.logEventWithParams("signup_click", params);

                // When gdprInfo is present this method sends no account request. It sends the
                // silent event, then puts the terms fragment into base_fragment_container on the
                // back stack, so Back returns to the form.
                if (gdprInfo != null) {
                    // Send Gdpr terms displayed event...
                    sendSilentFabricEvent();
                    Bundle bundle = new Bundle();
                    bundle.putString("FLOW_TYPE", flowType);
                    bundle.putString("dialing_code", dialingCode);
                    bundle.putParcelable("gdpr_info", Parcels.wrap(gdprInfo));
                    termsConditionFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2)
                            .replace(R.id.base_fragment_container, termsConditionFragment, "Terms")
                            .addToBackStack(null)
                            .commit();
                    // The fields become unfocusable while the terms step is showing; onBackPressed
                    // makes them focusable again.
                    emailEditText.setFocusable(false);
                    nameEditText.setFocusable(false);
                } else {
                    submitSignUp();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The button is disabled and the progress dialog shown before the request goes out;
     * signUpCallback undoes both. gdprAcceptance is always isGdpr, and marketingAcceptance is the
     * fragment's consent box only when the terms step is visible, otherwise false.
     */
    private void submitSignUp() {
        setButtonEnabled(false);
        progressDialog.showIfNotShown(getSupportFragmentManager());
        if (termsConditionFragment.isVisible()) {
            createUserAccount(isGdpr, termsConditionFragment.isConsentChecked());
        } else {
            createUserAccount(isGdpr, false);
        }
    }

    private void updateRearchSessionData(boolean isEnabled) {
        // Receives response.fetchInstrumentList after a successful sign-up.
        appSettings.rearchSessionData.setFetchInstrumentList(isEnabled);
    }

    private void continueToNextScreen() {
        // Called directly after a sign-up without a consent payload, or from onActivityResult once
        // the consent screen returns.
        finishWithOk();
    }

    private void readIntentExtras() {
        // With no extras every field set below keeps its default (null or false), which leaves
        // gdprInfo null and skips the terms step.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        dialingCode = bundle.getString("DIALING_CODE");
        mobileNumberWithSpace = bundle.getString("MOBILE_NUMBER_WITH_SPACE");
        verificationId = bundle.getString("VERIFICATION_ID_ATTR");
        // Removes the formatting separators, so "12345 67890" is sent as "1234567890" in the
        // mobile and phone fields.
        phoneNumber = PhoneNumberUtils.stripSeparators(mobileNumberWithSpace);
        authKey = bundle.getString("auth_key");
        epochTime = bundle.getString("epoch_time");
        isGdpr = bundle.getBoolean("is_gdpr");
        flowType = bundle.getString("FLOW_TYPE");
        // gdprInfo decides in deBounceOnClick whether the terms step is shown before sign-up.
        gdprInfo = Parcels.unwrap(bundle.getParcelable("gdpr_info"));
        emailPlaceholder = bundle.getString("email_placeholder", "");
        countryCode = bundle.getString("country_code");
        // From Android 14 onward no hint picker is created, so socialLoginHelper stays null and
        // only a warning is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Log.w(TAG, "Hint picker unavailable on Android U and above");
        } else {
            socialLoginHelper = new CredentialHintPicker(this, this);
        }
    }

    /**
     * Starts from the identity fields returned by FingerprintUtil and adds a fixed event type, the
     * dialing code and the phone number. Latitude and longitude are added only when a location is
     * known. A JSONException is swallowed, so whatever was filled so far is still returned.
     */
    private JSONObject buildGdprAcceptanceParams() {
        JSONObject params = new JSONObject(FingerprintUtil.buildSafeIdentityParams());
        Location loc = userInfo.getUserLocation();
        try {
            params.put("event_type", "gdpr_acceptance_screen");
            params.put("dialing_code", dialingCode);
            params.put("phone", phoneNumber);
            if (loc != null) {
                params.put("lat", loc.getLatitude());
                params.put("lng", loc.getLongitude());
            }
        } catch (JSONException ignore) {
        }
        return params;
    }

    private JSONObject buildCreateUserParams(boolean gdprAcceptance, boolean marketingAcceptance) {
        // Each call builds a fresh body from the current field text, so a retry after a failure
        // sends the edited values.
        JSONObject params = new JSONObject(FingerprintUtil.buildSafeIdentityParams());
        Location loc = userInfo.getUserLocation();
        try {
            // Both values are trimmed; email may be an empty string, because isEmailValid accepts
            // an empty field.
            params.put("name", nameEditText.getText().toString().trim());
            params.put("email", emailEditText.getText().toString().trim());
            params.put("verification_id", verificationId);
            params.put("mobile", phoneNumber);
            params.put("device_model", DeviceInfo.device_model);
            params.put("epoch_time", epochTime);
            params.put("auth_key", authKey);
            params.put("dialing_code", dialingCode);
            params.put("country_code", countryCode);
            params.put("sim_country_iso", SimUtils.getSimCountryCode().toUpperCase());
            // referral_code is included only when prefillReferralCode found a non-empty stored
            // code.
            if (ObjectsUtils.isNotEmpty(referralCode)) {
                params.put("referral_code", referralCode);
            }
            if (loc != null) {
                params.put("lat", loc.getLatitude());
                params.put("lng", loc.getLongitude());
            }
            params.put("ssid", userSession.getSSID());
            params.put("mac", userSession.getHashMacAddress());
            // Sent as the string "true" or "false", not as a JSON boolean.
            params.put("rooted", String.valueOf(userSession.isRooted()));
            String pushId = ConnectPushManager.getInstance().getRegistrationId();
            // registration_id is left out of the body when the push registration id is empty.
            if (ObjectsUtils.isNotEmpty(pushId)) {
                params.put("registration_id", pushId);
            }
            params.put("gdpr_acceptance", gdprAcceptance);
            params.put("marketing_acceptance", marketingAcceptance);
            params.put("sim_country_iso", SimUtils.getSimCountryCode());
        } catch (JSONException ignore) {
        }
        return params;
    }

    /**
     * Empty text, after trimming, is valid, so "   " passes; non-empty text must pass
     * StringUtils.isValidEmail.
     */
    private boolean isEmailValid() {
        String emailText = emailEditText.getText().toString().trim();
        return ObjectsUtils.isEmpty(emailText)
                || (ObjectsUtils.isNotEmpty(emailText) && StringUtils.isValidEmail(emailText));
    }

    /**
     * Both conditions must hold: a name that passes isValidName, and an email that is either empty
     * or well formed.
     */
    private boolean isFormValid() {
        String nameText = nameEditText.getText().toString().trim();
        return StringUtils.isValidName(nameText) && isEmailValid();
    }

    @Override
    public void onCredentialRetrieved(Credential cred) {
        if (!ObjectsUtils.isNonNull(cred)) {
            return;
        }
        if (ObjectsUtils.isNotEmpty(cred.getName())) {
            nameEditText.setText(cred.getName());
        }
        if (ObjectsUtils.isNotEmpty(cred.getId())) {
            emailEditText.setText(cred.getId());
        }
        SignupAnalytics.trackNameEmailAutosuggestClicked(cred.getName(), cred.getId());
    }

    /**
     * No listener is set on this request, so its response is not handled here; it is sent only
     * from the terms path of deBounceOnClick.
     */
    private void sendSilentFabricEvent() {
        RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/user/silent_app_fabric_event")
                .setMethod(Request.Method.POST)
                .setLogTag("v4/user/silent_app_fabric_event")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(BaseResponse.class)
                .setJsonBody(buildGdprAcceptanceParams())
                .build();
        dataManager.sendRequest(new JsonNetwork(this, requestConfig));
    }

    /**
     * signUpCallback is a field of this activity, so the WeakReference can reach it for as long as
     * the activity is alive. The log builder is passed along with the request.
     */
    public void createUserAccount(boolean gdprAcceptance, boolean marketingAcceptance) {
        RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/user/create_user_account")
                .setMethod(Request.Method.POST)
                .setLogTag("v4/user/create_user_account")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(CreateUserResponse.class)
                .setListener(new WeakReference<>(signUpCallback))
                .setJsonBody(buildCreateUserParams(gdprAcceptance, marketingAcceptance))
                .build();
        dataManager.sendRequest(new JsonNetwork(CreateOlaAccountActivity.this, requestConfig, sessionController));
    }

    private void setPaymentCardInPref(boolean isPaymentCardPresent) {
        appSettings.setPaymentCardInPref(isPaymentCardPresent);
    }

    private void prefillReferralCode() {
        // The local variable shadows the field, hence the explicit this.referralCode. The stored
        // key is removed in signUpCallback.onSuccess.
        String referralCode = preferences.getString("ola_refferer_code", "");
        if (ObjectsUtils.isNotEmpty(referralCode)) {
            Map<String, String> map = new HashMap<>();
            map.put("referral_code", referralCode);
            BranchEventLogger.INSTANCE.logFilteredEvent("referral_prefilled", map);
            FireBaseAnalytics.logEventWithParams("referral_prefilled", map);
            this.referralCode = referralCode;
        }
    }

    /**
     * Each of the header, text and button label falls back to a string resource when the server
     * value is empty; a server-provided label is upper-cased.
     */
    private void showEmailInUseDialog(HttpsErrorCodes errorCodes) {
        String emailInUseHeader = errorCodes.getHeader();
        String emailInUseText = errorCodes.getText();
        String emailInUseCta = errorCodes.ctaText;
        customAlertDialog.show(ObjectsUtils.isNotEmpty(emailInUseHeader) ? emailInUseHeader : getString(R.string.email_in_user_header),
                ObjectsUtils.isNotEmpty(emailInUseText) ? emailInUseText : getString(R.string.email_in_user_text),
                ObjectsUtils.isNotEmpty(emailInUseCta) ? emailInUseCta.toUpperCase() : getString(R.string.try_again_caps));
        // OK clears both fields and focuses the name field; with an empty name the recomputed
        // state leaves the button disabled.
        customAlertDialog.setListener(new CustomAlertDialog.OnButtonClickListener() {
            @Override
            public void onOkClick() {
                customAlertDialog.dismiss();
                nameEditText.setText("");
                nameEditText.requestFocus();
                emailEditText.setText("");
                setButtonEnabled(isFormValid());
            }
        });
    }

    /**
     * Logs only to FireBaseAnalytics, with the OS type, the country code and the given status.
     */
    private void trackSignupEvent(String event, String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osVer", DeviceInfo.getOsType());
        params.put("country_code", countryCode);
        params.put("status", status);
        FireBaseAnalytics.logEventWithParams(event, params);
    }

    /**
     * The caller passes the same event key for success and failure; only status and failure_reason
     * tell them apart.
     */
    private void trackReferralSuccess(String eventKey, String referralCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "SUCCESS");
        params.put("referral_code", referralCode);
        BranchEventLogger.INSTANCE.logFilteredEvent(eventKey, params);
        FireBaseAnalytics.logEventWithParams(eventKey, params);
    }

    private void trackReferralFailure(String eventKey, String referralCode, String failureReason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "FAILURE");
        params.put("referral_code", referralCode);
        params.put("failure_reason", failureReason);
        BranchEventLogger.INSTANCE.logFilteredEvent(eventKey, params);
        FireBaseAnalytics.logEventWithParams(eventKey, params);
    }

    /**
     * flowType comes from the intent extras read in setupButton; it is null when the FLOW_TYPE
     * extra is absent.
     */
    private void trackPageLoad() {
        HashMap<String, String> params = new HashMap<>();
        params.put("flow", flowType);
        BranchEventLogger.INSTANCE.logFilteredEvent("pageload_details_signup", params);
        FireBaseAnalytics.logEventWithParams("pageload_details_signup", params);
    }

    private ResultCallback signUpCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            // Skips all work once the activity is finishing, so no dialogs or views of a closing
            // screen are touched.
            if (isFinishing()) {
                return;
            }
            // The stored referral code is removed on any successful HTTP reply, before the status
            // field is checked.
            preferences.edit().remove("ola_refferer_code").apply();
            termsConditionFragment.dismissProgressDialog();
            progressDialog.dismiss();
            // While the terms step is showing, the form button stays disabled.
            if (!termsConditionFragment.isVisible()) {
                setButtonEnabled(true);
            }
            CreateUserResponse response = (CreateUserResponse) result;

            PermissionController.INSTANCE.setConfig(response.locationMandatory, response.deviceIdMandatory);

            if (appSettings != null) {
                appSettings.updateSignUpLatLong(true);
            }
            // Only a status equal to "SUCCESS", in any letter case, goes on; any other status ends
            // here and leaves the user on the form with the button state restored.
            if (ObjectsUtils.isNonNull(response) && "SUCCESS".equalsIgnoreCase(response.status)) {
                sessionController.build().send();
                userInfo.setDialingCode(response.dialingCode);
                userInfo.setPhoneNumber(response.mobile);
                userInfo.setName(response.name);
                userInfo.setCity(response.city);
                userInfo.setUserId(response.userId);
                userInfo.setExternalUserId(response.extUserId);
                Sherlock.refreshContext(CreateOlaAccountActivity.this.getApplicationContext());
                userInfo.setReferralCode(response.referralCode);
                // Rounds to the nearest whole number with halves going up, so 12.5 becomes 13 and
                // 12.4 becomes 12.
                int balance = Math.round(response.olaMoneyBalance);
                userInfo.setOlaBalance(balance);

                trackReferrerType(response.referralType);
                trackDeepLinkEvent("deeplink signup");
                trackMoeEvent("sign_up");
                if (emailEntered) {
                    trackSuccessEvent("email_entered");
                }
                AuthTokenSession authTokenSession = response.authTokenSession;
                // The session is written between onRefreshStart and onRefreshEnd. The relative
                // expiry is turned into an absolute time by adding the current time in
                // milliseconds, so 3,600,000 from now becomes now plus one hour.
                if (authTokenSession != null && authTokenSession.isValid()) {
                    AuthManagerImpl authManager = ((OlaApp) OlaApp.appContext).getAuthManager();
                    authManager.onRefreshStart();
                    authManager.getStore().setSessionExpiry(authTokenSession.getExpiryFromNow() + System.currentTimeMillis());
                    authManager.getStore().setSessionId(authTokenSession.getAuthToken());
                    authManager.getStore().setRefreshToken(authTokenSession.getRefreshToken());
                    authManager.onRefreshEnd();
                }

                userInfo.updateUserInfoOnSignUp(response.userId, response.extUserId, response.referralCode, response.name, response.dialingCode,
                        response.mobile, response.email, response.city, response.verified);

                // Clear signup details.
                appSettings.clearSignUpAttemptDetail();

                ((OlaApp) getApplication()).getAnalyticsManager().trackEvent("create-acc-onSuccess");
                dataManager.getCurrentBooking().markIsNewInstall(false);
                // "add_card" and "add_card_IN" turn on different add-card flows with the response
                // currency; any other value turns on neither.
                if ("add_card".equals(response.nextScreen)) {
                    appSettings.enableAddCardOnSignup(response.currencyCode);
                } else if ("add_card_IN".equals(response.nextScreen)) {
                    appSettings.enableAddCardOnSignupIndia(response.currencyCode);
                }
                setPaymentCardInPref(response.showFeedPaymentCard);
                updateRearchSessionData(response.fetchInstrumentList);
                trackSignupEvent("sign_up", "SUCCESS");
                trackReferralSuccess("referral_code_entered", referralCode);

                HashMap<String, String> params = new HashMap<>();
                params.put("status", "SUCCESS");
                params.put("flow", flowType);
                params.put("status", "success");
                BranchEventLogger.INSTANCE.logFilteredEvent("signup_response", params);
                FireBaseAnalytics.logEventWithParams("signup_response", params);

                // When the response has a gamification payload with consent, the consent screen
                // opens under request code 1212 and this activity finishes only when that result
                // arrives; otherwise it finishes now.
                if (ObjectsUtils.isNonNull(response.gamificationPayload)
                        && ObjectsUtils.isNonNull(response.gamificationPayload.consent)){
                    Intent startConsentIntent = new Intent(CreateOlaAccountActivity.this, MarketingConsentActivity.class);
                    startConsentIntent.putExtra("gamification_launch_payload", Parcels.wrap(response.gamificationPayload));
                    startActivityForResult(startConsentIntent, 1212);
                    CreateOlaAccountActivity.this.overridePendingTransition(R.anim.noanimation, R.anim.noanimation);
                } else {
                    continueToNextScreen();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Uses the same finishing guard and button reset as onSuccess.
            if (CreateOlaAccountActivity.this.isFinishing()) {
                return;
            }
            termsConditionFragment.dismissProgressDialog();
            progressDialog.dismiss();
            if (!termsConditionFragment.isVisible()) {
                setButtonEnabled(true);
            }
            sessionController.build().send();
            Sherlock.logError("Ins OTP verify clicked", (VolleyError) e, e.getMessage(), true);
            // errorCodes may be null. The referral failure then logs an empty reason and
            // signup_response logs "N/A".
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(e);
            trackFailureWithCodes("Signup_click", errorCodes);
            trackSignupEvent("sign_up", "FAILURE");
            String reason = errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getReason()) ? errorCodes.getReason() : "";
            trackReferralFailure("referral_code_entered", referralCode, reason);
            if (emailEntered) {
                trackFailureWithCodes("email_entered", errorCodes);
            }
            // allowEmailSetUpLater selects the email-in-use dialog, which clears the form; every
            // other error goes to the shared error dialog.
            if (errorCodes != null && errorCodes.allowEmailSetUpLater) {
                showEmailInUseDialog(errorCodes);
            } else {
                PaymentUtils.showErrorDialog(errorCodes, dialogHelper, CreateOlaAccountActivity.this, false);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("status", "FAILURE");
            params.put("failure_reason", errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getReason()) ? errorCodes.getReason() : "N/A");
            params.put("flow", flowType);
            params.put("status", "failure");
            BranchEventLogger.INSTANCE.logFilteredEvent("signup_response", params);
            FireBaseAnalytics.logEventWithParams("signup_response", params);
        }
    };

    /**
     * Starts from the legacy fingerprint map, adds the referrer type and the network fingerprint,
     * and sends it all under "Signup_click".
     */
    protected void trackReferrerType(String type) {
        HashMap<String, String> analyticsData = FingerprintUtil.buildLegacyFingerprint();
        analyticsData.put("referrer_type", type);
        FingerprintUtil.addNetworkFingerprint(analyticsData);
        Analytics.trackEvent("Signup_click", analyticsData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 goes to the hint picker only when one was created. Code 1212 finishes
        // regardless of the consent screen's result code; every other code goes to the superclass.
        if (requestCode == 100) {
            if (socialLoginHelper != null) {
                socialLoginHelper.handleHintResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1212) {
            continueToNextScreen();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Returning from the terms step makes the fields focusable again. Each watcher is removed
        // before being added, so it is never registered twice. super then pops the terms fragment
        // from the back stack.
        if (termsConditionFragment.isVisible()) {
            nameEditText.setFocusable(true);
            nameEditText.setFocusableInTouchMode(true);
            emailEditText.setFocusable(true);
            emailEditText.setFocusableInTouchMode(true);
            nameEditText.removeTextChangedListener(nameTextWatcher);
            emailEditText.removeTextChangedListener(emailTextWatcher);
            nameEditText.addTextChangedListener(nameTextWatcher);
            emailEditText.addTextChangedListener(emailTextWatcher);
            nameEditText.setOnFocusChangeListener(focusChangeListener);
            emailEditText.setOnFocusChangeListener(focusChangeListener);
            nameEditText.requestFocus();
        }
        super.onBackPressed();
    }
}
