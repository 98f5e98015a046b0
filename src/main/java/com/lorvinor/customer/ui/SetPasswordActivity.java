/*
 * Lets the user choose a new password, checks it on screen, and posts it encrypted to the
 * set_password endpoint. Both text fields share one watcher. It enables save only for a valid
 * matching pair, and it shows a mismatch error once the confirmation is non-empty. A debounced
 * save tap revalidates and submits. The reply reaches responseCallback, which closes the progress
 * dialog, sends the network log, records analytics and shows a dialog; on success the activity
 * finishes after the user taps OK. onCreate binds views before reading extras because the close
 * icon is set from them, and onPause cancels the request by its tag.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ExtraDataPassword;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.DefaultTextWatcher;
import com.lorvinor.customer.utils.EncryptionScheme;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.ui.GreyProgressDialog;
import yoda.utils.NavigationUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class SetPasswordActivity extends FragmentActivity implements DebounceClickListener{
    private EditText passwordField;
    private EditText reEnterPasswordField;
    private TextView errorText;
    private TextView passwordHint;
    private Button saveButton;
    private MessageDialog alertPresenter;
    private GreyProgressDialog progressDialog;
    /**
     * Network log builder from the data manager. Each callback builds and sends it once the reply
     * arrives.
     */
    private WatsonLogger.NetworkLogBuilder loadingOverlay;
    private DataManager dataManager;
    private UserProfile userProfile;
    private ImageView closeButton;
    private ExtraDataPassword extraData;

    /**
     * Attached to both fields, so editing either re-runs this check. For example, "abcdef" against
     * "abc" keeps save disabled and shows the mismatch error. Clearing the second field hides the
     * error.
     */
    TextWatcher passwordWatcher = new DefaultTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            updateSaveEnabled();
            String password =  passwordField.getText().toString();
            String reEnterPassword =  reEnterPasswordField.getText().toString();
            // No error is shown while the confirmation is empty, so the mismatch message waits
            // until the user starts retyping.
            if(reEnterPassword.length() > 0) {
                if (!password.equals(reEnterPassword)) {
                    displayError(getString(R.string.password_match_failed_hint));
                } else {
                    hideError();
                }
            } else {
                hideError();
            }
        }
    };

    /**
     * Held in a field because the request keeps only a WeakReference to it. Without this strong
     * reference the callback could be collected before the reply.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            // A reply arriving after the screen started closing is dropped before it touches the
            // dialogs.
            if (SetPasswordActivity.this.isFinishing()) return;
            progressDialog.dismiss();
            loadingOverlay.build().send();
            GenericResponse caResponse = (GenericResponse) response;
            // Only a SUCCESS status, compared without case, shows the server's header and text and
            // finishes on OK. Any other status only closes the progress dialog and sends the log.
            if ("SUCCESS".equalsIgnoreCase(caResponse.status)) {
                HashMap<String, String> paramsMap = FingerprintUtil.buildLegacyFingerprint();
                paramsMap.put("status", "success");
                Analytics.trackEvent("save_pwd_click", paramsMap);
                alertPresenter.showOk(caResponse.header, caResponse.text);
                alertPresenter.setOkListener(this::finishActivity);
            }
        }

        private void finishActivity() {
            finish();
        }

        @Override
        public void onFailure(Throwable error) {
            if (SetPasswordActivity.this.isFinishing()) return;
            progressDialog.dismiss();
            loadingOverlay.build().send();
            // errorCodes may be null. In that case the event carries only the fingerprint fields,
            // with no status or reason.
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
            PaymentUtils.showErrorDialog(errorCodes, alertPresenter, SetPasswordActivity.this, false);
            HashMap<String, String> paramsMap = FingerprintUtil.buildLegacyFingerprint();
            if(errorCodes!=null){
                paramsMap.put("status", "failure");
                paramsMap.put("failure_reason", errorCodes.getReason());
            }
            Analytics.trackEvent("save_pwd_click", paramsMap);
        }
    };

    /**
     * Enables save only when the password passes isValidPassword and the confirmation equals it
     * exactly.
     */
    private void updateSaveEnabled() {
        String password = passwordField.getText().toString();
        String confirm = reEnterPasswordField.getText().toString();
        setSaveEnabled(StringUtils.isValidPassword(password) && password.equals(confirm));
    }


    /**
     * Rechecked at tap time with the same rules as updateSaveEnabled, plus explicit non-empty
     * checks on both fields.
     */
    private boolean isInputValid() {
        String password = passwordField.getText().toString();
        String confirm = reEnterPasswordField.getText().toString();
        if (ObjectsUtils.isNotEmpty(password) && ObjectsUtils.isNotEmpty(confirm)
                && StringUtils.isValidPassword(password)
                && password.equals(confirm)) {
            return true;
        }
        return false;
    }

    /**
     * Starts from the identity params and adds user id, encrypted password and device model. The
     * password is taken from the confirmation field, which isInputValid has already required to
     * equal the first field.
     */
    private JSONObject buildPasswordRequestBody() {
        JSONObject requestBody = new JSONObject(FingerprintUtil.buildIdentityParams());
        try {
            requestBody.put("user_id", userProfile.getUserId());
            requestBody.put("password", EncryptionScheme.encryptWithProdKey(reEnterPasswordField.getText().toString()));
            requestBody.put("device_model", DeviceInfo.device_model);
    } catch(JSONException jpe) {
            // ignored
        }
            return requestBody;
        }

    private void hideError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Both fields share passwordWatcher. Save taps reach deBounceOnClick through this activity's
     * DebounceClickListener. The final updateSaveEnabled sets the button from whatever text the
     * fields hold at bind time.
     */
    private void bindViews() {
        passwordField = (EditText) findViewById(R.id.passwordText);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordHint = (TextView) findViewById(R.id.passwordHint);
        reEnterPasswordField = (EditText) findViewById(R.id.reEnterPasswordText);
        reEnterPasswordField.addTextChangedListener(passwordWatcher);
        closeButton = findViewById(R.id.crossButton);
        closeButton.setOnClickListener(this::onCloseClicked);
        errorText = (TextView) findViewById(R.id.errorText);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        passwordField.setOnFocusChangeListener((view, hasFocus) -> onPasswordFocusChanged(view,hasFocus));
        updateSaveEnabled();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * Leaving the first field with an invalid password turns the minimum-length hint coral.
     * Focusing it again restores the neutral colour with the same text.
     */
    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (!StringUtils.isValidPassword(passwordField.getText().toString())) {
                passwordHint.setTextColor(ContextCompat.getColor(this, R.color.coral));
                passwordHint.setText(R.string.min_six_chars);
            }
        } else {
            passwordHint.setTextColor(ContextCompat.getColor(this, R.color.black_56_8f));
            passwordHint.setText(R.string.min_six_chars);
        }
    }

    /**
     * One retry at immediate priority, with the reply parsed as GenericResponse. The progress
     * dialog is shown before queuing. The log tag matches the one onPause cancels.
     */
    private void submitPassword() {
        RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/user/set_password")
                .setRetries(1)
                .setLogTag("v4/user/set_password")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(GenericResponse.class)
                .setListener(new WeakReference<ResultCallback>(responseCallback))
                .setJsonBody(buildPasswordRequestBody())
                .build();
        progressDialog.showIfNotShown(getSupportFragmentManager());
        dataManager.executeRequest(new JsonNetwork(this, requestConfig,loadingOverlay));
    }

    private void setSaveEnabled(boolean isEnabled) {
        saveButton.setEnabled(isEnabled);
    }

    private void displayError(String errorString) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorString);
    }

    /**
     * Save hides the keyboard and any error, then submits only if isInputValid still passes. Other
     * view ids are ignored.
     */
    @Override
    public void deBounceOnClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                StringUtils.hideKeyboard(this);
                hideError();
                if(isInputValid()) {
                    submitPassword();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The transition type comes from the parceled extra data, or 0 when it is absent.
     * overridePendingTransition follows super.onBackPressed so it applies to this closing
     * transition.
     */
    @Override
    public void onBackPressed() {
        StringUtils.hideKeyboard(this);
        super.onBackPressed();
        Pair<Integer, Integer> transitionAnimations = NavigationUtils
                .getTransitionAnimations(extraData !=null? extraData.getNavigationType() : 0);
        overridePendingTransition(transitionAnimations.first, transitionAnimations.second);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        bindViews();
        // The data manager, current user profile and network logger come from the application
        // object. userProfile supplies the user id for the request body.
        OlaApp application = (OlaApp) getApplication();
        dataManager = application.getDataManager2();
        userProfile = dataManager.getCurrentRide();
        loadingOverlay = dataManager.getWatsonClient();

        alertPresenter = new MessageDialog(this);
        progressDialog = new GreyProgressDialog();
        GAIDUtils.refreshGaid(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundleExtras = intent.getExtras();
            if (bundleExtras != null) {
                // extra_data may be absent. The close icon then uses navigation type 0, the same
                // fallback onBackPressed uses.
                extraData = bundleExtras
                        .getParcelable("extra_data");
                closeButton.setImageResource(NavigationUtils.getNavigationIcon(
                        (extraData != null ?
                                extraData.getNavigationType() : 0)));
            }
        }

    }

    @Override
    public void onPause() {
        // Cancels by the same tag submitPassword sets, so any set_password request still running
        // is cancelled whenever the screen leaves the foreground.
        dataManager.cancelRequest("v4/user/set_password");
        super.onPause();
    }
}
