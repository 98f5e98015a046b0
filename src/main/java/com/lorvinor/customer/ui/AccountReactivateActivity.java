/*
 * Shows an account-reactivation screen and, on its button, sends the auth key with device identity
 * parameters to the reactivation service. The button stays disabled and a progress dialog shows
 * while the call is in flight; a failure or a non-SUCCESS status re-enables the button. A SUCCESS
 * status stores the verify response and updates the user, then either opens home or finishes with
 * an OK result depending on the source extra.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.VerifyOTPResponse;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;

import org.parceler.Parcels;

import java.util.HashMap;
import java.util.Map;

import quanolor.clicklistener.DebounceClickListener;
import yoda.login.ReactivateInfo;
import yoda.ui.login.AccountReactivateViews;
import yoda.ui.login.IvrApi;
import yoda.utils.ObjectsUtils;

public class AccountReactivateActivity extends BaseLoginSignUpActivity {

    private AccountReactivateViews infoView;
    private IvrApi reactivateService;

    private MessageDialog errorHandler;

    private String header;
    private String text;
    private String ctaText;
    private String authKey;
    private String source2;

    /**
     * Both callbacks return early once the activity is finishing, so no dialog or button is
     * touched on a closing screen.
     */
    private final ResponseListener<VerifyOTPResponse, HttpsErrorCodes> reactivateCallback = new ResponseListener<VerifyOTPResponse, HttpsErrorCodes>() {

        @Override
        public void onFailure(Throwable error, HttpsErrorCodes httpsErrorCodes) {
            if (isFinishing()) {
                return;
            }
            dismissProgressDialog();
            setButtonEnabled(true);
            PaymentUtils.showErrorDialog(httpsErrorCodes, errorHandler, AccountReactivateActivity.this, false);
        }

        @Override
        public void onSuccess(VerifyOTPResponse verifyOTPResponse) {
            if (isFinishing()) {
                return;
            }
            // Permission config is applied from every response that reaches here, whatever its
            // status.
            PermissionController.INSTANCE.setConfig(verifyOTPResponse.locationMandatory, verifyOTPResponse.deviceIdMandatory);
            if ("SUCCESS".equalsIgnoreCase(verifyOTPResponse.status)) {
                setVerifyResponse(verifyOTPResponse);
                updateUserOnVerify();
                // Only the source extra not_otp_screen leads home; any other or missing source
                // finishes back to the caller. On this path the progress dialog is left open, and
                // onDetachedFromWindow dismisses it when the window goes away.
                if (ObjectsUtils.isNotEmpty(source2) && "not_otp_screen".equalsIgnoreCase(source2)) {
                    navigateToHome();
                } else {
                    finishWithOk();
                }
            } else {
                dismissProgressDialog();
                setButtonEnabled(true);
            }
        }
    };

    private void requestReactivation() {
        showProgressDialog();
        // Disabling the button blocks a second request until a callback re-enables it.
        setButtonEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);
        params.putAll(FingerprintUtil.buildSafeIdentityParams());
        reactivateService.reactivateAccount(params).enqueue("reactivate_account", reactivateCallback);
    }

    private void dismissProgressDialog() {
        // Dismisses only a visible dialog, so calling it when nothing is shown, as from
        // onDetachedFromWindow, does nothing.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A missing EXTRA leaves header, text and ctaText null, while auth_key and source are
            // still read.
            ReactivateInfo info = Parcels.unwrap(bundle.getParcelable("EXTRA"));
            authKey = bundle.getString("auth_key");
            source2 = bundle.getString("source");
            if (info != null) {
                header = info.header;
                text = info.text;
                ctaText = info.ctaText;
            }
        }
    }

    private void onReactivateClicked(View v) {
        requestReactivation();
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.showIfNotShown(getSupportFragmentManager());
        }
    }

    @Override
    void setupButton(Button button) {
        // Extras are read here, not in onCreate, so ctaText is set before it labels the button;
        // header and text also come from this call.
        readIntentExtras();
        button.setVisibility(View.VISIBLE);
        button.setText(ctaText);
        button.setOnClickListener((DebounceClickListener) this::onReactivateClicked);
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    void setupViews() {
        source = "account_reactivate_screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_reactivate);
        infoView = new AccountReactivateViews(this);
        reactivateService = DataManager.getInstance(this).getService(IvrApi.class);
        errorHandler = new MessageDialog(this);
        // header and text are null at this point unless setupButton has already run, since only
        // readIntentExtras assigns them.
        infoView.setHeaderText(header);
        infoView.setBodyText(text);
        infoView.setPlaceholderImage(R.drawable.reactivate_account_placeholder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissProgressDialog();
    }
}
