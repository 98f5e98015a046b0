/*
 * Hosts the gateway add-money fragment in a FrameLayout built in code. The fragment is built once
 * from four intent extras on first creation, and after that the fragment manager restores it. Exit
 * pops any stacked fragment first.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.PayuRechargeFragment;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;

/**
 * Adds money through the payment gateway: hosts PayuRechargeFragment for the "amount" (a Float),
 * "promo_code", "si user info attribute" and "add_money_bill" extras.
 */
public class RechargePayUActivity extends BaseOMActivity {

    public static final String TAG = "RechargePayUActivity";

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // getFloat returns 0 when "amount" is missing or was put as another type, such as a
            // Double or a String, so the fragment can receive a zero amount.
            PayuRechargeFragment fragment = PayuRechargeFragment.newInstance(extras.getFloat("amount", 0f),
                    extras.getString("promo_code"),
                    (SiUserInfoResponse) extras.getParcelable("si user info attribute"),
                    (GetBillResponse) extras.getParcelable("add_money_bill"));
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, fragment, PayuRechargeFragment.TAG)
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
        // Back unwinds stacked fragments before the activity itself closes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
