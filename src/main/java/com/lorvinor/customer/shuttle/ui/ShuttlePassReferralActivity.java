/*
 * Loads the user's shuttle pass referral details when the screen opens and lets them share an
 * invite or open a help page. onCreate binds the views, then fetchReferral shows a blocking
 * spinner and asks the shuttle data manager for the details, which come back through
 * referralCallback. On success the callback fills the visible texts and stores every share text in
 * fields. A failed call, a non-SUCCESS status or any missing required text shows an error dialog
 * that closes the screen. The invite button hands the stored texts to InviteChannelFragment, and
 * the how-it-works link opens a self-serve page with a query string of device and user details.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.shuttle.model.ReferralResponse;
import com.lorvinor.customer.ui.InviteChannelFragment;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.DialogHelper2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.models.ScreenInsets;
import yoda.utils.StringUtils;

public class ShuttlePassReferralActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = ShuttlePassReferralActivity.class.getSimpleName();
    private TextView inviteHeaderView;
    private TextView inviteMsgView;
    private TextView referralCodeView;
    private TextView howItWorksView;
    private Button inviteFriendsButton;
    private ProgressDialog progressDialog;
    /**
     * Set only when the response carries a non-empty endpoint, at the same moment the how-it-works
     * link is made visible.
     */
    private String selfServeEndpoint;
    private AppComponent appDataManager;

    private DialogHelper2 shareHelper;

    /**
     * These share texts are copied from a successful response in onSuccess and handed to the
     * invite sheet by showInviteChannels; they are null until that response arrives.
     */
    private String fbContent;
    private String twitterContent;
    private String smsContent;
    private String fbmContent;
    private String emailSubject;
    private String emailContent;
    private String whatsappContent;
    private String shareLink;
    private String referralCode;

    //Share channel Data
    private String shareHeader;
    private String shareFooter;

    /**
     * Held in a final field because fetchReferral gives the data manager only a WeakReference;
     * this strong reference keeps the callback reachable for as long as the activity itself is.
     */
    private final ResultCallback referralCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // A result can arrive after the user has left the screen, so dialogs are not touched
            // once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            hideProgress();
            showErrorDialog(getString(R.string.sorry_header), getString(R.string.generic_failure_desc), true);
        }

        @Override
        public void onSuccess(Object object) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            ReferralResponse referralResponse = (ReferralResponse) object;
            // A null body, a null payload or any status other than exactly "SUCCESS" counts as
            // failure, and the dialog closes the screen when dismissed.
            if (referralResponse == null || referralResponse.response == null || !"SUCCESS".equals(referralResponse.status)) {
                showErrorDialog(getString(R.string.sorry_header), getString(R.string.generic_failure_desc), true);
                return;
            }
            ReferralResponse.ReferralData responseData = referralResponse.response;
            // One empty value among the required texts rejects the whole response. shareHeader,
            // shareFooter and shareLink are not checked and may be stored as null or empty.
            if (!StringUtils.isNotEmpty(responseData.inviteHeaderText) || !StringUtils.isNotEmpty(responseData.inviteMsg) ||
                    !StringUtils.isNotEmpty(responseData.referralCode) || !StringUtils.isNotEmpty(responseData.inviteButtonLabel)
                    || !StringUtils.isNotEmpty(responseData.referralCode) || !StringUtils.isNotEmpty(responseData.fbContent) ||
                    !StringUtils.isNotEmpty(responseData.twitterContent) || !StringUtils.isNotEmpty(responseData.smsContent) ||
                    !StringUtils.isNotEmpty(responseData.fbmContent) || !StringUtils.isNotEmpty(responseData.emailSubject) ||
                    !StringUtils.isNotEmpty(responseData.emailContent) || !StringUtils.isNotEmpty(responseData.whatsappContent)) {
                showErrorDialog(getString(R.string.sorry_header), getString(R.string.generic_failure_desc), true);
                return;
            }
            inviteHeaderView.setText(responseData.inviteHeaderText);
            inviteMsgView.setText(responseData.inviteMsg);
            referralCodeView.setText(responseData.referralCode);
            inviteFriendsButton.setText(responseData.inviteButtonLabel);
            referralCode =responseData.referralCode;
            fbContent = responseData.fbContent;
            twitterContent= responseData.twitterContent;
            smsContent = responseData.smsContent;
            fbmContent = responseData.fbmContent;
            emailSubject = responseData.emailSubject;
            emailContent = responseData.emailContent;
            whatsappContent = responseData.whatsappContent;
            shareHeader = responseData.shareHeader;
            shareFooter = responseData.shareFooter;
            shareLink = responseData.shareLink;

            // The endpoint is optional; without it the link's visibility is left untouched.
            if(StringUtils.isNotEmpty(responseData.selfServeEndpoint)) {
                selfServeEndpoint = responseData.selfServeEndpoint;
                howItWorksView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void fetchReferral() {
        showProgress();
        // The request returns at once and progress is hidden later by whichever of onSuccess or
        // onFailure runs; TAG is passed along with the request.
        appDataManager.getShuttleDataManager().fetchReferralDetails(new WeakReference<ResultCallback>(referralCallback), TAG);
    }

    private void showInviteChannels() {
        if (isFinishing()) return;
        Bundle bundle = new Bundle();
        bundle.putString("whatsapp_content", whatsappContent);
        bundle.putString("referral_code", referralCode);
        bundle.putString("email_subject", emailSubject);
        bundle.putString("email_content", emailContent);
        bundle.putString("twitter_content", twitterContent);
        bundle.putString("sms_content", smsContent);
        bundle.putString("fb_content", fbContent);
        bundle.putString("fbm_content", fbmContent);
        bundle.putString("share_link", shareLink);
        bundle.putBoolean("shuttle_category", true);
        bundle.putString("share_text", shareHeader);
        bundle.putString("referral_code", referralCode);
        bundle.putString("share_footer", shareFooter);
        bundle.putBoolean("show_support",false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Runs pending commits first so findFragmentByTag sees a sheet added by an earlier tap;
        // without this, two quick taps could add two sheets.
        fragmentManager.executePendingTransactions();
        InviteChannelFragment inviteFragment = InviteChannelFragment.newInstance(bundle, new ScreenInsets(0, 0, 0, 0));
        final String tag = inviteFragment.getClass().getSimpleName();
        // Only add the share sheet if it is not already shown
        if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            fragmentTransaction.add(R.id.container, inviteFragment, tag);
            // Putting the sheet on the back stack makes Back remove it with the slide-down
            // animation instead of closing the activity.
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }

    }

    private void init() {
        inviteHeaderView = (TextView) findViewById(R.id.invite_header_text);
        inviteMsgView = (TextView) findViewById(R.id.invite_first_msg);
        referralCodeView = (TextView) findViewById(R.id.referral_code_text);
        howItWorksView = (TextView) findViewById(R.id.how_it_works_text);
        inviteFriendsButton= (Button) findViewById(R.id.invite_friends_button);
        shareHelper = new DialogHelper2(this);
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        // Not cancelable, so the user cannot dismiss the spinner while the referral request is
        // still running.
        progressDialog.setCancelable(false);
        ((Toolbar)findViewById(R.id.title_bar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inviteFriendsButton.setOnClickListener(this);
        howItWorksView.setOnClickListener(this);
    }

    /**
     * Null or empty input becomes "", so a missing value yields "key=" rather than "key=null".
     * URLEncoder applies form encoding, for example "a b&c" becomes "a+b%26c".
     */
    private String urlEncode(String key) throws UnsupportedEncodingException {
        key = !TextUtils.isEmpty(key) ? key : "";
        return URLEncoder.encode(key, "UTF-8");
    }

    public void hideProgress() {
        // The null check lets onDestroy call this safely; the dialog itself is created in init.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        // Relies on init having created progressDialog, which onCreate does before fetchReferral.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_friends_button: {
                showInviteChannels();
                Analytics.trackEvent("Shuttle_pass_referral_invite_friends");
                break;
            }
            case R.id.how_it_works_text : {

                OlaApp applicationContext  = (OlaApp)getApplication();
                // Device and user details are collected into this map by SelfServeHelper from the
                // application's data manager.
                HashMap<String,String>eventParams = new HashMap<>();
                SelfServeHelper tracker = new SelfServeHelper();
                tracker.addDeviceInfo(applicationContext.getAppComponent().getDataManager(),eventParams);
                tracker.addUserInfo(applicationContext.getAppComponent().getDataManager(),eventParams);
                // selfServeEndpoint is the value stored by onSuccess, and the link is made visible
                // only when one was stored.
                SelfServeHelper.openSelfServeWithParams(this,selfServeEndpoint,false,buildQueryString(eventParams));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_pass_referral);
        appDataManager = ((OlaApp) getApplication()).getAppComponent();
        init();
        fetchReferral();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from staying attached to a
        // destroyed activity.
        hideProgress();
        super.onDestroy();
    }

    private void showErrorDialog(String header, String msg, final boolean closeActivity) {
        shareHelper.showDialog(header, msg);
        // The listener is set after showing; with closeActivity true, as every call here passes,
        // dismissing ends the activity.
        shareHelper.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                if (closeActivity)
                    finish();
            }
        });
    }

    // Joins the parameters into URL-encoded key=value pairs separated by '&'
    private String buildQueryString(Map<String, String> parameters) {
        StringBuilder queryString = new StringBuilder();
        // Example: {"os":"android","name":"A B"} becomes "os=android&name=A+B", with the pair
        // order following HashMap iteration. An entry whose encoding throws is logged and left
        // out.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (queryString.length() > 0) {
                queryString.append("&");
            }
            try {
                queryString.append(String.format("%s=%s", urlEncode(entry.getKey()), urlEncode(entry.getValue())));
            } catch (UnsupportedEncodingException e) {
                OLog.logException("UTF-8 encoding not supported", e);
            }
        }
        return queryString.toString();
    }
}
