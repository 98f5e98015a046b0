/*
 * Collects a corporate ride reason, a free-text comment and an expense code for a booking, then
 * either returns them to the caller or first posts them to the server. onCreate loads the current
 * profile and the intent extras, and initViews then wires the reason list, the comment field, the
 * expense code picker and the save button; enablement, labels and hints follow the profile's
 * reason and expense-code modes. Saving runs the three validators, copies the widgets into the
 * rideReasons, rideComment and expenseCode fields, and then either finishes directly or sends the
 * update request. Back, toolbar navigation, the "confirmation" flow and a "SUCCESS" response all
 * end in finishWithResult.
 */
package com.lorvinor.customer.corporate.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Supplier;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.corporate.ReasonListAdapter;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.CorpRideReasonResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.share.utils.ProgressHelper;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.analytics.CorporateRideReasonAnalyticsHelper;
import yoda.utils.ObjectsUtils;

public class CorporateRideReasonActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {
    private TextView headerView;
    private TextView commentError;
    private TextView reasonError;
    private TextView expenseCodeError;
    private TextView saveButton;
    private TextView searchCross;
    private TextView expenseCodeView;
    private ListView rideReasonList;
    private EditText commentEditText;
    private Resources resources;
    private View commentLine;
    private View expenseLine;

    private List<String> otherCategories;
    private List<String> corpRideReasons;
    private ReasonListAdapter reasonAdapter;
    private DataManager dataManager;
    private UserProfile userConfig;

    private int selectedIndex = -1;
    private String rideReasons;
    private String rideComment;
    private String category;
    private String screenName;
    private String expenseCode;
    private String bookingId;
    private String source;
    private String extraType;
    private CorporateRideReasonAnalyticsHelper analyticsHelper;
    private ProgressHelper progressDialog;

    /**
     * Handles the update response, whose result is cast to BasicResponse. Status is matched
     * case-sensitively against "SUCCESS" but case-insensitively against "FAILURE". Any other
     * status only hides the progress and leaves the screen open. The request holds this callback
     * only through a WeakReference, so this field is what keeps it reachable.
     */
    private final ResultCallback responseCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            progressDialog.hideProgress();
            BasicResponse response = (BasicResponse) result;
            if ("SUCCESS".equals(response.getStatus())) {
                saveAndFinish();
            } else if ("FAILURE".equalsIgnoreCase(response.getStatus())) {
                showDialog(response.getReason(), response.getText());
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // If the activity is already finishing, it returns without touching the progress
            // helper. No error message is shown on failure.
            if (isFinishing()) {
                return;
            }
            progressDialog.hideProgress();
        }
    };

    /**
     * Maps the "EXTRA" value to the analytics screen name. For example, null gives "N/A",
     * "corp_track_ride" is returned unchanged, and any other value gives "Ride now" or "Ride
     * later" depending on isRideNow.
     */
    private String getScreenName(String extra, boolean isRideNow){
        if (extra == null) return "N/A";
        else if (extra.equals("corp_track_ride")) return "corp_track_ride";
        else if (isRideNow) return "Ride now";
        return "Ride later";
    }

    /**
     * The map is built when the tracked click fires, not when the listener is created, so it
     * reflects the fields at click time.
     */
    private Supplier<Map<String, String>> createAnalyticsSupplier(){
        return this::getAnalyticsParams;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Starts as an empty list and is replaced only by a non-null profile list, so
        // corpRideReasons is never null after this point.
        corpRideReasons = new ArrayList<>();
        dataManager = DataManager.getInstance(getApplicationContext());
        userConfig = dataManager.getCurrentRide();
        analyticsHelper = new CorporateRideReasonAnalyticsHelper();
        resources = getResources();
        List<String> userConfigRideReasons = userConfig.getCorpRideReasons();
        if (userConfigRideReasons != null) {
            corpRideReasons = userConfigRideReasons;
        }
        setContentView(R.layout.fragment_corporate_ride_reasons);
        // readArgs must run before initViews, because initViews reads rideReasons, rideComment,
        // expenseCode, category and extraType.
        readArgs();
        otherCategories = Arrays.asList(getResources()
                .getStringArray(R.array.corp_reason_other_category));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the single-choice check on every resume, using the index found from the
        // incoming reason or the last tapped row.
        rideReasonList.setItemChecked(selectedIndex, true);
    }

    private void initViews() {
        // Computed before the list view is looked up. It depends only on rideReasons and
        // corpRideReasons, which onCreate has already set.
        selectedIndex = findReasonIndex(rideReasons);
        rideReasonList = findViewById(R.id.ride_reason_list);
        rideReasonList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        progressDialog =  new ProgressHelper(this);
        saveButton = findViewById(R.id.button_save_ride_reason);
        commentEditText = findViewById(R.id.ride_reason_comment_edit_text);
        expenseCodeView = findViewById(R.id.expense_code);
        // Opens the expense code picker with request code 1, which onActivityResult matches. The
        // current category and screen name are passed along.
        expenseCodeView.setOnClickListener(new Analytics.TrackedClickListener("expense_code_screen", createAnalyticsSupplier()) {
            @Override
            public void onTrackedClick(View view) {
                Intent intent = new Intent(CorporateRideReasonActivity.this, CorporateExpenseCodeActivity.class);
                intent.putExtra("category" , category);
                intent.putExtra("source" , screenName);
                CorporateRideReasonActivity.this.startActivityForResult(intent, 1);
            }
        });
        searchCross = findViewById(R.id.searchCross);
        searchCross.setOnClickListener(this);
        // isMandatory is true only in the "corp_track_ride" flow. For example, with extraType
        // "corp_track_ride" and an expense mode of "Mandatory", the code cannot be changed or
        // cleared, and save starts disabled.
        boolean isExpenseCodeMandatory = isMandatory(userConfig.getCorpExpenseCodeMode());
        boolean isCorpReasonMandatory = isMandatory(userConfig.getCorpReasonMode());
        searchCross.setEnabled(!isExpenseCodeMandatory);
        expenseCodeView.setEnabled(!isExpenseCodeMandatory);
        // Save starts disabled if either value is mandatory in the track-ride flow. The
        // isCorpRideInfoOptional check further down can re-enable it.
        saveButton.setEnabled(!isCorpReasonMandatory && !isExpenseCodeMandatory);
        headerView = findViewById(R.id.header);
        commentEditText.addTextChangedListener(this);
        expenseCodeError = findViewById(R.id.expense_code_mandatory_error);
        reasonError = findViewById(R.id.corp_reason_mandatory_error);
        commentError = findViewById(R.id.comments_mandatory_error);
        expenseLine = findViewById(R.id.expense_line);
        commentLine = findViewById(R.id.comment_line);

        if (corpRideReasons != null) {
            reasonAdapter = new ReasonListAdapter(getBaseContext(), corpRideReasons);
        } else {
            rideReasonList.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        }

        if (ObjectsUtils.isNotEmpty(rideComment)) {
            commentEditText.setText(rideComment);
        }
        if (ObjectsUtils.isNotEmpty(userConfig.mCorpRideCommentHintText)) {
            commentEditText.setHint(userConfig.mCorpRideCommentHintText);
        }
        // The clear cross is only ever set visible here when an initial code exists and editing is
        // allowed. Otherwise it keeps its layout visibility.
        if (ObjectsUtils.isNotEmpty(expenseCode)) {
            expenseCodeView.setText(expenseCode);
            if (isExpenseCodeMandatory) {
                searchCross.setVisibility(View.GONE);
            } else {
                searchCross.setVisibility(View.VISIBLE);
            }
        }
        // Unlike isMandatory, this label depends only on the profile's reason mode, not on
        // extraType.
        if("mandatory".equalsIgnoreCase(userConfig.getCorpReasonMode())) {
            reasonError.setText(R.string.required);
        }else {
            reasonError.setText(R.string.optional);
        }
        if("mandatory".equalsIgnoreCase(userConfig.getCorpExpenseCodeMode())) {
            // Phrase fills the expense_code placeholder of the hint with the "required" or
            // "optional" string.
            String hint = Phrase.from(getString(R.string.ride_summary_corp_expense))
                    .put("expense_code", getString(R.string.required))
                    .format().toString();
            expenseCodeView.setHint(hint);
        }else {
            String hint = Phrase.from(getString(R.string.ride_summary_corp_expense))
                    .put("expense_code", getString(R.string.optional))
                    .format().toString();
            expenseCodeView.setHint(hint);
        }
        // Only B2B users see the expense code row. validateExpenseCode likewise raises its error
        // only for B2B users.
        if(!"B2B".equalsIgnoreCase(userConfig.getCorpUserType())){
            expenseCodeError.setVisibility(View.INVISIBLE);
            expenseCodeView.setVisibility(View.GONE);
            findViewById(R.id.expense_line).setVisibility(View.GONE);
        }
        rideReasonList.setAdapter(reasonAdapter);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(this::onNavigationClick);
        // This overrides the mandatory-based disabling above.
        if(userConfig.isCorpRideInfoOptional())  saveButton.setEnabled(true);
        saveButton.setOnClickListener(this);
        rideReasonList.setOnItemClickListener(this::onReasonItemClick);

        // Analytics
        if ("corp_track_ride".equalsIgnoreCase(extraType)) {
            Analytics.trackEvent("optional_ridereason_enter_trackridescreen");
        }
        analyticsHelper.logCorporateRideTagging(screenName, category,
                userConfig.getCorpExpenseCodeMode(), userConfig.getCorpUserType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results, matched by request code 1, are handled. A result without extras is
        // ignored. The code arrives in the "CODE" extra.
        if( Activity.RESULT_OK == resultCode && requestCode == 1 ) {
            if(data == null || data.getExtras() == null) return;
            expenseCodeView.setText(data.getStringExtra("CODE"));
            searchCross.setVisibility(View.VISIBLE);
            // Passing false only refreshes the error state, and the returned value is discarded.
            validateExpenseCode(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the fields as they currently stand. Until a save has read the form, those
        // are the values that came in with the intent, not any unsaved edits.
        finishWithResult();
    }

    private void readArgs() {
        Intent intent = getIntent();
        rideReasons = intent.getStringExtra("corp_ride_reasons");
        rideComment = intent.getStringExtra("corp_ride_comment");
        expenseCode = intent.getStringExtra("corp_expense_code");
        bookingId = intent.getStringExtra("booking_id");
        category = intent.getStringExtra("corp_current_category");
        source = intent.getStringExtra("arg_source");
        // extraType drives the mandatory checks, the choice between finishing directly and sending
        // the request, and which analytics event is logged.
        extraType = getIntent().getStringExtra("EXTRA");
        boolean isRideNow = getIntent().getBooleanExtra("is_ride_now", false);
        screenName = getScreenName(extraType, isRideNow);

    }

    /**
     * Returns -1 for an empty reason, an empty list or no match. The loop does not break, so the
     * last match wins; for example, ["A","B","A"] with "A" gives 2.
     */
    private int findReasonIndex(String rideReason) {
        if (ObjectsUtils.isNotEmpty(rideReason) && ObjectsUtils.isNotEmptyList(corpRideReasons)) {
            int index = -1;
            for (int i = 0 ; i < corpRideReasons.size() ; i++) {
                if (corpRideReasons.get(i).equals(rideReason)) {
                    index = i;
                }
            }
            return index;
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save_ride_reason:
                onSaveClicked();
                break;
            case R.id.searchCross:
                // Only the view is cleared. The expenseCode field picks up the empty text at the
                // next save.
                expenseCodeView.setText("");
                searchCross.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The comment counts as missing when its trimmed text is empty and either the selected reason
     * is one of otherCategories or comments are mandatory. A comment of only spaces therefore
     * fails.
     */
    private boolean isCommentInvalid() {
        String comment = commentEditText.getText().toString().trim();
        return (otherCategories.contains(getSelectedReason())
                && TextUtils.isEmpty(comment)) ||
                (userConfig.mIsCorpRideCommentsMandatory
                        && TextUtils.isEmpty(comment));
    }

    private boolean isReasonMissing() {
        return "mandatory".equalsIgnoreCase(userConfig.getCorpReasonMode()) && TextUtils.isEmpty(getSelectedReason());
    }

    private boolean isExpenseCodeMissing() {
        return "mandatory".equalsIgnoreCase(userConfig.getCorpExpenseCodeMode())
                && TextUtils.isEmpty(expenseCodeView.getText().toString());
    }

    /**
     * Both conditions compare case-insensitively. Outside the "corp_track_ride" flow, this returns
     * false whatever the mode is.
     */
    private boolean isMandatory(String mode) {
        return "corp_track_ride".equalsIgnoreCase(extraType)
                && "mandatory".equalsIgnoreCase(mode);
    }

    private Map getAnalyticsParams() {
        Map map = new HashMap();
        map.put("SOURCE",screenName);
        map.put("category",category);
        map.put("expense code mandatory",userConfig.getCorpExpenseCodeMode());
        return map;
    }

    private void onNavigationClick(View view) {
        trackSkipClicked();
        finishWithResult();
    }

    /**
     * The position indexes corpRideReasons directly, since the adapter was built over that same
     * list.
     */
    private void onReasonItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selectedReason = corpRideReasons.get(position);
        selectedIndex = position;
        // Passing false only recolours the reason label. The result is not used.
        validateReason(false);
        // Opens the keyboard on the comment field when a comment will be needed and none has been
        // typed. Note that this check looks at the untrimmed text.
        if (TextUtils.isEmpty(commentEditText.getText().toString()) && (otherCategories.contains(selectedReason) ||
                userConfig.mIsCorpRideCommentsMandatory)) {
            commentEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        trackReasonChosen();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that was added in initViews.
        commentEditText.removeTextChangedListener(this);
    }

    private String getSelectedReason() {
        // Returns "" when nothing is selected, so the empty checks treat "no selection" as a
        // missing reason.
        return corpRideReasons != null && selectedIndex != -1 ? corpRideReasons.get(selectedIndex) : "";
    }

    private void onSaveClicked() {
        // Fields are copied from the widgets only after validation passes. readFormFields always
        // sets rideComment to a non-null value, so the trim() call is safe.
        if (validateForm()) {
            progressDialog.showProgress();
            readFormFields();
            analyticsHelper.logRideReasonSaved(screenName, category,
                    userConfig.getCorpExpenseCodeMode(), expenseCode,
                    rideReasons, rideComment.trim());
            submitRequest();
        }
    }

    private void submitRequest() {
        // In the "confirmation" flow, nothing is sent and the values go straight back to the
        // caller.
        if(!TextUtils.isEmpty(extraType) && extraType.equalsIgnoreCase("confirmation")){
           progressDialog.hideProgress();
           finishWithResult();
        }else{
            // A single retry at immediate priority. buildRequestParams is evaluated here, after
            // readFormFields has filled the fields.
            RequestConfig requestConfig = new RequestConfig.Builder()
                    .setUrl("v3/corporate/update_corp_ride_reason")
                    .setResponseClass(CorpRideReasonResponse.class)
                    .setPriority(Request.Priority.IMMEDIATE)
                    .setRetries(1)
                    .setLogTag("corp_ride_reason_call")
                    .setListener(new WeakReference<>(responseCallback))
                    .setMapBody(buildRequestParams())
                    .build();
            dataManager.sendRequest(new SimpleNetwork(getBaseContext(), requestConfig));
        }

    }

    private void saveAndFinish() {
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("corp_ride_reasons", rideReasons);
        intent.putExtra("corp_ride_comment", rideComment);
        intent.putExtra("corp_expense_code", expenseCode);
        // Uses result code 3 rather than RESULT_OK, so callers must check for 3. The extras use
        // the same keys that readArgs reads.
        setResult(3, intent);
        HashMap<String,String> analyticsMap = new HashMap<>();
        analyticsMap.put("choose_ridereason" , rideReasons);
        analyticsMap.put("choose_expensecode" , expenseCode);
        analyticsMap.put("corp_reason_mode" ,userConfig.getCorpReasonMode());
        if ("corp_track_ride".equalsIgnoreCase(extraType)) {
            Analytics.trackEvent("optional_ridereason_edit_trackridescreen",analyticsMap);
        }else {
            Analytics.trackEvent("save_ridereason", analyticsMap);
        }
        finish();
    }

    private void readFormFields() {
        // Falls back to "" if the editable is null.
        rideComment = commentEditText.getText() == null ? "" : commentEditText.getText().toString();
        expenseCode = expenseCodeView.getText().toString();
        rideReasons = getSelectedReason();
    }

    /**
     * Every validator runs even after an earlier one fails, so all the error markers update in a
     * single pass. The flag is threaded through each call.
     */
    private boolean validateForm() {
        boolean valid = true;
        valid = validateExpenseCode(valid);
        valid = validateReason(valid);
        valid = validateComment(valid);
        return valid;
    }

    private Map<String, String> buildRequestParams() {
        // The profile is re-read from DataManager rather than taken from userConfig.
        UserProfile profile = dataManager.getCurrentRide();
        Map<String, String> body = new HashMap<>();
        body.put("user_id", profile.getUserId());
        body.put("corp_id", profile.getCorpId());
        body.put("corp_type", profile.getCorpUserType());
        body.put("corp_ride_reasons", rideReasons);
        body.put("corp_ride_comment", rideComment);
        body.put("booking_id", bookingId);
        body.put("corp_expense_code", expenseCode);
        // source is sent only when the caller supplied a non-empty value.
        if (!TextUtils.isEmpty(source)) {
            body.put("source", source);
        }
        return body;
    }

    private void showDialog(final String headerText, final String messageText) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog is skipped if the inflater service is unavailable.
        if(inflater != null ) {
            View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView)
                    .create();
            ((TextView) dialogView.findViewById(R.id.item_header)).
                    setText(headerText);
            ((TextView) dialogView.findViewById(R.id.item_message)).
                    setText(messageText);
            (dialogView.findViewById(R.id.button_ok)).
                    setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
        }
    }

    private void trackSkipClicked() {
        HashMap<String, String> args = new HashMap<>();
        args.put("cab_category", category);
        Analytics.trackEvent("corporate ride reasons skip clicked", args);
    }

    private void trackReasonChosen() {
        HashMap<String, String> args = new HashMap<>();
        args.put("Reason chosen", getSelectedReason());
        Analytics.trackEvent("Corporate Reason clicked", args);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing.
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing only clears a visible comment error. The comment is checked again at the next
        // save.
        if(commentError.getVisibility() == View.VISIBLE) {
            commentError.setVisibility(View.INVISIBLE);
            commentLine.setBackgroundColor(resources.getColor(R.color.ola_up_vm_text_color));
        }
    }

    /**
     * Each validator keeps the incoming flag unless its own check fails. It also sets or clears
     * its error styling either way.
     */
    private boolean validateComment(boolean valid){
        if (isCommentInvalid()) {
            valid = false;
            commentError.setVisibility(View.VISIBLE);
            commentLine.setBackgroundColor(resources.getColor(R.color.reason_mandatory_error_text_color));
        } else {
            commentError.setVisibility(View.INVISIBLE);
            commentLine.setBackgroundColor(resources.getColor(R.color.ola_up_vm_text_color));
        }
        return valid;
    }

    private boolean validateReason(boolean valid){
        if (isReasonMissing()) {
            valid = false;
            reasonError.setTextColor(resources.getColor(R.color.reason_mandatory_error_text_color));
        } else {
            reasonError.setTextColor(resources.getColor(R.color.ola_black_five_four_transparency));
        }
        return valid;
    }

    private boolean validateExpenseCode(boolean valid) {
        if (isExpenseCodeMissing() && "B2B".equalsIgnoreCase(userConfig.getCorpUserType())) {
            valid = false;
            expenseCodeError.setVisibility(View.VISIBLE);
            expenseLine.setBackgroundColor(resources.getColor(R.color.reason_mandatory_error_text_color));
        } else {
            expenseCodeError.setVisibility(View.INVISIBLE);
            expenseLine.setBackgroundColor(resources.getColor(R.color.ola_up_vm_text_color));
        }
        return valid;
    }

}
