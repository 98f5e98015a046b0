/*
 * Picks a recharge type from the intent's "type" extra, defaulting to TYPE_DTH, and shows a
 * ServiceProviderFragment for it. The type also sets serviceName, a short label used only to name
 * the analytics event sent when the user backs out with the system back button or the toolbar home
 * button.
 */
package com.lorvinor.customer.olamoney;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * Activity for showing list of available fragment providers like dth or gas , hosted fragment
 * for the same
 */
public class ServiceProviderActivity extends AppCompatActivity {

    public static final String TAG = ServiceProviderActivity.class.getSimpleName();

    private String serviceName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        setUpRechargeFragment();
    }

    private void setUpRechargeFragment() {
        RechargeTypeEnum rechargeType = RechargeTypeEnum.TYPE_DTH;
        if (getIntent() != null && getIntent().getSerializableExtra("type") != null) {
            // When the intent carries a "type" extra, it replaces the TYPE_DTH default.
            rechargeType = (RechargeTypeEnum) getIntent().getSerializableExtra("type");
        }
        // Only gas and electricity get their own label; every other type, including the TYPE_DTH
        // default, is tracked as "dth".
        switch (rechargeType) {
            case TYPE_GAS:
                serviceName = "gas";
                break;
            case TYPE_ELECTRICITY:
                serviceName = "electricity";
                break;
            default:
                serviceName = "dth";
                break;
        }
        // replace swaps out whatever fragment the container holds, including one restored after
        // recreation, for a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ServiceProviderFragment.newInstance(rechargeType))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the back event is tracked, and the superclass result
        // is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Analytics.trackEvent(serviceName + " selection back click event");
        super.onBackPressed();
    }
}
