package yoda.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ForgotPasswordResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.ui.ChangePasswordActivity;
import com.lorvinor.customer.ui.ResetPasswordDialog;
import com.lorvinor.customer.utils.DefaultTextWatcher;
import com.lorvinor.customer.utils.EncryptionScheme;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.watson.WatsonLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.ui.GreyProgressDialog;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Asks for the current password. On success it opens ChangePasswordActivity and finishes. It can
 * also request a password reset for the current user's number.
 */
public class VerifyPasswordActivity extends AppCompatActivity {

    private AccountApi accountApi;

    private TextView passwordField;

    private TextView forgotPasswordText;

    private TextView errorText;

    private TextView saveButton;

    private DataManager dataManager;

    private UserProfile user;

    private WatsonLogger.NetworkLogBuilder requestHandler;

    private GreyProgressDialog progressDialog;

    private ResetPasswordDialog successDialog;

    private com.ixtatix.network.ResponseListener<HttpsErrorCodes, HttpsErrorCodes> verifyCallback = new com.ixtatix.network.ResponseListener<HttpsErrorCodes, HttpsErrorCodes>() {

        private static void dismissDialog(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
            String header;
            // Falls back to generic title and text when errorCodes is null or its fields are
            // empty.
            String message = (errorCodes == null || !Utils.isStringNotEmpty(errorCodes.getText())) ? VerifyPasswordActivity.this.getString(R.string.something_went_wrong) : errorCodes.getText();
            if (errorCodes == null || !Utils.isStringNotEmpty(errorCodes.getHeader())) {
                header = VerifyPasswordActivity.this.getString(R.string.error_generic_ofd_title);
            } else {
                header = errorCodes.getHeader();
            }
            new AlertDialog.Builder(VerifyPasswordActivity.this).setTitle(header).setMessage(message).setPositiveButton(R.string.ok, (dialogInterface, which) -> dismissDialog(dialogInterface, which)).create().show();
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(HttpsErrorCodes response) {
            Intent changePasswordIntent = new Intent(VerifyPasswordActivity.this, ChangePasswordActivity.class);
            // Passes the plain typed password, not the encrypted one, as "old_password".
            changePasswordIntent.putExtra("old_password", passwordField.getText().toString());
            VerifyPasswordActivity.this.startActivity(changePasswordIntent);
            VerifyPasswordActivity.this.overridePendingTransition(R.anim.slide_in_right_to_left_no_alpha, R.anim.slide_out_right_to_left_no_alpha);
            VerifyPasswordActivity.this.progressDialog.dismiss();
            VerifyPasswordActivity.this.finish();
        }
    };

    private TextWatcher passwordWatcher = new DefaultTextWatcher() {


        @Override
        public void afterTextChanged(Editable editable) {
            errorText.setVisibility(View.GONE);
            // Any edit hides the old error. Save is enabled only while the field is non-empty, and
            // clearing it disables Save again.
            saveButton.setEnabled(passwordField.length() > 0);
        }

    };

    private ResultCallback resetCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object data) {
            // Skips UI work once the activity is finishing, so no dialog is shown on a closing
            // window.
            if (!VerifyPasswordActivity.this.isFinishing()) {
                progressDialog.dismiss();
                ForgotPasswordResponse forgotPasswordResponse = (ForgotPasswordResponse) data;
                // The literal goes first, so a null status does not throw. Any other status only
                // hides the progress dialog, sending no log and showing no dialog.
                if ("SUCCESS".equalsIgnoreCase(forgotPasswordResponse.status)) {
                    requestHandler.build().send();
                    // One dialog is created lazily and reused for later resets.
                    ResetPasswordDialog resetPasswordDialog = successDialog;
                    if (resetPasswordDialog == null) {
                        resetPasswordDialog = new ResetPasswordDialog(VerifyPasswordActivity.this);
                        successDialog = resetPasswordDialog;
                    }
                    resetPasswordDialog.setTitle(forgotPasswordResponse.header);
                    resetPasswordDialog.setMessage(forgotPasswordResponse.text);
                    resetPasswordDialog.show();
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (!VerifyPasswordActivity.this.isFinishing()) {
                progressDialog.dismiss();
                requestHandler.build().send();
            }
        }
    };

    private void requestPasswordReset() {
        // Allows one retry at immediate priority. The listener is held only weakly, so the
        // callback must stay a field of this activity to be kept alive.
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/user/resetPassword")
                .setRetries(1)
                .setLogTag("v4/user/resetPassword").setPriority(Request.Priority.IMMEDIATE)
                .setResponseClass(ForgotPasswordResponse.class)
                .setListener(new WeakReference<>(resetCallback))
                .setJsonBody(buildResetParams()).build();

        progressDialog.showIfNotShown(getSupportFragmentManager());
        dataManager.addRequest(new JsonNetwork(getApplicationContext(), config,
                requestHandler));
    }

    private JSONObject buildResetParams() {
        // Starts from the fingerprint identity params. The puts below overwrite any keys with the
        // same names.
        JSONObject params = new JSONObject(FingerprintUtil.buildIdentityParams());
        try {
            params.put("dialing_code", user.getDialingCode());
            params.put("mobile", user.getPhoneNumber());
            params.put("device_model", DeviceInfo.device_model);
        } catch (JSONException ignored) {}

        return params;
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onSaveClicked(View view) {
        verifyPassword();
    }

    private void verifyPassword() {
        String password = passwordField.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        // Only the encrypted password goes in the request body.
        params.put("password", EncryptionScheme.encryptWithProdKey(password));
        accountApi.verifyPassword(params).enqueue("verify email", verifyCallback);
        progressDialog.showIfNotShown(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password);
        dataManager = DataManager.getInstance(this);
        // buildResetParams reads this user, so it must be set before a reset is requested.
        user = dataManager.getCurrentRide();
        requestHandler = dataManager.getWatsonClient();
        passwordField = findViewById(R.id.textPassword);
        forgotPasswordText = findViewById(R.id.forgotPasswordText);
        errorText = findViewById(R.id.errorText);
        saveButton = findViewById(R.id.save);
        findViewById(R.id.clearText).setOnClickListener((view) -> passwordField.setText(""));
        findViewById(R.id.crossButton).setOnClickListener((DebounceClickListener) view -> onCloseClicked(view));
        saveButton.setOnClickListener((DebounceClickListener) view -> onSaveClicked(view));
        forgotPasswordText.setOnClickListener((DebounceClickListener) view -> requestPasswordReset());

        // Attached after the views are found, because the watcher reads errorText, saveButton and
        // passwordField.
        passwordField.addTextChangedListener(passwordWatcher);
        accountApi = DataManager.getInstance(this).getService(AccountApi.class);
        progressDialog = new GreyProgressDialog();
    }
}
