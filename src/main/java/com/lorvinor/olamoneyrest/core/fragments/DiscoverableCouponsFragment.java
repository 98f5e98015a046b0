/*
 * Shows the available promo codes in a tabbed pager with this fragment's own toolbar as the action
 * bar. onCreateView reads the coupon data from the arguments, builds the pager adapter with it,
 * and links the tabs to the pager. onActivityCreated runs afterwards and installs the toolbar that
 * onCreateView found.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.adapters.PromoRechargePagerAdapter;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;

public class DiscoverableCouponsFragment extends Fragment {

    public static final String TAG = "DiscoverableCouponsFragment";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PromoRechargePagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Only the value 1 changes the starting tab; every other value leaves the pager on its first
     * page.
     */
    private int initialPage = 0;
    private String amount;
    private ArrayList<PromoCode> promoCodes;
    private String selectedCode;
    private String promoCodeType;
    private String billerId;
    private String servicePaymentType;

    public static DiscoverableCouponsFragment newInstance(Bundle arguments) {
        DiscoverableCouponsFragment fragment = new DiscoverableCouponsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an AppCompatActivity host; with any other host the toolbar stays in the layout
        // but does not act as the action bar.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(ResourceIdTable.backArrowIcon);
                actionBar.setTitle(getString(StringIds.couponsTitle));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // Missing keys leave the defaults of page 0 and null strings or list, and these values
            // go straight to the adapter.
            initialPage = arguments.getInt("page");
            amount = arguments.getString("amount");
            promoCodes = arguments.getParcelableArrayList("promo_codes");
            selectedCode = arguments.getString("selected_code");
            promoCodeType = arguments.getString("promo_code_type");
            billerId = arguments.getString("biller_id");
            servicePaymentType = arguments.getString("service_payment_type");
        }
        rootView = inflater.inflate(LayoutIds.discoverableCouponsFragment, container, false);
        toolbar = rootView.findViewById(ViewIds.toolbar);
        tabLayout = rootView.findViewById(ViewIds.couponTabLayout);
        viewPager = rootView.findViewById(ViewIds.couponViewPager);
        // Child pages go to this fragment's child manager, not the activity's fragment manager.
        pagerAdapter = new PromoRechargePagerAdapter(getChildFragmentManager(), getContext(), promoCodes, selectedCode, amount
                , promoCodeType, billerId, servicePaymentType);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Set after setupWithViewPager so the tab selection follows the chosen page.
        if (initialPage == 1) {
            viewPager.setCurrentItem(1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the host activity to the shared resume hook each time this fragment resumes.
        Utils.onActivityResumed(getActivity());
    }
}
