/*
 * Presents a free-trial offer whose texts arrive as a parceled response in the launching intent,
 * and starts the trial when the button is pressed. onCreate binds those texts, builds the terms
 * link and a non-cancelable progress dialog, and fetches the customer profile from the
 * AppComponent. Pressing the button while it reads START FREE TRIAL shows the dialog and hands
 * trialCallback to dataManager.startTrial. The callback hides the dialog, then either opens the
 * trial confirmation screen or parses the error body into an OK dialog. Both callback paths return
 * early once the activity is finishing, without touching the dialog.
 */
package com.lorvinor.customer.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.select.model.StartTrialDetailsResponse;
import com.lorvinor.customer.select.model.TrialResponse;
import com.lorvinor.customer.select.ui.CommonWebViewActivity;
import com.lorvinor.customer.select.ui.SelectDialogHelper;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
public class SelectSubscriptionActivity extends BaseActivity implements View.OnClickListener {

    TextView priceText;
    TextView priceSubtext;
    TextView headerText;
    private UserProfile selectSession;

    private Button joinButton;
    private ProgressDialog progressDialog;
    private AppComponent dataManager;

    /**
     * Passed to startTrial and used as the debug log tag when an error body is printed.
     */
    protected static final String logTag = SelectSubscriptionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subscription);
        StartTrialDetailsResponse response = null;
        Intent intent = getIntent();
        // A missing intent or extra leaves response null, and bindTrialDetails then keeps the
        // layout's own texts.
        if(intent != null) {response = Parcels.unwrap(intent.getParcelableExtra("select_trial_response"));}
        headerText = (TextView) findViewById(R.id.header);
        priceText = (TextView) findViewById(R.id.price);
        priceSubtext = (TextView) findViewById(R.id.price_subtext);
        TextView termsText = (TextView) findViewById(R.id.select_terms_conditions);
        // The link covers the last three characters of the agreement string; for a string of
        // length 40 that is offsets 37 to 40.
        Spannable terms = StringUtils.createLinkSpannable(ContextCompat.getColor(this, R.color.bright_blue),getString(R.string.select_agreement_text),getString(R.string.select_agreement_text).length() - 3,getString(R.string.select_agreement_text).length(),this);
        termsText.setText(terms);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setHighlightColor(Color.TRANSPARENT);
        joinButton = (Button) findViewById(R.id.join_ola_select);
        joinButton.setOnClickListener(SelectSubscriptionActivity.this);
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        // Non-cancelable, so it stays up while the trial request is pending until hideProgress
        // dismisses it.
        progressDialog.setCancelable(false);
        dataManager = ((OlaApp) getApplication()).getAppComponent();
        selectSession = dataManager.getCustomerProfile();
        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after joinButton is found, because it may overwrite the label that startFreeTrial
        // compares against.
        bindTrialDetails(response);
    }

    private void bindTrialDetails(StartTrialDetailsResponse details){
        if(details != null) {
            headerText.setText(details.header);
            priceText.setText(details.text);
            priceSubtext.setText(details.subText);
            joinButton.setText(details.buttonText);
        }
    }

    /**
     * Acts only when the label is exactly START FREE TRIAL. If the response supplies different
     * button text, a press does nothing here, though onClick still sends the CTA event. The two
     * empty strings are passed to startTrial unchanged.
     */
    private void startFreeTrial() {
        String text = joinButton.getText().toString();
        if (text.equals("START FREE TRIAL")) {
            showProgress();
            Sherlock.startTrace("Ola Select Free Trial Error");
            dataManager.startTrial(new WeakReference<>(trialCallback), logTag, "", "");
            trackSubscriptionInitiation("Start Free Trial");
        }
    }

    /**
     * startTrial receives only a WeakReference to this callback, so this field is what keeps it
     * reachable while the request is in flight.
     */
    private ResultCallback trialCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            OLog.logError("START TRIAL failed", error);
            if (isFinishing()) {
                return;
            }
            hideProgress();
            // Reports a failure against the same trace name that startFreeTrial started; a valid
            // success stops that trace instead.
            Sherlock.logFailure("Ola Select Free Trial Error", "Failure", (VolleyError) error);
            showTrialError((VolleyError) error);
        }

        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            // A null response, or one whose isValid is false, only hides the dialog and shows
            // nothing further.
            TrialResponse data = (TrialResponse) response;
            if (data != null) {
                if (data.isValid()) {
                    Sherlock.stopTrace("Ola Select Free Trial Error", null);
                    // applyTrialTexts runs on data before its header, sub-header, bottom text and
                    // CTA text are read into the launch intent.
                    SelectDialogHelper.applyTrialTexts(getResources(), data);
                    startActivity(SelectDialogHelper.createTrialIntent(SelectSubscriptionActivity.this, data.header, data.subHeader, data.bottomText, data.ctaText));
                }
            }
        }
    };

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Checks isShowing so that repeated taps do not call show again on an open dialog.
     */
    public void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.join_ola_select:
                startFreeTrial();
                trackSubscriptionCta();
                break;
            case R.id.select_terms_conditions:
                openTermsLink();
                break;
            case R.id.intro_close:
                finish();
                break;
            default:
                OLog.logMessage("Click on unknown view");
        }
    }

    private void openTermsLink() {
        openWebView(getString(R.string.select_t_c),selectSession.getSelectData() != null && selectSession.getSelectData().mTCLink!=null ? selectSession.getSelectData().mTCLink :  getString(R.string.terms_and_condition) );
    }

    public void openWebView(String title, String link) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("activity_tittle", title);
        intent.putExtra("launch_url", link);
        startActivity(intent);
    }

    private void trackSubscriptionInitiation(String type) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Type", type);
        Analytics.trackEvent("Ola Select Subscription Initiation", eventData);
    }

    /**
     * Returns without sending an event when the profile has no select data. The membership_type
     * value may be null in the map.
     */
    private void trackSubscriptionCta(){
        HashMap<String, String> eventData = new HashMap<>();
        SelectData selectData = selectSession.getSelectData();
        if (selectData == null) {return;}
        eventData.put("is_subscribed", selectData.isSubscribed ? "true" : "false");
        eventData.put("is_expired", selectData.isExpired ? "true" : "false");
        eventData.put("membership_type", selectData.mMembershipType);
        Analytics.trackEvent("Select Intro Screen CTA Clicked", eventData);
    }

    /**
     * Shows nothing when there is no response body. Otherwise the body is decoded with the
     * platform default charset and parsed as a TrialResponse. When status and text are both
     * present, the server's text appears under the uh-oh header; otherwise a generic failure
     * message is shown. A parse exception also ends without any dialog.
     */
    private void showTrialError(VolleyError volleyError) {
        if (volleyError == null || volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
            return;
        }
        String jsonString = new String(volleyError.networkResponse.data);
        TrialResponse trialResponse;
        try {
            Gson gson = new Gson();
            trialResponse = gson.fromJson(jsonString, TrialResponse.class);
            OLog.logDebug(logTag, "*** " + jsonString);
            if (trialResponse != null && trialResponse.status != null && trialResponse.text != null) {
                showOkDialog(getResources().getString(R.string.failure_header_uh_oh), trialResponse.text);
            } else {
                showOkDialog(getResources().getString(R.string.sorry_header), getResources().getString(R.string.generic_failure_desc));
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Builds a single-button dialog from a custom layout inflated without a parent. The OK button
     * only dismisses the dialog, and it keeps the builder's default cancelable behaviour.
     */
    private void showOkDialog(String title, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectSubscriptionActivity.this);
        final AlertDialog dialog = builder.setView(layout).create();
        TextView headerTextView = (TextView) layout.findViewById(R.id.item_header);
        headerTextView.setText(title);
        TextView msgTextView = (TextView) layout.findViewById(R.id.item_message);
        msgTextView.setText(message);
        View okButton = layout.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
