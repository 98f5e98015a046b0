/*
 * Hosts the coupon list in a FrameLayout built in code, whose id is the fragment slot. On first
 * creation the fragment gets the nested "args" bundle when there is one, and otherwise the whole
 * extras; exit unwinds stacked fragments before leaving.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.DiscoverableCouponsFragment;

/**
 * Lists the coupons a payment can use. The callers put the coupon arguments in the "args" bundle.
 */
public class DiscoverableCouponsActivity extends BaseOMActivity {

    public static final String TAG = "DiscoverableCouponsActivity";

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        // Runs only on first creation: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, DiscoverableCouponsFragment.newInstance(extras.getBundle("args") != null ? extras.getBundle("args") : extras), DiscoverableCouponsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back pops one stacked fragment at a time; the activity's own exit runs only when the
        // stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
