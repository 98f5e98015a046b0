/*
 * Shows the user's transactions in tabs. A ViewPager holds one transaction-list fragment for each
 * entry in tabTitles, and a SlidingTabLayout is linked to that pager. onCreate wires the toolbar,
 * builds the adapter, attaches it to the pager and only then links the tab strip. The inner
 * adapter creates each page's fragment and title from its position.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.localytics.android.Localytics;
import com.lorvinor.customer.R;
import com.lorvinor.olamoneyrest.core.fragments.OMTransactionListFragment;
import com.lorvinor.olamoneyrest.core.widgets.SlidingTabLayout;

/**
 * Hosts three transaction lists, one per tab title; each tab is an OMTransactionListFragment built
 * with its tab's type (all, credit, debit), as the wallet's TransactionPagerAdapter does.
 */
public class RecentTransactionsActivity extends FragmentActivity {

    public final static String logTag = RecentTransactionsActivity.class.getSimpleName();

    /**
     * Its length sets the page count, and its order must match the switch in getItem: index 0
     * "ALL" pairs with "all", 1 with "credit", 2 with "debit".
     */
    private String[] tabTitles =  {"ALL", "MONEY IN", "MONEY OUT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_transations);
        Localytics.tagScreen("Transaction list viewed");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation icon closes this screen by finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.transaction_tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        RecentTransactionsPagerAdapter mPagerAdapter = new RecentTransactionsPagerAdapter(getSupportFragmentManager());

        // With only three pages, a limit of 3 keeps every page within range of the current one.
        // All three list fragments are therefore created up front, and none is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mPagerAdapter);

        slidingTabLayout.setTitleTextSize(14);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setDefaultBottomBorderThicknessDips(1);
        slidingTabLayout.setTitleTextColor(ContextCompat.getColor(this, R.color.promo_decription),  ContextCompat.getColor(this, R.color.black_86));
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.blue_selected));

        // Setting the view pager to the sliding tab layout.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class RecentTransactionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        RecentTransactionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 2 create a fragment, and getCount keeps requests inside that
            // range; any other position would return null.
            OMTransactionListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = OMTransactionListFragment.newInstance("all");
                    break;

                case 1:
                    fragment = OMTransactionListFragment.newInstance("credit");
                    break;

                case 2:
                    fragment = OMTransactionListFragment.newInstance("debit");
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position falls back to "Untitled". For example, position 3 throws
            // ArrayIndexOutOfBoundsException, which is a subclass of the caught
            // IndexOutOfBoundsException.
            String title = "Untitled";
            try {
                title = tabTitles[position];
            } catch (IndexOutOfBoundsException e) {
                // keep the default title
            }
            return title;
        }
    }
}
