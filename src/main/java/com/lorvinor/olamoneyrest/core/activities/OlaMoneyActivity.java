/*
 * Routes each launch of the wallet host to one fragment in a FrameLayout built in code. route()
 * runs on first creation and again for each new intent, and the bills-tile event pushes the
 * bill-pay services onto the back stack, which exitActivity unwinds before the activity closes.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.events.BBPSServiceEvent;
import com.lorvinor.olamoneyrest.core.fragments.AddMoneyFragment;
import com.lorvinor.olamoneyrest.core.fragments.BBPSServicesFragment;
import com.lorvinor.olamoneyrest.core.fragments.EverydayCardFragment;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.core.fragments.WalletDashboard;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * The wallet's main host. The string extra "launch_state" picks the screen: the dashboard by
 * default, "wallet_dashboard", "add_money", "everyday_card"/"om_card", "bbps", or one of the
 * "bbps_*" bill types, which open the bill-pay flow above the dashboard. A relaunch with
 * CLEAR_TOP | SINGLE_TOP routes the new extras again.
 */
public class OlaMoneyActivity extends BaseOMActivity {

    public static final String TAG = "OlaMoneyActivity";

    private ViewGroup container;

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
        // Without setIntent, later getIntent() calls would still return the first launch's intent.
        setIntent(intent);
        route(intent);
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    private void route(Intent intent) {
        // The extras are copied, so the fragment arguments never share a Bundle with the intent. A
        // missing intent or missing extras gives an empty bundle, which routes to the dashboard.
        Bundle extras = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String launchState = extras.getString("launch_state");
        if (launchState == null) {
            // A missing state becomes the empty string because switching on a null String throws
            // NullPointerException; the empty string falls to the default branch.
            launchState = "";
        }
        Fragment fragment;
        String tag;
        switch (launchState) {
            case "wallet_dashboard":
                fragment = WalletDashboard.newInstance(extras);
                tag = WalletDashboard.TAG;
                break;
            case "add_money":
                fragment = AddMoneyFragment.newInstance(extras);
                tag = AddMoneyFragment.class.getSimpleName();
                break;
            case "everyday_card":
            case "om_card":
                fragment = new EverydayCardFragment();
                fragment.setArguments(extras);
                tag = EverydayCardFragment.class.getSimpleName();
                break;
            case "bbps":
                fragment = new BBPSServicesFragment();
                fragment.setArguments(extras);
                tag = BBPSServicesFragment.class.getSimpleName();
                break;
            default:
                // Unknown states land here too: billTypeOf returns null for them and only the
                // dashboard is shown. For example "bbps_gas" starts BBPSActivity with TYPE_GAS and
                // from_deeplink true, while this activity still puts the dashboard underneath it.
                RechargeTypeEnum billType = billTypeOf(launchState);
                if (billType != null) {
                    startActivity(new Intent(this, BBPSActivity.class)
                            .putExtra("recharge_type", billType)
                            .putExtra("from_deeplink", true));
                }
                fragment = new OlaMoneyDashboard();
                fragment.setArguments(extras);
                tag = OlaMoneyDashboard.TAG;
                break;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A screen already on top is kept when it is asked for again.
        if (fragmentManager.findFragmentByTag(tag) != null && !TextUtils.isEmpty(tag)
                && fragmentManager.findFragmentById(ViewIds.fragmentContainer) == fragmentManager.findFragmentByTag(tag)) {
            return;
        }
        // This replace is not put on the back stack, so it adds no step for exitActivity to pop.
        fragmentManager.beginTransaction().replace(ViewIds.fragmentContainer, fragment, tag).commit();
    }

    /**
     * Maps a "bbps_*" launch state to its bill type and returns null for any other string,
     * including the empty one.
     */
    private static RechargeTypeEnum billTypeOf(String launchState) {
        switch (launchState) {
            case "bbps_electricity":
                return RechargeTypeEnum.TYPE_ELECTRICITY;
            case "bbps_fasttag":
                return RechargeTypeEnum.TYPE_FASTAG;
            case "bbps_cable_tv":
                return RechargeTypeEnum.TYPE_CABLETV;
            case "bbps_water":
                return RechargeTypeEnum.TYPE_WATER;
            case "bbps_landline":
                return RechargeTypeEnum.TYPE_LANDLINE;
            case "bbps_broadband":
                return RechargeTypeEnum.TYPE_BROADBAND;
            case "bbps_mobile_postpaid":
                return RechargeTypeEnum.TYPE_MOBILE_BILL;
            case "bbps_gas":
                return RechargeTypeEnum.TYPE_GAS;
            case "bbps_dth":
                return RechargeTypeEnum.TYPE_DTH;
            default:
                return null;
        }
    }

    /** The dashboard's bills tile (posted by OlaMoneyDashboard): the bill-pay services open above it; back returns to it. */
    public void onEventMainThread(BBPSServiceEvent event) {
        String tag = BBPSServicesFragment.class.getSimpleName();
        // The replace goes on the back stack under its tag, so back pops to the screen that was
        // showing instead of closing the activity.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new BBPSServicesFragment(), tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops one entry, such as the bill-pay services opened from the tile, before falling
        // through to the activity's own exit.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
