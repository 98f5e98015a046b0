/*
 * Screen for choosing a pass package, shown as one tab per package group. onCreateView picks a
 * continue button based on the utm source, sets up the pager adapter and loading dialog, then
 * requests packages with the user's location, pass type and city. A successful response is stored
 * in passPackages. onPackagesLoaded then builds one ChooseOlaPassListFragment per group, selects
 * the default tab and records the default values for analytics. A failure shows an error dialog,
 * and dismissing it leaves the screen. Continue either opens OlaPassBuyActivity for the selected
 * package or shows the response's alert. A result with a package id is passed up with code 222,
 * and the screen closes.
 */
package com.lorvinor.customer.olapass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.olapass.OlaPassPackagePrice;
import com.lorvinor.customer.model.olapass.PackageDetails;
import com.lorvinor.customer.model.olapass.PackageGroup;
import com.lorvinor.customer.model.olapass.PackagesAlertInfo;
import com.lorvinor.customer.model.olapass.PassPackageResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.api.OlaPassService;
import com.lorvinor.customer.progress.dialog.LoadingDialog;
import com.lorvinor.customer.ui.BackPressListener;
import com.lorvinor.customer.utils.DialogHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import com.ixtatix.network.ResponseCallback;
import yoda.model.olapass.FareInfo;
import yoda.rearch.core.base.BaseFragment;
import yoda.utils.StringUtils;

public class ChooseOlaPassFragment extends BaseFragment implements View.OnClickListener, BackPressListener {

    public static final String TAG = ChooseOlaPassFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button continueButton;
    /**
     * Set only by a successful packages response; the continue clicks and showAlert read
     * ctaEnabled and alertInfo from it.
     */
    private PassPackageResponse passPackages;

    private PassPagerAdapface pagerAdapface;
    private Toolbar toolbar;
    private LoadingDialog loadingDialog;
    private AppComponent appComponent;
    private OlaPassService passApiService;
    private DialogHelper2 alertDialog;
    /**
     * Read from the "utm_source" argument, which newInstance does not put, so it is set only if
     * the caller adds that key itself. The value "add_to_fare" switches which continue button is
     * used.
     */
    private String utmSource;

    private String passType;
    private String city;
    private String entryPoint;

    /**
     * These four are filled by onPackagesLoaded from the default group and its selected package.
     * The analytics methods report them as "NA" while they are null or empty.
     */
    private String defaultKm;
    private String defaultRides;
    private String passCity;
    private String discountedPrice;

    /**
     * Handles the pass packages response.
     */
    private ResponseCallback<PassPackageResponse, HttpsErrorCodes> packageCallback = new ResponseCallback<PassPackageResponse, HttpsErrorCodes>() {
        @Override
        public void onFailure(Throwable error, HttpsErrorCodes errorBody) {
            // The dialog was shown by fetchPackages, so it is hidden first on both the failure and
            // success paths.
            loadingDialog.hide();
            // Prefers the server's header and text, and falls back to the generic failure strings
            // when there is no error body.
            if (errorBody != null) {
                showErrorDialog(errorBody.getHeader(), errorBody.getText());
            } else {
                showErrorDialog(getActivity().getResources().getString(R.string.generic_failure_header),
                        getActivity().getResources().getString(R.string.generic_failure_desc));
            }
        }

        @Override
        public void onSuccess(PassPackageResponse packageResponse) {
            loadingDialog.hide();
            // A null response only hides the dialog: no pages are built and passPackages stays
            // unset.
            if (packageResponse != null) {
                passPackages = packageResponse;
                onPackagesLoaded(packageResponse);
            }
        }
    };

    /**
     * These argument keys are the ones onCreate reads back.
     */
    public static ChooseOlaPassFragment newInstance(String passType, String city, String entryPoint) {
        ChooseOlaPassFragment fragment = new ChooseOlaPassFragment();
        Bundle args = new Bundle();
        args.putString("pass_type", passType);
        args.putString("city", city);
        args.putString("entry_point", entryPoint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the pass arguments passed to the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appComponent = ((OlaApp) getActivity().getApplication()).getAppComponent();
        alertDialog = new DialogHelper2(getActivity());
        if (getArguments() != null) {
            passType = getArguments().getString("pass_type");
            city = getArguments().getString("city");
            entryPoint = getArguments().getString("entry_point");
            utmSource = getArguments().getString("utm_source");
        }
        CustomerSession appConfig = CustomerSession.getInstance(requireActivity());
        appConfig.isNewAppEnabled();
    }

    /**
     * This call is made to fetch the available olapass packages for a specific pass type
     */
    private void fetchPackages() {
        // The service is looked up once, then reused on later fetches.
        if (passApiService == null) {
            passApiService = appComponent.getService(OlaPassService.class);
        }
        Map<String, String> params = new HashMap<>();
        UserProfile customerProfile = appComponent.getCustomerProfile();
        if (customerProfile != null && customerProfile.getUserLocation() != null) {
            String userLat = String.valueOf(customerProfile.getUserLocation().getLatitude());
            String userLong = String.valueOf(customerProfile.getUserLocation().getLongitude());
            params.put("user_lat", userLat);
            params.put("user_lng", userLong);
        } else {
            params.put("user_lat", "0.0");
            params.put("user_lng", "0.0");
        }
        // Null pass type or city is sent as an empty string, so the request always carries both
        // keys.
        params.put("pass_type", passType == null ? "" : passType);
        params.put("city", city == null ? "" : city);

        // The request is enqueued with its endpoint path, and packageCallback hides the loading
        // dialog on either outcome.
        passApiService.getPassPackages(params).enqueue("v1/ola_pass/pass_packages", packageCallback);
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_choose_ola_pass, container, false);

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = root.findViewById(R.id.packages_tab);
        viewPager = root.findViewById(R.id.choose_pass_pager);

        // In the add-to-fare flow, only continue_buy_pass_new is wired and visible; otherwise only
        // continue_buy_pass is. So continueButton is set only in the second case.
        if (isAddToFare()) {
            root.findViewById(R.id.continue_buy_pass_new).setOnClickListener(this);
            root.findViewById(R.id.continue_buy_pass).setVisibility(View.GONE);
            root.findViewById(R.id.continue_buy_pass_new).setVisibility(View.VISIBLE);
        } else {
            continueButton = root.findViewById(R.id.continue_buy_pass);
            root.findViewById(R.id.continue_buy_pass).setVisibility(View.VISIBLE);
            root.findViewById(R.id.continue_buy_pass_new).setVisibility(View.GONE);
            continueButton.setOnClickListener(this);
        }

        // The adapter starts empty; pages are added once packages load.
        pagerAdapface = new PassPagerAdapface(getActivity().getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapface);
        tabLayout.setupWithViewPager(viewPager, true);
        // Must be created before fetchPackages, which shows this dialog, and before the callback,
        // which hides it.
        loadingDialog = new LoadingDialog(getActivity());

        fetchPackages();
        return root;
    }

    /**
     * Handles the continue buttons.
     */
    @Override
    public void onClick(View view) {
        // Both buttons behave the same; they differ only in which layout variant is shown.
        switch (view.getId()) {
            case R.id.continue_buy_pass_new:
                // When the response disables the CTA, the server-supplied alert is shown instead
                // of the purchase screen.
                if (passPackages.ctaEnabled) {
                    openBuyPass();
                } else {
                    showAlert();
                }

                break;
            case R.id.continue_buy_pass:
                if (passPackages.ctaEnabled) {
                    openBuyPass();
                } else {
                    showAlert();
                }
                break;
        }
    }

    private boolean isAddToFare() {
        // equalsIgnoreCase returns false for a null utmSource, so a missing argument means the
        // normal flow.
        if ("add_to_fare".equalsIgnoreCase(utmSource)) {
            return true;
        }
        return false;
    }

    private void openBuyPass() {
        // getItem returns null for positions past the last page, hence the check.
        ChooseOlaPassListFragment fragment = (ChooseOlaPassListFragment) pagerAdapface.getItem(viewPager.getCurrentItem());
        if (StringUtils.isNotNull(fragment)) {
            PackageDetails packageDetails = fragment.getSelectedPackage();
            if (packageDetails != null) {
                Intent intent = new Intent(getActivity(), OlaPassBuyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("package_details", Parcels.wrap(packageDetails));
                bundle.putBoolean("from_recommended", false);
                bundle.putBoolean("from_renew", false);
                bundle.putString("utm_source", utmSource);
                intent.putExtras(bundle);
                // Request code 111 is the one onActivityResult checks for.
                startActivityForResult(intent, 111);
                // The page title, which is the group header, is reported as the selected KM.
                trackContinueClicked(fragment.getTitle(), packageDetails.noOfRides, packageDetails.city, formatPrice(packageDetails.price));
            }
        }
    }

    private void showAlert() {
        // Each alert field falls back to its own generic string. A response with a title but no
        // text therefore shows that title with the generic description.
        PackagesAlertInfo alertInfo = passPackages.alertInfo;
        if (alertInfo != null) {
            String title = StringUtils.isNotEmpty(alertInfo.alertTitle) ? alertInfo.alertTitle : getString(R.string.generic_failure_header);
            String text = StringUtils.isNotEmpty(alertInfo.alertText) ? alertInfo.alertText : getString(R.string.generic_failure_desc);
            String cta = StringUtils.isNotEmpty(alertInfo.alertCta) ? alertInfo.alertCta : getString(R.string.got_it);
            showDialog(title, text, cta);
        } else {
            showDialog(getString(R.string.generic_failure_header), getString(R.string.generic_failure_desc), getString(R.string.got_it));
        }
    }

    private void onPackagesLoaded(PassPackageResponse packageResponse) {
        ArrayList<ChooseOlaPassListFragment> fragArList = new ArrayList();
        List<PackageGroup> packageGroups = packageResponse.packages;
        // Stays 0, the first tab, when no group header matches the default variant.
        int defaultIndex = 0;

        if (packageGroups != null) {
            for (int groupIndex = 0; groupIndex < packageGroups.size(); groupIndex++) {
                fragArList.add(createPageFragment(packageGroups, groupIndex));
                defaultKm = packageResponse.defaultKmVarient;
                PackageGroup group = packageGroups.get(groupIndex);
                // Headers are compared case-insensitively, and a later match overwrites an earlier
                // one. Example: headers "500 km" and "1000 km" with a default variant of "1000 KM"
                // select index 1.
                if (defaultKm != null && group != null && defaultKm.equalsIgnoreCase(group.header)) {
                    defaultIndex = groupIndex;
                    String selectedPackage = group.selectedPackage;

                    List<PackageDetails> items = group.items;
                    if (items != null) {
                        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
                            PackageDetails item = items.get(itemIndex);
                            // Within the default group, the item whose id matches the group's
                            // selected package supplies the default rides, city and discounted
                            // price for analytics.
                            if (StringUtils.isNotEmpty(selectedPackage) && item != null && selectedPackage.equalsIgnoreCase(item.packageId)) {
                                defaultRides = item.noOfRides;
                                passCity = item.city;
                                discountedPrice = formatPrice(item.price);
                            }
                        }
                    }
                }
            }

            // setPages copies the list, and getItemPosition returns POSITION_NONE, so
            // notifyDataSetChanged makes the pager rebuild every page.
            pagerAdapface.setPages(fragArList);
            pagerAdapface.notifyDataSetChanged();
            // The default tab must be set before trackPageShown, which reads the offer strip from
            // the current page.
            viewPager.setCurrentItem(defaultIndex);
            trackPageShown();
        }
        // The title is set even when the response has no package groups.
        toolbar.setTitle(StringUtils.isNotEmpty(packageResponse.title) ? packageResponse.title : getString(R.string.buy_cab_pass_title));
    }

    /**
     * Builds the price string used in analytics. A null price, or a null package fare, gives "".
     */
    private String formatPrice(OlaPassPackagePrice price) {
        String strPrice = "";
        if (price != null) {
            FareInfo fareInfo = price.packageFare;
            // Trial package: "Free" for a free trial, otherwise the actual fare, or "" when that
            // is empty.
            if (price.isTrial) {
                if (fareInfo != null) {
                    String actualFare = "";
                    if (StringUtils.isNotEmpty(fareInfo.actualFare)) {
                        actualFare = fareInfo.actualFare;
                    }
                    if (price.isFreeTrial) {
                        strPrice = "Free";
                    } else if (StringUtils.isNotEmpty(actualFare)) {
                        strPrice = actualFare;
                    }
                }
            } else {
                if (fareInfo != null) {
                    String fare = "";
                    if (StringUtils.isNotEmpty(fareInfo.actualFare)) {
                        fare = fareInfo.actualFare;
                    }
                    // Non-trial package: the fare is returned only if it parses to more than 1.
                    // For example, "999" gives "999" and "1" gives "". The fare must be a plain
                    // integer string, or parseInt throws NumberFormatException.
                    if (StringUtils.isNotEmpty(fare) && Integer.parseInt(fare) > 1) {
                        return fare;
                    }
                    return "";
                }

            }
        }
        return strPrice;
    }

    private ChooseOlaPassListFragment createPageFragment(List<PackageGroup> groupList, int index) {
        ChooseOlaPassListFragment fragment = ChooseOlaPassListFragment.newInstance(index);
        // Each page gets its group's items, offer icon details, selected package id and header.
        // The header becomes the tab title through getPageTitle.
        fragment.setPackages(groupList.get(index).items, groupList.get(index).offerIconUrlDetails, groupList.get(index).selectedPackage, groupList.get(index).header);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result from OlaPassBuyActivity
        if (requestCode == 111 && StringUtils.isNotNull(data)) {
            String packageId = data.getStringExtra("package_id");
            if (StringUtils.isNotEmpty(packageId)) {
                Bundle bundle = new Bundle();
                bundle.putString("package_id", packageId);
                // Passes the bought package id up with code 222, then closes this screen through
                // the navigator.
                completeTransactionWithData(222, bundle);
                getNavigator().close(this);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops the parent fragment manager's back stack and reports the press as handled. The
        // toolbar's back arrow and the error-dialog dismissal also route here.
        getParentFragmentManager().popBackStack();
        return true;
    }

    private static class PassPagerAdapface extends FragmentStatePagerAdapter {
        private List<ChooseOlaPassListFragment> pages = new ArrayList();

        public PassPagerAdapface(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not affect the pages.
         */
        public void setPages(List<ChooseOlaPassListFragment> pages) {
            this.pages.clear();
            this.pages.addAll(pages);
        }

        @Override
        public ChooseOlaPassListFragment getItem(int position) {
            // Returns null for any position at or beyond the page count, including before packages
            // load.
            if (pages.size() > position) {
                return pages.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ChooseOlaPassListFragment) pages.get(position)).getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so each data change drops and recreates all pages
            // rather than keeping old ones.
            return POSITION_NONE;
        }
    }

    /**
     * Logs the continue click. Any empty value is sent as "NA" so that every key is present.
     */
    private void trackContinueClicked(String selectedKm, String selectedRides, String selectedCity, String selectedPrice) {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("entry_point", StringUtils.isNotEmpty(entryPoint) ? entryPoint : "NA");
        hmap.put("default_KM", StringUtils.isNotEmpty(defaultKm) ? defaultKm : "NA");
        hmap.put("selected_KM", StringUtils.isNotEmpty(selectedKm) ? selectedKm : "NA");
        hmap.put("default_rides", StringUtils.isNotEmpty(defaultRides) ? defaultRides : "NA");
        hmap.put("selected_rides", StringUtils.isNotEmpty(selectedRides) ? selectedRides : "NA");
        hmap.put("pass_type", StringUtils.isNotEmpty(passType) ? passType : "NA");
        hmap.put("pass_city", StringUtils.isNotEmpty(selectedCity) ? selectedCity : "NA");
        hmap.put("selected_discounted_price", StringUtils.isNotEmpty(selectedPrice) ? selectedPrice : "NA");

        Analytics.trackEvent("continue_clicked_packageselection", hmap);
    }

    private void trackPageShown() {
        // offer_strip_shown is added only when a page exists at the current index; with no pages,
        // the key is left out.
        ChooseOlaPassListFragment fragment = (ChooseOlaPassListFragment) pagerAdapface.getItem(viewPager.getCurrentItem());
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("entry_point", StringUtils.isNotEmpty(entryPoint) ? entryPoint : "NA");
        hmap.put("default_KM", StringUtils.isNotEmpty(defaultKm) ? defaultKm : "NA");
        hmap.put("default_rides", StringUtils.isNotEmpty(defaultRides) ? defaultRides : "NA");
        hmap.put("pass_type", StringUtils.isNotEmpty(passType) ? passType : "NA");
        hmap.put("pass_city", StringUtils.isNotEmpty(passCity) ? passCity : "NA");
        if (StringUtils.isNotNull(fragment)) {
            hmap.put("offer_strip_shown", String.valueOf(fragment.hasOfferStrip()));
        }
        hmap.put("selected_discounted_price", StringUtils.isNotEmpty(discountedPrice) ? discountedPrice : "NA");
        Analytics.trackEvent("package_selection_pageshown", hmap);
    }

    private void showErrorDialog(String title, String text) {
        alertDialog.show(title, text, getString(R.string.ok));
        // After an error, dismissing the dialog leaves the screen, but only while the fragment is
        // still attached.
        alertDialog.setDismissListener(new DialogHelper2.DismissListener() {
            @Override
            public void onDismiss() {
                if (isAdded()) {
                    onBackPressed();
                }
            }
        });
    }

    private void showDialog(String title, String text, String actionName) {
        // Replaces the alertDialog field, so any later error dialog is shown through this new
        // instance.
        alertDialog = new DialogHelper2(getContext());
        // An empty or null action label falls back to the "got it" string.
        actionName = !StringUtils.isNotEmpty(actionName) ? getString(R.string.got_it) : actionName;
        alertDialog.show(title, text, actionName);
    }
}
