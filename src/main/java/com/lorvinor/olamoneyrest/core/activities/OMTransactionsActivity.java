/*
 * Shows transaction history as tabs over a ViewPager2, built in code as a vertical LinearLayout
 * with the TabLayout above the pager. Every page comes from TransactionPagerAdapter and shares one
 * TransactionListViewModel scoped to this activity. start() packs two flags into the intent, and
 * the model is loaded with them in onSessionRestored rather than in onCreate.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorvinor.olamoneyrest.core.adapters.TransactionPagerAdapter;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionListViewModel;

/**
 * Transaction history: all, credit and debit tabs over one shared TransactionListViewModel.
 */
public class OMTransactionsActivity extends BaseOMActivity {

    private static final String EXTRA_POSTPAID_ONLY = "postpaid_only";
    private static final String EXTRA_FORCE_REFRESH = "force_refresh";

    private ViewGroup container;
    private TransactionListViewModel viewModel;

    public static void start(Context context, boolean postpaidOnly, boolean forceRefresh) {
        Intent intent = new Intent(context, OMTransactionsActivity.class);
        intent.putExtra(EXTRA_POSTPAID_ONLY, postpaidOnly);
        intent.putExtra(EXTRA_FORCE_REFRESH, forceRefresh);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabLayout = new TabLayout(this);
        ViewPager2 pager = new ViewPager2(this);
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the pager take all the height left under the tabs,
        // however tall the wrapped tab row turns out.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        container = root;
        setContentView(root);

        // The list fragments read this activity's view model, so it is made before they attach;
        // it loads once the session is there (onSessionRestored).
        viewModel = new ViewModelProvider(this).get(TransactionListViewModel.class);

        final TransactionPagerAdapter adapter = new TransactionPagerAdapter(this, this);
        pager.setAdapter(adapter);
        // The mediator names each tab from the adapter's page title for its position and keeps tab
        // taps and pager swipes in step. attach() has to come after setAdapter, because the
        // mediator needs an adapter when it attaches.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(adapter.getPageTitle(position))).attach();
    }

    @Override
    protected void onSessionRestored() {
        // Both flags fall back to false when the intent lacks them, for example on a launch that
        // did not go through start().
        viewModel.load(getIntent().getBooleanExtra(EXTRA_POSTPAID_ONLY, false),
                getIntent().getBooleanExtra(EXTRA_FORCE_REFRESH, false));
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }
}
