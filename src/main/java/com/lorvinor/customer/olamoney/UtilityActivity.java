/*
 * Hosts the recharge or bill-pay form chosen by the intent's "type" extra. Gas and electricity get
 * GasBillFragment and ElectricityBillFragment; any other type gets MobileRechargeFragment. Each
 * form receives the provider name, the from_recent flag and the number. Between onStart and onStop
 * the activity listens on the default EventBus. A non-empty PlansLoadedEvent puts a PlansFragment
 * over the form on the back stack, and a PlanSelectedEvent writes the chosen plan into the mobile
 * recharge fragment's arguments and pops back to it.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import com.lorvinor.customer.olamoney.billpay.ElectricityBillFragment;
import com.lorvinor.customer.olamoney.billpay.GasBillFragment;
import com.lorvinor.customer.ui.PlansFragment;
import com.lorvinor.customer.ui.events.PlanSelectedEvent;
import com.lorvinor.customer.ui.events.PlansLoadedEvent;
import com.lorvinor.customer.util.NetworkUtils;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import de.greenrobot.event.EventBus;

/**
 * Hosting mobile recharge fragment for mobile and shows plans fragment on top of it when user
 * wants to select a particular plan
 * This page is used for all utility recharges , it is made generic to handle states
 */
public class UtilityActivity extends AppCompatActivity {

    public static final String TAG = UtilityActivity.class.getSimpleName();
    private RechargeTypeEnum rechargeType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        String providerName = null;
        boolean fromRecent = false;
        String number = null;

        if (getIntent() != null) {
            rechargeType = (RechargeTypeEnum) getIntent().getSerializableExtra("type");
            providerName = getIntent().getStringExtra("providerName");
            fromRecent = getIntent().getBooleanExtra("from_recent", false);
            number = getIntent().getStringExtra("number");
        }

        // Only the mobile recharge fragment gets a tag, because the plan event handlers look it up
        // by MobileRechargeFragment.TAG.
        switch (rechargeType) {
            case TYPE_GAS:
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                                GasBillFragment.newInstance(providerName, fromRecent, number)).commit();
                break;
            case TYPE_ELECTRICITY:
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        ElectricityBillFragment.newInstance(providerName, fromRecent, number)).commit();
                break;
            default:
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        MobileRechargeFragment.newInstance(providerName, fromRecent, number), MobileRechargeFragment.TAG).commit();
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the activity is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A null or empty plan list leaves the form on screen. Otherwise PlansFragment replaces it,
     * and addToBackStack lets back restore the form. commitAllowingStateLoss lets the commit go
     * through even after state has been saved.
     */
    public void onEventMainThread(PlansLoadedEvent plansLoadedEvent) {
        if (plansLoadedEvent.plans == null || plansLoadedEvent.plans.isEmpty()) {
            return;
        }
        PlansFragment plansFragment = PlansFragment.newInstance(RechargeTypeEnum.TYPE_DTH);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                plansFragment, PlansFragment.PLANS_FRAGMENT_TAG).addToBackStack(MobileRechargeFragment.TAG).commitAllowingStateLoss();
    }

    public void onEventMainThread(PlanSelectedEvent planSelectedEvent) {
        MobileRechargeFragment mobileRechargeFragment = (MobileRechargeFragment) getSupportFragmentManager()
                .findFragmentByTag(MobileRechargeFragment.TAG);
        PlansFragment plansFragment = (PlansFragment) getSupportFragmentManager()
                .findFragmentByTag(PlansFragment.PLANS_FRAGMENT_TAG);
        // A selection is ignored unless the plans list is currently showing, so a stray event
        // cannot pop the back stack.
        if (plansFragment == null || !plansFragment.isVisible()) {
            return;
        }
        if (mobileRechargeFragment != null) {
            // The arguments are written on the existing fragment object, which findFragmentByTag
            // still finds while it sits on the back stack.
            mobileRechargeFragment.getArguments().putParcelable("selected_plan", planSelectedEvent.plan);
            mobileRechargeFragment.getArguments().putInt("selected_position", planSelectedEvent.position);
        }
        // Pops the plans entry off the back stack and returns to the recharge form.
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                NetworkUtils.hideKeyboard(this);
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
