package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.CreditCardFragment;
import com.lorvinor.olamoneyrest.core.NetBankingFragment;
import com.lorvinor.olamoneyrest.core.SavedCardFragment;

/**
 * The load-and-pay tabs: saved cards (0), a new card (1), net banking (2).
 */
public class PaymentPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    public SavedCardFragment savedCardFragment;
    public CreditCardFragment cardFragment;
    public NetBankingFragment bankFragment;

    public PaymentPagerAdapter(FragmentManager manager, Context context) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return savedCardFragment = new SavedCardFragment();
        }
        return position == 1 ? (cardFragment = new CreditCardFragment()) : (bankFragment = new NetBankingFragment());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            savedCardFragment = (SavedCardFragment) fragment;
        } else if (position == 1) {
            cardFragment = (CreditCardFragment) fragment;
        } else {
            bankFragment = (NetBankingFragment) fragment;
        }
        return fragment;
    }

    /** The tab's fragment once made, or null. */
    public Fragment getFragment(int position) {
        return position == 0 ? savedCardFragment : position == 1 ? cardFragment : bankFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.saved_cards : position == 1 ? R.string.credit_card
                : R.string.inapp_option_netbanking);
    }
}
