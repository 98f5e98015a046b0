/*
 * Runs the password step of sign-in. Typing at least six characters enables the action button.
 * Tapping it posts the encrypted password and the identifiers read from the launch intent to
 * v3/user/login. loginCallback then opens reactivation or a blocked-account screen, finishes with
 * success, shows a blocked dialog, or handles failure. The unable-to-login link opens a
 * LoginErrorDialogFragment whose secondary action either starts IvrActivity or posts
 * v4/user/resetPassword, answered by forgotPasswordCallback. Both callbacks share progressDialog,
 * the button state and the requestManager log builder, and onCreate must fill the fields before
 * any request is built.
 */
package com.lorvinor.customer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ForgotPasswordResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LoginResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.EncryptionScheme;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.ui.login.IvrActivity;
import yoda.ui.login.LoginErrorDialogFragment;
import yoda.utils.ObjectsUtils;

/**
 * Acts as the dialog's LoginErrorListener so that onSecondaryAction and onCrossClicked are called
 * back from the blocked-login and unable-to-login dialogs.
 */
public class LoginWithPasswordActivity extends BaseLoginSignUpActivity implements LoginErrorDialogFragment.LoginErrorListener {
    private String dialingCode;
    private boolean is2fa;
    private String mobileNumberWithSpace;
    /**
     * Mobile number with every space removed, for example "98 76 5" becomes "98765"; it is sent as
     * login_id for login and as mobile for reset.
     */
    private String loginId;
    private TextView unableToLoginView;
    /**
     * Chooses the unable-to-login path: "ivr" (the default when the extra is absent),
     * "reset_password", or "no_unable_to_login", which hides the link.
     */
    private String unableLoginFlow;
    private EditText passwordField;
    private String verificationId;
    private String authKey;
    private MessageDialog errorDialogHelper;
    private ResetPasswordDialog resetPasswordDialog;
    /**
     * Stays null until a login response carries loginAllowed; it is set only when the server sends
     * false, which makes the close button finish the screen instead of going back.
     */
    private Boolean loginAllowed;
    /**
     * Created once in onCreate and handed to every JsonNetwork; each callback sends its built log
     * when a response or error arrives.
     */
    private WatsonLogger.NetworkLogBuilder requestManager;


    /**
     * Held in a field because the request keeps only a WeakReference to it, so the field keeps the
     * callback reachable while the activity lives.
     */
    private ResultCallback forgotPasswordCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // A finishing activity skips all UI work, including sending the log.
            if (isFinishing()) return;
            progressDialog.dismiss();
            setButtonEnabled(true);
            requestManager.build().send();
            // Maps the error to a code so the shared payment error dialog can pick its message.
            HttpsErrorCodes responseCode = PaymentUtils.parseHttpsErrorCodes(throwable);
            PaymentUtils.showErrorDialog(responseCode, errorDialogHelper, LoginWithPasswordActivity.this, false);
        }

        @Override
        public void onSuccess(Object o) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            // The password is cleared before the status is checked, so a failed reset also empties
            // the field.
            passwordField.setText("");
            final ForgotPasswordResponse response = (ForgotPasswordResponse) o;
            if ("SUCCESS".equalsIgnoreCase(response.status)) {
                requestManager.build().send();
                // The dialog is built only once and then reused, so title and message come from
                // the first successful response; later responses just show it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (resetPasswordDialog == null) {
                            resetPasswordDialog = new ResetPasswordDialog(LoginWithPasswordActivity.this);
                            resetPasswordDialog.setTitle(response.header);
                            resetPasswordDialog.setMessage(response.text);
                        }
                        // The listener is set again on each show; the event name gets a 2fa suffix
                        // when the 2fa extra was set.
                        resetPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Analytics.trackEvent(is2fa ? "Got it click_reset_pwd_2fa" : "Got it click_reset_pwd", FingerprintUtil.getAnalyticsFingerprint());

                            }
                        });

                        resetPasswordDialog.show();
                    }
                });
            } else {
                // Any status other than SUCCESS falls back to the generic failure dialog.
                requestManager.build().send();
                errorDialogHelper.showOk(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }

        }
    };

    /**
     * Handles the v3/user/login result; each path dismisses the progress dialog and sends the log
     * unless the activity is finishing.
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            requestManager.build().send();
            setButtonEnabled(true);
            OLog.logException(throwable, "Login new flow failed");
            Sherlock.logError("Ins Login", (VolleyError)throwable, throwable.getMessage(),true);
            // On an SSL error, registers an "ssl_invalid" validator in the config and shows no
            // dialog. Every other error is tracked with its parsed code and shown to the user.
            if (StringUtils.isSslError(throwable)) {
                ConfigFetcher.getInstance(getApplicationContext()).getConfig().addValidator("ssl_invalid", new Validatable() {
                    @Override
                    public boolean isValid() {
                        return true;
                    }
                });
            } else {
                HttpsErrorCodes responseCode = PaymentUtils.parseHttpsErrorCodes(throwable);
                trackFailureWithCodes(is2fa ? "Loggedin_with_pwd_2fa" : "Loggedin_with_pwd", responseCode);
                PaymentUtils.showErrorDialog(responseCode, errorDialogHelper, LoginWithPasswordActivity.this, false);
            }

        }

        @Override
        public void onSuccess(Object responseObj) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            requestManager.build().send();
            setButtonEnabled(true);
            LoginResponse response = (LoginResponse) responseObj;
            if (response != null) {
                // An explicit loginAllowed of false wins over any status and shows the blocked
                // dialog; null or true falls through to the status checks.
                if(response.loginAllowed != null && !response.loginAllowed) {
                    loginAllowed = response.loginAllowed;
                    LoginErrorDialogFragment loginErrorDialogFragment = new LoginErrorDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.unable_to_login_dialog_header));
                    bundle.putString("description", getString(R.string.unable_login_text));
                    bundle.putString("footer_question", getString(R.string.further_assist));
                    bundle.putString("dialingCode", dialingCode);
                    loginErrorDialogFragment.setArguments(bundle);
                    loginErrorDialogFragment.show(getFragmentManager(), "LoginBlocked");
                } else if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {
                    // Reactivation info takes precedence over rtf info; both hand off to another
                    // screen and close this one.
                    if(response.reactivateInfo != null) {
                        Intent intent = new Intent(LoginWithPasswordActivity.this, AccountReactivateActivity.class);
                        intent.putExtra("auth_key", response.authKey);
                        intent.putExtra("source", "not_otp_screen");
                        intent.putExtra("EXTRA", Parcels.wrap(response.reactivateInfo));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
                        finish();
                    } else if(response.rtfInfo != null && "requested".equalsIgnoreCase(response.rtfInfo.status)) {
                        Intent intent = new Intent(LoginWithPasswordActivity.this, AccountBlockedActivity.class);
                        intent.putExtra("header", response.rtfInfo.title);
                        intent.putExtra("text", response.rtfInfo.message);
                        intent.putExtra("rtf_status", "requested");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
                        finish();
                    } else {
                        // Plain success: tracks events, stores the user through updateUserOnLogin
                        // and returns an OK result.
                        trackSuccessEvent(is2fa ? "Loggedin_with_pwd_2fa" : "Loggedin_with_pwd");
                        trackDeepLinkEvent("deeplink login");
                        trackMoeEvent("sign_in");
                        updateUserOnLogin(response);
                        finishWithOk();
                    }
                } else if ("FAILURE".equalsIgnoreCase(response.getStatus())) {
                    trackFailureEvent(is2fa ? "Loggedin_with_pwd_2fa" : "Loggedin_with_pwd", response.getReason());
                    handleLoginFailure(response);
                }

            } else {
                // A null response gets the generic failure dialog.
                errorDialogHelper.showOk(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login_with_password);
        savedPhone = "enter_password";
        errorDialogHelper = new MessageDialog(LoginWithPasswordActivity.this);
        unableToLoginView = (TextView) findViewById(R.id.unableToLogin);
        unableToLoginView.setOnClickListener(this);
        // Must run before any request, since both requests and both callbacks use this builder.
        requestManager = dataManager.createLogBuilder();
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Six characters is the minimum to log in: with five the button is disabled, and
                // typing a sixth enables it.
                if (editable.length() >= 6) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dialingCode = extras.getString("DIALING_CODE", "");
            // Missing keys default to "" for the dialing code and "ivr" for the flow; the other
            // extras stay null when absent.
            unableLoginFlow = extras.getString("unable_login_flow", "ivr");
            mobileNumberWithSpace = extras.getString("MOBILE_NUMBER_WITH_SPACE");
            verificationId = extras.getString("verification_id");
            authKey = extras.getString("auth_key");
            // The MOBILE_NUMBER_WITH_SPACE extra has to be present because spaces are stripped
            // from it here.
            loginId = mobileNumberWithSpace.replaceAll(" ", "");
            is2fa = extras.getBoolean("is_2fa");
            ((TextView) findViewById(R.id.password_linked_to)).setText(getString(R.string.enter_password_linked));
        }

        // The "no_unable_to_login" flow hides the link, so the dialog and the secondary action
        // cannot be reached.
        if ("no_unable_to_login".equalsIgnoreCase(unableLoginFlow)) {
            unableToLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_support, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Click handling for the link and the action button; any other view goes to the base class.
     */
    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.unableToLogin:
                Analytics.trackEvent(is2fa ? "Forgot_pwd_click_2fa" : "Forgot_pwd_click", FingerprintUtil.getAnalyticsFingerprint());
                LoginErrorDialogFragment loginErrorDialogFragment = new LoginErrorDialogFragment();
                Bundle bundle = new Bundle();
                // The title, CTA and texts depend on the flow; any other flow value puts only the
                // dialing code into the bundle.
                if ("ivr".equalsIgnoreCase(unableLoginFlow)) {
                    bundle.putString("title", "Forgot password?");
                    bundle.putString("cta", "Get a call");
                    bundle.putString("description", "Login over IVR call. Answer the call to validate your identity. etc. etc.");
                    bundle.putString("footer_question", "Still facing issues?");

                } else if ("reset_password".equalsIgnoreCase(unableLoginFlow)) {
                    bundle.putString("title", "Unable to log in?");
                    bundle.putString("cta", "Get reset link");
                    bundle.putString("description", "Get a link to reset your password at your email ID registered with us.");
                    bundle.putString("footer_question", "Need further assistance?");
                }
                bundle.putString("dialingCode", dialingCode);
                loginErrorDialogFragment.setArguments(bundle);
                loginErrorDialogFragment.show(getFragmentManager(), "LoginErrorDialogFragment");
                break;
            // The action button starts the login request.
            case R.id.blackButton:
                Sherlock.logEvent("Ins Login");
                submitLogin();
                break;
            default:
                super.onClick(v);
        }
    }


    @Override
    void setupButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.log_in_caps);
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    /**
     * Called from the dialog's CTA. "ivr" opens the call flow with request code 1233 and passes
     * along the verification id and auth key; any other flow posts a reset request.
     */
    @Override
    public void onSecondaryAction() {
        if (unableLoginFlow.equalsIgnoreCase("ivr")) {
            Intent intent = new Intent(this, IvrActivity.class);
            intent.putExtra("DIALING_CODE", dialingCode);
            intent.putExtra("verification_id", verificationId);
            intent.putExtra("auth_key", authKey);
            startActivityForResult(intent, 1233);
            overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
        } else {
            requestPasswordReset();
        }
    }

    /**
     * Shows the progress dialog and disables the button until forgotPasswordCallback runs; the
     * request is built with the application context.
     */
    private void requestPasswordReset() {
        progressDialog.showIfNotShown(getSupportFragmentManager());
        setButtonEnabled(false);
        final RequestConfig requestConfig = new RequestConfig.Builder().setUrl("v4/user/resetPassword").setMethod(Request.Method.POST).setTag("v4/user/resetPassword").setPriority(Request.Priority.IMMEDIATE).setResponseClass(ForgotPasswordResponse.class).setCallback(new WeakReference<>(forgotPasswordCallback)).setParams(buildResetParams()).build();
        dataManager.submit(new JsonNetwork(getApplicationContext(), requestConfig, requestManager));
    }

    /**
     * Starts from the login fingerprint map and adds the encrypted password, device, dialing code,
     * install id and login id. verification_id and auth_key are added only when non-empty.
     */
    private JSONObject buildLoginParams() {
        JSONObject jsonObject = new JSONObject(FingerprintUtil.getLoginFingerprint());
        try {
            jsonObject.put("password", EncryptionScheme.encryptWithProdKey(passwordField.getText().toString()));
            jsonObject.put("device_model", DeviceInfo.device_model);
            jsonObject.put("dialing_code", dialingCode);
            jsonObject.put("install_id", appSettings.getInstallationId());
            jsonObject.put("login_id", loginId);
            if (ObjectsUtils.isNotEmpty(verificationId)) {
                jsonObject.put("verification_id", verificationId);
            }
            if (ObjectsUtils.isNotEmpty(authKey)) {
                jsonObject.put("auth_key", authKey);
            }
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }


    /**
     * Reset body: the reset fingerprint map plus the dialing code, the mobile number without
     * spaces, and the device model.
     */
    private JSONObject buildResetParams() {
        JSONObject jsonObject = new JSONObject(FingerprintUtil.getResetPasswordFingerprint());
        try {
            jsonObject.put("dialing_code", dialingCode);
            jsonObject.put("mobile", loginId);
            jsonObject.put("device_model", DeviceInfo.device_model);
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

    @Override
    void setupViews() {
        // Marks this screen as the source value used by the base class.
        source = "login_with_password_screen";

    }

    /**
     * Hides the keyboard, shows progress and disables the button, then submits with this activity
     * as context; loginCallback re-enables the button.
     */
    private void submitLogin() {
        StringUtils.hideKeyboard(this);
        progressDialog.showIfNotShown(getSupportFragmentManager());
        setButtonEnabled(false);
        final RequestConfig requestConfig = new RequestConfig.Builder().setUrl("v3/user/login").setMethod(Request.Method.POST).setTag("v3/user/login").setPriority(Request.Priority.IMMEDIATE).setResponseClass(LoginResponse.class).setCallback(new WeakReference<>(loginCallback)).setParams(buildLoginParams()).build();
        dataManager.submit(new JsonNetwork(this, requestConfig, requestManager));
    }

    @Override
    public void onCrossClicked() {
        // When the server blocked the login the screen is closed outright; otherwise the close
        // button behaves like back.
        if (loginAllowed != null && !loginAllowed) {
            finish();
        } else {
            onBackPressed();
        }

    }


}
