/*
 * Shows membership packages as swipeable cards and lets the user apply a coupon, then pay for a
 * package, change plan or start a trial. onCreate asks AppComponent for the package list under
 * this activity's TAG, and fetchPackagesCallback rebuilds the pager and restores the chosen
 * package by id. The pay button picks one of three server calls (plan change, trial or purchase),
 * each answered by its own ResultCallback field passed as a WeakReference. A purchase response
 * either completes at once, opens PayActivity, or hands off to PaymentFlowController, whose
 * results return through onActivityResult and onResponse. selectedIndex and selectedPackage are
 * shared state that the fetch callback and onPageSelected keep in step.
 */
package com.lorvinor.customer.select.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.PaymentCallbacks;
import com.lorvinor.customer.payments.utils.PaymentFlowController;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.MembershipResponse;
import com.lorvinor.customer.model.SelectData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.PaymentScreenData;
import com.lorvinor.customer.payments.models.OmBill;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.select.model.SelectPackagesResponse;
import com.lorvinor.customer.select.model.SelectPurchaseResponse;
import com.lorvinor.customer.select.model.PlanUpdateResponse;
import com.lorvinor.customer.select.model.TrialResponse;
import com.lorvinor.customer.ui.ApplyCouponFragment;
import com.lorvinor.customer.ui.widgets.DepthPageTransformer;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.HomeActivityResolver;
import yoda.utils.StringUtils;

/**
 * Acts as its own click, page-change, coupon and payment listener, so the views, the coupon
 * fragment and the payment controller all call back into this one instance.
 */
public class SelectMembershipPaymentActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        ApplyCouponFragment.OnApplyCouponListener, PaymentCallbacks {
    /**
     * Every network request is tagged with this value, so onStop can cancel all of them with one
     * cancelRequests call.
     */
    private static final String TAG = SelectMembershipPaymentActivity.class.getName();
    private RelativeLayout contentLayout;
    private PaymentFlowController paymentHandler;
    private TextView pkgDescView;
    private TextView ctaButton;
    private SelectApplyCoupon applyCouponView;
    /**
     * Position of the shown package in selectResponse.response. It starts at 0, so the first fetch
     * selects the first package.
     */
    private int selectedIndex = 0;
    private ViewPager pager;
    private MembershipPagerAdapter pagerAdapter;
    private SelectPackagesResponse selectResponse;
    private MembershipResponse membershipResponse;
    private String packageId;
    private String landingFlow;
    private Map<String, String> analyticsParams;

    /**
     * After a re-fetch this is replaced by the item with the same id from the new list, so its
     * voucher-dependent fields come from the latest response.
     */
    private SelectPackagesResponse.SelectPackage selectedPackage;

    private DialogHelper2 dialogHelper;
    private ProgressDialog progressDialog;

    /**
     * Membership snapshot taken in onCreate. It supplies the subscription state, the expire-soon
     * flag, analytics values and the benefits link.
     */
    private SelectData membershipData;
    private AppComponent sessionManager;
    /**
     * Together with isExpired and isRetailPlan, this decides in onClick whether the pay button
     * changes the plan or buys a package.
     */
    public boolean isSubscribed;
    public boolean isExpired;
    private boolean isRetailPlan;

    /**
     * Answers every loadPackages call. A failure shows the generic dialog, which finishes the
     * activity when dismissed because the screen has nothing to show.
     */
    private ResultCallback fetchPackagesCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            showDialog(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc), true);
        }

        @Override
        public void onSuccess(Object obj) {
            hideProgress();
            selectResponse = (SelectPackagesResponse) obj;
            if (selectResponse != null && selectResponse.isValid()) {
                contentLayout.setVisibility(View.VISIBLE);
                // With a package already chosen (after a coupon or refresh), it is looked up by id
                // in the new list. For example, previous id B with a new list [A, B, C] gives
                // selectedIndex 1. If the id is absent, the old object and index stay.
                if (selectedPackage != null) {
                    for (SelectPackagesResponse.SelectPackage item : selectResponse.response) {
                        if (item.id.equals(selectedPackage.id)) {
                            selectedPackage = item;
                            selectedIndex = selectResponse.response.indexOf(item);
                            break;
                        }
                    }
                } else {
                    // First load: nothing is chosen yet, so the package at selectedIndex
                    // (initially 0) is taken.
                    selectedPackage = selectResponse.response.get(selectedIndex);
                }
                if (selectedPackage != null) {
                    pkgDescView.setText(selectedPackage.pkgDescText);
                    setCtaText(selectedPackage.CTAText);
                    applyCouponView.bindVoucher(selectedPackage);
                }
                // A fresh adapter is built on every fetch so the cards show the new prices, and
                // setCurrentItem then puts the pager back on the chosen position.
                pagerAdapter = new MembershipPagerAdapter(SelectMembershipPaymentActivity.this, selectResponse.response);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(selectedIndex);
            } else {
                showDialog(getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc), true);
            }
        }
    };

    /**
     * Answers purchaseSelectPackage.
     */
    private ResultCallback paymentCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            // The response can arrive after the user has left, so nothing is shown on a closing
            // activity.
            if (isFinishing()) return;
            hideProgress();
            handleError(error);

        }

        @Override
        public void onSuccess(Object obj) {
            if (isFinishing()) return;
            hideProgress();
            SelectPurchaseResponse paymentData = (SelectPurchaseResponse) obj;
            // The controller is created before branching so onActivityResult and onDestroy can use
            // it later. The activity is passed both as context and as PaymentCallbacks, so its
            // success comes back through onResponse.
            paymentHandler = PaymentFlowController.create(SelectMembershipPaymentActivity.this, "ola_select", paymentData.paymentBreakup, "", SelectMembershipPaymentActivity.this);
            // When no debit is required, the returned membership is stored directly and the
            // congratulation screen opens without any payment step.
            if (!paymentData.debitRequired && paymentData.olaSelect != null) {
                sessionManager.getCustomerProfile().setSelectData(paymentData.olaSelect);
                Resources res = getResources();
                PaymentScreenData data = new PaymentScreenData();
                SelectDialogHelper.fillPaidDefaults(res, data);
                startActivity(SelectDialogHelper.createCongratsIntent(SelectMembershipPaymentActivity.this, data.header, data.subHeader, data.bottomText, data.ctaText));
            } else {
                // This path starts PayActivity for a result with request code 100, which
                // onActivityResult handles. The activity is kept out of recents.
                if (paymentData.omFlow) {
                    try {
                        Intent intent = new Intent(SelectMembershipPaymentActivity.this, PayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // The bill is passed as a JSON string of OmBill, so PayActivity has to
                        // read it back as that type.
                        intent.putExtra("bill", new Gson().toJson(paymentData.omBill, OmBill.class));
                        intent.putExtra("pass_type", "select");
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else {
                    // Otherwise the controller shows its own choice of payment modes.
                    paymentHandler.showModeOptions();
                }
            }
        }
    };

    /**
     * Answers changeSelectPackage. A valid result returns RESULT_OK to the caller and closes this
     * screen.
     */
    private ResultCallback activateCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            hideProgress();
            handleError(error);
        }

        @Override
        public void onSuccess(Object obj) {
            final PlanUpdateResponse activateResult = (PlanUpdateResponse) obj;
            if (activateResult != null && activateResult.isValid()) {
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Answers startSelectTrial.
     */
    private ResultCallback trialCallback = new ResultCallback() {

        @Override
        public void onFailure(Throwable error) {
            hideProgress();
            handleError(error);

        }

        @Override
        public void onSuccess(Object obj) {
            final TrialResponse trialResponse = (TrialResponse) obj;
            if (trialResponse != null && trialResponse.isValid()) {
                Sherlock.logEvent("Ola Select Free Trial Error");
                // The response's own texts go through fillTrialDefaults before the congratulation
                // intent is built from them.
                SelectDialogHelper.fillTrialDefaults(getResources(), trialResponse);
                startActivity(SelectDialogHelper.createCongratsIntent(SelectMembershipPaymentActivity.this, trialResponse.header, trialResponse.subHeader, trialResponse.bottomText, trialResponse.ctaText));
            } else {
                // A null or invalid response is routed into onFailure with a plain Throwable, so
                // handleError shows the generic dialog without closing the activity.
                onFailure(new Throwable("start_trial_response_failure"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_membership_payment);
        int margin = getResources().getInteger(R.integer.pass_margin);
        pager = (ViewPager) findViewById(R.id.select_membership_pager);
        // The margin resource in dp is doubled and converted to pixels. The negative page margin
        // then overlaps neighbouring pages so the side cards peek in. For example, margin 20 at
        // density 3.0 gives side 120 px and a page margin of -120.
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * margin, getResources().getDisplayMetrics());
        pager.setPageMargin(-side);
        // Keeps up to three pages on each side alive, so swiping between nearby packages does not
        // re-inflate cards.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.addOnPageChangeListener(this);
        applyCouponView = (SelectApplyCoupon) findViewById(R.id.select_apply_coupon_view);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        // Hidden until a package fetch succeeds. fetchPackagesCallback makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);

        if (getIntent() != null) {
            // Id of the package currently held. startPurchase uses it as the package being changed
            // from.
            packageId = getIntent().getStringExtra("current_package_id");
            isExpired = getIntent().getBooleanExtra("is_expired", false);
            isRetailPlan = getIntent().getBooleanExtra("is_retail_plan", false);
        }

        ctaButton = (TextView) findViewById(R.id.select_pay_now);
        ctaButton.setOnClickListener(this);
        pkgDescView = (TextView) findViewById(R.id.pkg_desc);

        TextView termsCondition = (TextView) findViewById(R.id.select_terms_conditions);
        int blueColor = ContextCompat.getColor(this, R.color.bright_blue);
        String mainCaption = getString(R.string.select_agreement_text);
        // Only the last three characters of the agreement text become a bright-blue link.
        // LinkMovementMethod is needed for that span to receive taps.
        termsCondition.setText(com.lorvinor.customer.utils.StringUtils.createLinkSpannable(blueColor, mainCaption, mainCaption.length() - 3, mainCaption.length(), this));
        termsCondition.setMovementMethod(LinkMovementMethod.getInstance());
        termsCondition.setHighlightColor(Color.TRANSPARENT);
        TextView benefits = (TextView) findViewById(R.id.see_more_benefits);
        benefits.setOnClickListener(this);

        // sessionManager must be set before loadPackages, which uses it. Empty voucher and package
        // id request the default list.
        sessionManager = AppComponent.getInstance(this);
        loadPackages("", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialogHelper = new DialogHelper2(this);
        // Not cancelable, so the user cannot dismiss it while a request is running. It is shown
        // right after setup and hidden by the callbacks.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_background));
        progressDialog.setCancelable(false);

        membershipData = sessionManager.getCustomerProfile().getSelectData();
        if (membershipData != null) {
            isSubscribed = membershipData.isSubscribed;
        }

        showProgress();
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The page-shown event is sent only when a non-empty LandingFlow extra is present.
                // utm_source is added only when the deep-link info has one.
                if (StringUtils.isNotEmpty(extras.getString("LandingFlow"))) {
                    landingFlow = extras.getString("LandingFlow");
                    HashMap<String, String> analyticsPayload = new HashMap<>();
                    analyticsPayload.put("LandingFlow", landingFlow);
                    analyticsPayload.put("User State", com.lorvinor.customer.utils.StringUtils.getUserState(membershipData));
                    String campaignSource = sessionManager.getDeepLinkInfo().getUtmSource();
                    if (campaignSource != null) {
                        analyticsPayload.put("utm_source", campaignSource);
                    }
                    Analytics.trackEvent("Select Payment Page Shown", analyticsPayload);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // paymentHandler exists only after a purchase response, so the sheet is dismissed only in
        // that case.
        if (paymentHandler != null) {
            paymentHandler.dismissSheet();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request made with TAG while the activity is stopped.
        sessionManager.cancelRequests(TAG);
    }

    /**
     * A forced refresh reloads the default list without a voucher. Otherwise it re-fetches with
     * the selected package's voucher code and id, which needs selectedPackage to be set by an
     * earlier successful fetch.
     */
    public void refreshPackages(boolean isForced) {
        if (isForced) {
            loadPackages("", "");
        } else {
            loadPackages(selectedPackage.voucherCode, selectedPackage.id);
        }
    }

    public void openWebView(String title, String url) {
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("activity_tittle", title);
        intent.putExtra("launch_url", url);
        startActivity(intent);
    }

    /**
     * analyticsParams is filled only by trackPayClick, so this event fires only for payments
     * started through the purchase path.
     */
    private void trackSuccessfulPayment() {
        if (analyticsParams != null) {
            Analytics.trackEvent("Select Successful Payment", analyticsParams);
        }
    }

    /**
     * Success callback from PaymentFlowController. The JSON is parsed into MembershipResponse. A
     * present membership is stored and flagged for notification, then either returned as RESULT_OK
     * to a calling SelectMembershipActivity or followed by the congratulation screen. A null parse
     * result shows a dialog that opens the home screen.
     */
    @Override
    public void onResponse(JsonObject resultJson) {
        membershipResponse = new Gson().fromJson(resultJson.toString(), MembershipResponse.class);
        if (membershipResponse != null) {
            SelectData membershipData = membershipResponse.response;
            if (membershipData != null && sessionManager.getCustomerProfile() != null) {
                trackSuccessfulPayment();
                sessionManager.getCustomerProfile().setSelectNotify(true);
                sessionManager.getCustomerProfile().setSelectData(membershipData);
                // getCallingActivity is non-null only when this activity was started with
                // startActivityForResult.
                if (getCallingActivity() != null && getCallingActivity().getClassName().equals(SelectMembershipActivity.class.getName())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    startActivity(SelectDialogHelper.createCongratsIntent(this, getString(R.string.congratulations), getString(R.string.select_congrats_paid_text), getString(R.string.select_congrats_paid_bottom_text), getString(R.string.select_got_it)));
                }
            }
        } else {
            showErrorDialogAndExit(getString(R.string.select_member_activated_header), getString(R.string.select_member_activated_text));
        }
    }

    /**
     * isExpireSoon defaults to false when there is no stored membership. It is sent with the
     * package id and the coupon code currently in the coupon view.
     */
    private void subscribeToPackage(SelectPackagesResponse.SelectPackage result) {
        boolean isExpireSoon = false;
        if (membershipData != null) {
            isExpireSoon = membershipData.isExpireSoon;
        }
        sessionManager.purchaseSelectPackage(new WeakReference<ResultCallback>(paymentCallback),
                result.id, applyCouponView.couponCode, isExpireSoon, TAG);
    }

    /**
     * Changes the plan from packageId to the chosen package id. activateCallback receives the
     * answer.
     */
    private void startPurchase(final SelectPackagesResponse.SelectPackage result) {
        sessionManager.changeSelectPackage(new WeakReference<ResultCallback>(activateCallback),
                packageId, result.id, applyCouponView.couponCode, TAG);
    }

    /**
     * All package fetches (first load, coupon, refresh) go through here and are answered by
     * fetchPackagesCallback.
     */
    private void loadPackages(String voucherCode, String pkgId) {
        sessionManager.fetchSelectPackages(new WeakReference<ResultCallback>(fetchPackagesCallback),
                TAG, voucherCode, pkgId);
    }

    /**
     * With shouldDismissOnClose true, dismissing the dialog closes the activity. This is used for
     * failed package loads. Payment errors pass false so the user can try again. Nothing is shown
     * while finishing.
     */
    public void showDialog(final String header, final String text, final boolean shouldDismissOnClose) {
        if (!isFinishing()) {
            dialogHelper.showMessage(header, text);
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    if (shouldDismissOnClose) finish();
                }
            });
        }

    }

    /**
     * Unlike showDialog, dismissing this dialog opens the home screen with the from_select extra
     * instead of closing the activity.
     */
    private void showErrorDialogAndExit(final String header, final String body) {
        if (!isFinishing()) {
            dialogHelper.showMessage(header, body);
            dialogHelper.setDismissListener(new DialogHelper2.DismissListener() {
                @Override
                public void onDismiss() {
                    openLandingActivity();
                }
            });
        }

    }

    private void openLandingActivity() {
        Intent homeScreenIntent = new Intent(this, HomeActivityResolver.getHomeActivity(this));
        homeScreenIntent.putExtra("from_select", true);
        startActivity(homeScreenIntent);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The isShowing checks here and in hideProgress make repeated show or hide calls harmless.
     */
    public void showProgress() {
        if (progressDialog.isShowing()) return;
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * For the pay button, progress is shown first and the package is read from selectedIndex. A
     * retail plan that is subscribed and not expired goes to the plan change; every other case
     * goes to handlePurchase.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_more_benefits:
                showBenefits();
                break;
            case R.id.select_pay_now:
                showProgress();
                if (selectResponse != null && selectResponse.isValid()) {
                    SelectPackagesResponse.SelectPackage result = selectResponse.response.get(selectedIndex);
                    if (isRetailPlan && isSubscribed && !isExpired) {
                        startPurchase(result);
                        trackUpdatePlanClick();
                    } else {
                        handlePurchase(result);
                    }
                }
                break;
            case R.id.select_terms_conditions:
                showTerms();
        }
    }

    private void trackUpdatePlanClick() {
        if (membershipData != null) {
            HashMap<String, String> payload = new HashMap<>();
            payload.put("is_subscribed", membershipData.isSubscribed ? "true" : "false");
            payload.put("is_expired", membershipData.isExpired ? "true" : "false");
            payload.put("membership_type", membershipData.mMembershipType);
            Analytics.trackEvent("Update Plan Clicked", payload);
        }
    }

    /**
     * A non-empty voucherType other than DISCOUNT (compared case-insensitively) starts a trial for
     * selectedPackage. For example, discount or an empty type still buys through
     * subscribeToPackage, after the pay-click analytics are recorded.
     */
    private void handlePurchase(SelectPackagesResponse.SelectPackage result) {
        if (!TextUtils.isEmpty(selectedPackage.voucherType) && !"DISCOUNT".equalsIgnoreCase(selectedPackage.voucherType)) {
            sessionManager.startSelectTrial(new WeakReference<ResultCallback>(trialCallback),
                    TAG, selectedPackage.id, applyCouponView.couponCode);
        } else {
            trackPayClick(result);
            subscribeToPackage(result);
        }
    }

    /**
     * Reloads the packages with the chosen voucher. The fetch callback re-matches selectedPackage
     * by id. onBackPressed then removes the coupon fragment.
     */
    @Override
    public void onCouponSelected(String voucherCode, String pkgId) {
        loadPackages(voucherCode, "");
        onBackPressed();
    }

    /**
     * Keeps the index, the package, the coupon view, the CTA and the description in step with the
     * swiped card.
     */
    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        selectedPackage = pagerAdapter.packages.get(position);
        applyCouponView.bindVoucher(selectedPackage);
        if (selectedPackage != null) {
            setCtaText(selectedPackage.CTAText);
            pkgDescView.setText(selectedPackage.pkgDescText);
        }
    }

    /**
     * Volley errors may carry a server message and go to handleVolleyError. Any other error shows
     * the generic dialog. Neither path finishes the activity.
     */
    private void handleError(Throwable error) {
        if (error instanceof VolleyError) {
            VolleyError err = (VolleyError) error;
            handleVolleyError(err, getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc));
        } else {
            showDialog(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc), false);
        }
    }

    /**
     * The error body is decoded with the platform default charset and parsed as HttpsErrorCodes. A
     * missing header or text falls back to the matching default, and malformed JSON shows both
     * defaults.
     */
    private void handleVolleyError(VolleyError error, final String defaultHeader, final String defaultText) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String response = new String(error.networkResponse.data);
            try {
                HttpsErrorCodes errResponse = new Gson().fromJson(response, HttpsErrorCodes.class);
                if (errResponse != null) {
                    final String header = errResponse.getHeader() != null ? errResponse.getHeader() : defaultHeader;
                    final String text = errResponse.getText() != null ? errResponse.getText() : defaultText;
                    showDialog(header, text, false);
                }
            } catch (JsonSyntaxException jse) {
                showDialog(defaultHeader, defaultText, false);
            }

        } else {
            showDialog(defaultHeader, defaultText, false);
        }
    }

    /**
     * Request 100 is the PayActivity launched in paymentCallback. Request 101 always stops the
     * controller's loading state. For 111 and 112, a cancelled result only stops loading; any
     * other result goes to the controller as CPP, and the expiry intro flags are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 104 marks a failed transaction, 105 a cancelled one.
        switch (requestCode) {
            case 100:
                if (resultCode == 104) {
                    showDialog(getString(R.string.transaction_failure_header), getString(R.string.transaction_failure_desc), false);
                } else if (resultCode != 105) {
                    // Any result besides failed or cancelled goes to the controller as OM, and the
                    // expiry intro flags are then cleared.
                    paymentHandler.onActivityResult(data, "OM");
                    clearExpiryIntro();
                }
                break;
            case 101:
                paymentHandler.setLoading(false);
                break;
            case 111:
            case 112:
                if (resultCode == 105) {
                    paymentHandler.setLoading(false);
                } else {
                    paymentHandler.onActivityResult(data, "CPP");
                    clearExpiryIntro();
                }
                break;
        }

    }

    /**
     * Sets both expiry intro flags to false in the default SharedPreferences. apply writes them
     * asynchronously.
     */
    private void clearExpiryIntro() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("expired_soon_select_intro", false);
        edit.putBoolean("expired_select_intro", false);
        edit.apply();
    }


    /**
     * While the coupon fragment is present, back removes it with a slide-down animation instead of
     * leaving the screen. onCouponSelected relies on this to close the fragment.
     */
    @Override
    public void onBackPressed() {
        Fragment ft = getSupportFragmentManager().findFragmentByTag("apply_coupon_fragment");
        if (ft != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slidedown, R.anim.slidedown);
            transaction.remove(ft);
            transaction.commit();
            // Runs the removal at once, so a second back press does not find the fragment again
            // and leaves the activity as expected.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * An empty CTA text falls back to the default button label.
     */
    private void setCtaText(String ctaText) {
        if (TextUtils.isEmpty(ctaText)) {
            ctaButton.setText(R.string.select_default_cta);
        } else {
            ctaButton.setText(selectedPackage.CTAText);
        }
    }

    /**
     * Uses the stored membership's benefits link when there is one, otherwise the terms URL
     * resource.
     */
    private void showBenefits() {
        String tittle = getString(R.string.ola_select_benefits_title);
        String url = getString(R.string.terms_and_condition);
        if (membershipData != null && membershipData.mBenefitsLink != null) {
            url = membershipData.mBenefitsLink;
        }
        openWebView(tittle, url);
    }

    /**
     * Reads the profile at tap time rather than the onCreate snapshot, so a membership stored
     * after a purchase supplies its own terms link.
     */
    private void showTerms() {
        String tittle = getString(R.string.select_t_c);
        String url = getString(R.string.terms_and_condition);
        UserProfile customerProfile = this.sessionManager.getCustomerProfile();
        if (customerProfile != null && customerProfile.getSelectData() != null && customerProfile.getSelectData().mTCLink != null) {
            url = customerProfile.getSelectData().mTCLink;
        }
        openWebView(tittle, url);
    }

    /**
     * Each missing value is replaced by N/A. The map stays in analyticsParams so
     * trackSuccessfulPayment can send the same values after payment.
     */
    private void trackPayClick(SelectPackagesResponse.SelectPackage result) {
        if (result != null) {
            analyticsParams = new HashMap<>();
            analyticsParams.put("Purchase Period", StringUtils.isNotEmpty(result.text) ? result.text : "N/A");
            analyticsParams.put("Amount", StringUtils.isNotEmpty(result.discountedAmount) ? result.discountedAmount : "N/A");
            analyticsParams.put("LandingFlow", StringUtils.isNotEmpty(landingFlow) ? landingFlow : "N/A");
            analyticsParams.put("Discount Value", StringUtils.isNotEmpty(result.offerText) ? result.offerText : "N/A");
            Analytics.trackEvent("Select Pay Button Clicked", analyticsParams);
        }
    }


    /**
     * One card per package. packages is the same list object as selectResponse.response and is
     * also read by onPageSelected to find the swiped package.
     */
    public static class MembershipPagerAdapter extends PagerAdapter {

        ArrayList<SelectPackagesResponse.SelectPackage> packages;
        Context context;
        LayoutInflater inflater;

        MembershipPagerAdapter(Context context, ArrayList<SelectPackagesResponse.SelectPackage> arrayList) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
            packages = arrayList;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The CardHolder is stored as the view's tag so it stays with the card. A null package or
         * inflater yields null instead of a page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (packages != null && packages.get(position) != null && inflater != null) {
                View itemView = inflater.inflate(R.layout.layout_select_payment_scroll, container, false);
                CardHolder cardHolder = new CardHolder(itemView, packages.get(position));
                itemView.setTag(cardHolder);
                container.addView(itemView);
                return itemView;
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

    }


    /**
     * Finds the card's views once and binds them to one package in the constructor.
     */
    private static class CardHolder {
        RelativeLayout ribbonLayout;
        SelectPackagesResponse.SelectPackage item;
        RelativeLayout discountLayout;
        TextView daysText;
        TextView amountText;
        TextView discountedAmountText;
        TextView descriptionText;
        TextView offerText;

        public CardHolder(View view, SelectPackagesResponse.SelectPackage item) {
            RelativeLayout packageDetails = (RelativeLayout) view.findViewById(R.id.rl_card);
            this.ribbonLayout = (RelativeLayout) view.findViewById(R.id.layout_ribbon);
            this.discountLayout = (RelativeLayout) view.findViewById(R.id.layout_discount_amount);
            this.daysText = (TextView) view.findViewById(R.id.days_text);
            this.amountText = (TextView) view.findViewById(R.id.amount_text);
            this.discountedAmountText = (TextView) view.findViewById(R.id.discounted_amount_text);
            this.descriptionText = (TextView) view.findViewById(R.id.description_text);
            this.offerText = (TextView) view.findViewById(R.id.txt_offer);
            this.item = item;
            bind();
        }

        /**
         * The original amount and discount layout appear only when offerText is non-empty, and the
         * ribbon shows that same text. INVISIBLE keeps the ribbon's space so cards line up. For
         * example, an offer text of 20% off shows the amount, the ribbon and the offer, while an
         * empty one shows only days, description and the discounted amount.
         */
        public void bind() {
            daysText.setText(item.text);
            descriptionText.setText(item.description);
            if (TextUtils.isEmpty(item.offerText)) {
                discountLayout.setVisibility(View.GONE);
            } else {
                amountText.setText(item.amount);
                discountLayout.setVisibility(View.VISIBLE);

            }
            if (StringUtils.isNotEmpty(item.discountedAmount)) {
                discountedAmountText.setText(item.discountedAmount);
            }
            if (item.offerText != null && !item.offerText.isEmpty()) {
                this.ribbonLayout.setVisibility(View.VISIBLE);
                this.offerText.setText(item.offerText);

            } else {
                this.ribbonLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

}
