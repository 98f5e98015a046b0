/*
 * Screen for entering a new email address. A TextWatcher, attached from onResume to onPause,
 * validates the input and enables or disables Save. Save posts the user id, email, device model,
 * the location when known, and identity parameters to the verification-link endpoint, with a
 * progress dialog shown. The result callback dismisses the dialog and logs save_email_click. On
 * SUCCESS it either opens VerifyEmailActivity or returns result code 100 with the email; on
 * failure it shows an error dialog and re-enables Save. An optional ExtraDataEmail extra overrides
 * the title, the description, the close icon and the back animation.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ExtraDataEmail;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.ui.GreyProgressDialog;
import yoda.utils.NavigationUtils;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class ChangeEmailNewLoginActivity extends BaseAppcompatActivity implements DebounceClickListener {

    private DataManager dataManager;
    private UserProfile userInfo;
    private DeviceInfo deviceInfo;
    private GreyProgressDialog progressDialog;
    private MessageDialog activityHelper;
    private EditText emailInput;
    private Button saveButton;
    private TextView errorText, titleText, sendEmailLinkText;
    private ViewStub sadErrorStub;
    /**
     * Read from the IS_EMAIL_VERIFIED extra, defaulting to false. It chooses where the screen goes
     * after a successful save.
     */
    private boolean isEmailVerified;
    private ImageButton clearEmailButton;
    private ImageView crossButton;
    /**
     * Null when no extra_data is passed; title, icon and back animation then stay at their
     * defaults.
     */
    private ExtraDataEmail extraData;

    /**
     * Empty input shows the empty-email error and hides the clear button. Invalid input shows the
     * invalid error. Either way Save is disabled. Valid input hides the error and enables Save.
     * The prefill in onCreate runs before this watcher is attached, so it triggers none of these
     * checks.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                clearEmailButton.setVisibility(View.INVISIBLE);
                errorText.setText(R.string.empty_email_id);
                errorText.setVisibility(View.VISIBLE);
                setSaveEnabled(false);
            } else {
                if (StringUtils.isValidEmail(editable.toString())) {
                    errorText.setVisibility(View.GONE);
                    setSaveEnabled(true);
                } else {
                    errorText.setText(R.string.invalid_email_id);
                    errorText.setVisibility(View.VISIBLE);
                    setSaveEnabled(false);
                }
                clearEmailButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * lat and lng are added only when a location is known. The identity parameters go in last, so
     * they replace any key they share with the earlier ones.
     */
    private Map<String, String> buildEmailParams() {
        Map<String, String> parameters = new HashMap<>();
        Location currentLocation = userInfo.getUserLocation();
        parameters.put("user_id", userInfo.getUserId());
        parameters.put("email_id", emailInput.getText().toString());
        parameters.put("device_model", DeviceInfo.device_model);
        if (currentLocation != null){
            parameters.put("lat", String.valueOf(currentLocation.getLatitude()));
            parameters.put("lng", String.valueOf(currentLocation.getLongitude()));
        }
        Map<String, String> map = FingerprintUtil.buildIdentityParams();
        parameters.putAll(map);
        return parameters;
    }

    /**
     * The request holds this callback only through a WeakReference, so this field keeps it alive.
     * Both methods return early once the activity is finishing, to avoid touching a closing UI.
     */
    private ResultCallback verifyCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable networkErrorFromNetwork) {
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            HttpsErrorCodes errorCodes = PaymentUtils.parseHttpsErrorCodes(networkErrorFromNetwork);

            Map<String, String> eventProperties = FingerprintUtil.buildLegacyFingerprint();
            eventProperties.put("status", "failure");
            // failure_reason is added only when a non-empty reason was parsed.
            if (errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getReason())){
                eventProperties.put("failure_reason", errorCodes.getReason());
            }
            Analytics.trackEvent("save_email_click", eventProperties);

            PaymentUtils.showErrorDialog(errorCodes, activityHelper, ChangeEmailNewLoginActivity.this, false);
            setSaveEnabled(true);
        }

        // A status other than SUCCESS dismisses the dialog and nothing else, so Save keeps the
        // disabled state set on click.
        @Override
        public void onSuccess(Object result) {
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            GenericResponse verifyResponse = (GenericResponse) result;
            if ("SUCCESS".equalsIgnoreCase(verifyResponse.status)) {
                Analytics.trackEvent("save_email_click", FingerprintUtil.buildLegacyFingerprint());
                navigateAfterSave(verifyResponse.text);
            }
        }
    };


    /**
     * Both branches finish this screen. The verified branch starts VerifyEmailActivity with the
     * email, a resend-link flag and the CTA text. The other branch returns code 100 with the email
     * and CTA text to the caller.
     */
    private void navigateAfterSave(String ctaText) {
        StringUtils.hideKeyboard(this);
        setSaveEnabled(true);
        if (isEmailVerified) {
            Intent intent = new Intent(this, VerifyEmailActivity.class);
            intent.putExtra("EMAIL", emailInput.getText().toString());
            intent.putExtra("show_email_resend_link", true);
            intent.putExtra("cta_text",ctaText);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("email", emailInput.getText().toString());
            intent.putExtra("cta_text",ctaText);
            setResult(100, intent);
        }
        finish();
    }

    private void requestVerificationLink() {

        // No retries and immediate priority; the log tag is the same as the URL path.
        RequestConfig requestConfig = new RequestConfig.Builder()
                .setUrl("v4/user/get_email_verification_link?").setRetries(0).setLogTag("v4/user/get_email_verification_link?")
                .setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(GenericResponse.class)
                .setListener(new WeakReference<ResultCallback>(verifyCallback))
                .setMapBody(buildEmailParams()).build();
        // The progress dialog is shown before submitting, and each callback dismisses it.
        progressDialog.showIfNotShown(getSupportFragmentManager());
        dataManager.submitRequest(new SimpleNetwork(getApplicationContext(), requestConfig));
    }

    private void setSaveEnabled(boolean isSaveEnabled) {
        saveButton.setEnabled(isSaveEnabled);
    }

    @Override
    public void onBackPressed() {
        StringUtils.hideKeyboard(this);
        super.onBackPressed();
        // The back animation follows the navigation type in extraData, or type 0 when there is
        // none.
        final Pair<Integer, Integer> transitionAnimations = NavigationUtils.getTransitionAnimations(extraData != null ? extraData.getNavigationType() : 0);
        overridePendingTransition(transitionAnimations.first, transitionAnimations.second);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_new_login);
        dataManager = ((OlaApp) getApplication()).getDataManager2();
        userInfo = dataManager.getCurrentRide();
        deviceInfo = dataManager.getUserProfile();
        activityHelper = new MessageDialog(this);
        GAIDUtils.refreshGaid(getApplicationContext());
        emailInput = findViewById(R.id.email_txt);
        clearEmailButton = findViewById(R.id.ib_clear_email);
        errorText = findViewById(R.id.errorText);
        titleText = findViewById(R.id.titleText);
        sendEmailLinkText = findViewById(R.id.send_email_link);
        sadErrorStub = findViewById(R.id.stub_sad_error);
        saveButton = findViewById(R.id.save);
        crossButton = findViewById(R.id.crossButton);
        clearEmailButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Prefill, cursor-at-end, the verified flag and the keyboard apply only when the intent
        // has extras. Save is disabled here only for an empty email; otherwise it keeps its layout
        // state.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String email = bundle.getString("email");
                emailInput.setText(email);
                emailInput.setSelection(emailInput.getText().length());
                isEmailVerified = bundle.getBoolean("IS_EMAIL_VERIFIED");
                extraData = bundle.getParcelable("extra_data");
                StringUtils.showKeyboard(ChangeEmailNewLoginActivity.this);
                if (TextUtils.isEmpty(email)) {
                    setSaveEnabled(false);
                }
            }
        }

        crossButton.setOnClickListener(view -> onBackPressed());

        // A literal title or description wins over its resource id. A missing resource id leaves
        // the layout text unchanged.
        if (null != extraData) {
            if (ObjectsUtils.isNotEmpty(extraData.getTitle())) {
                titleText.setText(extraData.getTitle());
            } else {
                Integer titleRes = extraData.getTitleResource();
                if (null != titleRes) {
                    titleText.setText(titleRes);
                }
            }

            if (ObjectsUtils.isNotEmpty(extraData.getDescription())) {
                sendEmailLinkText.setText(extraData.getDescription());
            } else {
                Integer descRes = extraData.getDescriptionResource();
                if (null != descRes) {
                    sendEmailLinkText.setText(descRes);
                }
            }

            crossButton.setImageDrawable(ContextCompat.getDrawable(this, NavigationUtils.getNavigationIcon(extraData.getNavigationType())));
        }

        // Created at the end of onCreate; it is only needed once Save starts a request.
        progressDialog = new GreyProgressDialog();
    }

    @Override
    public void deBounceOnClick(View v) {
        // Clearing sets empty text, which the watcher turns into the empty error and disables
        // Save. Save disables itself first, to block repeat requests until the callback runs.
        switch (v.getId()) {

            case R.id.ib_clear_email:
                emailInput.setText("");
                break;

            case R.id.save:
                setSaveEnabled(false);
                requestVerificationLink();
                break;
        }
    }

    /**
     * Without a connection, the keyboard is hidden and the sad-error stub is shown; reconnecting
     * hides it again.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            sadErrorStub.setVisibility(View.GONE);
        } else {
            StringUtils.hideKeyboard(this);
            sadErrorStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here and re-attaching in onResume keeps validation to the time the screen is
        // in the foreground.
        emailInput.removeTextChangedListener(emailTextWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        emailInput.addTextChangedListener(emailTextWatcher);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop, so connectivity events arrive only while the
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
