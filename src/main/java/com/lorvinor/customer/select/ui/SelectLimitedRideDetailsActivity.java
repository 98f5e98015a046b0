/*
 * Shows one limited-ride subscription, passed in the intent as a Parceler-wrapped extra, and lets
 * the user activate or upgrade it. onCreate binds the views, sets the listeners and renders the
 * subscription. Activation goes through rideManager with a weakly referenced callback. On success
 * it either returns RESULT_OK with a message to the caller, when navigation is expected, or shows
 * a toast and refetches memberships to re-render the entry with the same package id. Upgrade opens
 * SelectMembershipPaymentActivity for a result, and requests tagged with TAG are cancelled in
 * onStop. Analytics events carry the user's select state.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.select.model.PlanUpdateResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.select.model.MembershipResponse;
import com.lorvinor.customer.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import com.squareup.phrase.Phrase;
import org.parceler.Parcels;
import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * This activity represents the details (benefits and other information)
 * about a limited ride package
 * It also lets the user activate the package or upgrade it when an upgrade is offered
 */
public class SelectLimitedRideDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the activate and fetchMemberships requests so onStop can cancel them together.
     */
    public static final String TAG = SelectLimitedRideDetailsActivity.class.getSimpleName();

    /**
     * App component used for the profile, the image loader's sibling services, network calls and
     * request cancellation.
     */
    private AppComponent rideManager;
    private UserProfile userData;
    private ImageLoader imageLoader;

    /**
     * Starts as the intent's subscription and is replaced by the matching entry after a membership
     * refetch.
     */
    private MembershipResponse.Subscriptions selectedSubscription;

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private TextView benefitView;
    private RelativeLayout benefitsLayout;
    private TextView expiryDaysText;
    private TextView expiredText;
    private TextView ridesLeftText;
    private TextView expiryDateText;
    private TextView activateText;
    private TextView upgradeText;
    private TextView footerText;
    private LinearLayout detailLayout;
    private NetworkImageView logoView;

    /**
     * True makes a successful activation return a result and finish; false keeps the screen open
     * and refreshes it.
     */
    private boolean navExpected;
    /**
     * Copied once in onCreate. It is the key for finding the refreshed subscription and the id
     * sent to the upgrade screen.
     */
    private String currentPackageId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_limited_ride_details);
        rideManager = ((OlaApp) getApplication()).getAppComponent();
        userData = rideManager.getCustomerProfile();
        // The extra must be present: its package id is read on the next line.
        selectedSubscription = Parcels.unwrap(getIntent().getParcelableExtra("select_ride_plan_details_response"));
        currentPackageId = selectedSubscription.currentPackageId;
        navExpected = getIntent().getBooleanExtra("is_nav_expected", false);
        imageLoader = AppComponent.from(this).imageLoader();
        bindViews();
        setListeners();
        // Rendering is synchronous, so the progress bar shows only briefly here; later network
        // calls show and hide it again.
        showProgress();
        renderSubscription();
        hideProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests tagged TAG; the callbacks also return early once the activity
        // is finishing.
        rideManager.cancel(TAG);
    }

    /**
     * This method creates the map object holding the user's select state,
     * to be passed for tracking
     */
    private HashMap<String, String> buildTrackingParams() {
        // A fresh map on each call, so callers can add their own keys without affecting other
        // events.
        HashMap<String, String> map = new HashMap<>();
        map.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(userData.getSelectData()));
        return map;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        benefitView = (TextView) findViewById(R.id.membership_benefit_txt);
        expiryDaysText = (TextView) findViewById(R.id.membership_expiry_days_txt);
        expiredText = (TextView) findViewById(R.id.membership_expired_txt);
        ridesLeftText = (TextView) findViewById(R.id.rides_left_txt);
        expiryDateText = (TextView) findViewById(R.id.expiry_date_txt);
        activateText = (TextView) findViewById(R.id.activate_txt);
        upgradeText = (TextView) findViewById(R.id.upgrade_txt);
        benefitsLayout = (RelativeLayout) findViewById(R.id.view_select_benefits_layout);
        logoView = (NetworkImageView) findViewById(R.id.logo_limited_plan_img);
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        footerText = (TextView) findViewById(R.id.footer_txt);

    }

    /**
     * Progress stays visible until a callback hides it. activateCallback is a field, so the weak
     * reference stays reachable while the activity lives.
     */
    private void activatePlan() {
        showProgress();
        rideManager.activate(new WeakReference<ResultCallback>(activateCallback), TAG, selectedSubscription.currentPackageId);
    }


    /**
     * Each branch ends the pending state, by hiding progress, finishing, or handing over to the
     * membership refetch, except when the activity is already finishing.
     */
    ResultCallback activateCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }

            hideProgress();
            trackActivation(false);
        }

        @Override
        public void onSuccess(Object object) {
            if (isFinishing()) {
                return;
            }
            PlanUpdateResponse response = (PlanUpdateResponse) object;
            // A null or invalid response is tracked as a failure, the same as onFailure.
            if (response != null && response.isValid()) {
                trackActivation(true);
                if (navExpected) {
                    hideProgress();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("message", getString(R.string.select_activate_success));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    // The progress bar is left visible here; membershipCallback hides it when the
                    // refetch completes.
                    Toast.makeText(getApplicationContext(), getString(R.string.select_activate_success), Toast.LENGTH_LONG).show();
                    rideManager.fetchMemberships(new WeakReference<ResultCallback>(membershipCallback), TAG);
                }
            } else {
                hideProgress();
                trackActivation(false);
            }
        }
    };


    /**
     * Request code 1 is the one onActivityResult checks.
     */
    private void openUpgrade() {
        Intent intent = new Intent(this, SelectMembershipPaymentActivity.class);
        intent.putExtra("current_package_id", currentPackageId);
        intent.putExtra("is_expired", selectedSubscription.isExpired);
        intent.putExtra("is_retail_plan", selectedSubscription.isRetailPlan);
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing when there is no subscription. It can run again after a refetch and rewrites
     * each shown field.
     */
    private void renderSubscription() {
        if (selectedSubscription != null) {
            toolbar.setTitle(selectedSubscription.subscriptionHeader);
            // The logo is hidden for expired plans and for plans without a logo URL.
            if (selectedSubscription.isExpired || TextUtils.isEmpty(selectedSubscription.logoUrl)) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageUrl(selectedSubscription.logoUrl, imageLoader);
            }

            ridesLeftText.setText(selectedSubscription.ridesLeft);
            expiryDateText.setText(selectedSubscription.expiryDate);

            // The header goes to exactly one of the two text views; the other view's visibility is
            // not changed here.
            if (selectedSubscription.isExpired) {
                expiredText.setVisibility(View.VISIBLE);
                expiredText.setText(selectedSubscription.header);
            } else {
                expiryDaysText.setVisibility(View.VISIBLE);
                expiryDaysText.setText(selectedSubscription.header);
            }
            // Activate is offered only for a plan that is neither active nor expired.
            if (selectedSubscription.isActive || selectedSubscription.isExpired) {
                activateText.setVisibility(View.GONE);
            } else {
                activateText.setVisibility(View.VISIBLE);
            }
            upgradeText.setVisibility(selectedSubscription.canUpgrade ? View.VISIBLE : View.GONE);
            renderBenefits();
            renderFooter(selectedSubscription.tncText);
        }
    }

    /**
     * Only the first entry of detailsList is rendered. The section is hidden when the list is null
     * or empty or the plan is expired.
     */
    private void renderBenefits() {
        if (selectedSubscription.detailsList == null || selectedSubscription.detailsList.isEmpty()
                || selectedSubscription.isExpired) {
            benefitView.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            return;
        }
        benefitView.setVisibility(View.VISIBLE);
         detailLayout.setVisibility(View.VISIBLE);
         View scrollItemView = LayoutInflater.from(this).inflate(R.layout.membership_feature_layout, null, false);
         TextView title = (TextView) scrollItemView.findViewById(R.id.title);
         TextView value = (TextView) scrollItemView.findViewById(R.id.value);
         TextView benefit = (TextView) scrollItemView.findViewById(R.id.benefit);
         TextView listView = (TextView) scrollItemView.findViewById(R.id.seelist);

         title.setText(selectedSubscription.detailsList.get(0).title);

         if (TextUtils.isEmpty(selectedSubscription.detailsList.get(0).value)) {
             value.setVisibility(View.GONE);
         } else {
             value.setVisibility(View.VISIBLE);
             value.setText(selectedSubscription.detailsList.get(0).value);
         }
         if (StringUtils.isNotEmpty(selectedSubscription.detailsList.get(0).benefit)) {
             benefit.setVisibility(View.VISIBLE);
             benefit.setText(selectedSubscription.detailsList.get(0).benefit);
         } else {
             benefit.setVisibility(View.GONE);
         }

         if (StringUtils.isNotEmpty(selectedSubscription.detailsList.get(0).benefitLink)) {
             listView.setVisibility(View.VISIBLE);
             listView.setText(selectedSubscription.detailsList.get(0).benefitText);
             listView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     CommonWebViewActivity.start(SelectLimitedRideDetailsActivity.this, selectedSubscription.detailsList.get(0).title,
                             selectedSubscription.detailsList.get(0).benefitLink);
                 }
             });

         } else {
             listView.setVisibility(View.GONE);
         }
         // Clearing first makes a re-render after a refetch replace the item instead of adding a
         // second one.
         detailLayout.removeAllViews();
         detailLayout.addView(scrollItemView);
     }

    private void setListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // footerText gets no listener here; renderFooter passes this activity to
        // createLinkSpannable for the footer link.
        activateText.setOnClickListener(this);
        upgradeText.setOnClickListener(this);
        benefitsLayout.setOnClickListener(this);

    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * This method tracks benefits clicked event with subscription
     * parameters
     */
    private void trackBenefitsClick() {
        // Adds the package id, the plan header and a fixed page name to the user-state map.
        HashMap<String, String> params = buildTrackingParams();
        params.put("pkg_id", selectedSubscription.currentPackageId);
        params.put("limited_plan", selectedSubscription.subscriptionHeader);
        params.put("Page", "pack_details");
        Analytics.trackEvent("Ola Select Benefits Link Clicked", params);
    }

    /**
     * This method tracks activation response based on status
     *
     * @param isSuccess activation attempt success status
     */
    private void trackActivation(boolean isSuccess) {
        // Records success or failure with the package id and plan header of the current
        // subscription.
        HashMap<String, String> params = buildTrackingParams();
        params.put("status", isSuccess ? "success" : "failure");
        params.put("pkg_id", selectedSubscription.currentPackageId);
        params.put("limited_plan", selectedSubscription.subscriptionHeader);
        Analytics.trackEvent("Select Plan Activated", params);
    }

    /**
     * Handles the membership refetch that follows a successful activation.
     */
    private ResultCallback membershipCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable error) {
            if (isFinishing()) {
                return;
            }

            hideProgress();
            // On failure the activate option is hidden, because the plan activation itself already
            // succeeded.
            activateText.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Object object) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            MembershipResponse response = (MembershipResponse) object;
            if (isResponseValid(response)) {
                for (MembershipResponse.Subscriptions sub : response.subscriptionsList) {
                    // Matching is by the package id captured in onCreate; with no match, the
                    // earlier rendering stays as it is.
                    if (currentPackageId.equals(sub.currentPackageId)) {
                        selectedSubscription = sub;
                        renderSubscription();
                        break;
                    }
                }

            }
        }
    };

    /**
     * This method sets the tnc text in the footer of the activity
     * If tc link is present, the click will redirect to external web view
     *
     * @param tcText terms text shown in the footer
     */
    private void renderFooter(String tcText) {
        // Only an active plan gets the linked, formatted footer. An active plan with empty text
        // leaves the footer unchanged, and an inactive plan shows the text as is.
        if (selectedSubscription.isActive) {
            if (!TextUtils.isEmpty(tcText)) {
                int linkColor = ContextCompat.getColor(this, R.color.bright_blue);

                Phrase formatter = Phrase.from(getString(R.string.select_string_format));
                formatter.put("arg_one", tcText);
                formatter.put("arg_two", getString(R.string.select_valid_text));

                // The span offsets come from tcText alone: for a 12-character tcText the span
                // covers indices 8 to 12 of the formatted string, which are tcText's last four
                // characters when arg_one opens the format.
                Spannable spanText = com.lorvinor.customer.utils.StringUtils.createLinkSpannable(linkColor, formatter.format().toString(),
                        tcText.length() - 4, tcText.length(), this);

                footerText.setText(spanText);
                footerText.setMovementMethod(LinkMovementMethod.getInstance());
                footerText.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            footerText.setText(tcText);
        }
    }

    private boolean isResponseValid(MembershipResponse response) {
        // True only for a non-null response whose isValid is true.
        return response == null || !response.isValid() ? false : true;
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Only an OK result from the upgrade screen (request 1) closes this screen. It first opens
        // SelectRidePlansActivity unless the caller expects to handle navigation.
        if (requestcode == 1) {
            if (resultcode == Activity.RESULT_OK) {
                if (!navExpected) {
                    startActivity(new Intent(this, SelectRidePlansActivity.class));
                }
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Benefits and footer clicks open a web view only when their link
        // is non-empty.
        switch (view.getId()) {
            case R.id.activate_txt: {
                activatePlan();
                break;
            }
            case R.id.upgrade_txt: {
                openUpgrade();
                break;
            }
            case R.id.view_select_benefits_layout: {
                //Benefits are loaded in web view
                trackBenefitsClick();
                if (StringUtils.isNotEmpty(selectedSubscription.benefitsLink)) {
                    CommonWebViewActivity.start(this, selectedSubscription.subscriptionHeader, selectedSubscription.benefitsLink);
                }
                break;
            }
            case R.id.footer_txt: {
                //TC to be loaded in web view
                if (StringUtils.isNotEmpty(selectedSubscription.tncLink)) {
                    CommonWebViewActivity.start(this, getString(R.string.terms_conditions), selectedSubscription.tncLink);
                }
                break;
            }
        }
    }
}
