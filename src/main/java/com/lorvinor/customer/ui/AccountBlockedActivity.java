/*
 * Shows a blocked-account screen built from intent extras and offers a contact-support button that
 * reports the ban type and message. onCreate binds the views before reading the extras, because
 * reading them writes text into those views. When rtf_status is requested, ignoring case, the
 * toolbar navigation is cleared or, with no self-serve endpoint, the toolbar and button are
 * hidden.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;

import quanolor.clicklistener.DebounceClickListener;
import yoda.rearch.analytics.AccountBlockedScreenAnalytics;
import yoda.utils.ObjectsUtils;

public class AccountBlockedActivity extends BaseLoginSignUpActivity {

    private AppCompatTextView headerText, bodyText;
    private AppCompatImageView placeholderImage;
    private String rtfStatus;
    private String banType;
    private String banMessage;
    private String selfServeEndPoint;

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            rtfStatus = bundle.getString("rtf_status");
            // ban_type stays null when absent; ban_message falls back to the body text extra, so
            // support and analytics still get a message.
            if (bundle.containsKey("ban_type")) {
                banType = bundle.getString("ban_type");
            }
            if (bundle.containsKey("ban_message")) {
                banMessage = bundle.getString("ban_message");
            } else {
                banMessage = bundle.getString("text");
            }
            headerText.setText(bundle.getString("header"));
            bodyText.setText(bundle.getString("text"));
            placeholderImage.setImageResource(R.drawable.account_blocked_placeholder);
            selfServeEndPoint = bundle.getString("self_serve_end_point");
            // Runs only when extras exist, so an intent without extras never enters the requested
            // state.
            handleRequestedState();
        }
    }

    private void bindViews() {
        headerText = findViewById(R.id.header);
        bodyText = findViewById(R.id.text);
        placeholderImage = findViewById(R.id.placeholder);
    }

    private void onContactSupportClicked(View v) {
        reportSupportIssue(selfServeEndPoint, banType, banMessage);
    }

    private void trackScreenShown() {
        AccountBlockedScreenAnalytics.Companion.trackBlocked(this, banType, banMessage);
    }

    private void handleRequestedState() {
        if ("requested".equalsIgnoreCase(rtfStatus)) {
            if (ObjectsUtils.isNotEmpty(selfServeEndPoint)) {
                clearToolbarNavigation();
            } else {
                hideToolbarAndButton();
            }
        }
    }

    @Override
    protected void setupButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.contact_support);
        button.setOnClickListener((DebounceClickListener) this::onContactSupportClicked);
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    void setupViews() {
        source = "account_blocked_screen";
    }

    @Override
    public void onBackPressed() {
        // While rtf_status is requested, back presses are dropped and the screen stays.
        if (!"requested".equalsIgnoreCase(rtfStatus)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_account_blocked);
        bindViews();
        savedPhone = "enter_mobile_number";
        setBackIcon(R.drawable.ic_clev_close);
        // Runs after setBackIcon, so any toolbar change made by handleRequestedState is applied
        // last.
        readIntentExtras();
        // The screen is tracked when no rtf_status was given, including when there were no extras
        // at all, or when it is requested; other statuses are not tracked.
        if (rtfStatus == null || "requested".equalsIgnoreCase(rtfStatus)) {
            trackScreenShown();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }
}
