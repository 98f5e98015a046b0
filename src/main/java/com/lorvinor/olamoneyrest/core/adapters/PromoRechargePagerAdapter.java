/*
 * Supplies two pages to a ViewPager: position 0 is a promo code fragment built from the promo
 * codes and the customer, order and session details, and any other position is a recharge code
 * fragment built with no arguments. Each fragment is created on its first request and the same
 * instance is returned after that. Tab titles are read from string resources through the given
 * context.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.fragments.PromoCodeFragment;
import com.lorvinor.olamoneyrest.core.fragments.RechargeCodeFragment;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;

import java.util.ArrayList;

/**
 * Pager adapter for the promo code and recharge code fragments
 */
public class PromoRechargePagerAdapter extends FragmentPagerAdapter {

    /**
     * The order matches getItem: index 0 is the promo tab, index 1 the recharge tab.
     */
    private static final int[] tabTitleIds = {StringIds.promoCodeTab, StringIds.rechargeCodeTab};

    private final String sessionId;
    private final String orderId;
    private final String mobileNumber;
    private Context context;
    private ArrayList<PromoCode> promoCodes;
    private String customerId;
    private String customerToken;
    private PromoCodeFragment promoFragment;
    private RechargeCodeFragment rechargeFragment;

    public PromoRechargePagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<PromoCode> promoCodes, String customerId, String customerToken, String orderId, String sessionId, String mobileNumber)
            throws IllegalArgumentException {
        super(fragmentManager);
        // Context is required because getPageTitle reads resources through it.
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }
        this.context = context;
        this.promoCodes = promoCodes;
        this.customerId = customerId;
        this.customerToken = customerToken;
        this.orderId = orderId;
        this.sessionId = sessionId;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the length of tabTitleIds.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            return context.getResources().getString(tabTitleIds[position]);
        } catch (IndexOutOfBoundsException e) {
            return "Untitled";
        }
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        // Any non-zero position, not only 1, returns the recharge fragment.
        if (position != 0) {
            // lazy init rechargeFragment
            if (rechargeFragment == null) {
                rechargeFragment = RechargeCodeFragment.newInstance();
            }
            return rechargeFragment;
        } else {
            // lazy init promoFragment
            if (promoFragment == null) {
                // The fragment is built once from the values captured in the constructor, so later
                // changes to these fields would not reach it.
                promoFragment = PromoCodeFragment.newInstance(promoCodes, customerId, customerToken, orderId, sessionId, mobileNumber, true);
            }
            return promoFragment;
        }
    }
}
