/*
 * Runs a screen where the user types a new email address and sends it as an email-change request
 * through the app component. Submitting from the save button or the keyboard validates the
 * address, checks the network, shows a non-cancelable progress dialog, and passes the callback in
 * a WeakReference with LOG_TAG as the request tag. On SUCCESS the callback shows a toast and
 * closes the screen. A FAILURE with reason USER_ALREADY_VERIFIED offers a sign-out dialog, and any
 * other outcome shows a failure dialog. onPause cancels tagged requests, and EventBus registration
 * between onStart and onStop drives the no-internet banner.
 */
package com.lorvinor.customer.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import yoda.analytics.Analytics;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.EmailChangeResponse;
import com.lorvinor.customer.model.ResultCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import yoda.utils.StringUtils;

public class ChangeEmailActivity extends FragmentActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener {

    private EditText emailField;
    private TextView errorText;
    private TextView noInternetText;
    private Toolbar toolbar;
    /**
     * Serves both as the tag passed with each email-change request and as the key for
     * cancelRequests in onPause.
     */
    public static final String LOG_TAG = ChangeEmailActivity.class.getSimpleName();
    /**
     * Taken from the application in onCreate; it sends the email-change request and cancels it.
     */
    private AppComponent emailService;
    private ProgressDialog progressDialog;
    /**
     * Kept as a field because the service receives only a WeakReference to it; without this strong
     * reference the callback could be collected before the response arrives.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            OLog.logError("Failed to change email id details", t);
            progressDialog.dismiss();
            showFailureDialog(getString(R.string.generic_failure_desc));
        }

        @Override
        public void onSuccess(Object obj) {
            // The progress dialog cannot be cancelled by the user, so each result path dismisses
            // it first.
            progressDialog.dismiss();
            EmailChangeResponse emailChangeResponse = (EmailChangeResponse) obj;
            // The status check ignores case; any status other than SUCCESS or FAILURE, including
            // null, ends in the generic failure dialog.
            if ("SUCCESS"
                    .equalsIgnoreCase(emailChangeResponse.getStatus())) {
                String response = emailChangeResponse.getMessage();
                // An empty or missing server message falls back to the local success text.
                if (!StringUtils.isNotEmpty(response)) {
                    response = getString(R.string.email_sent_success_message);
                }
                Toast.makeText(ChangeEmailActivity.this, response, Toast.LENGTH_LONG).show();
                finish();
            } else if ("FAILURE"
                    .equalsIgnoreCase(emailChangeResponse.getStatus())) {
                // Only the reason USER_ALREADY_VERIFIED leads to the sign-out dialog; other
                // failure reasons show the server text in the failure dialog.
                if ("USER_ALREADY_VERIFIED"
                        .equalsIgnoreCase(emailChangeResponse.getReason()) ) {
                    showSignOutDialog(emailChangeResponse.getText());
                } else {
                    showFailureDialog(emailChangeResponse.getText());
                }
            } else {
                showFailureDialog(getString(R.string.generic_failure_desc));
            }

        }
    };

    /**
     * Requires non-empty text that also passes the shared email validator. The text is not trimmed
     * first, so surrounding spaces reach the validator.
     */
    private boolean isEmailValid() {

        return !TextUtils.isEmpty(emailField.getText().toString()) && com.lorvinor.customer.utils.StringUtils
                .isValidEmail(emailField.getText().toString());

    }

    /**
     * Touches the views only while the error is showing, since this runs on every keystroke
     * through onTextChanged.
     */
    private void hideError() {
        if (errorText.getVisibility() != View.GONE) {
            errorText.setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    private void bindViews() {

        emailField = (EditText) findViewById(R.id.new_email_txt);
        errorText = (TextView) findViewById(R.id.error_text);
        noInternetText = (TextView) findViewById(R.id.no_internet_txt);
        Button saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emailField.addTextChangedListener(this);
        emailField.setOnEditorActionListener(this);
    }

    /**
     * Creates a new dialog for each submission, which stays up until the callback or onPause
     * dismisses it. The email is sent exactly as typed.
     */
    private void sendEmailChange() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog
                .setIndeterminateDrawable(
                        getResources().getDrawable(R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);
        progressDialog.show();
        emailService.requestEmailChange(new WeakReference<ResultCallback>(responseCallback),
                emailField.getText().toString(), LOG_TAG);

    }

    /**
     * Records the analytics event before running the force-logout command with this activity.
     */
    private void signOut() {
        Analytics.trackEvent("Signed out");
        new ForceLogoutCommand().execute(this);
    }

    private void attemptSubmit() {

        // Invalid input shows the hint error. Valid input is sent only when a network is
        // available; otherwise this method returns without any further feedback.
        if (isEmailValid()) {
            // validation passed
            if (com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(getApplicationContext())) {
                sendEmailChange();
            }
        } else {
            showError(getString(R.string.invalid_email_id_hint));
        }

    }

    private void showError(String error) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(error);
    }

    /**
     * Reuses the one-button dialog layout with a sign-out header. Sign-out happens only through
     * OK, so closing the dialog any other way keeps the session.
     */
    private void showSignOutDialog(String text) {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView =
                layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        TextView header = (TextView) dialogView.findViewById(R.id.item_header);
        header.setText(getString(R.string.sign_out));
        TextView message = (TextView) dialogView.findViewById(R.id.item_message);
        message.setText(text);
        dialogView
                .findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                signOut();
            }
        });
        dialog.show();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onClick(final View v) {
        // Only the save button is registered with this listener, in bindViews; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.save_btn:
                attemptSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        bindViews();
        emailService = ((OlaApp) getApplication()).getAppComponent();
    }

    public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
        // A hardware enter key event or the GO action submits the form and consumes the event; any
        // other action returns false so the default handling runs.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_GO)) {
            attemptSubmit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delivered by EventBus while the activity is registered between onStart and onStop; the
     * banner appears when connectivity is lost and hides when it returns.
     */
    public void onEvent(final ConnectivityChangedEvent connectivityEvent) {
        if (connectivityEvent.isConnected()) {
            noInternetText.setVisibility(View.GONE);
        } else {
            noInternetText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // progressDialog stays null until the first submission, hence the check; pending requests
        // under LOG_TAG are cancelled as the screen leaves the foreground.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        emailService.cancelRequests(LOG_TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so connectivity events reach only a started
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        hideError();
    }

    /**
     * Uses the same one-button layout with a failure header; OK only closes the dialog, leaving
     * the typed email in place for another try.
     */
    protected void showFailureDialog(String text) {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView =
                layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        TextView header = (TextView) dialogView.findViewById(R.id.item_header);
        header.setText(R.string.failure);
        TextView message = (TextView) dialogView.findViewById(R.id.item_message);
        message.setText(text);
        dialogView
                .findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
