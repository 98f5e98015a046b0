/*
 * Lets a user replace their password with a new one, using the old password passed in the
 * launching intent under "old_password". Both new-password fields report every edit to this
 * activity as a TextWatcher, which keeps the mismatch error and the save button in step. Tapping
 * save re-validates the fields, shows a non-cancelable progress dialog and asks the DataManager
 * for the change, tagged with TAG so onPause can cancel it. The shared callback turns the server
 * status into a result dialog, and dismissing a success dialog forces a logout. EventBus
 * connectivity events, received only between onStart and onStop, hide or show the input fields.
 */
package com.lorvinor.customer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ChangePasswordResponse;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import yoda.analytics.Analytics;

public class ChangePasswordActivity extends FragmentActivity implements View.OnClickListener,
        View.OnFocusChangeListener, TextWatcher {
    public static final String TAG = ChangePasswordActivity.class.getSimpleName();
    private EditText newPasswordText, reEnterPasswordText;
    private TextView passwordHint;
    private TextView errorText;
    private Button saveButton;
    private DataManager dataManager;
    private ProgressDialog progressDialog;
    private String oldPassword;
    /**
     * Kept in a field because submitPasswordChange passes it only inside a WeakReference, and this
     * strong reference keeps it reachable while the activity lives. Both paths dismiss
     * progressDialog first, so they rely on submitPasswordChange having created it before the
     * request went out.
     */
    private ResultCallback changePasswordCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            OLog.logError("Failed to fetch profile details", t);
            progressDialog.dismiss();
            showResultDialog(getString(R.string.generic_failure_desc), false);
        }

        @Override
        public void onSuccess(Object o) {
            progressDialog.dismiss();
            ChangePasswordResponse apiResponse = (ChangePasswordResponse) o;
            // The Editor always applies clear() before the puts, whatever their order, so apply()
            // removes every default preference except the two flags written here. The success
            // dialog then calls forceLogout once it is dismissed.
            if ("SUCCESS".equalsIgnoreCase(apiResponse.getStatus())) {
                OLog.logInfo("Fetched  data");
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(ChangePasswordActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.clear();
                editor.putBoolean("carousel shown", true);
                editor.putBoolean("is_new_install", false);
                editor.apply();
                Analytics.trackEvent("Password changed");
                showResultDialog(getString(R.string.password_change_success), true);

            } else if ("FAILURE".equalsIgnoreCase(apiResponse.getStatus())) {
                OLog.logInfo("Failed to fetch data");
                if ("INCORRECT_PASSWORD".equalsIgnoreCase(apiResponse.getReason())) {
                    showResultDialog(getString(R.string.password_change_failed), false);

                } else {
                    showResultDialog(apiResponse.getText(), false);

                }
            } else {
                showResultDialog(getString(R.string.generic_failure_desc), false);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The extra may be absent and leave this null. validateInputs then treats the old password
        // as blank and blocks submission, and equals(null) in updateSaveButtonState is simply
        // false.
        oldPassword = getIntent().getStringExtra("old_password");
        initViews();
        dataManager = ((OlaApp) getApplication()).getDataManager2();
        Analytics.trackEvent("Password Change");

    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    /**
     * Enables save only when all three checks hold. For example, with old "abc123", new "xyz789"
     * and confirmation "xyz789", the button is enabled if isValidPassword accepts "xyz789"; with
     * confirmation "xyz78" it stays disabled.
     */
    private void updateSaveButtonState() {
        String newPassword = newPasswordText.getText().toString();
        boolean passwordPassbasicChecks = StringUtils.isValidPassword(newPassword);
        passwordPassbasicChecks = passwordPassbasicChecks && (!newPassword.equals(oldPassword));
        saveButton.setEnabled(
                passwordPassbasicChecks && newPassword.equals(reEnterPasswordText.getText().toString()));
    }

    /**
     * Unlike clearError, this changes the view only when the error is not already GONE, so
     * repeated edits with no error leave the view untouched.
     */
    private void hideError() {
        if (errorText.getVisibility() != View.GONE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    /**
     * The checks run in order and the first failure's message is the one shown. The emptiness test
     * comes first so that oldPassword.equals below cannot be called on a null old password.
     */
    private boolean validateInputs() {
        String newPassword = newPasswordText.getText().toString();
        String reEnterPassword = reEnterPasswordText.getText().toString();
        if (TextUtils.isEmpty(newPassword) ||
                TextUtils.isEmpty(oldPassword) ||
                TextUtils.isEmpty(reEnterPassword)) {
            showError("*Password shouldn't be blank");
            return false;
        } else {
            if (oldPassword.equals(newPassword)) {
                showError("*Both Old and New passwords shouldn't be the same ");
                return false;
            }
            if (!StringUtils.isValidPassword(newPassword)) {
                showError("*Password shouldn't be blank");
                return false;
            }
            if (!newPassword.equals(reEnterPassword)) {
                showError(getString(R.string.password_match_failed_hint));
                return false;
            }
        }
        return true;
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.GONE);
    }

    /**
     * Both password fields share this activity as their TextWatcher, but only the new-password
     * field gets the focus listener, so the hint reflects that field alone. The final call sets
     * the button from the fields' starting contents.
     */
    private void initViews() {
        newPasswordText = findViewById(R.id.passwordText);
        passwordHint = findViewById(R.id.passwordHint);
        newPasswordText.setOnFocusChangeListener(this);
        newPasswordText.addTextChangedListener(this);
        reEnterPasswordText = findViewById(R.id.reEnterPasswordText);
        findViewById(R.id.crossButton).setOnClickListener(view -> onCancelClicked(view));
        reEnterPasswordText.addTextChangedListener(this);
        errorText = findViewById(R.id.errorText);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        updateSaveButtonState();
    }

    private void onCancelClicked(View view) {
        Analytics.trackEvent("Pwd change cancelled");
        onBackPressed();
    }

    /**
     * Dismissing here fires the dismiss listener that showResultDialog attaches, which is where
     * logout is decided.
     */
    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();

    }

    /**
     * Runs on every dismissal, from the OK button or any other way the dialog closes, but logs out
     * only after a successful change.
     */
    private void onDialogDismissed(boolean isSuccess, DialogInterface dialogInterface) {
        if (isSuccess) {
            forceLogout();
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays up until changePasswordCallback
     * dismisses it. TAG is the same tag onPause uses to cancel the request.
     */
    private void submitPasswordChange() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        progressDialog.show();
        dataManager.requestPasswordChange(new WeakReference<>
                (changePasswordCallback), oldPassword, newPasswordText.getText().toString(), TAG);
    }

    private void showError(String error) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    private void forceLogout() {
        Analytics.trackEvent("Signed out");
        new ForceLogoutCommand().execute(ChangePasswordActivity.this);
    }

    /**
     * Restores errorText only from INVISIBLE, so an error hidden by hideFields comes back, while a
     * GONE (absent) error stays gone.
     */
    public void showFields() {
        newPasswordText.setVisibility(View.VISIBLE);
        reEnterPasswordText.setVisibility(View.VISIBLE);
        if (errorText.getVisibility() == View.INVISIBLE) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Show a mismatch error while the confirmation differs from the new password
        String newPassword = newPasswordText.getText().toString();
        String reEnterPassword = reEnterPasswordText.getText().toString();
        if (reEnterPassword.length() > 0) {
            if (!newPassword.equals(reEnterPassword)) {
                showError(getString(R.string.password_match_failed_hint));
            } else {
                hideError();
            }
        } else {
            hideError();
        }
        updateSaveButtonState();
    }

    /**
     * isSuccess selects the dialog header and is also captured by the dismiss listener, which
     * decides on logout.
     */
    protected void showResultDialog(String text, boolean isSuccess) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this).setView(dialogView).create();
        if (isSuccess) {
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(R.string.password_changed);
        } else {
            ((TextView) dialogView.findViewById(R.id.item_header)).setText(R.string.failure);
        }
        ((TextView) dialogView.findViewById(R.id.item_message)).setText(text);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(view -> dismissDialog(alertDialog, view));
        alertDialog.setOnDismissListener(dialogInterface -> onDialogDismissed(isSuccess, dialogInterface));
        alertDialog.show();
    }


    /**
     * Turns a VISIBLE error into INVISIBLE rather than GONE, so showFields can tell a hidden error
     * from no error.
     */
    public void hideFields() {
        newPasswordText.setVisibility(View.GONE);
        reEnterPasswordText.setVisibility(View.GONE);
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cross button also goes through here, so both exits use the same slide transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            clearError();
            if (validateInputs()) {
                submitPasswordChange();
            }
        }
    }

    /**
     * EventBus delivers this only while the activity is registered, between onStart and onStop.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            showFields();
        } else {
            hideFields();
        }
    }

    /**
     * Gaining focus resets the hint to the neutral colour. Losing focus turns it coral only if the
     * password fails isValidPassword; a valid password keeps whatever colour it already had.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            passwordHint.setTextColor(ContextCompat.getColor(this, R.color.black_56_8f));
            passwordHint.setText(R.string.min_six_chars);
        } else if (!StringUtils.isValidPassword(newPasswordText.getText().toString())) {
            passwordHint.setTextColor(ContextCompat.getColor(this, R.color.coral));
            passwordHint.setText(R.string.min_six_chars);
        }
    }

    /**
     * Cancels requests tagged with TAG, the tag submitPasswordChange uses, before the activity
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        dataManager.cancelRequests(TAG);
        super.onPause();
    }

    /**
     * Connectivity is checked directly here because events sent while the activity was stopped
     * reached no registered subscriber.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!StringUtils.isNetworkAvailable(getApplicationContext())) {
            hideFields();
        } else {
            showFields();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
