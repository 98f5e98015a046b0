/*
 * Runs the screen where a user enters a mobile number to start login or sign-up. It picks a
 * country from the SIM, then from the server country config, or else falls back to an India
 * default. It checks each edit against that country's length and starting-digit rules. On the
 * action button it fetches a captcha token, authorizes, and posts the number with device details
 * to the initiate-login endpoint. Country rules live in selectedCountry, minPhoneLength and
 * validStartingDigits, written by updateCountryUi and read by onPhoneNumberChanged. A success
 * opens the OTP screen, and a number chosen from the system hint picker is submitted on the next
 * resume.
 */
package com.lorvinor.customer.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ObservableData;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountriesConfig;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.VerifyMobileResponse;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.ui.widgets.PhoneNumberEditText;
import com.lorvinor.customer.utils.Constants;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.paymentsreact.extension.DebugLogKt;
import com.squareup.phrase.Phrase;
import daltetia.utils.AccessibilityKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.login.ReCaptchaManager;
import yoda.rearch.upgrade.ForceUpgradeActivity;
import yoda.utils.InternationalUtils;
import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;

/**
 * Screen that collects the phone number and implements the widget's text-change callback, so every
 * edit passes through onPhoneNumberChanged for validation.
 */
public class VerifyMobileNoActivity extends BaseLoginSignUpActivity implements PhoneNumberEditText.PhoneNumberTextChangeListener {

    /**
     * Null until the server config or the picker supplies a country. While null, getCountryCode
     * and getDialingCode fall back to the SIM-derived values, and updateCountryUi replaces null
     * with an India default.
     */
    private CountriesConfig.CountryPhoneNumberDetail selectedCountry;
    private AppCompatTextView descriptionTextView;
    private AppCompatTextView header;
    private CountryChooserSheet countryPicker;
    private ImageButton clearButton;
    private LinearLayout referralEditLayout;
    private PhoneNumberEditText phoneNumberEditText;
    private CountriesConfig countriesConfig;
    private RequestOptions glideOptions;
    private ImageView imgFlag;
    private ImageView imgDownArrow;
    private TextView txtDialingCode;
    private View ivTransparentView;
    private View flDropDown;
    private TextView mErrorTxt;
    /**
     * A value of 0 switches off the minimum-length check in onPhoneNumberChanged, which only tests
     * it when it is greater than 0.
     */
    private int minPhoneLength = 0;
    private int maxPhoneLength = 0;
    /**
     * ISO country read from the SIM, used only while selectedCountry is still null.
     */
    private String countryCode;
    private List<CountriesConfig.CountryPhoneNumberDetail> supportedCountriesList;
    /**
     * Shows the country picker when message 100 arrives; showCountryDropdown posts it with a
     * delay, and onStop removes any pending one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // With no list yet (config not loaded) or a single country there is nothing to
                // choose, so the sheet stays closed.
                if (!isFinishing() && supportedCountriesList != null && supportedCountriesList.size() > 1) {
                    countryPicker.show();
                }
            }
        }
    };
    /**
     * Number as typed, with the widget's spacing kept. It is filled from the intent extra in
     * onCreate and from the field on the action click; buildVerifyParams strips separators, while
     * the OTP screen gets it unchanged.
     */
    private String mobileNumber;
    private String minPhoneDigitsError;
    /**
     * The three validation messages start from string resources and are replaced by config texts
     * when the config provides non-empty ones.
     */
    private String MsgMinPhoneDigits;
    private String MsgInvalidStartDigits;
    private String MsgEmptyMobileNumber;
    private ArrayList<Integer> validStartingDigits;
    /**
     * Stays null when no captcha manager exists, and buildVerifyParams then sends no captcha
     * fields.
     */
    private ReCaptchaManager.CaptchaDetails captchaDetails = null;
    private MessageDialog loadingHelper;
    private String loginMode = "";
    private WatsonLogger.NetworkLogBuilder loginTracker;
    private AuthManagerImpl authManager;
    /**
     * Number picked from a system hint picker, waiting to be submitted; onPostResume consumes it
     * and sets it back to null.
     */
    private String pickedUpMobile;
    /**
     * Set when the SIM set the India flag drawable; the next updateCountryUi then skips reloading
     * the flag for an IN country, and it clears the flag afterwards.
     */
    private boolean mIsCountryCodeImgToBeUpdated;
    /**
     * Created once and reused, so the same reference object is added to and later removed from the
     * auth manager's listeners.
     */
    private WeakReference<AuthCallback> authCallbackWeakReference;

    /**
     * True means idle: dismiss the progress dialog and enable the field and button. False means
     * busy: show the dialog once, because the isAdded and isVisible checks stop a second show, and
     * disable the input.
     */
    private void setLoadingState(boolean state) {
        if (state && progressDialog != null) {
            progressDialog.dismiss();
        } else {
            if (progressDialog != null
                    && !progressDialog.isAdded()
                    && !progressDialog.isVisible()) {
                progressDialog.showIfNotShown(getSupportFragmentManager());
            }
        }

        phoneNumberEditText.setEnabled(state);
        // The transparent overlay is shown only while busy, covering the form.
        ivTransparentView.setVisibility(state ? View.GONE : View.VISIBLE);
        actionButton.setEnabled(state);
    }

    private String getCountryCode() {
        return (selectedCountry != null) ? selectedCountry.countryCode : countryCode;
    }

    /**
     * Gives the selected country's dialing code, else the text already shown in txtDialingCode
     * (set from the SIM), else null.
     */
    private String getDialingCode() {
        String dialingCode = null;
        if (selectedCountry != null) {
            dialingCode = selectedCountry.dialingCode;
        } else if (ObjectsUtils.isNotEmpty(txtDialingCode.getText().toString())) {
            dialingCode = txtDialingCode.getText().toString();
        }

        return dialingCode;
    }

    /**
     * Parses with libphonenumber, using the current ISO region as the default region, and returns
     * only the national significant number. For example "+91 98765 43210" with region IN gives
     * "9876543210". It returns null when parsing fails or no national number is present.
     */
    private String normalizePhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto;
        try {
            numberProto = phoneUtil.parse(phoneNumber, getCountryCode());
            if (numberProto.hasNationalNumber()) {
                return String.valueOf(numberProto.getNationalNumber());
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getFlowName() {
        return "Phone_number";
    }

    /**
     * Starts from the fingerprint map and adds the login fields. A JSONException skips every put
     * after the failing one, so the request still goes out with the keys added so far.
     */
    private JSONObject buildVerifyParams() {
        HashMap<String, String> fingerprint = FingerprintUtil.buildSafeIdentityParams();
        JSONObject inputParam = new JSONObject(fingerprint);
        Location currentLocation = userInfo.getUserLocation();

        try {
            inputParam.put("dialing_code", getDialingCode());
            // stripSeparators removes the display spacing, so "98765 43210" is sent as
            // "9876543210".
            inputParam.put("mobile", PhoneNumberUtils.stripSeparators(mobileNumber));
            inputParam.put("device_model", DeviceInfo.device_model);
            // Coordinates are sent only when a last known location exists.
            if (currentLocation != null) {
                inputParam.put("lat", currentLocation.getLatitude());
                inputParam.put("lng", currentLocation.getLongitude());
            }
            inputParam.put("ssid", userSession.getSSID());
            inputParam.put("mac", userSession.getHashMacAddress());
            inputParam.put("rooted", String.valueOf(userSession.isRooted()));
            inputParam.put("country_code", getCountryCode());
            // Captcha fields are sent only after a token fetch has set captchaDetails.
            if (ObjectsUtils.isNonNull(captchaDetails)) {
                inputParam.put("captcha_token", captchaDetails.getToken());
                inputParam.put("captcha_sdk_initialized", String.valueOf(captchaDetails.getCaptchaInitialized()));
            }

            String pushTokenId = ConnectPushManager.getInstance().getRegistrationId();
            // The push registration id is omitted when the push manager has none yet.
            if (ObjectsUtils.isNotEmpty(pushTokenId)) {
                inputParam.put("registration_id", pushTokenId);
            }

        } catch (JSONException e) {
            // parameters that could not be added are left out
        }
        return inputParam;
    }

    /**
     * Reads the legacy Credentials API result: the credential's id holds the chosen phone number,
     * which is normalized to national digits. It returns null when no credential is present.
     */
    private String getPhoneFromResult(Intent data) {
        Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
        String phoneNumber = null;
        if (ObjectsUtils.isNonNull(credential)) {
            phoneNumber = normalizePhoneNumber(credential.getId());
        }
        return phoneNumber;
    }

    /**
     * Kotlin callback from the captcha fetch, so it returns Unit. The details are stored before
     * startAuthFlow, so the verify request built after authorization carries the token.
     */
    private Unit onCaptchaResultFetched(ReCaptchaManager.CaptchaDetails captchaDetails) {
        this.captchaDetails = captchaDetails;
        startAuthFlow();
        return Unit.INSTANCE;
    }

    /**
     * Result handler for the Identity sign-in client picker. An ApiException leaves pickedUpMobile
     * unchanged, so nothing is auto-submitted.
     */
    private void onPhoneHintPicked(ActivityResult result) {
        if (result != null) {
            try {
                pickedUpMobile = normalizePhoneNumber(com.google.android.gms.auth.api.identity.Identity.getSignInClient(getApplicationContext())
                        .getPhoneNumberFromIntent(result.getData()));
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the spaced number, both country codes and the whole response (wrapped with Parceler)
     * to the OTP screen. Request code 1232 is not handled here, so its result goes to
     * super.onActivityResult.
     */
    private void openOtpScreen(VerifyMobileResponse verifyMobileResponse) {
        Intent intent = new Intent(VerifyMobileNoActivity.this, ValidateOTPActivity.class);
        intent.putExtra("DIALING_CODE", getDialingCode());//country code
        intent.putExtra("COUNTRY_CODE", getCountryCode());
        intent.putExtra("MOBILE_NUMBER_WITH_SPACE", mobileNumber);
        intent.putExtra("SHOW_FORGOT_PASSWORD", verifyMobileResponse.showForgotPassword);
        intent.putExtra("FLOW_TYPE", getFlowName());
        intent.putExtra("EXTRA", Parcels.wrap(verifyMobileResponse));
        startActivityForResult(intent, 1232);
        overridePendingTransition(R.anim.hold_no_anim, R.anim.hold_no_anim);
    }

    /**
     * Loads the picker with the config's countries and sets each row's flag URL. The loop draws
     * the flag of the previous selection; then the config's default country replaces
     * selectedCountry, and the closing updateCountryUi redraws for the final choice. The drop-down
     * arrow and its accessibility label appear only when more than one country is offered.
     */
    private void applyCountryConfig() {
        if (countriesConfig != null) {

            supportedCountriesList = countriesConfig.supportedCountriesList;
            if (ObjectsUtils.isNotEmptyList(supportedCountriesList)) {
                countryPicker.setCountries(supportedCountriesList);

                for (int i = 0; i < supportedCountriesList.size(); i++) {
                    CountriesConfig.CountryPhoneNumberDetail data = supportedCountriesList.get(i);
                    String imgUrl = InternationalUtils.getFlagUrl(data.countryCode);
                    if (ObjectsUtils.isNotEmpty(imgUrl)) {
                        if (data.equals(selectedCountry)) {
                            Glide.with(VerifyMobileNoActivity.this)
                                    .load(imgUrl)
                                    .apply(glideOptions)
                                    .into(imgFlag);
                            String selectedHint = getString(R.string.selected);
                            imgFlag.setContentDescription(Phrase.from(selectedHint)
                                    .put("value", data.name)
                                    .format());
                        }
                        countryPicker.updateCountryUrl(i, imgUrl);
                    }
                }

                if (supportedCountriesList.size() > 1) {
                    imgDownArrow.setVisibility(View.VISIBLE);
                    AccessibilityUtils.setAccessibilityDescriptionRes(flDropDown,
                            R.string.change);
                } else {
                    imgDownArrow.setVisibility(View.GONE);
                    AccessibilityUtils.clearDelegate(flDropDown);
                }
                countryPicker.dismiss();

                if (ObjectsUtils.isNotEmpty(countriesConfig.defaultCountryCode)) {
                    // If no country matches the default code and this returns null,
                    // updateCountryUi falls back to the India default.
                    selectedCountry = countryPicker.getCountryByCode(countriesConfig.defaultCountryCode);
                }
            } else {
                imgDownArrow.setVisibility(View.GONE);
                AccessibilityUtils.clearDelegate(flDropDown);
            }

            // Each message is overridden only when the config text is non-empty, so the resource
            // defaults survive blank fields.
            if (ObjectsUtils.isNotEmpty(countriesConfig.emptyMobileNumberText)) {
                MsgEmptyMobileNumber = countriesConfig.emptyMobileNumberText;
            }

            if (ObjectsUtils.isNotEmpty(countriesConfig.invalidStartDigitText)) {
                MsgInvalidStartDigits = countriesConfig.invalidStartDigitText;
            }

            if (ObjectsUtils.isNotEmpty(countriesConfig.minimumNumberOfDigitText)) {
                MsgMinPhoneDigits = countriesConfig.minimumNumberOfDigitText;
            }
        } else {
            // A null config is only logged, and the code still reaches updateCountryUi so a
            // country is always shown.
            Analytics.trackEvent("country_config_data_empty");
        }

        updateCountryUi();
    }

    /**
     * Builds the body at call time, so it reflects the current mobileNumber and captcha state. It
     * allows one retry and immediate priority, and parses the reply into VerifyMobileResponse. The
     * listener is held weakly; the verifyCallback field keeps it alive while the activity exists.
     */
    private void sendVerifyRequest() {
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/user/initiate_login_signup")
                .setRetries(1)
                .setLogTag("v4/user/initiate_login_signup")
                .setPriority(com.android.volley.Request.Priority.IMMEDIATE)
                .setResponseClass(VerifyMobileResponse.class)
                .setListener(new WeakReference<>(verifyCallback))
                .setJsonBody(buildVerifyParams())
                .build();

        JsonNetwork network = new JsonNetwork(VerifyMobileNoActivity.this, config, loginTracker);
        dataManager.executeNetworkRequest(network);
    }

    /**
     * Takes the config already cached under "app_config_without_auth" if present, applies it, and
     * deletes it and the observer so it is applied once. Otherwise it registers configObserver to
     * wait for the fetch that onCreate starts right after.
     */
    private void loadConfiguration() {
        ObservableData observableData = ConfigFetcher.getInstance(getApplicationContext())
                .getObservableData();
        Validatable data = observableData.get("app_config_without_auth");
        if (data != null) {
            OLog.info("Verify mobile : Config data response is available");
            ConfigurationResponse response = (ConfigurationResponse) data;
            applyConfiguration(response);
            observableData.remove("app_config_without_auth");
            observableData.deleteObserver(configObserver);
        } else {
            observableData.addObserver(configObserver);
        }
    }

    /**
     * Runs only when the SIM yields both a country and its dialing code. India gets a 10-digit
     * length and the allowed start codes; any other country gets 0 limits and no start rule, which
     * switches those checks off. The config applied later replaces these limits through
     * updateCountryUi.
     */
    private void setDefaultCountryFromSim() {
        countryCode = SimUtils.getSimCountryCode();
        if (ObjectsUtils.isNotEmpty(countryCode)) {
            String dialingCode = SimUtils.getDialingCodeForCountry(countryCode);
            if (ObjectsUtils.isNotEmpty(dialingCode)) {
                trackDialingCodeSelected(dialingCode);
                txtDialingCode.setText(dialingCode);
                phoneNumberEditText.setHint(getString(R.string.mobile_no_hint));

                if ("IN".equalsIgnoreCase(countryCode)) {
                    maxPhoneLength = 10;
                    minPhoneLength = 10;
                    validStartingDigits = new ArrayList<>(Constants.ALLOWED_CODES);
                    imgFlag.setImageResource(R.drawable.india);
                    DebugLogKt.logIfDogfood("phone_number_validation", "setDefaultCountryDetails");
                } else {
                    maxPhoneLength = 0;
                    minPhoneLength = 0;
                    validStartingDigits = null;
                    imgFlag.setImageResource(R.drawable.country_flag_default);
                }
                mIsCountryCodeImgToBeUpdated = true;
            }
        }
    }

    /**
     * Same steps as loadConfiguration for a config that arrives later. A notification without that
     * key is ignored, and the observer removes itself after one use.
     */
    private Observer configObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            ObservableData dataObj = ConfigFetcher.getInstance(getApplicationContext())
                    .getObservableData();
            Validatable data = dataObj.get("app_config_without_auth");
            if (data != null) {
                ConfigurationResponse response = (ConfigurationResponse) data;
                applyConfiguration(response);
                dataObj.remove("app_config_without_auth");
                dataObj.deleteObserver(configObserver);
            }
        }
    };

    /**
     * Full screen shown for a BANNED failure reason.
     */
    private void openAccountBlockedScreen(String header, String text) {
        Intent intent = new Intent(VerifyMobileNoActivity.this, AccountBlockedActivity.class);
        intent.putExtra("header", header);
        intent.putExtra("text", text);
        startActivity(intent);
    }

    /**
     * Dialog for an EXCEED failure reason. Only "got it" dismisses it; the support button files a
     * support issue with the error text and leaves the dialog open.
     */
    private void showAccountBlockedDialog(String header, String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(VerifyMobileNoActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertView = inflater.inflate(R.layout.dialog_account_blocked, null, false);
        alert.setView(alertView);
        AlertDialog tempDialog = alert.create();
        ((TextView) alertView.findViewById(R.id.header)).setText(header);
        ((TextView) alertView.findViewById(R.id.text)).setText(text);
        alertView.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });

        alertView.findViewById(R.id.go_to_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSupportIssue("", "", text);
            }
        });

        tempDialog.show();
    }

    /**
     * When the number field has focus, the keyboard is hidden first and the sheet waits 150 ms;
     * otherwise the message is posted with no delay.
     */
    private void showCountryDropdown() {
        int delayInMills = 0;
        if (phoneNumberEditText.isFocused()) {
            StringUtils.hideKeyboard(VerifyMobileNoActivity.this);
            phoneNumberEditText.clearFocus();
            delayInMills = 150;
        }
        Message message = Message.obtain();
        message.what = 100;
        mHandler.sendMessageDelayed(message, delayInMills);
    }

    /**
     * Logs to both analytics sinks. It runs on every updateCountryUi and on the SIM default, not
     * only on a user's pick.
     */
    private void trackDialingCodeSelected(String dialingCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", dialingCode);
        FireBaseAnalytics.logEventWithParams("dialing_code_selected", map);
        BranchEventLogger.INSTANCE.logFilteredEvent("dialing_code_selected", map);
    }

    private void trackPageLoad() {
        HashMap<String, String> map = new HashMap<>();
        map.put("flow", getFlowName());
        FireBaseAnalytics.logEventWithParams("pageload_mobile_number", map);
        BranchEventLogger.INSTANCE.logFilteredEvent("pageload_mobile_number", map);
    }

    /**
     * Sends an empty country when none is selected yet.
     */
    private void sendCountryAnalytics(String eventName) {
        HashMap<String, String> data = FingerprintUtil.buildLegacyFingerprint();
        data.put("country_selected",
                (selectedCountry != null) ? selectedCountry.countryCode : "");
        Analytics.trackEvent(eventName, data);
    }

    /**
     * Unlike applyCountryConfig, a null response here is ignored without any event or UI refresh.
     */
    private void applyConfiguration(ConfigurationResponse configuration) {
        if (configuration != null) {
            countriesConfig = configuration.countriesConfig;
            applyCountryConfig();
        }
    }

    /**
     * Copies the selected country's rules into the validation fields and refreshes the UI. The
     * flag is reloaded unless the SIM just drew the India flag and the country is IN; for example,
     * SIM IN with config default AE loads AE's URL. A "{min_digits}" placeholder is filled in, so
     * "Enter {min_digits} digits" with a minimum of 10 becomes "Enter 10 digits"; without the
     * placeholder the previous error text is kept.
     */
    private void updateCountryUi() {
        if (selectedCountry == null) {
            selectedCountry = new CountriesConfig.CountryPhoneNumberDetail();
            selectedCountry.countryCode = "IN";
            selectedCountry.dialingCode = "+91";
            selectedCountry.name = getString(R.string.default_country_name);
            selectedCountry.hintText = getString(R.string.default_country_hint_text);
            selectedCountry.maxPhoneLength = 10;
            selectedCountry.minPhoneLength = 10;
            selectedCountry.allowedStartDigits = new ArrayList<>(Constants.ALLOWED_CODES);
        }

        if (!mIsCountryCodeImgToBeUpdated || !"IN".equalsIgnoreCase(selectedCountry.countryCode)) {
            if (ObjectsUtils.isNotEmpty(selectedCountry.url)) {
                Glide.with(VerifyMobileNoActivity.this)
                        .load(selectedCountry.url)
                        .apply(glideOptions)
                        .into(imgFlag);
            } else {
                // With no URL, IN uses the bundled India drawable and every other country uses the
                // generic flag.
                imgFlag.setImageResource("IN".equals(selectedCountry.countryCode) ? R.drawable.india : R.drawable.country_flag_default);
            }
        }
        mIsCountryCodeImgToBeUpdated = false;

        String selectedHint = getString(R.string.selected);
        imgFlag.setContentDescription(Phrase.from(selectedHint)
                .put("value", selectedCountry.name)
                .format());

        trackDialingCodeSelected(selectedCountry.dialingCode);
        txtDialingCode.setText(selectedCountry.dialingCode);

        int maxLength = selectedCountry.maxPhoneLength;
        minPhoneLength = selectedCountry.minPhoneLength;
        maxPhoneLength = maxLength;
        validStartingDigits = selectedCountry.allowedStartDigits;

        // The widget gets the dialing code and the maximum length for formatting and input limits.
        phoneNumberEditText.setRegion(selectedCountry.dialingCode, maxLength);
        phoneNumberEditText.setHint(selectedCountry.hintText);
        if (ObjectsUtils.isNotEmpty(MsgMinPhoneDigits) && MsgMinPhoneDigits.contains("{min_digits}")) {
            minPhoneDigitsError = MsgMinPhoneDigits.replace("{min_digits}", String.valueOf(minPhoneLength));
        }
        DebugLogKt.logIfDogfood(
                "phone_number_validation",
                "updateFlagAndCountryCodeUI" +
                " , new maxLength : " + selectedCountry.maxPhoneLength +
                " , minLength : " + minPhoneLength +
                " , validStartingDigits : " + validStartingDigits
        );
    }

    private void checkLoginMode(String mode) {
        // every login mode is handled the same way
        switch (mode) {
            case "phone":
            default:
                break;
        }
    }

    /**
     * Every mode takes the same branch: it sets the phone texts, marks the header as an
     * accessibility heading and hides the referral field.
     */
    private void applyLoginModeText(String loginMode) {
        checkLoginMode(loginMode);
        // every login mode shows the phone number texts
        switch (loginMode) {
            case "phone":
            default:
                header.setText(getString(R.string.enter_mobile_no_header_phone));
                AccessibilityKt.setAppCompatTextViewHeading(header);
                descriptionTextView.setText(getString(R.string.enter_mobile_no_desc_phone));
                referralEditLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sets the new country before updateCountryUi reads it, and clears the typed number because
     * those digits were checked under the old country's rules.
     */
    CountryChooserSheet.OnCountrySelectedListener countrySelectListener = new CountryChooserSheet.OnCountrySelectedListener() {
        @Override
        public void onCountrySelected(CountriesConfig.CountryPhoneNumberDetail country) {
            selectedCountry = country;
            flDropDown.setContentDescription(getString(R.string.country_code) + " " + selectedCountry.dialingCode);
            phoneNumberEditText.setText("");
            countryPicker.dismiss();
            updateCountryUi();
            sendCountryAnalytics("country_selected");
            checkLoginMode(loginMode);
        }
    };

    /**
     * Registers the weak listener on the app-wide auth manager and then calls authorize; the
     * callback sends the verify request.
     */
    private void startAuthFlow() {
        if(authCallbackWeakReference == null)
            authCallbackWeakReference = new WeakReference<>(authCallback);
        OlaApp app = (OlaApp) getApplicationContext();
        AuthManagerImpl authManager = app.getAuthManager();
        authManager.addListener(authCallbackWeakReference);
        authManager.authorize();
    }

    /**
     * Each result first removes this listener, so one authorize call is handled once, and is
     * ignored if the activity is finishing. UI work is posted with runOnUiThread because it
     * touches views.
     */
    private AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onAuthError(AuthError authError) {
            authManager.removeListener(authCallbackWeakReference);
            if (isFinishing()) {
                return;
            }
            // Error code 3 still sends the verify request; any other code ends in the timeout
            // dialog.
            if (authError.getErrorCode() == 3) {
                runOnUiThread(() ->
                        retryRequest());
            } else {
                runOnUiThread(() -> showAuthErrorDialog());
            }
        }

        @Override
        public void onAuthSuccess(AuthToken authToken) {
            authManager.removeListener(authCallbackWeakReference);
            if (isFinishing()) {
                return;
            }
            runOnUiThread(()-> retryRequestOnSuccess());
        }

        private void retryRequestOnSuccess() {
            sendVerifyRequest();
        }

        private void retryRequest() {
            sendVerifyRequest();
        }

        // Re-enables the form and shows the timeout dialog, then logs a FAILURE with reason "auth
        // Error".
        private void showAuthErrorDialog() {
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "FAILURE");
            map.put("failure_reason", "auth Error");
            map.put("flow", getFlowName());
            setLoadingState(true);
            loadingHelper.showOk(getString(R.string.connection_time_out_error_title),
                    getString(R.string.connection_time_out_error_desc));
            FireBaseAnalytics.logEventWithParams("initiate_login_signup", map);
            BranchEventLogger.INSTANCE.logFilteredEvent("initiate_login_signup", map);
        }
    };

    /**
     * A reply with any status re-enables the form. SUCCESS logs events, records new-user and
     * banned flags, sends the login tracker and opens OTP. A FAILURE with OLD_APP_VERSION opens
     * the force-upgrade screen; other statuses only re-enable.
     */
    private ResultCallback verifyCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object data) {
            if (isFinishing()) {
                return;
            }
            setLoadingState(true);

            VerifyMobileResponse verifyMobileResponse = (VerifyMobileResponse) data;
            if ("SUCCESS".equalsIgnoreCase(verifyMobileResponse.status)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("status", "SUCCESS");
                map.put("flow", getFlowName());
                FireBaseAnalytics.logEventWithParams("initiate_login_signup", map);
                BranchEventLogger.INSTANCE.logFilteredEvent("initiate_login_signup", map);
                setSignUpFlow(verifyMobileResponse.isNewUser);
                trackSuccessEvent("mobile_no_entered");
                loginTracker.build().send();
                if (verifyMobileResponse.isNewUser) {
                    FireBaseAnalytics.logEventWithParams("otp_screen_shown", map);
                    BranchEventLogger.INSTANCE.logFilteredEvent("otp_screen_shown", map);
                }
                userInfo.setIsBannedUser(verifyMobileResponse.isBannedUser);
                openOtpScreen(verifyMobileResponse);
            } else if ("FAILURE".equalsIgnoreCase(verifyMobileResponse.status)
                    && "OLD_APP_VERSION".equalsIgnoreCase(verifyMobileResponse.reason)) {
                startActivity(new Intent(VerifyMobileNoActivity.this, ForceUpgradeActivity.class));
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (isFinishing()) {
                return;
            }
            setLoadingState(true);
            loginTracker.build().send();
            HttpsErrorCodes error = PaymentUtils.parseHttpsErrorCodes(t);
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "FAILURE");
            if (error != null && ObjectsUtils.isNotEmpty(error.getReason())) {
                if ("BANNED".equalsIgnoreCase(error.getReason())) {
                    openAccountBlockedScreen(error.getHeader(), error.getText());
                } else if ("EXCEED".equalsIgnoreCase(error.getReason())) {
                    showAccountBlockedDialog(error.getHeader(), error.getText());
                } else {
                    PaymentUtils.showErrorDialog(error, loadingHelper, VerifyMobileNoActivity.this, false);
                    loadingHelper.setOkListener(() -> resetKeyboard());
                }
                map.put("failure_reason", error.getReason());
            } else {
                PaymentUtils.showErrorDialog(error, loadingHelper, VerifyMobileNoActivity.this, false);
                loadingHelper.setOkListener(() -> restoreKeyboard());
                map.put("failure_reason", "N/A");
            }
            map.put("flow", getFlowName());
            FireBaseAnalytics.logEventWithParams("initiate_login_signup", map);
            BranchEventLogger.INSTANCE.logFilteredEvent("initiate_login_signup", map);
            trackFailureWithCodes("mobile_no_entered", error);
        }

        private void resetKeyboard() {
            StringUtils.showKeyboard(VerifyMobileNoActivity.this);
        }

        private void restoreKeyboard() {
            StringUtils.showKeyboard(VerifyMobileNoActivity.this);
        }
    };

    /**
     * The button starts disabled; onPhoneNumberChanged enables it only for a number that passes
     * every check.
     */
    @Override void setupButton(Button actionButton) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.next_caps);
        actionButton.setEnabled(false);
    }

    @Override void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override void setupViews() {
        source = "mobile_number_screen";
    }

    private GoogleApiClient mGoogleApiClient;

    /**
     * Registers an Identity-picker result launcher whose results go to onPhoneHintPicked; onCreate
     * calls it during creation, before the activity starts.
     */
    public void registerPhoneNumberPicker() {
        registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                        onPhoneHintPicked(result);
                });
    }

    /**
     * Opens the legacy Credentials API hint picker with request code 111, which onActivityResult
     * matches. A failure to launch is only logged.
     */
    public void requestPhoneHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setPrompt(R.string.app_name)
                        .build())
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);

        try {
            startIntentSenderForResult(intent.getIntentSender(), 111, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            OLog.debug("Could not start hint picker Intent", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111 with RESULT_OK stores a picked number; all other requests go to
        // the base class.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                pickedUpMobile = getPhoneFromResult(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks run in order and the first failure wins: empty, then starting digit, then minimum
     * length. With allowed digits [9] and a minimum of 10, "5123" shows the start error, "98765"
     * shows the minimum-digits error, and "9876543210" enables the button. A start digit matches
     * by string prefix.
     */
    @Override
    public void onPhoneNumberChanged(String updatedNumber) {
        boolean isValidStart = true;
        // A null or empty list accepts any starting digit.
        if (validStartingDigits != null && !validStartingDigits.isEmpty()) {
            isValidStart = validStartingDigits.stream()
                    .map(String::valueOf)
                    .anyMatch(updatedNumber::startsWith);
        }

        DebugLogKt.logIfDogfood(
                "phone_number_validation",
                "onTextChange , " +
                        updatedNumber +
                        " , length : " + updatedNumber.length() +
                        " , minLength : " + minPhoneLength +
                        " , maxLength : " +
                        maxPhoneLength +
                        " , validStartingDigits : " +
                        validStartingDigits +
                        " , isValidStart : " +
                        isValidStart);

        int updatedLength = updatedNumber.length();
        clearButton.setVisibility((updatedLength == 0) ? View.GONE : View.VISIBLE);
        if (updatedLength == 0) {
            actionButton.setEnabled(false);
            mErrorTxt.setText(MsgEmptyMobileNumber);
            mErrorTxt.setVisibility(View.VISIBLE);
        } else if (!isValidStart) {
            mErrorTxt.setText(MsgInvalidStartDigits);
            mErrorTxt.setVisibility(View.VISIBLE);
            actionButton.setEnabled(false);
        } else if (minPhoneLength > 0 && updatedLength < minPhoneLength) {
            actionButton.setEnabled(false);
            mErrorTxt.setText(minPhoneDigitsError);
            mErrorTxt.setVisibility(View.VISIBLE);
        } else {
            actionButton.setEnabled(true);
            mErrorTxt.setText("");
            mErrorTxt.setVisibility(View.GONE);
        }
    }

    /**
     * On the action button it captures the number, disables the form, and either fetches a captcha
     * token, whose callback starts auth, or clears captchaDetails and starts auth directly. The
     * click event is logged in both cases. Other ids open the country sheet or clear the field;
     * the rest go to the base class.
     */
    @Override
    public void deBounceOnClick( View v) {
        int id = v.getId();
        if (id == R.id.blackButton) {
            mobileNumber = phoneNumberEditText.getText().toString();
            StringUtils.hideKeyboard(this);
            setLoadingState(false);
            ReCaptchaManager captchaManager = ReCaptchaManager.Companion.getInstance();
            if (ObjectsUtils.isNonNull(captchaManager)) {
                captchaManager.fetchToken(captchaDetails -> onCaptchaResultFetched(captchaDetails));
            } else {
                captchaDetails = null;
                startAuthFlow();
            }
            String flowName = getFlowName();
            HashMap<String, String> map = new HashMap<>();
            map.put("flow", flowName);
            FireBaseAnalytics.logEventWithParams("mobile_no_next_click", map);
            BranchEventLogger.INSTANCE.logFilteredEvent("mobile_no_next_click", map);
        } else if (id == R.id.lldropDown) {
            showCountryDropdown();
            sendCountryAnalytics("country_dropdown_clicked");
        } else if (id == R.id.ib_clear_mobile_no) {
            phoneNumberEditText.setText("");
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the prefill number and login mode from the extras before building views. The picker is
     * created before the SIM default and config loading because applyCountryConfig uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_verify_mobile_no);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mobileNumber = bundle.getString("arg_prefill_mobile_number", "");
                loginMode = bundle.getString("arg_login_mode", "");
            }
        }
        trackPageLoad();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.PROXY_API)
                .build();
        glideOptions = new RequestOptions()
                .placeholder(R.drawable.country_flag_default)
                .error(R.drawable.country_flag_default);

        savedPhone = "enter_mobile_number";
        OlaApp app = (OlaApp) getApplication();
        loginTracker = dataManager.getWatsonClient();
        authManager = app.getAuthManager();
        loadingHelper = new MessageDialog(this);
        header = (AppCompatTextView) findViewById(R.id.need_mobile_number);
        descriptionTextView = (AppCompatTextView) findViewById(R.id.otp_txt);
        referralEditLayout = (LinearLayout) findViewById(R.id.referral_edit_layout);

        clearButton = (ImageButton) findViewById(R.id.ib_clear_mobile_no);
        clearButton.setOnClickListener(this);
        phoneNumberEditText = (PhoneNumberEditText) findViewById(R.id.mobile_number);

        txtDialingCode = (TextView) findViewById(R.id.txtDialingCode);
        ivTransparentView = findViewById(R.id.transparent_view);
        imgFlag = (ImageView) findViewById(R.id. imgFlag);
        flDropDown = findViewById(R.id.lldropDown);
        flDropDown.setOnClickListener(this);
        flDropDown.setContentDescription(getString(R.string.country_code) + " "+getDialingCode());
        imgDownArrow = (ImageView) findViewById(R.id.imgDownArrow);

        phoneNumberEditText.setPhoneNumberTextChangeListener(this);
        // Must exist before setDefaultCountryFromSim and loadConfiguration, since a cached config
        // immediately calls countryPicker methods.
        countryPicker = new CountryChooserSheet(VerifyMobileNoActivity.this, countrySelectListener);

        // The SIM default is applied first so that a config default, applied after it, overrides
        // it.
        setDefaultCountryFromSim();
        loadConfiguration();
        String[] configTypes = {"app_config_without_auth"};
        // Asks for a fresh unauthenticated config; its arrival reaches configObserver when no
        // cached copy was found.
        ConfigFetcher.getInstance(getApplicationContext()).requestConfigNoAuth(configTypes);
        mErrorTxt = findViewById(R.id.errorText);
        MsgMinPhoneDigits = getString(R.string.minimum_number_of_digits_text);
        MsgInvalidStartDigits = getString(R.string.invalid_start_digit_text);
        MsgEmptyMobileNumber = getString(R.string.empty_mobile_number);
        if (ObjectsUtils.isNotEmpty(mobileNumber)) {
            phoneNumberEditText.setText(mobileNumber);
        }
        // The current session's config is also applied, which may run applyCountryConfig a second
        // time.
        CustomerSession session = DataManager.getInstance(this).getCurrentBooking();
        if (ObjectsUtils.isNonNull(session)) {
            ConfigurationResponse configurationResponse = session.getConfigurationResponse();
            applyConfiguration(configurationResponse);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // With the "dropDownClicked" extra the country sheet opens; otherwise the number field
            // takes focus.
            if (getIntent().getExtras().getBoolean("dropDownClicked")) {
                showCountryDropdown();
                sendCountryAnalytics("country_dropdown_clicked");
            } else {
                phoneNumberEditText.requestFocus();
            }
        }else {
            phoneNumberEditText.requestFocus();
        }
        applyLoginModeText(loginMode);
        // From SDK 34 the Identity-based launcher is registered; older versions open the legacy
        // hint picker at once.
        if(Build.VERSION.SDK_INT >= 34)  {
            OLog.error("","Phone number picker unavailable on Android U and above");
            registerPhoneNumberPicker();
        } else {
            requestPhoneHint();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer in case the config never arrived and the observer is still
        // registered.
        ConfigFetcher.getInstance(this).getObservableData().removeObserver(configObserver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Fills in a number picked from a hint picker, moves the cursor to the end, re-enables the
        // form and clicks the action button to submit it. Clearing it afterwards stops a resubmit
        // on a later resume.
        if (ObjectsUtils.isNotEmpty(pickedUpMobile)) {
            phoneNumberEditText.setText(pickedUpMobile);
            phoneNumberEditText.setSelection(phoneNumberEditText.length());
            setLoadingState(true);
            actionButton.performClick();
            pickedUpMobile = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismiss listeners on the country sheet are active only between onStart and onStop.
        countryPicker.restoreDismissListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        countryPicker.removeDismissListener();
        // Drops a pending show-picker message so the sheet does not open after the screen has
        // stopped.
        mHandler.removeMessages(100);
    }
}
