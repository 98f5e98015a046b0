/*
 * Shows a corporate user's ride profile and lets them save their corporate email, report frequency
 * and preferred payment instrument. Each onResume fetches the profile. profileCallback stores the
 * response in corpProfileData, and populateProfile then fills the summary, budget, spend, ride
 * count, email, ride-policy rows and report spinner from it. Saving posts a JSON body built from
 * the current email text, spinner selection and instrumentId, and saveCallback then refreshes the
 * cached payment details. The payment sheet, paymentFlow and instrument loader exist only when the
 * app config already holds payment details at onCreate. Picking an instrument in the sheet goes
 * through onInstrumentChanged to setInstrument, which sets the instrumentId the save request
 * sends. All three network callbacks return early once the activity is finishing, and onCreate
 * must bind every view field before any callback or listener runs.
 */
package com.lorvinor.customer.corporate.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.ProfileLoader;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSelectionListener;
import com.lorvinor.customer.paymentcore.callbacks.PaymentSheetListener;
import com.lorvinor.customer.payments.listeners.BalanceLoadListener;
import com.lorvinor.customer.payments.utils.OlaMoneyBalanceLoader;
import com.lorvinor.customer.payments.utils.PaymentActionHandler;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.analytics.BaseAnalytics;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.CorpResendLinkResponse;
import com.lorvinor.customer.model.CorporateDetailsResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.CorporateUpdateDetailResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.EntryPoint;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.payments.models.ProfileItem;
import com.lorvinor.customer.payments.models.InstrumentListResponse;
import com.lorvinor.customer.payments.widgets.PaymentSheet;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.ui.PaymentResultHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import com.squareup.phrase.Phrase;

import yoda.analytics.Analytics;
import yoda.payment.InstrumentFilter;
import yoda.payment.PaymentOptionFilter;
import yoda.payment.PaymentOptionsManager;

import yoda.utils.StringUtils;

/**
 * The activity is its own listener for spinner selection, clicks, payment-sheet choices and email
 * edits, so each of these handlers reads the view fields that onCreate assigns.
 */
public class CorporateProfileActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener, PaymentSelectionListener, TextWatcher {

    /**
     * Used as the request tag for every request built here: the profile fetch, the resend and the
     * save.
     */
    private static final String className = CorporateProfileActivity.class.getSimpleName();
    private TextView monthSummaryText;
    private TextView budgetValue;
    private TextView spendValue;
    private TextView rideValue;
    private Spinner reportSpinner;
    private AppComponent session;
    private ArrayAdapter<String> reportAdapter;
    private TextView spinnerSubText;
    private List<String> reportLabels;
    private TextView saveButton;
    private LoadingDialog loader;
    /**
     * Index into reportFrequencies and reportLabels taken from the server's report policy;
     * populateProfile applies it only when it falls inside the list.
     */
    private int reportSelected;
    private TextView paymentText, paymentSubText;
    private RelativeLayout fullScreenProgressBar;
    private PaymentSheetListener paymentSheetListener;
    /**
     * Created only when payment details exist at onCreate; its balance result just refreshes the
     * payment sheet.
     */
    private OlaMoneyBalanceLoader instrumentLoader;
    /**
     * Corporate payment profile read from the app config in onCreate. While it is null,
     * afterTextChanged keeps the payment row disabled and the profile callback and activity result
     * skip re-resolving the preferred instrument.
     */
    ProfileItem corpProfileInstrument;
    private CorporateDetailsResponse.Response corpProfileData;
    private List<CorporateDetailsResponse.ReportPolicy.ReportFrequency> reportFrequencies;
    /**
     * Set only by setInstrument when an instrument with a type and a title is accepted, and sent
     * as the "id" of preferred_instrument on save; it stays null until then.
     */
    private String instrumentId;
    private RelativeLayout paymentLayout;
    private InstrumentItem selectedInstrument;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * Null when onCreate found no payment details, which is why dismissListener and
     * instrumentListener check it before refreshing.
     */
    private PaymentSheet paymentSheet;
    private LinearLayout ridePolicyLayout;
    private TextView ridePolicyText;
    private TextView accountSettingText;
    private TextView incompleteText;
    private View incompleteLine;
    private RelativeLayout monthlySummaryLayout;
    private View reportText;
    private EditText emailValue;
    private TextView emailText;
    private TextView spendLabel, rideLabel, budgetLabel;
    private Button resendLinkButton;
    private LinearLayout verificationEmailLayout;
    /**
     * App-wide config; a non-null getPaymentDetails() decides whether payment UI is built, and
     * paymentCallback writes fresh payment details back into it.
     */
    private CustomerSession paymentState;
    /**
     * Attached to the bottom sheet each time sheetListener shows it, so every dismissal refreshes
     * the payment sheet's contents.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (paymentSheet != null) {
                paymentSheet.refresh();
            }
        }
    };
    /**
     * Replaced by initHandler at the end of onCreate; onStop clears whatever messages are still
     * queued on it.
     */
    private Handler handler = new Handler();
    private PaymentActionHandler paymentFlow;
    private ProfileLoader screenTracker;
    private Observer stateObserver;
    private BaseAnalytics analytics;

    /**
     * Replaces the view's layout params with new wrap_content params that carry only the one given
     * rule, so any rules or margins the view had before are dropped.
     */
    private void setLayoutRule(View view, int rule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        view.setLayoutParams(params);
    }

    /**
     * finishNeeded decides whether pressing OK also closes the activity; the dialog's content
     * comes from view_dialog_ok_button.
     */
    private void showDialog(String header, String msg, final boolean finishNeeded) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();

        TextView dialogHeader = (TextView) dialogView.findViewById(R.id.item_header);
        dialogHeader.setText(header);

        TextView dialogMsg = (TextView) dialogView.findViewById(R.id.item_message);
        dialogMsg.setText(msg);

        View button = dialogView.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (finishNeeded) {
                    finish();
                }
            }
        });

        // Cancelling with back or an outside touch only dismisses the dialog, because only the OK
        // button's listener checks finishNeeded.
        alertDialog.show();
    }

    /**
     * Accepts an instrument only if it carries both a type and a title. Otherwise it logs the
     * setup event and shows the set_up text, leaving selectedInstrument and instrumentId as they
     * were. paymentSheet must be non-null here; callers reach this only after payment details
     * existed at onCreate.
     */
    private void setInstrument(InstrumentItem instrument) {
        if (instrument != null
                && instrument.mInstrument != null
                && instrument.mInstrument.attributes != null
                && StringUtils.isNotEmpty(instrument.mInstrument.attributes.type)
                && StringUtils.isNotEmpty(instrument.mInstrument.attributes.title)) {
            selectedInstrument = instrument;
            paymentSheet.setSelectedInstrument(selectedInstrument);
            instrumentId = instrument.mInstrument.instrumentId;
            if (instrument.mInstrument.attributes != null
                    && StringUtils.isNotEmpty(instrument.mInstrument.attributes.title)) {
                // Cards show only the last nine characters of their title.
                String mask =
                        "CARD".equalsIgnoreCase(instrument.mInstrument.attributes.type)
                                        || "PREPAID_CARD".equalsIgnoreCase(
                                                instrument.mInstrument.attributes.type)
                                ? selectedInstrument.mInstrument.attributes.title.substring(
                                        Math.max(0, selectedInstrument.mInstrument.attributes.title.length() - 9),
                                        selectedInstrument.mInstrument.attributes.title.length())
                                : selectedInstrument.mInstrument.attributes.title;

                // For example, the card title "XXXX XXXX XXXX 1234" has 19 characters, so
                // substring(10, 19) shows "XXXX 1234". A title shorter than nine characters is
                // shown whole because Math.max clamps the start to 0.
                paymentSubText.setText(mask);
            }
        } else {
            // Lets analytics count how often the unset payment state is shown; onClick logs the
            // matching click event when the sub text still equals set_up.
            trackEvent("Setup payment shown");
            paymentSubText.setText(getString(R.string.set_up));
        }
    }

    /**
     * Inflates one title/value row with ridePolicyLayout as the params parent but without
     * attaching it, then adds it explicitly, so the row gets that layout's params type.
     */
    private void addRidePolicyRow(String title, String value) {
        View view =
                LayoutInflater.from(this).inflate(R.layout.ride_policy, ridePolicyLayout, false);
        TextView textView = (TextView) view.findViewById(R.id.title);
        TextView strikeText = (TextView) view.findViewById(R.id.value);
        textView.setText(title);
        strikeText.setText(value);

        ridePolicyLayout.addView(view);
    }

    /**
     * Hides the summary, report, ride-policy and account-setting sections and shows the incomplete
     * line. The incomplete text shows only for an empty email, the resend-link block only for a
     * present but unverified email, and the payment row only when verified. For example, after an
     * email change saveCallback passes (false, false): the resend block shows and the payment row
     * hides.
     */
    private void updateVerificationUi(boolean verified, boolean emailEmpty) {
        monthlySummaryLayout.setVisibility(View.GONE);
        reportText.setVisibility(View.GONE);
        monthSummaryText.setVisibility(View.GONE);
        ridePolicyText.setVisibility(View.GONE);
        accountSettingText.setVisibility(View.GONE);
        incompleteLine.setVisibility(View.VISIBLE);
        if (emailEmpty) {
            incompleteText.setVisibility(View.VISIBLE);
        } else {
            incompleteText.setVisibility(View.GONE);
        }
        // Sets only a start drawable, which also clears the end drawable that resetCorpViews puts
        // on the same label.
        emailText.setCompoundDrawablesWithIntrinsicBounds(
                2131233077, 0, 0, 0);
        if (!emailEmpty && !verified) {
            verificationEmailLayout.setVisibility(View.VISIBLE);
        } else {
            verificationEmailLayout.setVisibility(View.GONE);
        }
        if (!verified) {
            paymentLayout.setVisibility(View.GONE);
        } else {

            paymentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the budget label and value, then gives the spend and ride labels one positioning rule
     * each through setLayoutRule and renames the spend label. Only the labels are repositioned
     * here; the value views keep their layout.
     */
    private void resetBudgetViews() {
        budgetLabel.setVisibility(View.GONE);
        budgetValue.setVisibility(View.GONE);
        setLayoutRule(spendLabel, RelativeLayout.ALIGN_PARENT_LEFT);
        setLayoutRule(rideLabel, RelativeLayout.CENTER_HORIZONTAL);
        spendLabel.setText(getString(R.string.expense));
    }

    /**
     * Starting state for the B2C branch of populateProfile, before its verification check decides
     * what becomes visible again.
     */
    private void resetCorpViews() {
        resetBudgetViews();
        ridePolicyText.setVisibility(View.GONE);
        // Sets both a start and an end drawable on the email label, unlike updateVerificationUi,
        // which leaves only the start one.
        emailText.setCompoundDrawablesWithIntrinsicBounds(
                2131233077, 0,
                2131232639, 0);
    }

    /**
     * The no-argument Handler binds to the looper of the creating thread, here the main thread
     * during onCreate. Message 1100 clicks the payment row, which reaches onClick and opens the
     * sheet only if onCreate registered the click listener (not in the B2B autopaid case).
     */
    private void initHandler() {
        handler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1100:
                                paymentLayout.performClick();
                                break;
                        }
                    }
                };
    }

    /**
     * Requests the corporate profile for the current user. The callback is passed as a
     * WeakReference, and the profileCallback field is what keeps it reachable while the activity
     * lives.
     */
    private void fetchCorpProfile() {
        RequestConfig.Builder builder = new RequestConfig.Builder();
        builder.setUrl("v3/corporate/get_corp_profile_details");
        builder.setResponseClass(CorporateDetailsResponse.class);
        builder.setPriority(Request.Priority.IMMEDIATE);
        builder.setMethod(0);

        builder.setTag(className);
        builder.setCallback(new WeakReference<ResultCallback>(profileCallback));
        builder.setParams(buildCorpParams());
        RequestConfig request = builder.build();
        // The answer arrives in profileCallback, which hides both the full-screen progress and the
        // loader.
        session.getDataManager().submitRequest(new SimpleNetwork(getBaseContext(), request));
    }

    private void closeScreen() {
        finish();
    }

    /**
     * All three values come from the locally stored user profile, not from the last server
     * response.
     */
    private Map<String, String> buildCorpParams() {
        UserProfile userProfile = session.getUserProfile();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userProfile.getUserId());
        params.put("corp_id", userProfile.getCorpId());
        params.put("corp_type", userProfile.getCorpUserType());
        return params;
    }

    /**
     * Runs after each successful fetch and on each config-store update, and returns early until
     * the first response has arrived. Corp users with type B2C get a reset and then the verified
     * or unverified layout. B2B users get a locked email, rebuilt policy rows and, when autopaid,
     * a disabled payment row. Everyone else gets updateVerificationUi. The summary, amounts, email
     * and report spinner are then filled for all cases.
     */
    private void populateProfile() {

        // Corporate section.
        if (corpProfileData == null) {
            return;
        }
        UserProfile profile = session.getUserProfile();
        if (profile.isCorpUser() && !TextUtils.isEmpty(corpProfileData.corpType)) {
            if ("B2C".equalsIgnoreCase(corpProfileData.corpType)) {
                // Set Mandatory fields hidden & then evaluate below.
                resetCorpViews();
                // A verified B2C user gets back every section that updateVerificationUi hides,
                // except the ride-policy heading, which resetCorpViews hid and which stays hidden.
                if (session.getUserProfile().isCorpVerified()) {
                    monthlySummaryLayout.setVisibility(View.VISIBLE);
                    reportText.setVisibility(View.VISIBLE);
                    monthSummaryText.setVisibility(View.VISIBLE);
                    accountSettingText.setVisibility(View.VISIBLE);
                    incompleteLine.setVisibility(View.GONE);
                    incompleteText.setVisibility(View.GONE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    verificationEmailLayout.setVisibility(View.GONE);
                } else {
                    updateVerificationUi(
                            session.getUserProfile().isCorpVerified(),
                            TextUtils.isEmpty(corpProfileData.getCorpEmail()));
                }
            } else if ("B2B".equalsIgnoreCase(corpProfileData.corpType)) {
                // Only enabled state and alpha change here; whether the row is clickable at all
                // was settled in onCreate from the stored profile.
                if ("autopaid".equalsIgnoreCase(corpProfileData.corpPaymentMode)) {
                    paymentLayout.setEnabled(false);
                    paymentLayout.setAlpha(0.5F);
                }
                // B2B users cannot edit the email, so its text stays the server's value that is
                // set further down.
                emailValue.setEnabled(false);

                Map<String, String> ridePolicy = corpProfileData.ridePolicy;
                if (ridePolicy != null) {
                    // Clearing first matters because this method runs on every resume and on every
                    // store update; without it the policy rows would pile up.
                    ridePolicyLayout.removeAllViews();
                    Set<Map.Entry<String, String>> entries = ridePolicy.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        addRidePolicyRow(entry.getKey(), entry.getValue());
                    }
                }
            }
        } else {
            // Also covers corp users whose server corpType is empty, not only users who aren't
            // corp users.
            updateVerificationUi(
                    session.getUserProfile().isCorpVerified(), TextUtils.isEmpty(corpProfileData.getCorpEmail()));
        }
        monthSummaryText.setText(corpProfileData.getCorpSummary().toUpperCase());

        // An empty budget collapses the budget column. Otherwise budget_text is filled with the
        // "currency" and "budget" keys; Phrase rejects a key the template lacks and fails to
        // format if a template key is left unset, so the template must use exactly these two.
        if (TextUtils.isEmpty(corpProfileData.getCorpBudget())) {
            resetBudgetViews();
        } else {
            Phrase formatter = Phrase.from(getString(R.string.budget_text));
            formatter.put("currency", corpProfileData.corpCurrency);
            formatter.put("budget", corpProfileData.getCorpBudget());
            budgetValue.setText(formatter.format().toString());
        }

        rideValue.setText(String.valueOf(corpProfileData.getCorpRidesCount()));
        // The spend amount reuses the same budget_text template and is filled even when the budget
        // column was collapsed.
        Phrase formatter = Phrase.from(getString(R.string.budget_text));
        formatter.put("currency", corpProfileData.corpCurrency);
        formatter.put("budget", corpProfileData.getCorpSpent());
        spendValue.setText(formatter.format().toString());

        // Setting the text runs afterTextChanged, which recomputes the payment row's enabled state
        // and alpha from the instrument, the email validity and the B2B autopaid mode.
        emailValue.setText(corpProfileData.getCorpEmail());
        // Puts the cursor after the last character of the email that was just set.
        emailValue.setSelection(emailValue.getText().length());

        // reportLabels is the list the adapter was built over, so clearing and refilling it,
        // followed by notifyDataSetChanged, updates the spinner in place.
        reportLabels.clear();
        if (reportFrequencies == null) {
            reportFrequencies = new ArrayList<>();
        } else {
            reportFrequencies.clear();
        }

        // Rebuilt together with reportLabels so the same index names the same frequency in both
        // lists; onItemSelected depends on this.
        reportFrequencies.addAll(corpProfileData.getReportPolicy().getReportFrequencies());
        if (reportFrequencies != null) {
            for (int index = 0; index < reportFrequencies.size(); index++) {
                reportLabels.add(reportFrequencies.get(index).getReportText());
            }
        }
        // A selected index outside the list leaves the spinner's prompt, selection and sub text
        // as they are.
        reportSelected = corpProfileData.getReportPolicy().getReportSelected();
        // For example, with three frequencies and reportSelected 1, the spinner shows label 1 and
        // the sub text of frequency 1. A value of -1 or 3 fails the check.
        if (reportSelected >= 0 && reportSelected < reportFrequencies.size()) {
            reportSpinner.setPrompt(reportLabels.get(reportSelected));
            reportSpinner.setSelection(reportSelected);
            spinnerSubText.setText(reportFrequencies.get(reportSelected).getReportSubText());
        }

        reportAdapter.notifyDataSetChanged();
    }

    /**
     * A network failure hides the loader and shows the generic failure dialog, whose OK button
     * closes the screen.
     */
    private ResultCallback profileCallback =
            new ResultCallback() {

                @Override
                public void onFailure(Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    loader.hide();
                    showDialog(
                            getString(R.string.generic_failure_header),
                            getString(R.string.generic_failure_desc),
                            true);
                }

                @Override
                public void onSuccess(Object response) {
                    if (isFinishing()) {
                        return;
                    }
                    fullScreenProgressBar.setVisibility(View.GONE);
                    loader.hide();
                    CorporateDetailsResponse model = (CorporateDetailsResponse) response;
                    // SUCCESS stores and shows the profile, then re-resolves the preferred
                    // instrument only if both payment details and a corporate profile exist.
                    // FAILURE shows the server's reason and text and closes on OK; any other
                    // status only hides the progress views.
                    if (model.getStatus().equalsIgnoreCase("SUCCESS")) {
                        corpProfileData = model.getResponse();
                        populateProfile();
                        if (paymentState.getPaymentDetails() != null
                                && corpProfileInstrument != null) {
                            fetchInstrument(corpProfileInstrument.profile);
                            paymentSheet.refresh();
                        }
                    } else {
                        if (model.getStatus().equalsIgnoreCase("FAILURE")) {
                            showDialog(model.getReason(), model.getText(), true);
                        }
                    }
                }
            };

    /**
     * Unlike profileCallback, a SUCCESS or FAILURE status keeps the screen open after OK; only a
     * network failure closes it.
     */
    private ResultCallback resendCallback =
            new ResultCallback() {
                @Override
                public void onFailure(Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    loader.hide();
                    showDialog(
                            getString(R.string.generic_failure_header),
                            getString(R.string.generic_failure_desc),
                            true);
                }

                @Override
                public void onSuccess(Object response) {
                    if (isFinishing()) {
                        return;
                    }
                    fullScreenProgressBar.setVisibility(View.GONE);
                    loader.hide();
                    CorpResendLinkResponse model = (CorpResendLinkResponse) response;
                    if ("SUCCESS".equalsIgnoreCase(model.getStatus())) {
                        showDialog(model.header, model.text, false);
                    } else if ("FAILURE".equalsIgnoreCase(model.getStatus())) {
                        showDialog(model.reason, model.text, false);
                    }
                }
            };

    /**
     * Sends only the user id, taken from the stored profile, to the resend endpoint.
     */
    private void resendLink() {
        RequestConfig.Builder builder = new RequestConfig.Builder();
        builder.setUrl("v3/corporate/resend_link");
        builder.setResponseClass(CorpResendLinkResponse.class);
        builder.setPriority(Request.Priority.IMMEDIATE);
        builder.setMethod(0);

        builder.setTag(className);
        builder.setCallback(new WeakReference<ResultCallback>(resendCallback));
        builder.setParams(buildUserParams());
        RequestConfig request = builder.build();
        session.getDataManager().submitRequest(new SimpleNetwork(getBaseContext(), request));
    }

    private Map<String, String> buildUserParams() {
        UserProfile userProfile = session.getUserProfile();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userProfile.getUserId());
        return params;
    }

    /**
     * Unlike the other two requests, this one sends a JSON body through JsonNetwork instead of a
     * parameter map through SimpleNetwork.
     */
    private void updateCorpProfile() {
        RequestConfig.Builder builder = new RequestConfig.Builder();
        builder.setUrl("v3/corporate/update_corp_profile");
        builder.setResponseClass(CorporateUpdateDetailResponse.class);
        builder.setPriority(Request.Priority.IMMEDIATE);
        builder.setMethod(1);

        builder.setTag(className);
        builder.setCallback(new WeakReference<ResultCallback>(saveCallback));
        builder.setJsonBody(buildUpdateBody());
        RequestConfig request = builder.build();
        session.getDataManager().submitRequest(new JsonNetwork(getBaseContext(), request));
    }

    /**
     * Reads the live screen state: the email text as typed, the spinner's selected label and
     * instrumentId. onClick calls this only after checking that the spinner has a selection. A
     * JSONException is only printed, and the partly filled body is still returned.
     */
    private JSONObject buildUpdateBody() {
        UserProfile profile = session.getUserProfile();
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", profile.getUserId());
            body.put("corp_id", profile.getCorpId());
            body.put("corp_email_id", emailValue.getText().toString());
            body.put("report_updated", reportSpinner.getSelectedItem().toString());
            body.put("corp_type", profile.getCorpUserType());
            body.put("preferred_instrument", new JSONObject(buildPreferredInstrument()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Failures here never close the screen. The reason recorded in analytics is the parsed error's
     * reason, or "NA" when nothing could be parsed.
     */
    private ResultCallback saveCallback =
            new ResultCallback() {

                @Override
                public void onFailure(Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    HttpsErrorCodes errorModel = PaymentUtils.parseHttpsErrorCodes(t);
                    String errorReason =
                            (errorModel != null && StringUtils.isNotEmpty(errorModel.getReason()))
                                    ? errorModel.getReason()
                                    : "NA";
                    analytics.trackFailure("corp_save_profile_clicked", errorReason);
                    loader.hide();
                    showDialog(
                            getString(R.string.generic_failure_header),
                            getString(R.string.generic_failure_desc),
                            false);
                }

                @Override
                public void onSuccess(Object response) {
                    if (isFinishing()) {
                        return;
                    }
                    loader.hide();
                    CorporateUpdateDetailResponse model = (CorporateUpdateDetailResponse) response;
                    // On SUCCESS the corp id is updated only if the server sent a non-empty one,
                    // and the typed email is stored locally. When the server reports that the
                    // email changed, the screen switches to the unverified layout and stays open
                    // (finishNeeded false); otherwise OK closes it.
                    if (model.getStatus().equalsIgnoreCase("SUCCESS")) {
                        analytics.trackSuccess("corp_save_profile_clicked");
                        if(!TextUtils.isEmpty(model.getResponse().getCorpId())){
                        session.getUserProfile().setCorpId(model.getResponse().getCorpId());
                        }
                        session.getUserProfile().setCorpEmail(emailValue.getText().toString());
                        if (model.isEmailIdUpdated) {
                            updateVerificationUi(false, false);
                        }
                        showDialog(
                                model.getReason(), model.getText(), !model.isEmailIdUpdated);
                    } else {
                        if (model.getStatus().equalsIgnoreCase("FAILURE")) {
                            showDialog(model.getReason(), model.getText(), true);
                            analytics.trackFailure(
                                    "corp_save_profile_clicked",
                                    (StringUtils.isNotEmpty(model.getReason()))
                                            ? model.getReason()
                                            : "NA");
                        }
                    }
                    // Runs after both SUCCESS and FAILURE statuses and after unknown statuses, but
                    // not after a network failure.
                    refreshPaymentDetails();
                }
            };

    /**
     * Only refreshes the cached payment details in paymentState; nothing on screen is redrawn from
     * this result.
     */
    private void refreshPaymentDetails() {
        session.getDataManager().getPaymentFetcher().fetchInstruments(paymentCallback);
    }

    private ResultCallback paymentCallback =
            new ResultCallback() {

                @Override
                public void onSuccess(Object response) {
                    InstrumentListResponse result = (InstrumentListResponse) response;
                    // A null result, a FAILURE status or a missing payload leaves the cached
                    // details unchanged, and a network failure is ignored.
                    if (result != null
                            && !"FAILURE".equalsIgnoreCase(result.status)
                            && result.paymentResponse != null) {
                        paymentState.setPaymentDetails(result.paymentResponse);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {}
            };

    /**
     * Every event sent through here carries the same two metadata entries marking the corporate
     * account source.
     */
    private void trackEvent(String event) {
        HashMap<String, String> metaMap = new HashMap<>();
        metaMap.put("Source", "Corp Acc");
        metaMap.put("Profile", "Corporate");
        Analytics.trackEvent(event, metaMap);
    }

    private void trackReportFrequency(HashMap<String, String> map) {
        Analytics.trackEvent("Corporate Report frequency changed", map);
    }

    /**
     * Picks the first instrument that the payment options manager lists as preferred for profile
     * pid. An empty or null list passes null to setInstrument, which shows the set_up text.
     */
    private void fetchInstrument(String pid) {
        // The first instrument preferred for the profile, as PaymentPanelWidget.findInstrument picks it.
        List<InstrumentItem> preferred = PaymentOptionsManager.getInstance(getApplicationContext()).getPaymentInstruments(
                InstrumentFilter.builder().withContext(EntryPoint.all).withPreferredFor(pid).build(),
                PaymentOptionFilter.builder().withContext(EntryPoint.all).build());
        setInstrument(preferred != null && !preferred.isEmpty() ? preferred.get(0) : null);
    }

    public void dismissBottomSheet() {
        bottomSheet.dismiss();
    }

    /**
     * Holds a single "id" entry, whose value is null until setInstrument has accepted an
     * instrument.
     */
    public Map<String, String> buildPreferredInstrument() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", instrumentId);

        return params;
    }

    /**
     * Shown from onCreate when the stored corporate email is empty. The close button and the back
     * key both finish the activity, while the get-started button only dismisses the dialog. The
     * key listener returns true for every key, so all key events are consumed, not just back.
     */
    public void showIntroDialog() {

        final Dialog introDialog = new Dialog(this, R.style.IntroductionTheme);
        introDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        introDialog
                .getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(R.color.ola_white)));
        introDialog.setContentView(R.layout.corp_intro);
        introDialog.setCanceledOnTouchOutside(false);

        View getIt = introDialog.findViewById(R.id.get_me_started);

        View close_btn = introDialog.findViewById(R.id.image_view_close);
        close_btn.setOnClickListener(
                v -> {
                    finish();
                    introDialog.dismiss();
                });

        getIt.setOnClickListener(v -> introDialog.dismiss());

        introDialog.setOnKeyListener(
                (dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        introDialog.dismiss();
                    }

                    return true;
                });
        introDialog.show();
    }

    // <editor-fold desc="EventListeners" defaultstate="collapsed">
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 101, a RESULT_OK with extras logs the result and, when payment details and a
        // corporate profile exist, re-resolves the instrument, refreshes the sheet, queues a
        // reopen of the sheet and hands the data to PaymentResultHandler. Any other result with
        // data shows the payment-failed dialog, and with no data does nothing. Request 103 reloads
        // the balance, whose listener refreshes the sheet.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        OLog.info("Success response: " + data.getExtras().getString("result"));
                        // Check here corp profile preferred Instrument.
                        if (paymentState.getPaymentDetails() != null && corpProfileInstrument != null) {
                            fetchInstrument(corpProfileInstrument.profile);
                            paymentSheet.refresh();
                            // The 1100 message clicks the payment row after 300 ms, reopening the
                            // sheet through onClick; onStop removes the message if the activity
                            // stops first.
                            Message msg = handler.obtainMessage(1100);
                            handler.sendMessageDelayed(msg, 300);
                            new PaymentResultHandler(CorporateProfileActivity.this, data).process();
                        }
                    }
                } else {
                    if (data != null) {
                        showDialog(
                                CorporateProfileActivity.this.getString(R.string.payment_failed),
                                CorporateProfileActivity.this.getString(
                                        R.string.payment_failed_dialog_text),
                                false);
                    }
                }
                break;

            case 103:
                new OlaMoneyBalanceLoader(CorporateProfileActivity.this)
                        .fetchBalance(new WeakReference<BalanceLoadListener>(instrumentListener));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onClick(View v) {
        // Save runs its checks in order: a rejected email shows a dialog that keeps the screen
        // open; a missing spinner selection shows a generic failure that closes it; only then are
        // the loader shown, the frequency tracked and the update sent.
        int id = v.getId();
        switch (id) {
            case R.id.button_right:
                com.lorvinor.customer.utils.StringUtils.hideKeyboard(CorporateProfileActivity.this);
                if (!com.lorvinor.customer.utils.StringUtils.isValidEmail(emailValue.getText().toString())) {
                    showDialog(
                            getString(R.string.failure),
                            getString(R.string.invalid_email),
                            false);
                } else if (reportSpinner.getSelectedItem() == null) {
                    showDialog(
                            getString(R.string.failure),
                            getString(R.string.generic_failure_desc),
                            true);
                } else {
                    loader.show();
                    HashMap<String, String> metaMap = new HashMap<>();
                    metaMap.put("Frequency", reportSpinner.getSelectedItem().toString());
                    trackReportFrequency(metaMap);
                    updateCorpProfile();
                }

                break;
            case R.id.email_text:
                // Sends a synthetic down and up at the field's top-left corner, so tapping the
                // email label acts like tapping the field itself; the cursor is then moved to the
                // end.
                emailValue.dispatchTouchEvent(
                        MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN,
                                0,
                                0,
                                0));
                emailValue.dispatchTouchEvent(
                        MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP,
                                0,
                                0,
                                0));
                emailValue.setSelection(emailValue.getText().length());
                break;
            case R.id.payment_layout:
                // The sub text still equals set_up only while setInstrument has not accepted an
                // instrument, which is what this check relies on.
                if (getString(R.string.set_up).equals(paymentSubText.getText())) {
                    trackEvent("Setup payment clicked");
                }
                View contentView = paymentSheet.getContentView();
                if (contentView != null) {
                    paymentSheetListener.showSheet(contentView);
                }
                break;
            case R.id.verification_resend_link_btn:
                resendLink();
                break;
        }
    }

    @Override
    public void onInstrumentChanged(InstrumentItem instrument) {
        setInstrument(instrument);
        paymentSheetListener.dismissSheet(true);
    }

    @Override
    public void onProfileChanged(ProfileItem corpProfileInstrument) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ((OlaApp) getApplication()).getAppComponent();
        UserProfile profile = session.getUserProfile();
        setContentView(R.layout.fragment_corporate_detail);
        analytics = new BaseAnalytics(session.getDataManager());
        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        reportSpinner = (Spinner) findViewById(R.id.report_spinner);
        paymentLayout = (RelativeLayout) findViewById(R.id.payment_layout);
        paymentText = (TextView) findViewById(R.id.payment);
        paymentSubText = (TextView) findViewById(R.id.payment_sub_text);
        ridePolicyLayout = (LinearLayout) findViewById(R.id.ride_police_layout);

        // Uses the stored profile's type and payment mode; populateProfile and afterTextChanged
        // later adjust enabled state and alpha from the server's values.
        if ("B2B".equalsIgnoreCase(profile.getCorpUserType())
                && "autopaid".equalsIgnoreCase(profile.getCorpPaymentMode())) {
            paymentLayout.setClickable(false);
            paymentText.setTextColor(getResources().getColor(R.color.track_ride_list_divider));
            paymentSubText.setTextColor(getResources().getColor(R.color.track_ride_list_divider));
        } else {
            paymentLayout.setClickable(true);
            paymentLayout.setOnClickListener(this);
        }
        loader = new LoadingDialog(this);
        monthSummaryText = (TextView) findViewById(R.id.month_summary_text);
        budgetValue = (TextView) findViewById(R.id.budget_value);
        spendValue = (TextView) findViewById(R.id.spend_value);
        rideValue = (TextView) findViewById(R.id.ride_value);
        spinnerSubText = (TextView) findViewById(R.id.spinner_sub_text);
        saveButton = (TextView) findViewById(R.id.button_right);
        saveButton.setOnClickListener(this);
        monthlySummaryLayout = (RelativeLayout) findViewById(R.id.monthly_summary_layout);
        reportText = findViewById(R.id.report_text);
        ridePolicyText = (TextView) findViewById(R.id.ride_policy_text);
        accountSettingText = (TextView) findViewById(R.id.account_setting_text);
        incompleteText = (TextView) findViewById(R.id.incomplete_text);
        incompleteLine = (View) findViewById(R.id.incomplete_line);
        spendLabel = (TextView) findViewById(R.id.spend_text);
        rideLabel = (TextView) findViewById(R.id.ride_text);
        budgetLabel = (TextView) findViewById(R.id.budget_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> closeScreen());

        emailValue = (EditText) findViewById(R.id.email_value);
        emailValue.addTextChangedListener(this);
        fullScreenProgressBar = (RelativeLayout) findViewById(R.id.full_screen_progress_bar);
        fullScreenProgressBar.setVisibility(View.VISIBLE);
        emailText = (TextView) findViewById(R.id.email_text);
        emailText.setOnClickListener(this);
        resendLinkButton = (Button) findViewById(R.id.verification_resend_link_btn);
        resendLinkButton.setOnClickListener(this);
        verificationEmailLayout =
                (LinearLayout) findViewById(R.id.verification_email_layout);
        if (TextUtils.isEmpty(session.getUserProfile().getCorpEmail())) {
            paymentLayout.setEnabled(false);
            paymentLayout.setAlpha(0.5F);
            showIntroDialog();

        }
        reportSpinner.setOnItemSelectedListener(this);
        reportLabels = new ArrayList<>();
        reportAdapter =
                new ArrayAdapter<String>(this, R.layout.monthly_report_spinner, reportLabels);
        reportAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        reportSpinner.setAdapter(reportAdapter);

        setPaymentSheetListener(sheetListener);
        paymentState = AppComponent.getInstance(this).getAppConfig();
        if (paymentState.getPaymentDetails() != null) {
            paymentFlow = new PaymentActionHandler(this);
            instrumentLoader = new OlaMoneyBalanceLoader(this);
            // When the balance loads, instrumentListener refreshes the payment sheet if it was
            // built.
            instrumentLoader.fetchBalance(new WeakReference<BalanceLoadListener>(instrumentListener));
            corpProfileInstrument = paymentState.getCorpProfile();

            PaymentSheet.Builder builder = new PaymentSheet.Builder();
            builder.setActivity(this);
            builder.setListener(new WeakReference<PaymentSelectionListener>(this));
            // Falls back to the "corporate" profile name when the app config holds no corporate
            // profile.
            builder.setProfile((corpProfileInstrument != null) ? corpProfileInstrument.profile : "corporate");
            builder.setCurrencyCode(paymentState.getCurrencyCode());
            builder.setSource("Screen");
            paymentSheet = builder.build();
        } else {
            paymentLayout.setVisibility(View.GONE);
        }
        Analytics.trackEvent("Corporate Settings Viewed");
        initHandler();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        reportSpinner.setPrompt(reportLabels.get(position));
        spinnerSubText.setText(reportFrequencies.get(position).getReportSubText());

        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onPause() {
        super.onPause();
        ConfigFetcher.getInstance(this).getStore().removeObserver(stateObserver);
    }

    @Override
    public void onResume() {
        fetchCorpProfile();
        if (screenTracker == null) {
            screenTracker = new ProfileLoader(this);
            stateObserver =
                    new Observer() {
                        @Override
                        public void update(Observable o, final Object arg) {
                            populateProfile();
                        }
                    };
        }
        ConfigFetcher.getInstance(this).getStore().addObserver(stateObserver);
        screenTracker.load();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending message, including a delayed 1100 sheet reopen queued by
        // onActivityResult.
        handler.removeCallbacksAndMessages(null);
    }

    public void setPaymentSheetListener(PaymentSheetListener listener) {
        this.paymentSheetListener = listener;
    }

    /**
     * Routes the payment sheet's show and dismiss requests to this activity's bottom sheet.
     * Showing attaches dismissListener and expands the sheet; dismissing ignores the success flag.
     * Instrument actions only log analytics for the external VPA actions.
     */
    private PaymentSheetListener sheetListener =
            new PaymentSheetListener() {
                @Override
                public void showSheet(View view) {
                    CorporateProfileActivity.this.showSheet(view, dismissListener);
                    PaymentUtils.expandBottomSheet(view);
                }

                @Override
                public void dismissSheet(boolean success) {
                    dismissBottomSheet();
                }

                @Override
                public void onProfileSelected(ProfileItem corpProfileInstrument) {}

                @Override
                public void onInstrumentAction(String action, InstrumentItem instrument) {
                    switch (action) {
                        case "ADD_EXTERNAL_VPA":
                        case "SETUP_EXTERNAL_VPA":
                            Analytics.trackEvent(
                                    "click on import VPA",
                                    com.lorvinor.customer.utils.StringUtils.buildAttributes("external", "Corp Acc"));
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * The payment row is enabled only when a corporate profile instrument exists, the typed
     * email is valid and the profile is not B2B autopaid. This runs on every edit, including the
     * programmatic setText in populateProfile.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // For example, with a corporate profile present, a B2C type and an email the validator
        // accepts, the row is enabled at full alpha; deleting a character so the validator rejects
        // it disables the row at 0.5. Before the first profile response, corpProfileData is null,
        // so the B2B autopaid test is skipped.
        if (corpProfileInstrument == null
                || !com.lorvinor.customer.utils.StringUtils.isValidEmail(emailValue.getText().toString())
                || (corpProfileData != null
                        && "B2B".equalsIgnoreCase(corpProfileData.corpType)
                        && "autopaid".equalsIgnoreCase(corpProfileData.corpPaymentMode))) {
            paymentLayout.setEnabled(false);
            paymentLayout.setAlpha(0.5F);
        } else {
            paymentLayout.setEnabled(true);
            paymentLayout.setAlpha(1F);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * A balance load only refreshes the payment sheet when one exists; a failed load is ignored.
     */
    private BalanceLoadListener instrumentListener =
            new BalanceLoadListener() {
                @Override
                public void onFailure() {}

                @Override
                public void onBalanceLoaded(double amount) {
                     if (paymentSheet != null)  paymentSheet.refresh();
                }
            };
    // </editor-fold>

    @Override
    public void onInstrumentAction(String action, InstrumentItem instrument) {
        Bundle bundle = new Bundle();
        bundle.putString("currency_code", corpProfileData.corpCurrencyCode);
        paymentFlow.handleAction(action, bundle);
        paymentSheetListener.dismissSheet(false);
    }

    @Override
    public void onShowInstrument(InstrumentItem instrument) {
        // The card's view screen (PaymentActionHandler's DELETE_CARD action) shows the instrument.
        Bundle bundle = new Bundle();
        // The instrument is wrapped with Parceler so the action handler can receive it through the
        // Bundle.
        bundle.putParcelable("PARCEL", Parcels.wrap(instrument.mInstrument));
        paymentFlow.handleAction("DELETE_CARD", bundle);
    }

    /**
     * A null view does nothing, and a null listener keeps whatever dismiss listener the bottom
     * sheet already had. The view is detached from any earlier parent first, because Android
     * allows a view only one parent and setContentView would otherwise fail.
     */
    public void showSheet(View view, DialogInterface.OnDismissListener dismissListener) {
        if (view != null) {
            if (dismissListener != null) {
                bottomSheet.setOnDismissListener(dismissListener);
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomSheet.setContentView(view);
            bottomSheet.show();
        }
    }
}
