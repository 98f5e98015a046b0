/*
 * Lets the user edit their mobile number, prefilled from the profile with its dialing code and
 * country flag, and submits it as a profile update. submitUpdate sends the current name, dialing
 * code and separator-stripped number with a weakly referenced callback and shows a progress
 * dialog. responseCallback dismisses the dialog, then either opens mobile verification or shows an
 * error dialog. The text watcher enables the save button only while the field has text.
 */
package yoda.ui.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CountriesConfig;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UpdateProfileDetailsResponse;
import com.lorvinor.customer.ui.MobileVerificationActivity;
import com.lorvinor.customer.utils.DefaultTextWatcher;

import java.lang.ref.WeakReference;

import yoda.utils.ObjectsUtils;

import yoda.ui.GreyProgressDialog;
import yoda.utils.InternationalUtils;

public class ChangeMobileActivity extends AppCompatActivity {
    /**
     * Passed to updateProfile as the request tag, naming this screen as the caller.
     */
    private static final String tag = ChangeMobileActivity.class.getName();

    private GreyProgressDialog progressDialog;

    private TextView countryCodeText;
    private EditText mobileEditText;
    private TextView errorText;
    private View saveButton;
    private ImageView flagImage;

    private AppComponent session;
    private UserProfile profile;
    private RequestOptions glideOptions;

    /**
     * Runs on every edit, including the prefill in onCreate, because it is attached before
     * setText; an empty stored number therefore shows the error and disables save from the start.
     */
    private DefaultTextWatcher mobileWatcher = new DefaultTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            saveButton.setEnabled(s.length() > 0);

            if (s.length() == 0) {
                errorText.setText(R.string.empty_mobile_number);
                errorText.setVisibility(View.VISIBLE);
            } else {
                errorText.setText("");
                errorText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Held in a field because updateProfile only gets a WeakReference; this strong reference keeps
     * the callback reachable as long as the activity is.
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
            // Returns before dismissing the progress dialog when the activity is already closing,
            // so no dialog work is done on a finishing screen.
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                OLog.debug("Update profile data success");
                String verificationId = response.getVerificationId();

                // A success without the verification flow only dismisses the progress dialog and
                // the user stays on this screen.
                if (response.isVerificationFlow()) {
                    // The verification screen gets the dialing code and number from the fields as
                    // they are now, plus the unchanged profile name.
                    Intent intent = new Intent(ChangeMobileActivity.this, MobileVerificationActivity.class);
                    intent.putExtra("verification_id", verificationId);
                    intent.putExtra("type", "update");
                    intent.putExtra("name", profile.getName());
                    intent.putExtra("dialing_code", countryCodeText.getText().toString());
                    intent.putExtra("mobile", mobileEditText.getText().toString());
                    startActivity(intent);
                }
            } else if (response.getStatus().equalsIgnoreCase("FAILURE")) {
                OLog.debug("Update profile data failure");
                String header, message;

                // Server text is used only when both header and text are present; otherwise both
                // fall back to generic strings, so a header is never shown with a default message
                // or the reverse.
                if (response.getHeader() != null && response.getText() != null) {
                    message = response.getText();
                    header = response.getHeader();
                } else {
                    message = getString(R.string.generic_failure_desc);
                    header = getString(R.string.failure);
                }

                // An invalid-parameters reason replaces only the message with the profile-specific
                // one; the header chosen above is kept.
                if ("INVALID_PARAMETERS".equals(response.getReason())) {
                    message = getString(R.string.profile_update_failed_desc);
                }
                showErrorDialog(message, header);
            }
        }
    };

    /**
     * stripSeparators removes formatting characters before sending, e.g. "98765 43210" goes out as
     * "9876543210". The name is sent unchanged from the profile.
     */
    private void submitUpdate() {
        session.updateProfile(new WeakReference<ResultCallback>(responseCallback),
                profile.getName(),
                countryCodeText.getText().toString(),
                PhoneNumberUtils.stripSeparators
                        (mobileEditText.getText().toString()),
                tag);
        progressDialog.showIfNotShown(getSupportFragmentManager());
    }

    /**
     * Built on a custom layout; OK only dismisses it, leaving the entered number in place for
     * another attempt.
     */
    private void showErrorDialog(String message, String header) {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(
                R.layout.view_dialog_ok_button, null, false);

        final AlertDialog alert = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        ((TextView) view.findViewById(R.id.item_header)).setText(header);
        ((TextView) view.findViewById(R.id.item_message)).setText(message);
        view.findViewById(R.id.button_ok).setOnClickListener(v -> alert.dismiss());

        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);

        countryCodeText = findViewById(R.id.textCountryCode);
        mobileEditText = findViewById(R.id.textMobileNumber);
        flagImage = findViewById(R.id.countryFlagImage);
        errorText = findViewById(R.id.errorText);
        saveButton = findViewById(R.id.save);
        View closeButton = findViewById(R.id.crossButton);
        View clearText = findViewById(R.id.clearText);

        closeButton.setOnClickListener(this::onCloseClicked);
        clearText.setOnClickListener(this::clearMobileInput);
        saveButton.setOnClickListener(this::onSaveClicked);

        mobileEditText.addTextChangedListener(mobileWatcher);

        session = AppComponent.getInstance(this);
        profile = session.getProfile();
        countryCodeText.setText(profile.getDialingCode());
        mobileEditText.setText(profile.getPhoneNumber());
        mobileEditText.setSelection(mobileEditText.length());

        progressDialog = new GreyProgressDialog();

        glideOptions = new RequestOptions()
                .placeholder(R.drawable.country_flag_default)
                .error(R.drawable.country_flag_default);

        // The flag lookup needs the configuration, its countries config and a non-empty supported
        // list; if any is missing, flagImage keeps whatever the layout gave it.
        ConfigurationResponse configurationResponse = session.getConfigProvider().getConfigurationResponse();

        if (configurationResponse != null) {
            CountriesConfig countriesConfig = configurationResponse.countriesConfig;

            if ((null != countriesConfig) && (ObjectsUtils.isNotEmpty(countriesConfig.supportedCountriesList))) {
                // Show the flag of the first supported country matching the profile's dialing code
                for (CountriesConfig.CountryPhoneNumberDetail supportedCountry: configurationResponse.countriesConfig.supportedCountriesList) {
                    // Only the first supported country whose dialing code equals the profile's is
                    // used, even if several countries share that code.
                    if (profile.getDialingCode() != null && profile.getDialingCode().equals(supportedCountry.dialingCode)) {
                        String url = InternationalUtils.getFlagUrl(supportedCountry.countryCode);
                        // The default flag drawable is shown while the image loads and also if
                        // loading fails.
                        Glide.with(this)
                                .load(url)
                                .apply(glideOptions)
                                .into(flagImage);
                        break;
                    }
                }
            }
        }
    }

    public void clearMobileInput(View view) {
        mobileEditText.setText("");
    }

    public void onSaveClicked(View view) {
        submitUpdate();
    }

    public void onCloseClicked(View view) {
        onBackPressed();
    }
}
