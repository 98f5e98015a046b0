/*
 * Lets the user browse purchasable share passes for a city, apply a coupon or referral code, and
 * buy the selected pass. On create it fetches the package list for the session city, and
 * packageListCallback rebuilds the city spinner, the tabs and pager fragments, and the buy and
 * referral area from the response. Choosing another city, clearing a coupon or applying a
 * non-referral coupon feeds a new list through that same callback, and selectedPackageId lets the
 * previously chosen package be reselected afterwards. Buying goes through payCallback, which opens
 * a payment screen, starts a payment session or completes the purchase at once. Results from those
 * screens come back through onActivityResult or the payment callbacks and end in handlePurchase.
 */
package com.lorvinor.customer.share.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.OlaPassActivityDelegate;
import com.lorvinor.customer.app.OlaPassActivityCallbacks;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.checkout.helpers.OlaRideSession;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.intro.SelectViewPager;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.payments.models.OmBill;
import com.lorvinor.customer.payments.models.CardDetailResponse;
import com.lorvinor.customer.select.model.PassPaymentResponse;
import com.lorvinor.customer.share.models.NotifyPassPurchase;
import com.lorvinor.customer.share.models.CouponModel;
import com.lorvinor.customer.share.models.SharePassListResponse;
import com.lorvinor.customer.share.models.SharePassPackage;
import com.lorvinor.customer.share.models.PassPurchaseResponse;
import com.lorvinor.customer.share.ui.fragments.ReferralVerificationFragment;
import com.lorvinor.customer.share.ui.fragments.SharePassFragment;
import com.lorvinor.customer.ui.BaseActivity;
import com.lorvinor.customer.utils.DialogHelper2;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.sharepass.data.BookingRepository;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.models.DortarixSdkResponse;

import yoda.analytics.Analytics;
import com.squareup.phrase.Phrase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.utils.StringUtils;

public class ChooseSharePassActivity extends BaseActivity implements
        TabLayout.OnTabSelectedListener,
        ReferralVerificationFragment.CouponAppliedListener,
        View.OnClickListener,
        OlaPassActivityCallbacks {
    private static final String TAG = ChooseSharePassActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private SelectViewPager viewPager;
    private AppComponent appComponent;
    private BookingRepository passRepository;
    private DialogHelper2 dialogHelper;
    /**
     * Index of the city to select in the spinner after a list loads; it points into cities, which
     * may begin with the "Current City" entry.
     */
    private int selectedCityIndex = 0;
    private LoadingDialog loadingHelper;
    private Spinner citySpinner;
    private CityAdapter cityAdapter;
    private OlaRideSession paymentFlow;
    private Toolbar toolbar;
    private TextView referralActionText, limitText;
    private View referralView;
    private Button buyPassButton;
    private TextView referralPrompt;
    /**
     * appliedCoupon is the last code accepted by the verification fragment; selectedPackageId is
     * captured before a reload so the same package can be reselected in the new list.
     */
    private String appliedCoupon, passEntrySource, utmSource, selectedCity, selectedPackageId;
    private SharePassPagerAdapter pagerAdapter;
    /**
     * isReferralApplied is true only while the applied code was reported as a referral code; it
     * decides whether a coupon survives a city change and whether clearing it triggers a refetch.
     */
    private boolean isReferralApplied, isSpConfirmScreen;
    private PassPurchaseResponse purchaseResponse;
    /**
     * Backing list for the spinner; it is replaced by the server's city list on each successful
     * load.
     */
    private ArrayList<String> cities = new ArrayList<>();
    private View bottomLayout;
    /**
     * Receives coupon state from the pass fragments created with a km variant; fragments built
     * without variants get no listener.
     */
    private CouponStateListener couponListener = new CouponStateListener() {
        @Override
        public void onCouponStateChanged(boolean isVisible, String couponText) {
            // Non-empty text from the fragment overrides the prompt, and the action then offers to
            // clear; empty text falls back to the label that matches the stored coupon state.
            if (StringUtils.isNotEmpty(couponText)) {
                referralPrompt.setText(couponText);
                referralPrompt.setCompoundDrawablesWithIntrinsicBounds(isVisible ?
                        2131232126 : 2131232129, 0, 0, 0);
                TextView textView = referralActionText;
                Phrase formatter = Phrase.from(getString(R.string.space_string_pattern));
                formatter.put("arg_one", getString(R.string.clear));
                textView.setText(formatter.format());
            } else {
                updateCouponLabel();
            }
        }
    };

    /**
     * Shared by the initial load, city changes, coupon clearing and non-referral coupon
     * application, so every package list passes through the same rendering path. It is handed to
     * the repository inside a WeakReference, so this field is what keeps it reachable while the
     * activity lives.
     */
    private ResultCallback packageListCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            // A response that arrives while the activity is finishing is dropped before it touches
            // the views or dialogs.
            if (isFinishing()) return;
            loadingHelper.dismiss();
            ErrorMapper.showError(ErrorMapper.getErrorCodes(throwable), dialogHelper, ChooseSharePassActivity.this, true);
        }

        @Override
        public void onSuccess(Object o) {
            if (isFinishing()) return;
            loadingHelper.dismiss();
            SharePassListResponse listResponse = (SharePassListResponse) o;
            if (listResponse == null) return;
            if (listResponse.citiesList != null) {
                cities = listResponse.citiesList;
                // If the server's current city is one of the listed cities it is preselected;
                // otherwise a "Current City" entry is put at index 0 and selected, and the spinner
                // listener maps it back to the session city.
                if (cities.contains(listResponse.city)) {
                    selectedCityIndex = cities.indexOf(listResponse.city);
                } else {
                    selectedCityIndex = 0;
                    cities.add(0, "Current City");
                }
                populateCityList();
            }
            setupTabs(listResponse);
            bottomLayout.setVisibility(View.VISIBLE);
            // A list with at least one package shows the buy button; when the server disables
            // purchase the referral area is swapped for the reason text.
            if (listResponse.sharePassPackage != null && listResponse.sharePassPackage.size() > 0) {
                buyPassButton.setVisibility(View.VISIBLE);
                buyPassButton.setEnabled(!listResponse.isPurchaseDisabled);
                buyPassButton.setText(TextUtils.isEmpty(listResponse.ctaText) ?
                        getString(R.string.buy_this_pass) : listResponse.ctaText);
                if (listResponse.isPurchaseDisabled) {
                    referralView.setVisibility(View.GONE);
                    limitText.setText(listResponse.purchaseDisabledReason);
                    limitText.setVisibility(View.VISIBLE);
                } else {
                    referralView.setVisibility(View.VISIBLE);
                    limitText.setVisibility(View.GONE);
                }
                trackOptionsShown(true);
            } else {
                referralView.setVisibility(View.GONE);
                buyPassButton.setVisibility(View.GONE);
                limitText.setVisibility(View.GONE);
                trackOptionsShown(false);
            }
            // Runs after setupTabs, so the fragments it selects in are the ones just built for
            // this response.
            selectPackageTab(listResponse.sharePassPackage);
        }
    };
    private SpinnerTouchSelectListener spinnerListener = new SpinnerTouchSelectListener() {
        // Set on touch so that only selections made by the user reload the packages
        private boolean spinnerSelectState;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Calls to setSelection during populateCityList also reach this method, but the flag
            // is still false then, so they do not reload.
            if (spinnerSelectState) {
                spinnerSelectState = false;
                String city = parent.getItemAtPosition(position).toString();
                // The "Current City" entry is resolved to the session city before comparing, so
                // picking it when already on that city does nothing.
                if ("Current City".equals(city)) {
                    city = passRepository.getSessionInfo().getCity();
                }
                // A reload happens only when the chosen city differs from the one shown. A
                // referral code is kept across cities; any other coupon is dropped because it may
                // not apply to the new list.
                if (parent.getItemAtPosition(position) != null &&
                        StringUtils.isNotEmpty(selectedCity) && !selectedCity.equals(city)) {
                    selectedCity = city;
                    if (!isReferralApplied) {
                        appliedCoupon = null;
                    }
                    loadingHelper.show();
                    passRepository.fetchPassPackages(new WeakReference<>(packageListCallback), selectedCity, TAG);
                    // Remembered now, while the old fragments are still in the pager, so
                    // selectPackageTab can find the same package id in the new list.
                    selectedPackageId = getSelectedPackageId();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the spinner go on handling the touch and open its dropdown.
            spinnerSelectState = true;
            return false;
        }
    };
    /**
     * Handles the purchase request started from the buy button.
     */
    private ResultCallback payCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            loadingHelper.dismiss();
            // On failure the buy button stays disabled and the error text takes the place of the
            // referral area; it is enabled again only by a new package list or by the failure
            // result handled in onActivityResult.
            buyPassButton.setEnabled(false);
            HttpsErrorCodes errorCodes = ErrorMapper.getErrorCodes(throwable);
            if (errorCodes != null) {
                String errorMsg = errorCodes.getText() != null ?
                        errorCodes.getText() : getString(R.string.generic_failure_header);
                SharePassFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.setRulesVisibility(View.GONE);
                }
                limitText.setVisibility(View.VISIBLE);
                referralView.setVisibility(View.GONE);
                limitText.setText(errorMsg);
            }
        }

        @Override
        public void onSuccess(Object o) {
            loadingHelper.dismiss();
            try {
                PassPaymentResponse response = (PassPaymentResponse) o;
                // The session is kept in a field because onActivityResult and onDestroy use it
                // after this callback returns.
                paymentFlow = OlaRideSession.create(ChooseSharePassActivity.this, "ola_share_pass",
                        response.paymentBreakup, response.omDisabledMessage);
                // Three outcomes: a debit through PayActivity with request code 100, a debit
                // through the payment session, or no debit needed, in which case the response
                // already carries the purchase result.
                if (response.debitRequired) {
                    if (response.omFlow) {
                        Intent intent = new Intent(ChooseSharePassActivity.this, PayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        Gson gson = new Gson();
                        // The bill is passed as a JSON string built with Gson, since the extra is
                        // a plain string.
                        intent.putExtra("bill", gson.toJson(response.omBill, OmBill.class));
                        intent.putExtra("pass_type", "share");
                        startActivityForResult(intent, 100);
                    } else {
                        paymentFlow.startPayment();
                    }
                } else {
                    handlePurchase(response.notifyPassPurchase);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    private SharePassPackage getSelectedPackage() {
        SharePassFragment fragment = getCurrentFragment();
        return fragment != null ? fragment.getCurrentPass() : null;
    }

    /**
     * Returns null while the pager has no fragments, for example before the first list arrives;
     * otherwise the fragment at the pager's current index.
     */
    private SharePassFragment getCurrentFragment() {
        int count = pagerAdapter != null ? pagerAdapter.getCount() : 0;
        if (count < 1) return null;
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    private String getSelectedPackageId() {
        SharePassFragment fragment = getCurrentFragment();
        return fragment != null ? fragment.getCurrentPackageId() : null;
    }

    /**
     * The action label decides the branch: it reads either the apply text or the clear text, as
     * set by setReferralLabel and the coupon listener.
     */
    private void onReferralActionClicked() {
        // The label is trimmed before comparing so whitespace around the formatted text does not
        // defeat the match.
        if (getText(R.string.apply_here).equals(referralActionText.getText().toString().trim())) {
            showReferralVerification(null);
            Analytics.trackEvent("SP_Apply Coupon");
        } else {
            appliedCoupon = null;
            setReferralLabel(R.string.apply_here);
            // A non-referral coupon may have replaced the package list through onCouponApplied, so
            // clearing it reloads the plain list; a referral code never changed the list, so no
            // reload is needed.
            if (!isReferralApplied) {
                loadingHelper.show();
                passRepository.fetchPassPackages(new WeakReference<>(packageListCallback), selectedCity, TAG);
            }
            // Reset after the check above, which needs the value from before the clear.
            isReferralApplied = false;
            Analytics.trackEvent("SP_Clear Coupon");
        }
        selectedPackageId = getSelectedPackageId();
    }

    /**
     * Read on create and again for each new intent; extras that are absent fall back to empty
     * strings or false, and a missing bundle leaves the previous values.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            passEntrySource = bundle.getString("pass_entry_source", "");
            isSpConfirmScreen = bundle.getBoolean("sp_confirm_screen", false);
            utmSource = bundle.getString("sp_deep_link_utm_source", "");
        }
    }

    /**
     * Refills the adapter from cities and selects selectedCityIndex; this selection does not
     * reload packages because the spinner's touch flag is not set.
     */
    private void populateCityList() {
        cityAdapter.clear();
        cityAdapter.addAll(cities.toArray(new String[cities.size()]));
        cityAdapter.notifyDataSetChanged();
        citySpinner.setVisibility(View.VISIBLE);
        citySpinner.setSelection(selectedCityIndex);
    }


    /**
     * The clear label is shown only when a code is stored and it is a referral code; any other
     * case shows the apply label.
     */
    private void updateCouponLabel() {
        if (StringUtils.isNotEmpty(appliedCoupon) && isReferralApplied) {
            setReferralLabel(R.string.clear);
        } else {
            setReferralLabel(R.string.apply_here);
        }
    }

    /**
     * Coupon type is "NA" without a coupon, otherwise "Referral coupon" or "Other coupon"
     * according to isReferralApplied.
     */
    private void trackBuyClicked() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pass city", selectedCity);
        map.put("Coupon type", "NA");
        if (StringUtils.isNotEmpty(appliedCoupon)) {
            String type = isReferralApplied ? "Referral coupon" : "Other coupon";
            map.put("Coupon type", type);
        }
        Analytics.trackEvent("SP buy pass clicked", map);
    }

    /**
     * text must be R.string.apply_here or R.string.clear to change the prompt and icon; any other
     * id only changes the action text, which always shows the string for text through the shared
     * pattern.
     */
    private void setReferralLabel(int text) {
        switch (text) {
            case R.string.apply_here:
                referralPrompt.setText(R.string.got_an_invite);
                referralPrompt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.string.clear:
                referralPrompt.setText(R.string.referral_code_applied);
                referralPrompt.setCompoundDrawablesWithIntrinsicBounds(2131232126, 0, 0, 0);
                break;
        }
        TextView v = referralActionText;
        Phrase formatter = Phrase.from(getString(R.string.space_string_pattern));
        formatter.put("arg_one", getString(text));
        v.setText(formatter.format());
    }

    /**
     * Source and utm_source are sent only when non-empty; "options shown" is "yes" when packages
     * were listed and "no" otherwise.
     */
    private void trackOptionsShown(boolean shown) {
        HashMap<String, String> map = new HashMap<>();
        if (StringUtils.isNotEmpty(passEntrySource)) {
            map.put("source", passEntrySource);
        }
        if (StringUtils.isNotEmpty(utmSource)) {
            map.put("utm_source", utmSource);
        }
        if (shown) {
            map.put("options shown", "yes");
        } else {
            map.put("options shown", "no");
        }
        Analytics.trackEvent("SP pass options shown", map);
    }

    /**
     * code is null when the user opens the dialog by hand and holds a stored referral code when
     * called from onStart.
     */
    private void showReferralVerification(String code) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ReferralVerificationFragment fragment = ReferralVerificationFragment.newInstance(this, code, selectedCity);
        String tag = fragment.getClass().getSimpleName();
        // Skips adding a second copy when a fragment with this tag is already present, as when a
        // stored code arrives while the dialog is open.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slideup, R.anim.slidedown, R.anim.slideup, R.anim.slidedown);
            transaction.add(R.id.container, fragment, tag);
            // Added to the back stack so the back button closes the sheet rather than the
            // activity.
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 is the one used for PayActivity in payCallback.
            case 100: {
                // Result code 104 re-enables the buy button and shows a failure dialog that leaves
                // the activity open; 105 is ignored; any other result goes to the payment session
                // as "OM".
                if (resultCode == 104) {
                    buyPassButton.setEnabled(true);
                    showErrorDialog(getString(R.string.transaction_failure_header),
                            getString(R.string.transaction_failure_desc), false);
                } else if (resultCode != 105) {
                    paymentFlow.handleActivityResult(data, "OM");
                }
                break;
            }

            case 101:
                paymentFlow.refreshPaymentState();
                break;
            // For request codes 111 and 112, result code 105 only refreshes the session's state;
            // any other result is handled as "CPP".
            case 111:
            case 112: {
                if (resultCode == 105) {
                    paymentFlow.refreshPaymentState();
                } else {
                    paymentFlow.handleActivityResult(data, "CPP");
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.referral_action_text:
                onReferralActionClicked();
                break;

            case R.id.pay_now:
                loadingHelper.show();
                trackBuyClicked();
                // A coupon is sent only if it is a referral code or the selected package accepts
                // vouchers; otherwise the purchase goes out with a null code.
                String appliedCode = null;
                if (isReferralApplied) {
                    appliedCode = appliedCoupon;
                } else {
                    SharePassPackage pack = getSelectedPackage();
                    if (pack != null && pack.isVoucherApplicable) {
                        appliedCode = appliedCoupon;
                    }
                }
                passRepository.purchasePass(new WeakReference<>(payCallback),
                        getSelectedPackageId(), appliedCode, isReferralApplied, false,
                        passRepository.getSessionInfo().getSharePassProgramName(), TAG);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog is shown before the fetch so it covers the time until
        // packageListCallback dismisses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_share_pass);
        readIntentExtras();
        OlaApp app = (OlaApp) getApplication();
        appComponent = app.getAppComponent();
        passRepository = app.getAppComponent().getBookingRepository();
        dialogHelper = new DialogHelper2(this);
        loadingHelper = new LoadingDialog(this);
        loadingHelper.show();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (SelectViewPager) findViewById(R.id.pager);
        // The session city is the starting value of selectedCity, which the spinner listener
        // compares against on later changes.
        selectedCity = passRepository.getSessionInfo().getCity();
        passRepository.fetchPassPackages(new WeakReference<>(packageListCallback), selectedCity, TAG);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Paging is disabled, so pages change only through tab selection in onTabSelected.
        viewPager.setPagingEnabled(false);
        tabLayout.setOnTabSelectedListener(this);

        citySpinner = (Spinner) findViewById(R.id.spinner);
        cityAdapter = new CityAdapter(ChooseSharePassActivity.this, R.layout.monthly_report_spinner, cities);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(spinnerListener);
        // The same object serves as touch and selection listener, so its flag links a touch to the
        // selection that follows it.
        citySpinner.setOnTouchListener(spinnerListener);
        pagerAdapter = new SharePassPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        referralPrompt = (TextView) findViewById(R.id.referral_prompt);
        referralActionText = (TextView) findViewById(R.id.referral_action_text);
        referralView = findViewById(R.id.referral_view);
        referralActionText.setOnClickListener(this);
        limitText = (TextView) findViewById(R.id.limit_text);
        buyPassButton = (Button) findViewById(R.id.pay_now);
        buyPassButton.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session exists only after a purchase response, so it may still be null here.
        if (paymentFlow != null) {
            paymentFlow.release();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored as the activity's intent so readIntentExtras reads the new extras.
        setIntent(intent);
        readIntentExtras();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A stored referral code is used at most once: it is cleared before use so a later start
        // does not reopen the dialog for it.
        String refCode = appComponent.getUserPreferences().getSpRefCode();
        if (!TextUtils.isEmpty(refCode)) {
            appComponent.getUserPreferences().setSpRefCode(null);
            // The dialog opens only while the referral area is visible, so a code that arrives
            // while purchase is disabled or before the list loads is dropped.
            if (referralView.getVisibility() == View.VISIBLE) showReferralVerification(refCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every fetch and purchase here passes TAG, so this call can target all of them.
        passRepository.cancelRequests(TAG);
    }

    public void showErrorDialog(String header, String body, boolean finish) {
        if (isFinishing()) return;
        dialogHelper.showDialog(header, body);
        // When finish is true, dismissing the dialog also closes the activity.
        dialogHelper.setOnDismissAction(() -> {
            if (finish) finish();
        });
    }


    /**
     * Looks up selectedPackageId in the nested list (one inner list per tab) and selects its tab
     * and position; for example an id at packageList[1][2] selects tab 1 and package 2. Without a
     * match it selects the first package of the first tab, provided that list is non-empty.
     */
    private void selectPackageTab(ArrayList<ArrayList<SharePassPackage>> packageList) {
        if (packageList == null) {
            return;
        }
        boolean isPackageSelected = false;
        if (selectedPackageId != null) {
            for (int x = 0; x < packageList.size(); x++) {
                ArrayList<SharePassPackage> list = packageList.get(x);
                for (int y = 0; y < list.size(); y++) {
                    if (selectedPackageId.equals(list.get(y).packageId)) {
                        isPackageSelected = true;
                        if (tabLayout.getTabAt(x) != null) tabLayout.getTabAt(x).select();
                        pagerAdapter.getItem(x).selectPackage(y);
                        break;
                    }
                }
                // The inner break leaves only the inner loop, so this check stops the outer loop
                // once a match is found.
                if (isPackageSelected) {
                    break;
                }
            }
        }
        if (!isPackageSelected) {
            if (packageList.size() > 0 && packageList.get(0).size() > 0) {
                if (tabLayout.getTabAt(0) != null) tabLayout.getTabAt(0).select();
                pagerAdapter.getItem(0).selectPackage(0);
            }
        }
    }

    /**
     * Builds one tab and one fragment per km variant, hiding the tab bar when there is only one.
     * Without variants a single fragment is made with position -1 and no coupon listener.
     */
    private void setupTabs(SharePassListResponse passListResponse) {
        tabLayout.removeAllTabs();
        viewPager.removeAllViews();
        ArrayList<SharePassFragment> passFragments = new ArrayList<>();
        if (passListResponse.kmVariants != null && passListResponse.kmVariants.size() > 0) {
            if (passListResponse.kmVariants.size() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
            for (int i = 0; i < passListResponse.kmVariants.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(passListResponse.kmVariants.get(i)));
                passFragments.add(createPackageFragment(passListResponse, i, couponListener));
            }
        } else {
            passFragments.add(createPackageFragment(passListResponse, -1, null));
        }
        // The pager's getItemPosition returns POSITION_NONE, so this change makes it drop the old
        // pages and build the new fragments.
        pagerAdapter.setFragments(passFragments);
        pagerAdapter.notifyDataSetChanged();
    }

    private SharePassFragment createPackageFragment(SharePassListResponse response, int position, CouponStateListener
            couponListener) {
        SharePassFragment fragment = SharePassFragment.newInstance(position);
        fragment.setPassData(response, couponListener);
        return fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moving the pager first makes getCurrentFragment return the fragment for this tab, which
        // is then asked to report its voucher state.
        viewPager.setCurrentItem(tab.getPosition());
        SharePassFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.notifyVoucherState();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCouponApplied(String couponCode, CouponModel response) {
        isReferralApplied = response.isReferralCod;
        appliedCoupon = couponCode;
        setReferralLabel(R.string.clear);
        // A non-referral coupon can come with a repriced package list; it is rendered through
        // packageListCallback, as if it were a fresh fetch.
        if (!response.isReferralCod && response.packageListResponse != null) {
            if (packageListCallback != null) {
                packageListCallback.onSuccess(response.packageListResponse);
            }
        }
    }

    /**
     * Only a purchase that carries pass details opens the purchased screen and closes this one;
     * anything else shows a generic failure and stays here.
     */
    private void handlePurchase(NotifyPassPurchase passPurchased) {
        if (passPurchased != null && passPurchased.passDetails != null) {
            SharePassPurchasedActivity.launch(this, passPurchased, isSpConfirmScreen);
            finish();
        } else {
            showErrorDialog(getString(R.string.generic_failure_header),
                    getString(R.string.generic_failure_desc), false);
        }
    }

    @Override
    public void onPaymentResponse(JsonObject json) {
        Gson gson = new Gson();
        // The payment JSON is parsed into PassPurchaseResponse with Gson, and its purchased-pass
        // part goes through the same handling as a purchase that needed no debit.
        purchaseResponse = gson.fromJson(json.toString(), PassPurchaseResponse.class);
        if (purchaseResponse != null) {
            handlePurchase(purchaseResponse.passPurchased);
        }
    }

    /**
     * This and the payment callbacks below forward to the static delegate, passing this activity.
     */
    @Override
    public Fragment getPaymentFragment() {
        return OlaPassActivityDelegate.createPaymentFragment(this);
    }

    @Override
    public void onPaymentStarted() {
        OlaPassActivityDelegate.startPayment(this);
    }

    @Override
    public void onPaymentFinished() {
        OlaPassActivityDelegate.finishPayment(this);
    }

    @Override
    public void onPaymentResult(CardDetailResponse paymentResult) {
        OlaPassActivityDelegate.handlePaymentResult(this, paymentResult);
    }

    @Override
    public void onDortarixResponse(DortarixSdkResponse response) {
        OlaPassActivityDelegate.handleDortarixResponse(this, response);
    }

    @Override
    public void onPaymentFailure(Throwable throwable, HttpsErrorCodes errorCodes) {
    }

    @Override
    public boolean isPaymentInProgress() {
        return OlaPassActivityDelegate.checkPaymentInProgress(this);
    }

    private interface SpinnerTouchSelectListener extends View.OnTouchListener,
            AdapterView.OnItemSelectedListener {

    }

    public interface CouponStateListener {
        void onCouponStateChanged(boolean isVisible, String text);
    }

    /**
     * Holds the fragments given by setFragments and serves them by position, instead of creating
     * them in getItem.
     */
    private static class SharePassPagerAdapter extends FragmentStatePagerAdapter {
        private List<SharePassFragment> fragments = new ArrayList<>();

        public SharePassPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<SharePassFragment> passFragments) {
            fragments.clear();
            fragments.addAll(passFragments);
        }

        @Override
        public SharePassFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // Makes the pager recreate its pages whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Inner class, so getView can use the activity's layout inflater. It keeps its own reference
     * to the list it was given, which getCount and getView read.
     */
    public class CityAdapter extends ArrayAdapter<String> {

        private ArrayList<String> cities;

        public CityAdapter(Context context, int resource, ArrayList<String> list) {
            super(context, resource, list);
            cities = list;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            return super.getDropDownView(position, view, parent);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The closed spinner shows the city in a separate header layout, while the dropdown
            // rows use the resource set in onCreate.
            View v = getLayoutInflater().inflate(R.layout.layout_sharepass_spinner_headerview, parent, false);
            TextView selectedCityName = (TextView) v.findViewById(R.id.pass_city_name);
            selectedCityName.setText(cities.get(position));
            return v;
        }
    }

}
