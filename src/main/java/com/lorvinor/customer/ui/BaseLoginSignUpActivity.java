/*
 * Shared base for the login and sign-up screens. onCreate inflates a common layout with a toolbar,
 * a middle container and one action button, and reads session objects from the app's DataManager.
 * It then calls the subclass hooks setupViews, setupToolbar and setupButton, in that order.
 * Subclasses place their form in the middle container with setContentLayout. After a successful
 * login they call updateUserOnLogin; after OTP verification they call setVerifyResponse and then
 * updateUserOnVerify, which store the user and auth tokens. navigateToHome then clears the task
 * and opens the main screen. Between onStart and onStop, EventBus connectivity events swap the
 * action button for a no-network view.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.analytics.MoeAnalytics;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.cabinfo.FavouritesManager;
import com.lorvinor.customer.commhub.utils.CommunicationHubManager;
import com.lorvinor.customer.model.AuthTokenSession;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LoginResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.VerifyOTPResponse;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.MessageDialog;
import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.rearch.core.RearchUtils;
import yoda.ui.GreyProgressDialog;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public abstract class BaseLoginSignUpActivity extends BaseAppcompatActivity implements DebounceClickListener {

    protected LinearLayout middleLayout;
    protected LinearLayout noNetworkLayout;
    protected Button actionButton;
    protected DataManager dataManager;
    protected CustomerSession appSettings;
    protected DeviceInfo userSession;
    protected Toolbar toolbar;
    protected TextView noInternetText;
    protected UserProfile userInfo;
    private MessageDialog activityHelper;
    /**
     * False until a subclass calls setSignUpFlow. It picks the support-click event name and the
     * "flow" property value, signup or login.
     */
    private boolean signUpFlow;

    /**
     * Set by setVerifyResponse and read by updateUserOnVerify. navigateToHomeWithProfile clears
     * it, so a later updateUserOnVerify skips the user and token update.
     */
    private VerifyOTPResponse verifyOtpResponse;
    /**
     * Installed on the toolbar in onCreate and removed in onDestroy. It hides the soft keyboard
     * before doing the normal back navigation.
     */
    private View.OnClickListener navClickListener = view -> handleNavigationClick(view);

    /**
     * Matches three event names, ignoring case. trackSuccessEvent adds the network fingerprint
     * only for these names.
     */
    private boolean isAuthClickEvent(String eventName){
        return "Signup_click".equalsIgnoreCase(eventName) || "Login_click_with_OTP".equalsIgnoreCase(eventName) || "Loggedin_with_pwd".equalsIgnoreCase(eventName);
    }

    private void handleNavigationClick(View view) {
        StringUtils.hideKeyboard(BaseLoginSignUpActivity.this);
        onBackPressed();
    }

    /**
     * Delivered only while registered, between onStart and onStop. INVISIBLE rather than GONE
     * keeps each view's space, so toggling does not shift the middle content.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            actionButton.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    protected String source;
    protected String savedPhone;

    /**
     * Fills the map with device and user details taken from dataManager, then hands it with the
     * source to SelfServeHelper.openPage.
     */
    private void sendSelfServeAnalytics(String source) {
        HashMap<String, String> params = new HashMap<>();
        SelfServeHelper helper = new SelfServeHelper();
        helper.addDeviceInfo(dataManager, params);
        helper.addUserInfo(dataManager, params);
        helper.openPage(BaseLoginSignUpActivity.this, source, params);
    }

    /**
     * A null ban type becomes an empty string. The fingerprint maps are merged after the explicit
     * keys, so any key they share wins over ban_type, ban_message or source. The event name
     * follows signUpFlow.
     */
    private void trackSupportClick(String past, String message) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("ban_type", StringUtils.emptyIfNull(past));
        properties.put("ban_message", message);
        properties.put("source", source);
        properties.putAll(FingerprintUtil.buildFingerprintWithSession(getApplicationContext()));
        properties.putAll(FingerprintUtil.buildLegacyFingerprint());
        Analytics.trackEvent(signUpFlow? "Support_click_signup" : "Support_click_login", properties);
    }

    /**
     * An empty issueSource falls back to savedPhone. For example, the support menu passes "", so
     * the self-serve page gets savedPhone as its source. The tracked event uses the source field
     * instead.
     */
    protected void reportSupportIssue(String issueSource, String banType, String banMessage) {
        trackSupportClick(banType, banMessage);
        sendSelfServeAnalytics(ObjectsUtils.isNotEmpty(issueSource) ? issueSource : savedPhone);
    }

    /**
     * Only a dial code equal to "+91" gets the OTP wording. Anything else, including null, gets
     * the generic code wording.
     */
    protected String getCtaText(String selectedDialCode) {
        return "+91".equalsIgnoreCase(selectedDialCode) ?
                getString(R.string.otp_txt) :
                getString(R.string.code_txt);
    }

    /**
     * This hook and the other two abstract hooks run at the end of onCreate, after all views and
     * helpers exist, so implementations can use toolbar, actionButton, middleLayout and
     * progressDialog.
     */
    abstract void setupViews();

    /**
     * Created in onCreate before the subclass hooks run.
     */
    protected GreyProgressDialog progressDialog;

    protected void navigateToHome() {
        navigateToHomeWithProfile(false);
    }

    /**
     * The NEW_TASK plus CLEAR_TASK flags remove every login screen from the back stack. The saved
     * verify response is dropped, the transition animation is suppressed, CommunicationHubManager
     * is started, and this screen finishes.
     */
    protected void navigateToHomeWithProfile(boolean launchProfile) {
        CommunicationHub.fetchFeed();
        Intent intent =new Intent(BaseLoginSignUpActivity.this, RearchUtils.getMainActivityClass(BaseLoginSignUpActivity.this));
        intent.putExtra("isNormal", true);
        intent.putExtra("is_from_splash", true);
        intent.putExtra("launch_profile", launchProfile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        verifyOtpResponse = null;
        startActivity(intent);
        overridePendingTransition(0, 0);
        CommunicationHubManager.getInstance(getApplicationContext()).start();
        finish();
    }

    /**
     * A local fallback message is used only when the server text is empty and a reason is present.
     * For example, reason INVALID_USER_PASSWORD with empty text shows the invalid email or
     * password hint. An unrecognised reason keeps the server's empty text.
     */
    protected void handleLoginFailure(LoginResponse loginResponse) {
        String text = loginResponse.getText();
        String reason = loginResponse.getReason();
        OLog.warn("Login failed - " + reason);
        if (TextUtils.isEmpty(loginResponse.getText()) && !TextUtils.isEmpty(reason)) {
            if ("INVALID_EMAIL_ID".equals(reason)) {
                text = getString(R.string.invalid_email_id_hint);
            } else if ("INVALID_USER_PASSWORD".equals(reason)) {
                text = getString(R.string.invalid_email_or_password_hint);
            } else if ("UNKNOWN".equals(reason)) {
                text = getString(R.string.generic_failure_desc);
            }
        }

        // Logs the final message, after any fallback has been applied.
        Sherlock.log("Ins Login", null, text, true);

        // A missing header falls back to the generic failure header, so the dialog always has a
        // title.
        String header = loginResponse.getHeader();
        if (TextUtils.isEmpty(header)) {
            header = getString(R.string.generic_failure_header);
        }

        activityHelper.showMessage(header, text);
    }

    abstract void setupToolbar(Toolbar toolbar);

    /**
     * Removes the icon and the back listener but leaves the toolbar itself visible.
     */
    protected void clearToolbarNavigation() {
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
    }

    abstract void setupButton(Button actionButton);

    /**
     * actionButton is registered with this listener in onCreate, so taps do nothing unless a
     * subclass overrides this method.
     */
    @Override
    public void deBounceOnClick(View v) {
        // Do nothing
    }

    /**
     * Same as clearToolbarNavigation, and also removes the action button from the layout.
     */
    protected void hideToolbarAndButton() {
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
        actionButton.setVisibility(View.GONE);
    }

    protected void setSignUpFlow(boolean isSignUpFlow) {
        signUpFlow = isSignUpFlow;
    }

    /**
     * Sets only the icon and its accessibility label. The back listener installed in onCreate
     * stays in place unless it has been cleared.
     */
    protected void setBackIcon(int iconResId) {
        toolbar.setNavigationIcon(iconResId);
        toolbar.setNavigationContentDescription(R.string.accessibility_back_button);
    }

    /**
     * Enables or disables the action button to match the argument.
     */
    protected void setButtonEnabled(boolean isLoginButtonEnabled) {
        if (isLoginButtonEnabled) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }

    protected void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any RESULT_OK from a child screen is forwarded with its data, and this screen closes. A
     * non-OK result closes this screen only for request code 1233; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 1233) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the hold animation to both the entering and exiting screen.
        overridePendingTransition(R.anim.hold_no_anim, R.anim.hold_no_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_base_login_signup);

        // Each field takes the DataManager getter paired with it here: appSettings from
        // getCurrentBooking, userSession from getUserProfile, userInfo from getCurrentRide.
        dataManager = ((OlaApp) getApplication()).getDataManager2();
        appSettings = dataManager.getCurrentBooking();
        userSession = dataManager.getUserProfile();
        userInfo = dataManager.getCurrentRide();
        GAIDUtils.refreshGaid(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        middleLayout = (LinearLayout) findViewById(R.id.llMiddle);
        actionButton = (Button) findViewById(R.id.blackButton);
        // Clicks go to deBounceOnClick.
        actionButton.setOnClickListener(this);
        noNetworkLayout = (LinearLayout) findViewById(R.id.view_no_network_state);
        noInternetText = (TextView) findViewById(R.id.no_internet_txt);
        noInternetText.setText(R.string.no_internet);
        setSupportActionBar(toolbar);
        // activityHelper and progressDialog are created before the hooks so that subclass setup
        // code can use them.
        activityHelper = new MessageDialog(this);
        toolbar.setNavigationOnClickListener(navClickListener);
        progressDialog = new GreyProgressDialog();
        setupViews();
        setupToolbar(toolbar);
        setupButton(actionButton);
    }

    @Override
    protected void onDestroy() {
        // Drops the lambda reference held by the toolbar before the activity is destroyed.
        toolbar.setNavigationOnClickListener(null);
        super.onDestroy();
    }

    /**
     * Inflating with a null parent means the root's layout_ attributes are not applied; addView
     * gives the view default LinearLayout params. Any earlier content is removed, so only the
     * latest layout stays.
     */
    protected void setContentLayout(int resId) {

        View childView = LayoutInflater.from(BaseLoginSignUpActivity.this).inflate(resId, null);
        if (middleLayout.getChildCount() > 0) {
            middleLayout.removeAllViews();
        }
        middleLayout.addView(childView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Logs support_click with the current flow to Branch and Firebase. It then calls
            // reportSupportIssue with empty strings, which falls back to savedPhone as the source.
            case R.id.support: {
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("flow", signUpFlow ? "signup" : "login");
                BranchEventLogger.INSTANCE.logFilteredEvent("support_click", eventProperties);
                FireBaseAnalytics.logEventWithParams("support_click", eventProperties);
                reportSupportIssue("", "", "");
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister call in onStop. Connectivity events are received only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Hides the keyboard before the screen leaves the foreground.
        StringUtils.hideKeyboard(this);
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the same event name to both MoEngage and Branch.
     */
    protected void trackMoeEvent(String eventName) {
        MoeAnalytics.tagEvent(eventName);
        BranchEventLogger.INSTANCE.logEvent(eventName);
    }

    /**
     * Fires only for a deep-linked session with a non-empty landing page. The key "utm source"
     * contains a space.
     */
    protected void trackDeepLinkEvent(String eventName) {
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        if (deepLinkInfo.isDeeplinked() && ObjectsUtils.isNotEmpty(deepLinkInfo.getLandingPage())) {
            HashMap<String, String> eventProperties = FingerprintUtil.buildLegacyFingerprint();
            eventProperties.put("utm source", deepLinkInfo.getUtmSource());
            Analytics.trackEvent(eventName, eventProperties);
        }
    }

    /**
     * Reports the error reason, or "NA" when the codes object is null or its reason is empty.
     */
    protected void trackFailureWithCodes(String event, HttpsErrorCodes errorCodes) {
        if (errorCodes != null && ObjectsUtils.isNotEmpty(errorCodes.getReason())){
            trackFailureEvent(event, errorCodes.getReason());
        }else {
            trackFailureEvent(event, "NA");
        }
    }

    protected void trackFailureEvent(String eventName, String failureReason){
        HashMap<String, String> eventProperties = FingerprintUtil.buildLegacyFingerprint();
        eventProperties.put("status", "failure");
        eventProperties.put("failure_reason", failureReason);
        Analytics.trackEvent(eventName, eventProperties);
    }

    protected void trackSuccessEvent(String eventName) {
        HashMap<String, String> eventProperties = FingerprintUtil.buildLegacyFingerprint();
        eventProperties.put("status", "success");
        // Only the three auth click events get the extra network fingerprint.
        if (isAuthClickEvent(eventName)) {
            FingerprintUtil.addNetworkFingerprint(eventProperties);
        }
        Analytics.trackEvent(eventName, eventProperties);
    }

    /**
     * The user fields and tokens update only when a verify response is set and valid. The balance
     * is rounded with Math.round, so 12.5 becomes 13. The session update, the new-install flag and
     * the favourites subscription run either way.
     */
    protected void updateUserOnVerify() {
        if (verifyOtpResponse != null && verifyOtpResponse.isValid()) {
            userInfo.updateUserInfoOnLogin(verifyOtpResponse.userId,
                    verifyOtpResponse.extUserId,
                    verifyOtpResponse.referralCode,
                    verifyOtpResponse.dialingCode,
                    verifyOtpResponse.phone,
                    Math.round(verifyOtpResponse.olaMoneyBalance),
                    verifyOtpResponse.email,
                    true,
                    verifyOtpResponse.name);
            saveAuthSession(verifyOtpResponse.authTokenSession);
        }
        dataManager.getSession().update("updateUserInfo-1");
        dataManager.getCurrentBooking().markIsNewInstall(false);
        FavouritesManager.getInstance(getApplicationContext()).subscribe(null);
    }

    protected void updateUserOnLogin(@NonNull LoginResponse mLoginResponse) {
        // Unlike the verify path, there is no validity check, and the dialing code is passed as an
        // empty string.
        userInfo.updateUserInfoOnLogin(mLoginResponse.getUserId(), mLoginResponse.getExternalUserId(),
                mLoginResponse.getReferralCode(), "",
                mLoginResponse.getPhone(), mLoginResponse.getOlaMoneyBalance(),
                mLoginResponse.getEmail(), true, mLoginResponse.getName());
        saveAuthSession(mLoginResponse.getAuthTokenExpireSession());
        dataManager.getSession().update("updateUserInfo-2");
        dataManager.getCurrentBooking().markIsNewInstall(false);
        // Stores the response flags that say whether location and device id are mandatory.
        PermissionController.INSTANCE.setConfig(mLoginResponse.locationMandatory, mLoginResponse.deviceIdMandatory);
        FavouritesManager.getInstance(getApplicationContext()).subscribe(null);
    }

    /**
     * Does nothing when the session is null or invalid. onRefreshStart and onRefreshEnd bracket
     * the three store writes.
     */
    private void saveAuthSession(AuthTokenSession authTokenSession) {
        if (authTokenSession != null && authTokenSession.isValid()) {
            AuthManagerImpl manager = ((OlaApp) OlaApp.appContext).getAuthManager();
            manager.onRefreshStart();
            OLog.debug("auth token updated");
            manager.getStore().setSessionId(authTokenSession.getAuthToken());
            OLog.debug("refresh auth token updated");
            manager.getStore().setRefreshToken(authTokenSession.getRefreshToken());
            OLog.debug("refresh auth token expiry :" + authTokenSession.getExpiryFromNow());
            // The relative expiry becomes an absolute time: a value of 3600000 read at time T is
            // stored as T + 3600000.
            manager.getStore().setSessionExpiry(authTokenSession.getExpiryFromNow() + System.currentTimeMillis());
            manager.onRefreshEnd();
        }
    }

    /**
     * Must be called before updateUserOnVerify for the user data to be applied.
     */
    protected void setVerifyResponse(@NonNull VerifyOTPResponse mVerifyOtpResponse) {
        verifyOtpResponse = mVerifyOtpResponse;
    }
}
