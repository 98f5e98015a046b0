/*
 * Account-verification step of login. It shows the phone number, one main button and a support
 * contact link, then either moves to password login or confirms the login directly. onCreate reads
 * the dialing code, number, password flag, button text and auth fields from extras, and a
 * debounced tap on the button reaches onContinueClicked. With a password on the account it opens
 * LoginWithPasswordActivity flagged as 2fa. Without one, confirmLogin posts auth key, user id,
 * device model and epoch time to confirm_login. loginCallback then updates the user and finishes
 * with OK on SUCCESS, passes FAILURE replies to handleLoginFailure, and shows a generic dialog
 * otherwise. Network errors are logged, and SSL errors are published as an event instead of shown.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LoginResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.WatsonLogger;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.ui.SupportContactSpanBuilder;
import yoda.utils.ObjectsUtils;

/**
 * Fills in setupToolbar, setupButton and setupViews for the base login screen. progressDialog,
 * dataManager, source and savedPhone come from that base class.
 */
public class VerifyAccountActivity extends BaseLoginSignUpActivity {

    private TextView loginWithPasswordButton;
    private MessageDialog alertPresenter;
    private String dialingCode;
    private String mobileNumber;
    private String authKey;
    /**
     * Read from the clear_user_id extra and sent as user_id.
     */
    private String userId;
    /**
     * Kept as the string received in extras and copied unchanged into the request body.
     */
    private String epochTime;
    private boolean hasPassword;
    private WatsonLogger.NetworkLogBuilder loadingOverlay;
    private TextView supportContactView;
    private String ctaText;
    /**
     * Read from the lowercase dialing_code extra, which is separate from the DIALING_CODE extra
     * used for the displayed number.
     */
    private String supportDialingCode;
    /**
     * Kept in a field because the request holds it only through a WeakReference.
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            loadingOverlay.build().send();
            LoginResponse caResponse = (LoginResponse) response;
            // A null reply, or a status that is neither SUCCESS nor FAILURE, falls through to the
            // generic dialog with reason NA.
            if (caResponse != null && "SUCCESS".equalsIgnoreCase(caResponse.getStatus())) {
                trackSuccessEvent("continue_to_login_click");
                updateUserOnLogin(caResponse);
                finishWithOk();
            } else if (caResponse != null && "FAILURE".equalsIgnoreCase(caResponse.getStatus())) {
                trackFailureEvent("continue_to_login_click", caResponse.getReason());
                handleLoginFailure(caResponse);
            } else {
                trackFailureEvent("continue_to_login_click", "NA");
                alertPresenter.showOk(getString(R.string.generic_failure_header),getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) return;
            progressDialog.dismiss();
            loadingOverlay.build().send();
            OLog.logException(error, "Login new flow failed");
            Sherlock.logVolleyError("Ins Login", (VolleyError) error, error.getMessage(), true);
            // SSL errors publish ssl_invalid with a payload whose isValid is always true and show
            // no dialog here. Other errors are parsed into codes, tracked and shown.
            if (StringUtils.isSslError(error)) {
                ConfigFetcher.getInstance(getApplicationContext())
                        .getPublisher().publish("ssl_invalid", new Validatable() {
                    @Override
                    public boolean isValid() {
                        return true;
                    }
                });
            } else {
                HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(error);
                trackFailureWithCodes("continue_to_login_click", errorCodes);
                PaymentUtils.showErrorDialog(errorCodes, alertPresenter, VerifyAccountActivity.this,false);
            }
        }
    };

    /**
     * The progress dialog is shown before the request is built. The body is built at call time
     * from the fields set in onCreate.
     */
    private void confirmLogin() {
        progressDialog.showIfNotShown(getSupportFragmentManager());
        RequestConfig config = new RequestConfig.Builder().setUrl("v4/user/confirm_login")
                .setRetries(1)
                .setLogTag("v4/user/confirm_login")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(LoginResponse.class)
                .setListener(new WeakReference<ResultCallback>(loginCallback))
                .setJsonBody(buildConfirmLoginBody())
                .build();
        dataManager.executeRequest(new JsonNetwork(this, config,loadingOverlay));
    }

    /**
     * hasPassword comes from pwd_available. If true, password login opens with is_2fa true and a
     * slide transition while this screen stays on the stack. If false, the login is confirmed
     * directly.
     */
    private void onContinueClicked() {
        StringUtils.hideKeyboard(this);
        Intent intent;
        if (hasPassword) {
            Analytics.trackEvent("login_with_pwd_2fa_clicked",
                    FingerprintUtil.buildLegacyFingerprint());
            intent = new Intent(this, LoginWithPasswordActivity.class);
            intent.putExtra("DIALING_CODE", dialingCode);
            intent.putExtra("MOBILE_NUMBER_WITH_SPACE", mobileNumber);
            intent.putExtra("is_2fa",hasPassword);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_to_left_1, R.anim.slide_right_to_left_2);
        } else {
            confirmLogin();
        }
    }

    /**
     * Starts from the identity params and adds the auth values that onCreate read from extras.
     */
    public JSONObject buildConfirmLoginBody(){
        JSONObject requestBody = new JSONObject(FingerprintUtil.buildIdentityParams());
        try {
            requestBody.put("auth_key", authKey);
            requestBody.put("user_id",userId);
            requestBody.put("device_model",DeviceInfo.device_model);
            requestBody.put("epoch_time",epochTime);
        } catch (JSONException jpe){

        }
        return requestBody;
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        // An empty title leaves the toolbar without text on this screen.
        toolbar.setTitle("");
    }

    @Override
    void setupButton(Button button) {
        // The base screen's button is hidden because this screen acts through its own
        // login_with_password view.
        button.setVisibility(View.GONE);
    }

    @Override
    void setupViews() {
        // Tags this screen as verify_account_screen in the inherited source field.
        source = "verify_account_screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_verify_account);
        loginWithPasswordButton = (TextView) findViewById(R.id.login_with_password);
        loginWithPasswordButton.setOnClickListener(this);

        loadingOverlay = dataManager.getWatsonClient();
        alertPresenter = new MessageDialog(this);
        savedPhone = "new_account";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dialingCode = bundle.getString("DIALING_CODE");
            mobileNumber = bundle.getString("MOBILE_NUMBER_WITH_SPACE");
            // Fills the dialing_code and number placeholders of the continue-to-login text.
            TextView cta = (TextView) findViewById(R.id.cotinue_to_login);
            cta.setText(Phrase.from(getString(R.string.cotinue_to_login)).put("dialing_code", dialingCode)
                    .put("number",mobileNumber).format());
            hasPassword = bundle.getBoolean("pwd_available");
            ctaText = bundle.getString("cta_text");

            authKey = bundle.getString("auth_key");
            userId = bundle.getString("clear_user_id");
            epochTime = bundle.getString("epoch_time");
            supportDialingCode = bundle.getString("dialing_code");
        }

        // The label is cta_text when it is non-empty, otherwise a password or continue label
        // chosen by hasPassword. For example, no cta_text and pwd_available true gives the
        // login-with-password label.
        loginWithPasswordButton.setText(ObjectsUtils.isNotEmpty(ctaText)? ctaText :
                hasPassword ? getString(R.string.login_with_password_caps) :
                getString(R.string.continue_to_login_caps));
        // The shown event is logged only when password login is offered, matching the clicked
        // event in onContinueClicked.
        if(hasPassword){
            Analytics.trackEvent("login_with_pwd_2fa_shown",
                    FingerprintUtil.buildLegacyFingerprint());
        }

        SupportContactSpanBuilder spanBuilder = new SupportContactSpanBuilder(this);
        supportContactView = (TextView) findViewById(R.id.support_contact);
        // The support link is built from supportDialingCode. LinkMovementMethod makes its spans
        // respond to taps, and the transparent highlight hides the tap flash.
        supportContactView.setText(spanBuilder.buildClickableText(supportDialingCode));
        supportContactView.setMovementMethod(LinkMovementMethod.getInstance());
        supportContactView.setHighlightColor(Color.TRANSPARENT);

        // Asks for the options menu to be rebuilt. onCreateOptionsMenu returns false, so no menu
        // is shown.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void deBounceOnClick(View view) {
        // Base click handling runs first, then the login_with_password tap is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_with_password:
                onContinueClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
