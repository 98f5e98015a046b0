/*
 * Screen for editing a Wi-Fi password. A text watcher enables saving only for input of at least 8
 * characters that is not all whitespace. An input filter drops emoji-like characters as they are
 * typed. On save, if a network is available, the password is encrypted and sent with the user id
 * while a progress indicator shows. On success, the screen registers an observer, refreshes the
 * profile and sets a result holding the new password and a message; the observer's callback
 * dismisses the progress and finishes. Failures show a dialog, and every outcome is reported to
 * analytics.
 */
package yoda.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ObservableHub;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.smartwifi.ui.api.WifiPasswordApi;
import com.lorvinor.customer.ui.BaseActivity;
import com.ixtatix.progressdialog.ProgressDialogHelper;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.utils.CryptoUtils;
import com.lorvinor.customer.analytics.AnalyticsParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import com.ixtatix.network.ResponseCallback;

import yoda.analytics.AnalyticsTracker;

import yoda.utils.StringUtils;

public class ChangeWiFiPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private ImageView clearPasswordButton;
    private EditText passwordEditText;
    private TextView passwordErrorText;
    private TextView savePasswordButton;
    private String oldPassword;
    private WifiPasswordApi wifiApiRequest;
    private DialogHelper2 messageDialogHelper;
    private ProgressDialogHelper loadingIndicatorHelper;
    private ProfileLoader usefulInfoRrefreshHelper;
    private Observer walletObserver;
    private String mSource;

    private ResponseCallback<StatusResponse, HttpsErrorCodes> updatePasswordCallback = new ResponseCallback<StatusResponse, HttpsErrorCodes>() {
        @Override
        public void onSuccess(StatusResponse statusResponse) {
            // Only a status equal to SUCCESS, ignoring case, counts as success; a null response or
            // any other status goes to the error branch.
            if (statusResponse != null && "SUCCESS".equalsIgnoreCase(statusResponse.getStatus())) {

                trackSaveResult(true, "");

                Intent intent = new Intent();

                // Falls back to the local "updated" string when the server sends no text.
                String message = statusResponse.getText() != null ? statusResponse.getText()
                        : getString(R.string.wifi_pwd_updated);

                // The screen is closed once the observer reports the refreshed profile
                ObservableHub.getInstance(ChangeWiFiPasswordActivity.this)
                        .getObservable().addObserver(walletObserver);

                // The loading indicator stays up here; dismissAndFinish closes it when the
                // observer added just above is notified.
                usefulInfoRrefreshHelper.refresh();
                intent.putExtra("PASSWORD", passwordEditText != null ? passwordEditText.getText().toString() : "");
                intent.putExtra("SUCCESS_MSG", message);
                // The result is set now but only delivered when dismissAndFinish calls finish().
                setResult(RESULT_OK, intent);
            } else {
                loadingIndicatorHelper.dismiss();
                // Server-supplied text is shown only when both header and text are non-empty;
                // otherwise the generic Wi-Fi error strings are used.
                if (statusResponse != null && StringUtils.isNotEmpty(statusResponse.getText()) &&
                        StringUtils.isNotEmpty(statusResponse.getHeader())) {
                    showMessage(statusResponse.getHeader(), statusResponse.getText());
                } else {
                    showMessage(getString(R.string.wifi_error_header),
                            getString(R.string.wifi_error_text));
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable, HttpsErrorCodes o) {
            loadingIndicatorHelper.dismiss();

            if (o != null && StringUtils.isNotEmpty(o.getText()) && StringUtils.isNotEmpty(o.getHeader())) {
                showMessage(o.getHeader(), o.getText());
            } else {
                showMessage(getString(R.string.wifi_error_header),
                        getString(R.string.wifi_error_text));
            }
            // The tracked reason prefers the server's text and falls back to the generic error
            // string.
            trackSaveResult(false,
                    o != null && StringUtils.isNotEmpty(o.getText()) ? o.getText() : getString(R.string.wifi_error_text));
        }
    };

    /**
     * Runs on every edit of the password field. If the inserted text contains any surrogate or
     * other-symbol character, such as most emoji, the whole insertion is dropped by returning the
     * empty string. Otherwise, returning null keeps the input unchanged when every character
     * passes isAllowedPasswordChar. If some characters fail, only the passing ones are returned,
     * with any spans of a Spanned source kept.
     */
    public static final InputFilter passwordInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            StringBuilder output = new StringBuilder(end - start);
            boolean changeRequested = true;
            for (int i = start; i < end; ++i) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE
                        || type == Character.OTHER_SYMBOL) {
                    return "";
                }
                char c = source.charAt(i);
                if (isAllowedPasswordChar(c)) {
                    output.append(c);
                } else {
                    changeRequested = false;
                }
            }
            if (changeRequested) {
                return null;
            } else {
                if (source instanceof Spanned) {
                    SpannableString output2 = new SpannableString(output);
                    TextUtils.copySpansFrom((Spanned) source, start, output.length(), null, output2, 0);
                    return output2;
                } else {
                    return output;
                }
            }
        }
    };
    /**
     * Creates the profile loader and the observer lazily, once, so repeated taps reuse them and
     * onPause removes the same observer instance. If getApi yields null, nothing is sent and no
     * progress is shown.
     */
    private void updateWifiPassword() {
        final AppComponent appComponent = ((OlaApp) getApplication()).getAppComponent();
        String password = passwordEditText.getText().toString();
        wifiApiRequest = appComponent.getApi(WifiPasswordApi.class);
        if (usefulInfoRrefreshHelper == null) {
            usefulInfoRrefreshHelper = new ProfileLoader(this);
        }
        if (walletObserver == null) {
            walletObserver = (o, arg) -> dismissAndFinish();
        }

        if (wifiApiRequest != null) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("password", CryptoUtils.encrypt(password));
            paramMap.put("user_id", appComponent.getUserInfo().getUserId());
            wifiApiRequest.updatePassword(paramMap).enqueueWithLifecycle("/v4/user/update_wifi_password",
                    updatePasswordCallback, this);
            // Dismissed by onFailure, by the error branch of onSuccess, or by dismissAndFinish.
            loadingIndicatorHelper.show();
        }

    }

    private void dismissAndFinish() {
        loadingIndicatorHelper.dismiss();
        finish();
    }

    private void showMessage(String title, String message) {
        messageDialogHelper.showDialog(title, message);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() == 0) {
            clearPasswordButton.setVisibility(View.GONE);
        } else {
            clearPasswordButton.setVisibility(View.VISIBLE);
        }
        // Checks run in order. Under 8 characters shows the minimum-length error. Eight or more
        // characters that trim to nothing, e.g. eight spaces, show the all-space error. Anything
        // else hides the error and enables saving. INVISIBLE rather than GONE keeps the error
        // row's space in the layout.
        if (s.toString().length() < 8) {
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(R.string.minimum_char_required);
            savePasswordButton.setEnabled(false);
        } else if ((s.toString().trim().length() == 0) && s.toString().length() >= 8) {
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setText(R.string.all_space_error);
            savePasswordButton.setEnabled(false);
        } else {
            passwordErrorText.setVisibility(View.INVISIBLE);
            savePasswordButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the caller tell a back press apart from a save, which returns RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save_pwd:
                // When offline, nothing is sent, but the failure is still recorded in analytics.
                if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(this)) {
                    com.lorvinor.customer.utils.StringUtils.hideKeyboard(this);
                    updateWifiPassword();
                } else {
                    showMessage(getString(R.string.unable_to_connect),
                            getString(R.string.no_internet_short_msg));
                    trackSaveResult(false, getString(R.string.no_internet_short_msg));
                }
                break;
            case R.id.ib_clear_wifi_passwoid:
                // Clearing fires afterTextChanged, which hides this button and disables saving.
                passwordEditText.setText("");
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_password);

        clearPasswordButton = findViewById(R.id.ib_clear_wifi_passwoid);
        messageDialogHelper = new DialogHelper2(this);
        loadingIndicatorHelper = new ProgressDialogHelper(this);
        passwordEditText = findViewById(R.id.password_edit_view);
        // The filter is installed before the saved password is set, so setText also passes it
        // through passwordInputFilter.
        passwordEditText.setFilters(new InputFilter[]{passwordInputFilter});
        passwordErrorText = findViewById(R.id.pwd_error);
        savePasswordButton = findViewById(R.id.button_save_pwd);

        final Intent intent = getIntent();

        if (intent != null) {
            oldPassword = intent.getStringExtra("PASSWORD");
            mSource = intent.getStringExtra("arg_source");
        }

        // Registered before setText, so a prefilled password is validated at once and the save
        // button and error text match it.
        passwordEditText.addTextChangedListener(this);

        if (StringUtils.isNotEmpty(oldPassword)) {
            passwordEditText.setText(oldPassword);
            passwordEditText.requestFocus();
            com.lorvinor.customer.utils.StringUtils.showKeyboard(this);
        }

        savePasswordButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Hides the keyboard, then goes through onBackPressed so the canceled result is set the
        // same way.
        toolbar.setNavigationOnClickListener(v -> {
            com.lorvinor.customer.utils.StringUtils.hideKeyboard(this);
            onBackPressed();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the observer while paused means a profile notification arriving then will not
        // finish the activity.
        ObservableHub.getInstance(this)
                .getObservable().removeObserver(walletObserver);
    }

    @Override
    protected void onStop() {
        com.lorvinor.customer.utils.StringUtils.hideKeyboard(this);
        super.onStop();
    }

    /**
     * Accepts letters, digits and space characters, and also any character that is not a low
     * surrogate.
     */
    private static boolean isAllowedPasswordChar(char c) {
        return Character.isLetterOrDigit(c) || Character.isSpaceChar(c)
                || !Character.isLowSurrogate(c);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Records one save attempt. "response" is success or failure, "failure reason" appears only on
     * failure, and "source" falls back to play when no arg_source extra was given. Common
     * analytics params are merged in before sending.
     */
    private void trackSaveResult(boolean success, String errorMessage) {
        HashMap<String, String> metaData = new HashMap<>();
        metaData.put("response", success ? "success" : "failure");
        if(!success) {
            metaData.put("failure reason", errorMessage);
        }
        metaData.put("source",
                StringUtils.isNotEmpty(mSource) ? mSource : "play");
        AnalyticsParams.addCommonParams((Map<String, String>) metaData);
        AnalyticsTracker.trackEvent("save_wifi_pwd_clicked", metaData);
    }
}
