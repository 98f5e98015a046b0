package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.CreditOnBoardingFragment;
import com.lorvinor.olamoneyrest.core.fragments.EverydayCardFragment;
import com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;

/**
 * Host of the postpaid credit screens. The int extra "launch_state" picks the screen: 1 opens
 * credit onboarding for "subscription_type", 7 the card screen, anything else the postpaid
 * dashboard, which reads the remaining extras (clear_dues, upsell_type, path_id, source...).
 */
public class OMPostpaidActivity extends BaseOMActivity {

    public static final String TAG = "OMPostpaidActivity";

    /**
     * The cross-sell product being offered in the credit flow, or null when there is none.
     */
    private static CrossSellProduct.Product crossSellProductItem;

    private ViewGroup container;

    public static CrossSellProduct.Product getCrossSellProductItem() {
        return crossSellProductItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            route(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    private void route(Intent intent) {
        Bundle extras = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        int launchState = extras.getInt("launch_state", 0);
        String subscriptionType = extras.getString("subscription_type");
        Fragment fragment;
        String tag;
        if (launchState == 1 && !TextUtils.isEmpty(subscriptionType)) {
            fragment = CreditOnBoardingFragment.newInstance(subscriptionType, 0, 0,
                    extras.getString("source"), extras.getString("deeplink_data"),
                    extras.getString("screen_no"), extras.getString("version"));
            tag = CreditOnBoardingFragment.TAG;
        } else if (launchState == 7) {
            fragment = new EverydayCardFragment();
            fragment.setArguments(extras);
            tag = EverydayCardFragment.class.getSimpleName();
        } else {
            fragment = PPDashboardFragment.newInstance(extras);
            tag = PPDashboardFragment.class.getSimpleName();
        }
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, tag).commit();
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
