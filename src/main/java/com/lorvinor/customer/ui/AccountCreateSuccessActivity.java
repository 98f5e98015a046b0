/*
 * Success screen shown after account creation, with two layouts chosen by an intent extra.
 * onCreate reads the warning flag and texts, binds views and wires clicks. updateViewVisibility
 * then shows either the email warning rows, logging that they were shown, or the plain
 * start-booking button. Clicks log analytics events and hand off to inherited navigation helpers,
 * and the warning rows ask for the profile to be opened. Back presses are swallowed, and the base
 * toolbar and button are hidden.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsParams;
import yoda.analytics.AnalyticsTracker;

import java.util.HashMap;

public class AccountCreateSuccessActivity extends BaseLoginSignUpActivity implements View.OnClickListener {
    private boolean isEmailWarning;
    private TextView emailWarningText;
    private TextView emailWarningSubtext;
    private Button startBookingButton;
    private LinearLayout bookYourRideLayout;
    private TextView separatorView;
    private Button startBookingConfigButton;

    private String warningText;
    private String warningSubText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras the flag stays false and the texts stay null; the texts are read only
        // when the flag is true.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            this.isEmailWarning = args.getBoolean("arg_is_email_warning", false);
            this.warningText = args.getString("arg_warning_text", "");
            this.warningSubText = args.getString("arg_warning_sub_text", "");
        }

        setContentView(R.layout.activity_account_create_success);
        this.startBookingButton = (Button) findViewById(R.id.start_booking);
        this.bookYourRideLayout = (LinearLayout) findViewById(R.id.book_your_ride);
        this.separatorView = (TextView) findViewById(R.id.seperator_1);
        this.emailWarningText = (TextView) findViewById(R.id.email_warning_text);
        this.emailWarningSubtext = (TextView) findViewById(R.id.email_warning_subtext);
        this.startBookingConfigButton = (Button) findViewById(R.id.start_booking_config);

        this.startBookingConfigButton.setOnClickListener(this);
        findViewById(R.id.start_booking).setOnClickListener(this);
        this.emailWarningSubtext.setOnClickListener(this);
        this.bookYourRideLayout.setOnClickListener(this);
        this.emailWarningText.setOnClickListener(this);

        // Must come after the view lookups above, since it sets text and visibility on those
        // fields.
        updateViewVisibility();
    }

    private void updateViewVisibility() {
        if (this.isEmailWarning) {
            HashMap<String, String> paramsMap = AnalyticsParams.createParams();
            paramsMap.put("error_type", this.warningText);
            AnalyticsTracker.track("email_error_shown", paramsMap);

            this.emailWarningText.setText(this.warningText);
            this.emailWarningSubtext.setText(this.warningSubText);
        }

        // The two modes are exact opposites. Warning mode shows both warning texts and the
        // book-your-ride row and hides the separator and start button. The config start button is
        // left at its layout visibility.
        this.emailWarningText.setVisibility(this.isEmailWarning ? View.VISIBLE : View.GONE);
        this.emailWarningSubtext.setVisibility(this.isEmailWarning ? View.VISIBLE : View.GONE);
        this.bookYourRideLayout.setVisibility(this.isEmailWarning ? View.VISIBLE : View.GONE);
        this.separatorView.setVisibility(this.isEmailWarning ? View.GONE : View.VISIBLE);
        this.startBookingButton.setVisibility(this.isEmailWarning ? View.GONE : View.VISIBLE);
    }

    /**
     * The base screen's views are replaced by this screen's own layout in onCreate.
     */
    @Override
    void setupViews() {
    }

    @Override
    void setupToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    void setupButton(Button button) {
        button.setVisibility(View.GONE);
    }

    /**
     * Does not call super, so the back key leaves this screen as it is.
     */
    @Override
    public void onBackPressed() {
        // Ignore this
    }

    @Override
    public void onClick(View v) {
        // Both warning texts share one path that logs a click and asks for the profile, while the
        // book row goes home without it. Both start buttons log the same event but call separate
        // helpers.
        switch (v.getId()) {
            case R.id.email_warning_subtext:
            case R.id.email_warning_text:
                HashMap<String, String> paramsMap = AnalyticsParams.createParams();
                paramsMap.put("error_type", this.warningText);
                AnalyticsTracker.track("email_error_clicked", paramsMap);

                handleEmailWarning(true);
                break;
            case R.id.book_your_ride:
                handleEmailWarning(false);
                break;
            case R.id.start_booking:
                AnalyticsTracker.track("start_booking_click", AnalyticsParams.createParams());
                startBooking();
                break;
            case R.id.start_booking_config:
                AnalyticsTracker.track("start_booking_click", AnalyticsParams.createParams());
                startBookingFromConfig();
                break;
        }
    }

    /**
     * The warning asks the user to fix the email: goes home and, when asked, opens the profile there.
     */
    private void handleEmailWarning(boolean launchProfile) {
        navigateToHomeWithProfile(launchProfile);
    }

    private void startBooking() {
        navigateToHome();
    }

    /**
     * The home screen is the one the config names (RearchUtils.getMainActivityClass).
     */
    private void startBookingFromConfig() {
        navigateToHome();
    }
}
