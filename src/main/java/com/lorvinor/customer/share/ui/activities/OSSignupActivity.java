/*
 * Runs the sign-up screen where a user joins or requests a ride-sharing group by giving an
 * official email. The screen has four sections: email entry, link sent, create-group form and
 * create-group success. Every path that shows one of them first calls hideAllSections, or runs
 * right after it. Button clicks start ShareManager requests with a callback field wrapped in a
 * WeakReference, and a loader is shown until that callback runs. Each callback dismisses the
 * loader and then picks the next section or dialog from the response status and code. The activity
 * is its own TextWatcher, so edits to either field switch their Next button on or off.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.ui.ShareLoader;
import com.lorvinor.customer.share.manager.ShareManager;
import com.lorvinor.customer.share.models.AddUserResponse;
import com.lorvinor.customer.share.models.ResendEmailResponse;
import com.lorvinor.customer.share.ui.fragments.InviteMembersFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is both the TextWatcher for the two edit texts and the click listener for every
 * clickable view. afterTextChanged tells the fields apart by their Editable, and onClick
 * dispatches on the view id.
 */
public class OSSignupActivity extends FragmentActivity implements TextWatcher, View.OnClickListener {

    /**
     * Passed as the last argument of every ShareManager request made in this class.
     */
    private static final String TAG = OSSignupActivity.class.getSimpleName();

    private TextView emailDescriptionText;
    private TextView emailIdHeaderText;
    private EditText officialEmailEditText;
    private EditText companyLocationEditText;
    private View companyLocationLine;
    private TextView invalidEmailText;
    private TextView linkSentText;
    private TextView resendEmailText;
    private TextView tryAnotherEmailText;

    private LinearLayout closeSignupLayout;

    private Button companyNextButton;
    private Button otherNextButton;

    private TextView inviteMembersButton;

    /**
     * The four mutually exclusive sections. hideAllSections sets all of them to GONE before one is
     * made visible.
     */
    private View enterEmailCompanyCollegeView;
    private View whiteListedEmailView;
    private View createDomainView;
    private View createDomainSuccessView;

    private TextView groupHintText;
    private TextView giveDetailsText;
    private TextView locationLengthText;

    private SharedPreferences sharedPreferences;
    private ShareManager shareManager;
    private ShareLoader progressController;

    /**
     * These three values come from the intent extras and stay null when the intent has no extras.
     * A null categoryName is formatted as "null" inside the analytics event names.
     */
    private String groupType;
    private String categoryName;
    private String categoryLabel;
    private ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_signup);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        // Views must be bound first, because every later step writes to them.
        bindViews();
        // Dependencies must be ready before readIntentArgs, because it may call
        // showWhiteListedEmailVerification, which reads sharedPreferences and shareManager.
        initDependencies();
        readIntentArgs();
        // Runs last. When the label is "OTHER", it hides every section, which overrides whatever
        // readIntentArgs just showed.
        setupGroupDetails();
    }

    private void readIntentArgs() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupType = extras.getString("ARG_GROUP_TYPE");
            categoryName = extras.getString("ARG_CATEGORY_NAME");
            categoryLabel = extras.getString("ARG_CATEGORY_LABEL");
            // Formatting a null label here prints "null". The header on the next lines upper-cases
            // the label and uses an empty string when it is null.
            emailDescriptionText.setText(String.format(getString(R.string.kindly_give_official_email), categoryLabel));
            String label= (categoryLabel!=null?categoryLabel.toUpperCase():"");
            emailIdHeaderText.setText(String.format(getString(R.string.email_id),label));
            String verificationEmailId = null;
            if (extras.getString("ARG_VERFICATION_EMAIL") != null) {
                verificationEmailId = extras.getString("ARG_VERFICATION_EMAIL");
            }
            String whiteListedEmailId = null;
            if (extras.getString("ARG_WHITE_LISTED_EMAIL") != null) {
                whiteListedEmailId = extras.getString("ARG_WHITE_LISTED_EMAIL");
            }
            // getBoolean returns false when the key is absent. The registered-but-unverified flag
            // wins over a white-listed email, and if neither is present no section is changed
            // here.
            if (extras.getBoolean("ARG_IS_REGISTERED_BUT_NOT_VERFIED")) {
                showWhiteListedEmailVerification();
            } else if (whiteListedEmailId != null) {
                // Pre-fills the email field. setText fires afterTextChanged, so a non-empty email
                // also reveals the company Next button.
                showEmailEntry(whiteListedEmailId);
            }
        }
    }

    private void setupGroupDetails() {
        // The counter starts at 0. afterTextChanged then updates it with the length of whichever
        // field was edited last.
        this.locationLengthText.setText(String.valueOf(0));
        this.officialEmailEditText.setHint(getString(R.string.enter_official_email_address));
        this.giveDetailsText.setText(String.format(getString(R.string.give_us_details_about_group), this.categoryLabel));
        // The comparison ignores case, so a label of "Other" or "other" also takes the
        // personal-group path.
        if (categoryLabel != null && categoryLabel.equalsIgnoreCase("OTHER")) {
            hideAllSections();
            showOtherGroupDetails();
            HashMap<String, String> map = new HashMap<>();
            map.put("City", shareManager.getUserInfo().getCity());
            Analytics.trackEvent("Share Create Personal Group", map);
            OLog.logEvent("Share : Localytics : Share Create Personal Group");
        }
        inviteMembersButton.setVisibility(View.VISIBLE);
    }

    private void initDependencies() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Assumes the Application object is an OlaApp; any other type makes this cast throw.
        shareManager = ((OlaApp) getApplication()).getDataManager().getShareManager();
        progressController = new ShareLoader(this);
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view_signup);
        enterEmailCompanyCollegeView = findViewById(R.id.view_enter_email_company_college);
        whiteListedEmailView = findViewById(R.id.view_white_listed_email);
        createDomainView = findViewById(R.id.view_community_create_domain);
        createDomainSuccessView = findViewById(R.id.view_create_domain_success);
        emailDescriptionText = (TextView) findViewById(R.id.text_email_description);
        emailIdHeaderText = (TextView) findViewById(R.id.text_email_id_header);
        officialEmailEditText = (EditText) findViewById(R.id.edit_text_official_id);
        // Both edit texts share this activity as watcher and click listener. Clicks on them only
        // log analytics.
        officialEmailEditText.addTextChangedListener(this);
        officialEmailEditText.setOnClickListener(this);
        companyLocationEditText = (EditText) findViewById(R.id.edit_text_company_location);
        companyLocationEditText.addTextChangedListener(this);
        companyLocationEditText.setOnClickListener(this);
        companyLocationLine = findViewById(R.id.view_line_text_company_location);
        invalidEmailText = (TextView) findViewById(R.id.text_invalid_email);
        linkSentText = (TextView) findViewById(R.id.text_link_has_been_sent);
        resendEmailText = (TextView) findViewById(R.id.text_resened_email);
        resendEmailText.setOnClickListener(this);
        tryAnotherEmailText = (TextView) findViewById(R.id.text_try_another_email_white_list);
        tryAnotherEmailText.setOnClickListener(this);
        closeSignupLayout = (LinearLayout) findViewById(R.id.layout_close_signup);
        closeSignupLayout.setOnClickListener(this);
        TextView userAgreementText = (TextView) findViewById(R.id.text_user_agreement);
        // fromHtml renders the markup in the string resource, and LinkMovementMethod makes the
        // links in it tappable.
        userAgreementText.setText(Html.fromHtml(getString(R.string.terms_and_conditions_share_url)));
        userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        TextView userAgreementCreateDomainText = (TextView) findViewById(R.id.text_user_agreement_create_domain);
        userAgreementCreateDomainText.setText(Html.fromHtml(getString(R.string.terms_and_conditions_share_url)));
        userAgreementCreateDomainText.setMovementMethod(LinkMovementMethod.getInstance());
        companyNextButton = (Button) findViewById(R.id.button_action_company_next);
        companyNextButton.setOnClickListener(this);
        inviteMembersButton = (TextView) findViewById(R.id.button_action_invite_members);
        inviteMembersButton.setOnClickListener(this);
        groupHintText = (TextView) findViewById(R.id.text_tell_us_if_any_group);
        giveDetailsText = (TextView) findViewById(R.id.text_give_us_details);
        locationLengthText = (TextView) findViewById(R.id.text_company_location_length_value);
        otherNextButton = (Button) findViewById(R.id.button_action_other_next);
        otherNextButton.setOnClickListener(this);
    }

    private void showOtherGroupDetails() {
        this.createDomainView.setVisibility(View.VISIBLE);
        this.giveDetailsText.setText(getString(R.string.give_us_details_about_group_other));
    }

    /**
     * Shows an inline error without changing the section. The "ERROR" tag tells
     * updateCompanyNextButton to restore the line colour and clear the tag on the next non-empty
     * edit.
     */
    private void showEmailError(String message) {
        officialEmailEditText.setTag("ERROR");
        companyLocationLine.setBackgroundResource(R.color.invalid_email_color);
        this.invalidEmailText.setVisibility(View.VISIBLE);
        this.invalidEmailText.setText(message);
    }

    /**
     * Used for response code 1002. It replaces the email section with the create-group form, and
     * the hint quotes the label and the trimmed email that was entered.
     */
    private void showUnidentifiedEmail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("City", shareManager.getUserInfo().getCity());
        Analytics.trackEvent(String.format("Share Email - ID Not Identify %1$s", this.categoryName), map);
        OLog.logEvent("Share : Localytics : " + String.format("Share Email - ID Not Identify %1$s", this.categoryName));
        hideAllSections();
        this.createDomainView.setVisibility(View.VISIBLE);
        this.groupHintText.setText(String.format(getString(R.string.we_are_unable_to_identify_your_email_id), this.categoryLabel, officialEmailEditText.getText().toString().trim()));
        this.giveDetailsText.setText(String.format(getString(R.string.give_us_details_about_group), this.categoryLabel));
        // Only the tag is set here, not the error colour. The next edit still clears the tag and
        // applies the normal line colour.
        officialEmailEditText.setTag("ERROR");
    }

    private void showCreateDomainSuccess() {
        hideAllSections();
        this.createDomainSuccessView.setVisibility(View.VISIBLE);
    }

    /**
     * The stored SHARE_RIDE_EMAIL is preferred, with the current field text as the fallback. If
     * both are empty, linkSentText keeps whatever text it had before.
     */
    private void showWhiteListedEmailVerification() {
        HashMap<String, String> map = new HashMap<>();
        map.put("City", shareManager.getUserInfo().getCity());
        Analytics.trackEvent(String.format("Share Verified Email Sent %1$s", this.categoryName), map);
        OLog.logEvent("Share : Localytics : " + String.format("Share Verified Email Sent %1$s", this.categoryName));
        String officialEmailId = sharedPreferences.getString("SHARE_RIDE_EMAIL", "");
        OLog.log("Share : showWhiteListedEmailVerificationView : officialEmailId : " + officialEmailId, new Object[0]);
        if (TextUtils.isEmpty(officialEmailId)) {
            officialEmailId = officialEmailEditText.getText().toString();
        }
        if (!TextUtils.isEmpty(officialEmailId)) {
            this.linkSentText.setText(String.format(getString(R.string.link_has_been_sent), officialEmailId));
        }
        hideAllSections();
        this.whiteListedEmailView.setVisibility(View.VISIBLE);
    }

    /**
     * A null argument clears the field. The line colour is reset to normal before the email
     * section is shown.
     */
    private void showEmailEntry(String officialEmailId) {
        this.companyLocationLine.setBackgroundResource(R.color.ola_gray_light_text);
        if (officialEmailId != null) {
            this.officialEmailEditText.setText(officialEmailId);
        } else {
            this.officialEmailEditText.setText("");
        }
        hideAllSections();
        this.enterEmailCompanyCollegeView.setVisibility(View.VISIBLE);
    }

    public void hideAllSections() {
        this.enterEmailCompanyCollegeView.setVisibility(View.GONE);
        this.whiteListedEmailView.setVisibility(View.GONE);
        this.createDomainView.setVisibility(View.GONE);
        this.createDomainSuccessView.setVisibility(View.GONE);
    }

    /**
     * The dialog is not cancelable, so the back key and outside taps do not close it. Only the OK
     * button in the inflated layout dismisses it.
     */
    public void showOkDialog(String header, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.item_header)).setText(header);
        ((TextView) dialogView.findViewById(R.id.item_message)).setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the response to registerShareEmailId. Failures only dismiss the loader and show no
     * message. The isFinishing checks keep the callback from touching a closing activity.
     */
    private ResultCallback registerCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("Share : Failed to register", new Object[0]);
            if (!OSSignupActivity.this.isFinishing()) {
                OSSignupActivity.this.progressController.dismiss();
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!OSSignupActivity.this.isFinishing()) {
                OSSignupActivity.this.progressController.dismiss();
                hideKeyboard(companyNextButton);
                AddUserResponse addUserResponse = (AddUserResponse) response;
                OLog.log("Share : onSuccess registerShareEmailId , response : " + new Gson().toJson(addUserResponse), new Object[0]);
                // Success needs a non-null response, a non-empty id and a status equal to
                // "SUCCESS" in any case. A "SUCCESS" response with an empty id falls through to
                // the code switch below.
                if (addUserResponse != null && !TextUtils.isEmpty(addUserResponse.getId()) && addUserResponse.getStatus() != null && addUserResponse.getStatus().equalsIgnoreCase("SUCCESS")) {

                    List<Object> preferredDrops = addUserResponse.getPreferredDrops();

                    // Preferred drops are saved as JSON only when the list is non-null. Otherwise
                    // any earlier saved value stays.
                    if (preferredDrops != null) {
                        String jsonPreferredDrops = new Gson().toJson(preferredDrops);
                        OLog.log("Share : jsonPreferredDrops = " + jsonPreferredDrops, new Object[0]);
                        sharedPreferences.edit().putString("SHARE_RIDE_PREFERRED_DROPS", jsonPreferredDrops).apply();
                    }

                    String emailId = officialEmailEditText.getText().toString();
                    OLog.log("Share : registerShareEmailId() success for  official emailId : " + emailId, new Object[0]);
                    // The email must be stored before the call below, because
                    // showWhiteListedEmailVerification reads SHARE_RIDE_EMAIL. apply updates the
                    // in-memory preferences at once, so that read already sees the new value.
                    sharedPreferences.edit().putString("SHARE_RIDE_EMAIL", emailId).apply();
                    showWhiteListedEmailVerification();
                    return;
                }
                if (addUserResponse == null) {
                    OSSignupActivity.this.showOkDialog(OSSignupActivity.this.getString(R.string.generic_failure_header), OSSignupActivity.this.getString(R.string.generic_failure_desc));
                    return;
                }
                // Codes 1001 and any unknown code show the server message inline. Code 1002
                // switches to the create-group form, and 1003 shows the success view. For example,
                // a status of "FAILED" with code 1003 ends on the success section.
                switch (addUserResponse.getCode()) {
                    case 1001:
                        OSSignupActivity.this.showEmailError(addUserResponse.getMessage());
                        return;
                    case 1002:
                        OSSignupActivity.this.showUnidentifiedEmail();
                        return;
                    case 1003:
                        OSSignupActivity.this.showCreateDomainSuccess();
                        return;
                    default:
                        OSSignupActivity.this.showEmailError(addUserResponse.getMessage());
                        return;
                }
            }
        }
    };

    /**
     * Handles the response to resendEmailForShare. A failure only dismisses the loader. A non-null
     * response with status "SUCCESS" shows the resent dialog, and any other response shows the
     * generic failure dialog.
     */
    private ResultCallback resendCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (!OSSignupActivity.this.isFinishing()) {
                OSSignupActivity.this.progressController.dismiss();
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!OSSignupActivity.this.isFinishing()) {
                OSSignupActivity.this.progressController.dismiss();
                OLog.log("Share : resend email , Object : " + new Gson().toJson(response), new Object[0]);
                ResendEmailResponse resendEmailsResponse = (ResendEmailResponse) response;
                if (resendEmailsResponse != null && resendEmailsResponse.getStatus() != null && resendEmailsResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    OLog.log("Share : resendEmailForShare response: " + new Gson().toJson(resendEmailsResponse), new Object[0]);
                    OSSignupActivity.this.showOkDialog(OSSignupActivity.this.getString(R.string.email_resent_header), OSSignupActivity.this.getString(R.string.email_resent_desc));
                    return;
                }
                OSSignupActivity.this.showOkDialog(OSSignupActivity.this.getString(R.string.generic_failure_header), OSSignupActivity.this.getString(R.string.generic_failure_desc));
            }
        }
    };

    /**
     * Handles the response to createDomain. Only a status of "SUCCESS" switches to the success
     * section. Any other response just dismisses the loader and hides the keyboard, leaving the
     * form as it was.
     */
    private ResultCallback createDomainCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            OLog.log("Share : Failed to Create Domain", new Object[0]);
            if (!OSSignupActivity.this.isFinishing()) {
                OSSignupActivity.this.progressController.dismiss();
            }
        }

        @Override
        public void onSuccess(Object response) {
            if (!OSSignupActivity.this.isFinishing()) {
                AddUserResponse addUserResponse = (AddUserResponse) response;
                OSSignupActivity.this.progressController.dismiss();
                hideKeyboard(otherNextButton);
                if (addUserResponse != null && addUserResponse.getStatus() != null && addUserResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                    OSSignupActivity.this.hideAllSections();
                    OSSignupActivity.this.createDomainSuccessView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Empty text hides the Next button. Non-empty text shows it, hides the inline error, undoes an
     * "ERROR" state, and scrolls to the bottom so the button is on screen.
     */
    private void updateCompanyNextButton(CharSequence s) {
        if (s.toString().length() == 0) {
            companyNextButton.setVisibility(View.GONE);
        } else {
            if (!companyNextButton.isShown()) {
                companyNextButton.setVisibility(View.VISIBLE);
            }
            if (invalidEmailText.isShown()) {
                invalidEmailText.setVisibility(View.GONE);
            }
            if (officialEmailEditText.getTag() != null && officialEmailEditText.getTag().equals("ERROR")) {
                companyLocationLine.setBackgroundResource(R.color.ola_gray_light_text);
                officialEmailEditText.setTag(null);
            }
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Unlike the company button, this one scrolls to the bottom even when the text becomes empty.
     */
    private void updateOtherNextButton(CharSequence s) {
        if (s.toString().length() == 0) {
            otherNextButton.setVisibility(View.GONE);
        } else if (!otherNextButton.isShown()) {
            otherNextButton.setVisibility(View.VISIBLE);
        }
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_action_company_next:
                Analytics.trackEvent(String.format("Share Official Email id Entered %1$s", this.categoryName), null);
                OLog.logEvent("Share : Localytics : " + String.format("Share Official Email id Entered %1$s", this.categoryName));
                String emailId = officialEmailEditText.getText().toString();
                OLog.log("Share : calling registerShareEmailId() to register official emailId : " + emailId, new Object[0]);
                progressController.show();
                // The email is sent untrimmed. The loader shown just above is dismissed by
                // registerCallback on both success and failure.
                this.shareManager.registerShareEmailId(new WeakReference<ResultCallback>(this.registerCallback), emailId, this.groupType, this.categoryName, this.categoryLabel, TAG);
                return;
            case R.id.button_action_invite_members:
                Analytics.trackEvent(String.format("Share Invited Members %1$s", this.categoryName), null);
                OLog.logEvent("Share : Localytics : " + String.format("Share Invited Members %1$s", this.categoryName));
                showInviteFragment();
                return;
            case R.id.button_action_other_next:
                // A location that is blank after trimming is ignored with no message. Otherwise
                // the trimmed text is sent together with the user's login email.
                if (this.companyLocationEditText.getText().toString().trim().length() != 0) {
                    this.progressController.show();
                    this.shareManager.createDomain(new WeakReference<ResultCallback>(this.createDomainCallback), this.shareManager.getUserInfo().getUserLoginEmail(), this.companyLocationEditText.getText().toString().trim(), TAG);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("City", shareManager.getUserInfo().getCity());
                    Analytics.trackEvent("Share Group Details Provided", map);
                    OLog.logEvent("Share : Localytics : Share Group Details Provided");
                    return;
                }
                return;
            case R.id.edit_text_company_location:
                Analytics.trackEvent("Share Provide Group Details", null);
                OLog.logEvent("Share : Localytics : Share Provide Group Details");
                return;
            case R.id.edit_text_official_id:
                Analytics.trackEvent(String.format("Share Official Email Address %1$s", this.categoryName), null);
                OLog.logEvent("Share : Localytics : " + String.format("Share Official Email Address %1$s", this.categoryName));
                return;
            case R.id.layout_close_signup:
                closeSignup(false);
                return;
            case R.id.text_resened_email:
                // This map is declared in this case, and the next case reuses the variable. Java
                // scopes it to the whole switch, but its value does not carry over, which is why
                // the next case assigns it again.
                HashMap<String, String> map = new HashMap<>();
                map.put("City", shareManager.getUserInfo().getCity());
                Analytics.trackEvent(String.format("Share Resend Email %1$s", this.categoryName), map);
                OLog.logEvent("Share : Localytics : " + String.format("Share Resend Email %1$s", this.categoryName));
                this.progressController.show();
                this.shareManager.resendEmailForShare(new WeakReference<ResultCallback>(this.resendCallback), TAG);
                return;
            case R.id.text_try_another_email_white_list:
                map = new HashMap<>();
                map.put("City", shareManager.getUserInfo().getCity());
                Analytics.trackEvent(String.format("Share Join Another Group %1$s", this.categoryName), map);
                OLog.logEvent("Share : Localytics : " + String.format("Share Join Another Group %1$s", this.categoryName));
                // Closes the screen with the same slide animation that closeSignup uses.
                finish();
                overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
                return;
            default:
                return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is compared by identity to route the change to the matching field's button
        // logic.
        if (s == officialEmailEditText.getEditableText()) {
            updateCompanyNextButton(s);
        } else if (s == companyLocationEditText.getEditableText()) {
            updateOtherNextButton(s);
        }
        // The counter is updated for either field. After typing in the email field, it shows the
        // email's length.
        this.locationLengthText.setText(String.valueOf(s.length()));
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super finishes the activity. closeSignup(true) then only
        // sets it again and applies the animation, without calling finish a second time.
        setResult(500);
        super.onBackPressed();
        closeSignup(true);
    }

    /**
     * Passing false finishes the activity itself, while true relies on the back press already
     * finishing it. Both paths apply the slide-out animation.
     */
    private void closeSignup(boolean isFromBackPress) {
        if (isFromBackPress) {
            setResult(500);
        } else {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left_to_right_no_alpha, R.anim.slide_out_left_to_right_no_alpha);
    }

    /**
     * The keyboard is hidden through the window token of the given view, here the Next button that
     * was pressed.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showInviteFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Flushes pending commits so findFragmentByTag below sees a fragment added by an earlier
        // tap. Without it, two quick taps could add the fragment twice.
        fragmentManager.executePendingTransactions();
        InviteMembersFragment inviteMemberFragment = InviteMembersFragment.newInstance();
        String tag = inviteMemberFragment.getClass().getSimpleName();
        FrameLayout container = (FrameLayout) findViewById(R.id.container_invite);
        // Add the invite fragment only if it is not already shown
        if (fragmentManager.findFragmentByTag(tag) == null) {
            container.setBackgroundColor(getResources().getColor(R.color.ola_fifty_black));
            // The fragment is added to the back stack under its class-name tag, so a back press
            // pops it. The container's dimmed background is set only when the fragment is actually
            // added.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slideup, R.anim.slidedown,
                    R.anim.slideup, R.anim.slidedown)
                    .add(R.id.container_invite, inviteMemberFragment, tag)
                    .addToBackStack(tag).commit();
        }
    }
}
