/*
 * Lets the user edit their profile name and submits it with the profile's existing dialing code
 * and phone number. The text watcher keeps save enabled only for non-empty input, and submitUpdate
 * shows a progress dialog until responseCallback handles the reply. On success the in-memory
 * profile name is updated and a dialog whose OK closes the screen is shown. On failure a dialog
 * whose OK only dismisses it is shown, leaving the input for another try.
 */
package yoda.ui.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import yoda.analytics.AnalyticsTracker;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UpdateProfileDetailsResponse;
import com.lorvinor.customer.utils.DefaultTextWatcher;

import java.lang.ref.WeakReference;

import yoda.ui.GreyProgressDialog;

public class ChangeNameActivity extends AppCompatActivity {
    private static final String tag = ChangeNameActivity.class.getName();
    private GreyProgressDialog progressDialog;
    private TextView saveButton;
    private TextView errorText;

    private AppComponent session;
    private UserProfile profile;

    private EditText nameEditText;

    /**
     * Attached in onCreate only after the stored name is set, so the prefill does not trigger it;
     * the first check happens on the user's first edit.
     */
    private DefaultTextWatcher nameWatcher = new DefaultTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            saveButton.setEnabled(s.length() > 0);

            errorText.setVisibility(s.length() != 0 ? View.GONE : View.VISIBLE);
            if (s.length() == 0) {
                errorText.setText(R.string.empty_name_error);
            } else {
                errorText.setText("");
            }
        }
    };

    /**
     * Kept in a field because updateProfile receives it only through a WeakReference, so the field
     * is what keeps it reachable while the request runs.
     */
    private ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable t) {
            OLog.error("Failed to update profile details", t);
            progressDialog.dismiss();
            showErrorDialog(getString(R.string.generic_failure_desc), getString(R.string.generic_failure_header));
        }

        @Override
        public void onSuccess(Object data) {
            UpdateProfileDetailsResponse response = (UpdateProfileDetailsResponse) data;
            // Returns before any dialog work once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                OLog.debug("Update profile data success");
                AnalyticsTracker.track("Name changed");

                // update profile name
                profile.setName(nameEditText.getText().toString());

                // The server's text is used when present; otherwise a default success message.
                String successMessage = (response.getText() == null)? getString(R.string.profile_update_successful_desc): response.getText();
                showMessageDialog(successMessage, getString(R.string.success), true);

            } else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Update profile data failure");
                String header, message;

                // Both header and text must be present to use the server's wording; otherwise
                // generic strings are used for both.
                if (response.getHeader() != null && response.getText() != null) {
                    message = response.getText();
                    header = response.getHeader();
                } else {
                    message = getString(R.string.generic_failure_desc);
                    header = getString(R.string.failure);
                }

                // An invalid-parameters reason overrides only the message, keeping the header
                // chosen above.
                if ("INVALID_PARAMETERS".equals(response.getReason())) {
                    message =
                            getString(R.string.profile_update_failed_desc);
                }
                showErrorDialog(message, header);
            }
        }
    };

    /**
     * Only the name comes from the input; dialing code and number are resent as stored so they
     * stay the same.
     */
    private void submitUpdate() {
        session.updateProfile(
                new WeakReference<ResultCallback>(responseCallback),
                nameEditText.getText().toString(),
                profile.getDialingCode(),
                profile.getPhoneNumber(),
                tag);
        progressDialog.showIfNotShown(getSupportFragmentManager());
    }

    /**
     * Errors use the shared dialog with no positive action, so OK leaves the screen open.
     */
    private void showErrorDialog(String message, String header) {
        showMessageDialog(message, header, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        nameEditText = findViewById(R.id.textName);
        View closeButton = findViewById(R.id.crossButton);
        View clearText = findViewById(R.id.clearText);
        saveButton = findViewById(R.id.save);
        errorText = findViewById(R.id.errorText);

        closeButton.setOnClickListener((e) -> onBackPressed());
        // Clearing the field runs the watcher, which disables save and shows the empty-name error.
        clearText.setOnClickListener((e) -> nameEditText.setText(""));
        saveButton.setOnClickListener(this::onSaveClicked);

        session = AppComponent.getInstance(this);
        profile = session.getProfile();
        nameEditText.setText(profile.getName());
        nameEditText.setSelection(nameEditText.length());
        nameEditText.addTextChangedListener(nameWatcher);

        progressDialog = new GreyProgressDialog();
    }

    public void onSaveClicked(View view) {
        submitUpdate();
    }

    /**
     * isPositiveAction decides whether OK also finishes the activity: true after a successful
     * update, false for errors.
     */
    private void showMessageDialog(String message, String header, boolean isPositiveAction) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(
                R.layout.view_dialog_ok_button, null, false);

        final AlertDialog alert = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        ((TextView) view.findViewById(R.id.item_header)).setText(header);
        ((TextView) view.findViewById(R.id.item_message)).setText(message);
        view.findViewById(R.id.button_ok).setOnClickListener(v -> {
            alert.dismiss();
            if (isPositiveAction) {
                finish();
            }
        });

        alert.show();
    }
}
