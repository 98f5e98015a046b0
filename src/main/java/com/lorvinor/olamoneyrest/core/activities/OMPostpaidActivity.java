package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.fragments.CreditOnBoardingFragment;
import com.lorvinor.olamoneyrest.core.fragments.EverydayCardFragment;
import com.lorvinor.olamoneyrest.core.fragments.PPDashboardFragment;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;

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
    /**
     * The product offered with the credit, when a screen has loaded one.
     */
    private CrossSellProduct crossSellProduct;

    /**
     * Kept here while the dues are being cleared, because the client holds callbacks weakly.
     */
    private final OlaMoneyCallback clearDuesCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (isFinishing()) {
                return;
            }
            setResultSuccess();
            refreshAccount();
        }

        @Override
        public void onFailure(OlaResponse error) {
            if (isFinishing()) {
                return;
            }
            showFailureSheet(error != null ? error.message : null, true, false, null);
        }
    };

    public static CrossSellProduct.Product getCrossSellProductItem() {
        return crossSellProductItem;
    }

    public CrossSellProduct getCrossSellProduct() {
        return crossSellProduct;
    }

    /**
     * True when this screen was opened by a ride blocker (launch state 3, "clear_pp"), which waits
     * for the dues to be cleared.
     */
    public boolean getBlockerFlag() {
        return getIntent() != null && getIntent().getIntExtra("launch_state", 0) == 3;
    }

    public void setResultSuccess() {
        setResult(Activity.RESULT_OK);
    }

    /**
     * Clears the dues from the wallet for channel (the screen that asked).
     */
    public void openPayDues(boolean payAll, String channel) {
        startPayment(payAll, channel);
    }

    public void startPayment(boolean payAll, String channel) {
        String source = getIntent() != null ? getIntent().getStringExtra("source") : null;
        OlaClient.getInstance(this).clearCredit(channel, source, clearDuesCallback, new VolleyTag(TAG, null, null));
    }

    /**
     * Loads the postpaid screen again, so it shows the account as it is now.
     */
    public void refreshAccount() {
        route(getIntent());
    }

    /**
     * Tells the user that a payment failed; with finishOnDismiss the screen closes after OK.
     */
    public void showFailureSheet(String message, boolean canRetry, boolean finishOnDismiss, String action) {
        LollipopAlertDialog.showMessageDialog(this, null, message, getString(android.R.string.ok),
                finishOnDismiss ? (dialog, which) -> finish() : null);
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

    /**
     * The postpaid dashboard loads once the session is there.
     */
    @Override
    protected void onSessionRestored() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PPDashboardFragment.class.getSimpleName());
        if (fragment instanceof PPDashboardFragment) {
            ((PPDashboardFragment) fragment).resetPolling();
        }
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
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, tag).commitAllowingStateLoss();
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
