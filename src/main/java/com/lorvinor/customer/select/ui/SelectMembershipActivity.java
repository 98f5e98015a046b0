/*
 * Displays one membership plan that arrives in the launching intent and lets the user activate,
 * modify, renew or cancel it. The `subscription` field is the shared state: onCreate unwraps it
 * before initViews, because initViews already reads it through showTermsText, and showSubscription
 * then sets which views are visible from its autoRenew, isExpired and isActive flags. Activation
 * goes through fetchSubscription and activateCallback. Modify and renew both open the payment
 * screen for a result. A successful payment, or any return from the cancel request code, refetches
 * the membership so that membershipCallback can swap in the first retail plan and redraw the
 * screen.
 */
package com.lorvinor.customer.select.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.select.model.PlanUpdateResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.select.model.MembershipResponse;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.DialogHelper2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import yoda.analytics.Analytics;
import com.squareup.phrase.Phrase;

import yoda.utils.StringUtils;

import org.parceler.Parcels;

public class SelectMembershipActivity extends Activity implements View.OnClickListener {
    private Toolbar toolbar;

    private RelativeLayout subscriptionLayout;

    private TextView modifySubscriptionText;

    private TextView activateText;

    private TextView subscribedOnValue;

    private TextView subscriptionPkg;

    private TextView subscriptionText;

    private TextView headerText;

    private AppComponent subscriptionService;

    private TextView renewalDateValue;

    private TextView cancelSubscriptionText;

    private TextView renewSubscriptionText;

    private DialogHelper2 messageHelper;

    /**
     * The plan being shown; replaced by membershipCallback after a refetch, and read by almost
     * every method, so it must be set before any of them runs.
     */
    private MembershipResponse.Subscriptions subscription;

    private ProgressBar progressBar;

    private UserProfile userData;

    /**
     * Read from the "is_nav_expected" extra, defaulting to false; on successful activation it
     * chooses between finishing with a result and showing a toast.
     */
    private boolean navExpected;


    private LinearLayout detailLayout;

    private LinearLayout contentLayout;

    /**
     * Copied from the subscription in showSubscription and sent to the payment screen.
     */
    private String currentPackageId;

    private LinearLayout renewDateLayout;

    private TextView tcText;

    private View cancelButtonLayout;

    private LinearLayout autoRenewLayout;

    private TextView benefitsTitle;

    private RelativeLayout selectBenefitsLayout;

    private Button helpButton;

    /**
     * Kept as a field because only a WeakReference to it is handed to the service, so the
     * activity's own reference keeps it reachable until the response arrives.
     */
    ResultCallback activateCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object response) {
            // Responses can land after the user has left; touching views or dialogs then is
            // skipped.
            if (isFinishing()) {
                return;
            }
            hideProgress();
            PlanUpdateResponse webviewResponse = (PlanUpdateResponse) response;
            if (webviewResponse != null && webviewResponse.isValid()) {
                trackActivation(true);
                // When the caller expects navigation, the success text goes back in the result
                // extra "message" rather than being shown here.
                if (navExpected) {
                    Intent intent = new Intent();
                    intent.putExtra("message", getString(R.string.select_subscription_activate_success));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_subscription_activate_success), Toast.LENGTH_LONG).show();
                }
            } else {
                // A missing or invalid body shows the dialog with empty title and message, the
                // same call handleError uses as its fallback.
                showMessage("", "");
            }
        }

        @Override
        public void onFailure(Throwable th) {

            if (isFinishing()) {
                return;
            }
            hideProgress();
            trackActivation(false);
            // The failure is cast to VolleyError so that handleError can read the HTTP body.
            handleError((VolleyError) th);
        }
    };

    /**
     * Both analytics helpers start from this map, which carries the user state derived from the
     * profile's select data.
     */
    private HashMap<String, String> buildUserStateMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(userData.getSelectData()));
        return params;
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress);
        contentLayout = findViewById(R.id.content);
        headerText = findViewById(R.id.header_text);
        activateText = findViewById(R.id.activate_txt);
        activateText.setOnClickListener(this);
        autoRenewLayout = findViewById(R.id.auto_renew_layout);
        subscriptionLayout = findViewById(R.id.subscription_layout);
        modifySubscriptionText = findViewById(R.id.modify_subscription);
        cancelButtonLayout = findViewById(R.id.cancel_button_layout);
        subscribedOnValue = findViewById(R.id.subscribed_on_value);
        subscriptionPkg = findViewById(R.id.subscription_pkg);
        subscriptionText = findViewById(R.id.subscription_text);
        benefitsTitle = findViewById(R.id.subscription_benefits_title);
        selectBenefitsLayout = findViewById(R.id.select_benefits);
        selectBenefitsLayout.setOnClickListener(this);
        renewalDateValue = findViewById(R.id.renewal_date_value);
        cancelSubscriptionText = findViewById(R.id.cancel_subscription);
        cancelSubscriptionText.setOnClickListener(this);
        renewSubscriptionText = findViewById(R.id.renew_subscription);
        renewSubscriptionText.setOnClickListener(this);
        detailLayout = findViewById(R.id.detail_layout);
        renewDateLayout = findViewById(R.id.renew_date_layout);
        helpButton = findViewById(R.id.help_select_membership);
        helpButton.setOnClickListener(this);
        modifySubscriptionText.setOnClickListener(this);
        tcText = findViewById(R.id.tc_text);
        // This runs before showSubscription, so the default renew terms appear first; they are
        // plain text unless the subscription is active.
        showTermsText(getString(R.string.select_renew_tc));
        // The app component both serves the network calls and supplies the customer profile that
        // the analytics maps read.
        subscriptionService = ((OlaApp) getApplication()).getAppComponent();
        userData = subscriptionService.getCustomerProfile();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageHelper = new DialogHelper2(this);
    }

    private void onModifySubscriptionClicked() {
        HashMap<String, String> params = buildSubscriptionParams();
        Analytics.trackEvent("Modify Subscription Clicked", params);
        openPaymentScreen();
    }

    private void onActivateClicked() {
        showProgress();
        // The request is tagged with the class name and uses the shown plan's package id; its
        // result is handled as a PlanUpdateResponse in activateCallback.
        subscriptionService.fetchSubscription(new WeakReference<>((ResultCallback) activateCallback), tag, subscription.currentPackageId);
    }

    /**
     * Used as the request tag for every service call made from this screen.
     */
    public static final String tag = SelectMembershipActivity.class.getSimpleName();

    private ResultCallback membershipCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            MembershipResponse userSubscription = (MembershipResponse) response;
            // If the response is invalid or contains no retail plan, the progress bar is hidden
            // and the previous plan stays on screen.
            if (isValidResponse(userSubscription)) {
                // show the first retail plan of the refreshed membership
                for (MembershipResponse.Subscriptions subscriptions : userSubscription.subscriptionsList) {
                    if (subscriptions.isRetailPlan) {
                        subscription = subscriptions;
                        showSubscription();
                        return;
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable th) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            // After a failed refresh the activate action is hidden, so the user is not offered to
            // activate a plan that may be stale.
            activateText.setVisibility(View.GONE);
        }
    };

    private void populateBenefits() {

        // Benefits are shown only for a non-expired plan with at least one detail entry, and only
        // the first entry is rendered.
        if (subscription.detailsList != null && !subscription.detailsList.isEmpty() && !subscription.isExpired) {
            detailLayout.setVisibility(View.VISIBLE);
            benefitsTitle.setVisibility(View.VISIBLE);
            View detailView = LayoutInflater.from(this).inflate(R.layout.membership_feature_layout, null, false);
            TextView title = detailView.findViewById(R.id.title);
            TextView value = detailView.findViewById(R.id.value);
            TextView benefit = detailView.findViewById(R.id.benefit);
            TextView seeMore = detailView.findViewById(R.id.seelist);
            title.setText(subscription.detailsList.get(0).title);
            if (TextUtils.isEmpty(subscription.detailsList.get(0).value)) {
                value.setVisibility(View.GONE);
            } else {
                value.setVisibility(View.VISIBLE);
                value.setText(subscription.detailsList.get(0).value);
            }

            if (StringUtils.isNotEmpty(subscription.detailsList.get(0).benefit)) {
                benefit.setVisibility(View.VISIBLE);
                benefit.setText(subscription.detailsList.get(0).benefit);
            } else {
                benefit.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(subscription.detailsList.get(0).benefitLink)) {
                seeMore.setVisibility(View.VISIBLE);
                seeMore.setText(subscription.detailsList.get(0).benefitText);
                seeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebViewActivity.start(SelectMembershipActivity.this, subscription.detailsList.get(0).title, subscription.detailsList.get(0).benefitLink);
                    }
                });
            } else {
                seeMore.setVisibility(View.GONE);
            }
            // Old rows are cleared first so repeated calls after a refetch replace the row instead
            // of stacking copies.
            detailLayout.removeAllViews();
            detailLayout.addView(detailView);
        } else {
            detailLayout.setVisibility(View.GONE);
            benefitsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and again after each successful refetch, so every view it touches is
     * set explicitly in both directions.
     */
    private void showSubscription() {
        // This hides the bar that onCreate showed just before, since the plan is already in hand
        // at that point.
        hideProgress();
        currentPackageId = subscription.currentPackageId;
        contentLayout.setVisibility(View.VISIBLE);
        trackPageShown();
        toolbar.setTitle(subscription.subscriptionHeader);
        if (StringUtils.isNotEmpty(subscription.header)) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(subscription.header);
            if (subscription.isExpired) {
                headerText.setTextColor(getResources().getColor(R.color.error_text_color));
            } else {
                headerText.setTextColor(getResources().getColor(R.color.select_gold));
            }

        } else {
            headerText.setVisibility(View.GONE);
        }
        // Hidden here first; updateActionButtons or showInactiveState then decides whether it
        // reappears.
        cancelButtonLayout.setVisibility(View.GONE);
        // Auto-renew plans show their dates and the modify/renew label; others fall back to the
        // renew-only state.
        if (subscription.autoRenew) {
            autoRenewLayout.setVisibility(View.VISIBLE);
            bindSubscriptionInfo();
            updateActionButtons(subscription.isExpired);
        } else {
            autoRenewLayout.setVisibility(View.GONE);
            showInactiveState();
        }
        // Activate is offered only when the plan is neither active nor expired.
        if (subscription.isActive || subscription.isExpired) {
            activateText.setVisibility(View.GONE);
        } else {
            activateText.setVisibility(View.VISIBLE);
        }
        populateBenefits();
        showTermsText(subscription.tncText);
    }

    /**
     * Request codes that onActivityResult uses to tell the payment return from the cancel return.
     */
    private static final int REQUEST_FOR_PAYMENT_ACTIVITY = 10001;

    private static final int REQUEST_FOR_CANCEL_ACTIVITY = 10002;

    private void onRenewClicked() {
        HashMap<String, String> params = buildSubscriptionParams();
        Analytics.trackEvent("Renew Subscription", params);
        openPaymentScreen();
    }

    /**
     * Modify and renew differ only in the analytics event sent; both reach this same payment
     * screen with the package id and the expiry and retail flags.
     */
    private void openPaymentScreen() {
        Intent paymentIntent = new Intent(this, SelectMembershipPaymentActivity.class);
        paymentIntent.putExtra("current_package_id", currentPackageId);
        paymentIntent.putExtra("is_expired", subscription.isExpired);
        paymentIntent.putExtra("is_retail_plan", subscription.isRetailPlan);
        startActivityForResult(paymentIntent, REQUEST_FOR_PAYMENT_ACTIVITY);
    }

    private void trackBenefitsLinkClick() {
        HashMap<String, String> params = buildUserStateMap();
        params.put("pkg_id", subscription.currentPackageId);
        params.put("limited_plan", subscription.subscriptionHeader);
        params.put("Page", "retail_details");
        Analytics.trackEvent("Ola Select Benefits Link Clicked", params);
    }

    private void trackPageShown() {
        HashMap<String, String> params = buildSubscriptionParams();
        params.put("Current Package Details", com.lorvinor.customer.utils.StringUtils.getPackageDetails(subscription.currentPackageId));
        Analytics.trackEvent("Access Details Page Shown", params);
    }

    /**
     * Flags go in as the strings "true"/"false"; for example, an expired auto-renew plan gives
     * is_expired="true" and is_auto_renew="true".
     */
    private HashMap<String, String> buildSubscriptionParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_subscribed", subscription.isSubscribed ? "true" : "false");
        params.put("is_auto_renew", subscription.autoRenew ? "true" : "false");
        params.put("is_old_user", subscription.isOldSelectUser ? "true" : "false");
        params.put("is_expired", subscription.isExpired ? "true" : "false");
        return params;
    }

    private void bindSubscriptionInfo() {
        subscribedOnValue.setText(subscription.mStartDate);
        modifySubscriptionText.setVisibility(View.VISIBLE);
        MembershipResponse.SubscriptionInfo subscriptionInfo = subscription.mSubscriptionInfo;
        // Without subscription info the package text and background keep whatever they held
        // before.
        if (subscriptionInfo != null) {
            subscriptionPkg.setText(subscriptionInfo.mSubscriptionPkg);
            modifySubscriptionText.setText(getString(R.string.select_modify_subscription));
            if (StringUtils.isNotEmpty(subscriptionInfo.mSubscriptionText)) {
                subscriptionText.setVisibility(View.VISIBLE);
                subscriptionText.setText(subscriptionInfo.mSubscriptionText);
                subscriptionLayout.setBackgroundColor(getResources().getColor(R.color.share_pass_pale_yellow));
            } else {
                subscriptionLayout.setBackgroundColor(getResources().getColor(R.color.ola_white));
                subscriptionText.setVisibility(View.GONE);
            }
        }
        renewDateLayout.setVisibility(View.VISIBLE);
        renewalDateValue.setText(subscription.mRenewalDate);

        // Expiry overrides the settings above: the label becomes "renew", the highlight is dropped
        // and the renewal date is hidden.
        if (subscription.isExpired) {
            subscriptionLayout.setBackgroundColor(getResources().getColor(R.color.ola_white));
            subscriptionText.setVisibility(View.GONE);
            modifySubscriptionText.setText(getString(R.string.renew));
            renewDateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_FOR_PAYMENT_ACTIVITY) {
            // A cancelled payment changes nothing, so no refetch is made.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.select_update_plan_success), Toast.LENGTH_SHORT).show();
                subscriptionService.fetchMembership(new WeakReference<>(membershipCallback), tag);
                showProgress();
            }
        } else if (requestCode == REQUEST_FOR_CANCEL_ACTIVITY) {
            // Returning from cancellation refetches whatever the result code, since the plan may
            // have changed either way.
            showProgress();
            subscriptionService.fetchMembership(new WeakReference<>(membershipCallback), tag);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Help and cancel both open a self-serve page with device and user info added to the
            // params; only cancel also logs an analytics event first.
            case R.id.help_select_membership:
                final HashMap<String, String> params = new HashMap<String, String>();
                final SelfServeHelper eventTracker = new SelfServeHelper();
                eventTracker.addDeviceInfo(subscriptionService.getDataManager(), params);
                eventTracker.addUserInfo(subscriptionService.getDataManager(), params);
                eventTracker.openPage(SelectMembershipActivity.this, "my select membership", params);
                break;
            case R.id.cancel_subscription:
                Analytics.trackEvent("Cancel Subscription Clicked", buildSubscriptionParams());
                final HashMap<String, String> stringStringHashMap = new HashMap<String, String>();
                final SelfServeHelper eventTracker1 = new SelfServeHelper();
                eventTracker1.addDeviceInfo(subscriptionService.getDataManager(), stringStringHashMap);
                eventTracker1.addUserInfo(subscriptionService.getDataManager(), stringStringHashMap);
                eventTracker1.openPage(SelectMembershipActivity.this, "cancel_select_membership", stringStringHashMap);
                break;
            case R.id.modify_subscription:
                // The branch depends on the current label text; a label that does not equal this
                // literal goes down the renew path.
                if ("MODIFY SUBSCRIPTION".equals(modifySubscriptionText.getText().toString())) {
                    onModifySubscriptionClicked();
                } else {
                    onRenewClicked();
                }
                break;
            case R.id.tc_text:
                if (StringUtils.isNotEmpty(subscription.tncLink)) {
                    CommonWebViewActivity.start(SelectMembershipActivity.this, getString(R.string.terms_conditions), subscription.tncLink);
                }
                break;
            case R.id.select_benefits:
                if (StringUtils.isNotEmpty(subscription.benefitsLink)) {
                    CommonWebViewActivity.start(SelectMembershipActivity.this, subscription.subscriptionHeader, subscription.benefitsLink);
                }
                // The click is tracked even when no benefits link exists and nothing opens.
                trackBenefitsLinkClick();
                break;
            case R.id.renew_subscription:
                onRenewClicked();
                break;
            case R.id.activate_txt:
                onActivateClicked();
                break;
            default:
                // Unknown ids are only logged.
                OLog.log("Click on unknown view");
                return;
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_membership_activity);
        // The plan comes in as a Parceler-wrapped extra and has to be unwrapped before initViews,
        // which reads it.
        subscription = (MembershipResponse.Subscriptions) Parcels.unwrap(getIntent().getParcelableExtra("select_ride_plan_details_response"));
        navExpected = getIntent().getBooleanExtra("is_nav_expected", false);
        initViews();
        showProgress();
        showSubscription();
    }

    /**
     * Inactive (non-auto-renew) state: renew is the only action offered, inside the now-visible
     * cancel button layout.
     */
    private void showInactiveState() {
        modifySubscriptionText.setVisibility(View.GONE);
        renewSubscriptionText.setVisibility(View.VISIBLE);
        cancelSubscriptionText.setVisibility(View.GONE);
        cancelButtonLayout.setVisibility(View.VISIBLE);
    }

    private boolean isValidResponse(MembershipResponse userSubscription) {
        if (userSubscription == null || !userSubscription.isValid()) {
            return false;
        }
        return true;
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void trackActivation(boolean success) {
        HashMap<String, String> params = buildUserStateMap();
        params.put("status", success ? "success" : "failure");
        params.put("pkg_id", subscription.currentPackageId);
        params.put("limited_plan", subscription.subscriptionHeader);
        Analytics.trackEvent("Select Plan Activated", params);
    }

    /**
     * Every path ends in one showMessage call: the server's header and text when the body parses,
     * blanks when fields are null, and an empty dialog for a missing body, unparseable JSON or a
     * null error.
     */
    private void handleError(VolleyError error) {
        if (error != null) {
            final NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                String errorString = new String(response.data);
                try {
                    HttpsErrorCodes responseErrorEntity = new Gson().fromJson(errorString, HttpsErrorCodes.class);
                    if (responseErrorEntity != null) {
                        // Null fields become empty strings so the dialog never receives null.
                        String headerCode = responseErrorEntity.getHeader() != null ? responseErrorEntity.getHeader() : "";
                        String textCode = responseErrorEntity.getText() != null ? responseErrorEntity.getText() : "";
                        showMessage(headerCode, textCode);
                    } else {
                        showMessage("", "");
                    }
                } catch (JsonSyntaxException ex) {
                    showMessage("", "");
                    return;
                }
            } else {
                showMessage("", "");
            }
            return;
        }
        showMessage("", "");
    }

    private void showMessage(String title, String message) {
        // Skipping the dialog while finishing avoids showing UI on an activity that is going away.
        if (!isFinishing()) {
            messageHelper.show(title, message);
        }
    }

    private void showTermsText(String terms) {
        // For an inactive plan the terms are shown as plain text with no link.
        if (!subscription.isActive) {
            tcText.setText(terms);
            return;
        }
        // Empty terms on an active plan leave the previous text in place.
        if (!TextUtils.isEmpty(terms)) {
            int color = ContextCompat.getColor(this, R.color.bright_blue);
            // the last four characters of the terms are shown as a link
            final int startIndexOfLink = terms.length() - 4;
            final Phrase messageFormatter = Phrase.from(getString(R.string.select_string_format));
            messageFormatter.put("arg_one", terms);
            messageFormatter.put("arg_two", getString(R.string.select_valid_text));
            Spannable message = com.lorvinor.customer.utils.StringUtils.createLinkSpannable(color, messageFormatter.format().toString(), startIndexOfLink, startIndexOfLink + 4, this);
            tcText.setText(message);
            tcText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the link from flashing a colored background when
            // tapped.
            tcText.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /**
     * Used only on the auto-renew path: expired hides both cancel and its layout, while active
     * shows them, and renew is always hidden because the modify label serves as renew there.
     */
    private void updateActionButtons(final boolean isExpired) {
        cancelSubscriptionText.setVisibility(isExpired ? View.GONE : View.VISIBLE);
        renewSubscriptionText.setVisibility(View.GONE);
        cancelButtonLayout.setVisibility(isExpired ? View.GONE : View.VISIBLE);
    }
}
