/*
 * Collects an email, a password and its confirmation, checks them live as the user types or moves
 * focus, and posts them to the v4/user/setup_account endpoint. A single TextWatcher and focus
 * listener drive updateSubmitButton and one shared banner, which shows red errors through
 * showError or a green hint through showSuccess, with resetErrorStyle restoring the red style. A
 * submit tap runs validateInput and then submitSetupRequest, which builds a body with encrypted
 * passwords. The requestCallback field restores the form, logs analytics and, on a SUCCESS status,
 * shows a dialog whose button leaves the screen. initViews has to run after setContentView in
 * onCreate, since every listener hangs off views looked up there.
 */
package com.lorvinor.customer.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.session.SessionTracker;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.SetupAccountResponse;
import com.lorvinor.customer.network.ApiRequest;
import com.lorvinor.customer.network.NetworkRequestTask;
import com.lorvinor.customer.security.passwordpolicy.PasswordStrength;
import com.lorvinor.customer.ui.widgets.PasswordStrengthIndicator;
import com.lorvinor.customer.analytics.AnalyticsParams;
import com.lorvinor.customer.utils.CryptoUtils;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.AnalyticsTracker;
import yoda.utils.StringUtils;

@Deprecated
public class SetupEmailPasswordActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private EditText emailText;
    private EditText passwordText;
    private EditText rePasswordText;
    private Button submitButton;
    /**
     * Single banner shared by error messages and the green password hint, so its colors depend on
     * which of showError, showSuccess or resetErrorStyle ran last.
     */
    private TextView errorText;
    private PasswordStrengthIndicator passwordIndicator;
    /**
     * Created in initViews, and every strength check in the class goes through its evaluate
     * method.
     */
    private PasswordStrength passwordStrength;
    private AppComponent appComponent;
    private UserProfile userProfile;
    private DeviceInfo deviceInfo;
    /**
     * Shown while the setup request is in flight and hidden again by either callback branch.
     */
    protected ProgressBar progressBar;
    /**
     * Shows the success dialog, while errorHandler is the separate helper handed to ErrorMapper
     * for failures.
     */
    private DialogHelper2 dialogHelper;
    private Toolbar toolbar;
    /**
     * Underlines beneath the two password fields: focus turns them material_blue at margin_nano
     * height, and losing focus turns them gray at margin_tiny height.
     */
    private View passwordSeparator, rePasswordSeparator;
    private DialogHelper2 errorHandler;

    /**
     * Recomputes the submit button from the current text: it needs all three fields non-empty and
     * a strength other than WEAK. When the password and confirmation differ, it returns before
     * touching the button and keeps whatever state an earlier call left, so callers that need a
     * disable on mismatch do it themselves. Example: an email plus the same non-WEAK password in
     * both fields enables submit, and clearing the email then disables it.
     */
    private void updateSubmitButton() {
        PasswordStrength.Strength s = passwordStrength.evaluate(passwordText.getText().toString());
        boolean isEnable = !TextUtils.isEmpty(emailText.getText().toString()) && !TextUtils.isEmpty(
                passwordText.getText().toString()) && !TextUtils.isEmpty(rePasswordText.getText().toString());
        if (!passwordText.getText().toString().equals(rePasswordText.getText().toString())) {
            return;
        }
        if (s == PasswordStrength.Strength.WEAK) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(isEnable);
        }
    }

    /**
     * Acts only while the banner is showing, so repeated calls during typing change nothing
     * further.
     */
    private void clearError() {
        if (errorText.getVisibility() != View.GONE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure: email, blank passwords,
     * password format, strength, then match. The closing expression re-checks these conditions,
     * using the yoda isNotEmpty for emptiness, so it returns true only when every earlier branch
     * passed.
     */
    private boolean validateInput() {
        String emailTxt = emailText.getText().toString();
        String passwordTxt = passwordText.getText().toString();
        String rePasswordTxt = rePasswordText.getText().toString();
        PasswordStrength.Strength strength = passwordStrength.evaluate(passwordText.getText().toString());
        if (TextUtils.isEmpty(emailTxt) || !com.lorvinor.customer.utils.StringUtils.isValidEmail(emailTxt)) {
            showError(getString(R.string.invalid_email_id_hint));
            return false;
        }

        if (TextUtils.isEmpty(passwordTxt) || TextUtils.isEmpty(rePasswordTxt)) {
            showError("*Password shouldn't be blank");
            return false;
        }

        if (!com.lorvinor.customer.utils.StringUtils.isValidPassword(passwordTxt)) {
            showError("*Password shouldn't be blank");
            return false;
        }

        if (strength == PasswordStrength.Strength.WEAK) {
            showError(getString(R.string.password_letters_numbers));
            return false;
        }

        if (!passwordTxt.equals(rePasswordTxt)) {
            showError(getString(R.string.password_match_failed_hint));
            return false;
        }

        return StringUtils.isNotEmpty(emailTxt) && com.lorvinor.customer.utils.StringUtils.isValidEmail(emailTxt) && StringUtils.isNotEmpty(passwordTxt)
                && StringUtils.isNotEmpty(rePasswordTxt) && com.lorvinor.customer.utils.StringUtils.isValidPassword(passwordTxt) && strength != PasswordStrength.Strength.WEAK
                && passwordTxt.equals(rePasswordTxt);
    }

    /**
     * Starts from the common request parameters and adds the form fields on top. Both password
     * copies are sent as the output of CryptoUtils.encrypt rather than the typed text. user_id
     * comes from the profile loaded in onCreate, and device_model is read from a static field of
     * DeviceInfo.
     */
    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject(AnalyticsParams.getCommonRequestParams());
        try {
            body.put("email", emailText.getText().toString());
            body.put("user_id", userProfile.getUserId());
            body.put("password", CryptoUtils.encrypt(passwordText.getText().toString()));
            body.put("verify_password", CryptoUtils.encrypt(rePasswordText.getText().toString()));
            body.put("device_model", DeviceInfo.device_model);
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Restores the red error colors and hides the banner. onClick and the focus-loss path call
     * this before showError, so an error does not keep the green colors left by showSuccess.
     */
    private void resetErrorStyle() {
        errorText.setBackgroundColor(getResources().getColor(R.color.ola_red_dark));
        errorText.setTextColor(getResources().getColor(R.color.ola_white));
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * The email field gets only a text watcher, while both password fields also get focus and
     * touch listeners, so focus styling and the clear icon apply to the password fields alone. The
     * closing updateSubmitButton call starts the button disabled, because every field is empty at
     * this point.
     */
    private void initViews() {
        emailText = (EditText) findViewById(R.id.setup_email);
        passwordText = (EditText) findViewById(R.id.password_txt);
        passwordSeparator = findViewById(R.id.enter_pwd_seperator);
        rePasswordSeparator = findViewById(R.id.re_pwd_seperator);
        passwordText.setOnFocusChangeListener(this);
        passwordText.addTextChangedListener(this);
        emailText.addTextChangedListener(this);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        rePasswordText = (EditText) findViewById(R.id.re_password_txt);
        errorText = (TextView) findViewById(R.id.error_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rePasswordText.setOnFocusChangeListener(this);
        rePasswordText.addTextChangedListener(this);
        passwordIndicator = (PasswordStrengthIndicator) findViewById(R.id.password_indicator);
        // INVISIBLE rather than GONE keeps the indicator's layout space, so the form does not
        // shift when afterTextChanged first shows it.
        passwordIndicator.setVisibility(View.INVISIBLE);
        passwordStrength = new PasswordStrength(this);
        progressBar = (ProgressBar) findViewById(R.id.top_progress_bar_status);
        updateSubmitButton();
        setClearIconTouchListeners();
    }

    // Tapping the trailing clear icon of a focused password field empties it.
    private void setClearIconTouchListeners() {
        // When the finger lifts on a focused field, a touch whose raw X lies within the right-hand
        // drawable's width of the field's right edge counts as a tap on the clear icon. For
        // example, with a right edge of 1000 and a 72-pixel icon, X values from 928 upward count.
        // Returning true consumes that event, and any other touch returns false so the EditText
        // handles it normally.
        passwordText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retValue = false;
                if (passwordText.hasFocus()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Drawable drawable = passwordText.getCompoundDrawables()[2];
                        if (drawable != null) {

                            if (event.getRawX()
                                    >= (passwordText.getRight() - drawable.getBounds().width())) {
                                retValue = true;
                                // Emptying the field fires afterTextChanged, which removes the
                                // icon again and resets the strength indicator because the text is
                                // now empty.
                                passwordText.setText("");
                            }
                        }
                    }
                }
                return retValue;
            }
        });

        // Same clear-icon rule for the confirmation field, using that field's own drawable and
        // right edge.
        rePasswordText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retValue = false;

                if (rePasswordText.hasFocus()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Drawable drawable = rePasswordText.getCompoundDrawables()[2];
                        if (drawable != null) {

                            if (event.getRawX()
                                    >= (rePasswordText.getRight() - drawable.getBounds().width())) {
                                retValue = true;
                                rePasswordText.setText("");
                            }
                        }
                    }
                }
                return retValue;
            }
        });
    }

    /**
     * Disables submit and shows the progress bar before sending, so the button stays off until a
     * callback turns it back on. The path doubles as the request tag. The callback is wrapped in a
     * WeakReference, but the requestCallback field holds a strong reference, so the callback stays
     * reachable as long as this activity does.
     */
    private void submitSetupRequest() {
        setSubmitEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.NetworkRequestBuilder builder = new ApiRequest.NetworkRequestBuilder();
        builder.setPath("v4/user/setup_account");
        builder.setMethod(1);
        builder.setTag("v4/user/setup_account");
        builder.setPriority(Request.Priority.IMMEDIATE);
        builder.setResponseClass(SetupAccountResponse.class);
        builder.setCallback(new WeakReference<ResultCallback>(requestCallback));
        builder.setBody(buildRequestBody());
        ApiRequest request = builder.build();
        appComponent.executeRequest(new NetworkRequestTask(this, request));
    }

    /**
     * Keeps the text color in step with the enabled flag: material_blue when on, the light gray
     * hint color when off.
     */
    private void setSubmitEnabled(boolean status) {
        if (status) {
            submitButton.setTextColor(getResources().getColor(R.color.material_blue));
            submitButton.setEnabled(true);
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.ola_gray_light_hint));
            submitButton.setEnabled(false);
        }
    }

    /**
     * One watcher serves all three fields, so whichever field has focus picks the branch, and a
     * text change on an unfocused field runs none of them. Email edits check the address format.
     * Confirmation edits toggle the clear icon and recheck format and match. Password edits toggle
     * the icon and update the strength indicator.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (emailText.hasFocus()) {
            clearError();
            if (!com.lorvinor.customer.utils.StringUtils.isValidEmail(emailText.getText().toString())) {
                showError(getString(R.string.invalid_email_id_hint));
                // updateSubmitButton runs next and recomputes the button without any email-format
                // check, so validateInput at submit is the final gate on the address.
                setSubmitEnabled(false);
            }
            updateSubmitButton();
        } else if (rePasswordText.hasFocus()) {
            if (s.toString().length() > 0) {
                rePasswordText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_clear_black_24dp, 0);
            } else {
                rePasswordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (!TextUtils.isEmpty(s.toString())) {
                clearError();
                // The button is recomputed before the checks below, so their disables win. For
                // example, "abc1" against a password of "abc12" leaves submit off and shows the
                // mismatch hint.
                updateSubmitButton();
                String password = passwordText.getText().toString();
                String reEnterpassword = rePasswordText.getText().toString();
                if (!com.lorvinor.customer.utils.StringUtils.isValidPassword(password)) {
                    showError("*Password shouldn't be blank");
                    setSubmitEnabled(false);
                }
                if (!password.equals(reEnterpassword)) {
                    showError(getString(R.string.password_match_failed_hint));
                    setSubmitEnabled(false);
                }
            } else {
                // An empty confirmation always turns submit off.
                setSubmitEnabled(false);
            }
        } else if (passwordText.hasFocus()) {
            if (s.toString().length() > 0) {
                passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_clear_black_24dp, 0);
            } else {
                passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (StringUtils.isNotEmpty(s.toString())) {
                // The strength is evaluated on every change, so the indicator follows each
                // keystroke.
                PasswordStrength.Strength strength = passwordStrength.evaluate(s.toString());
                passwordIndicator.setStrength(strength);
                if (passwordIndicator.getVisibility() != View.VISIBLE) {
                    passwordIndicator.setVisibility(View.VISIBLE);
                }
                clearError();
                updateSubmitButton();
            } else {
                // An empty password clears and hides the indicator but leaves the banner as it
                // was.
                passwordIndicator.reset();
                passwordIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only afterTextChanged does any work. The other two TextWatcher hooks stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only the submit button is registered here. The order matters: hide the keyboard, reset the
     * banner to the red style, then validate, so at most one error shows and no request is sent on
     * failure.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                com.lorvinor.customer.utils.StringUtils.hideKeyboard(this);
                resetErrorStyle();
                if (validateInput()) {
                    submitSetupRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The layout is set before initViews looks up views, and the profile is loaded before
     * buildRequestBody reads its user id. SessionTracker is initialized with the application
     * context rather than the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_email_password);
        appComponent = ((OlaApp) getApplication()).getAppComponent();
        userProfile = appComponent.getCustomerProfile();
        appComponent.getSettingsData();
        deviceInfo = appComponent.getDeviceInfo();
        dialogHelper = new DialogHelper2(this);
        errorHandler = new DialogHelper2(this);
        SessionTracker.initialize(getApplicationContext());
        initViews();
    }

    /**
     * The focused flag is ignored, because handleFocusChange reads hasFocus on the fields itself.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        handleFocusChange(view);
    }

    /**
     * Runs both when a password field gains focus and when it loses focus. The password branch
     * first sets a blank-password error when that field is empty. The confirmation branch only
     * restyles its own field and leaves the banner alone.
     */
    private void handleFocusChange(View v) {
        switch (v.getId()) {
            case R.id.password_txt:
                updateSubmitButton();
                if (TextUtils.isEmpty(passwordText.getText().toString())) {
                    showError("*Password shouldn't be blank");
                    setSubmitEnabled(false);
                } else {
                    clearError();
                }
                // On gaining focus, the green hint from showSuccess replaces any message set just
                // above. On losing focus, resetErrorStyle hides the banner, and only a non-empty
                // WEAK password brings an error back.
                if (passwordText.hasFocus()) {
                    showSuccess(getString(R.string.password_letters_numbers));
                    if (passwordText.getText().length() > 0) {
                        passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_clear_black_24dp, 0);
                    }
                    passwordSeparator.setBackgroundResource(R.color.material_blue);
                    com.lorvinor.customer.utils.StringUtils.setViewHeight(passwordSeparator,
                            (int) getResources().getDimension(R.dimen.margin_nano));
                } else {
                    resetErrorStyle();
                    passwordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    passwordSeparator.setBackgroundResource(R.color.ola_gray_opaque_20);
                    com.lorvinor.customer.utils.StringUtils.setViewHeight(passwordSeparator,
                            (int) getResources().getDimension(R.dimen.margin_tiny));
                    String password = passwordText.getText().toString();

                    if (StringUtils.isNotEmpty(password)
                            && passwordStrength.evaluate(password) == PasswordStrength
                            .
                                    Strength.WEAK) {
                        // failureType is read as a shared value on PasswordStrength.Strength,
                        // right after evaluate ran on the same password. A common password gets
                        // its own message, the length and character-class failures share
                        // reset_password_tip, and any other type shows nothing.
                        switch (PasswordStrength.Strength.failureType) {
                            case COMMON_PASSWORD:
                                resetErrorStyle();
                                showError(getString(R.string.password_too_simple));
                                break;
                            case PASSWORD_LENGTH:
                                resetErrorStyle();
                                showError(getString(R.string.reset_password_tip));
                                break;
                            case SPECIAL_CHAR_PASSWORD:
                            case ALPHA_PASSWORD:
                            case UPPER_LOWER_PASSWORD:
                                resetErrorStyle();
                                showError(getString(R.string.reset_password_tip));
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case R.id.re_password_txt:
                updateSubmitButton();
                if (rePasswordText.hasFocus()) {
                    if (rePasswordText.getText().length() > 0) {
                        rePasswordText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_clear_black_24dp, 0);
                    }
                    rePasswordSeparator.setBackgroundResource(R.color.material_blue);

                    com.lorvinor.customer.utils.StringUtils.setViewHeight(rePasswordSeparator,
                            (int) getResources().getDimension(R.dimen.margin_nano));
                } else {
                    rePasswordText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rePasswordSeparator.setBackgroundResource(R.color.ola_gray_opaque_20);
                    com.lorvinor.customer.utils.StringUtils.setViewHeight(rePasswordSeparator,
                            (int) getResources().getDimension(R.dimen.margin_tiny));
                }

                // Whether the confirmation field gains or loses focus, a main password that fails
                // isValidPassword forces submit off, even if updateSubmitButton just enabled it.
                if (!com.lorvinor.customer.utils.StringUtils.isValidPassword(passwordText.getText().toString())) {
                    setSubmitEnabled(false);
                    break;
                }
                break;
            default:
        }
    }

    /**
     * Changes only the text and visibility, leaving the colors as last set.
     */
    private void showError(String message) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    /**
     * Shows a hint in green with black text. The password field uses it on focus to describe the
     * password rule.
     */
    private void showSuccess(String message) {
        errorText.setText(message);
        errorText.setBackgroundColor(getResources().getColor(R.color.ola_green_flurescent));
        errorText.setTextColor(getResources().getColor(R.color.ola_black));
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Both methods return early once the activity is finishing, so no views are touched after it
     * closes. Otherwise each hides the progress bar, turns submit back on and logs
     * save_profile_clicked with a status.
     */
    private ResultCallback requestCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            setSubmitEnabled(true);
            HttpsErrorCodes httpsCode = ErrorMapper.getErrorCode(error);
            ErrorMapper.handleError(httpsCode, errorHandler, SetupEmailPasswordActivity.this,
                    false);
            HashMap<String, String> eventParams = AnalyticsParams.createEventParams();
            eventParams.put("status", "failure");
            // A reason is added only when ErrorMapper maps the throwable to a code.
            if (httpsCode != null) {
                eventParams.put("reason", httpsCode.getReason());
            }
            AnalyticsTracker.trackEvent("save_profile_clicked", eventParams);
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            setSubmitEnabled(true);
            HashMap<String, String> eventParams = AnalyticsParams.createEventParams();
            eventParams.put("status", "success");
            AnalyticsTracker.trackEvent("save_profile_clicked", eventParams);
            SetupAccountResponse setupAccountResponse = (SetupAccountResponse) response;
            // The dialog appears only for a non-null, valid response whose status equals SUCCESS,
            // ignoring case. Any other response just leaves the form re-enabled with no message.
            if (setupAccountResponse != null && setupAccountResponse.isValid()
                    && "SUCCESS".equalsIgnoreCase(setupAccountResponse.status)) {
                dialogHelper.showDialog(setupAccountResponse.header, setupAccountResponse.text,
                        getString(R.string.got_it));
                // Pressing the positive button logs verify_email_popup and leaves the screen
                // through onBackPressed. The negative button does nothing.
                dialogHelper.setListener(new DialogHelper2.DialogListener() {
                    @Override
                    public void onPositiveClick() {
                        AnalyticsTracker.trackEvent("verify_email_popup", AnalyticsParams.createEventParams());
                        SetupEmailPasswordActivity.this.onBackPressed();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

            }
        }
    };
}
