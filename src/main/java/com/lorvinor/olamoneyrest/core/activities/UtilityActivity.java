package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.BillPaymentDetailsFragment;
import com.lorvinor.olamoneyrest.core.fragments.DTHFragment;
import com.lorvinor.olamoneyrest.core.fragments.MetroFragment;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * Pays one utility for the biller in "providerName": metro card, DTH, or a bill (electricity,
 * gas and the other bill types) by the RechargeTypeEnum in "type".
 */
public class UtilityActivity extends BaseOMActivity {

    public static final String TAG = "UtilityActivity";

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            RechargeTypeEnum type = (RechargeTypeEnum) extras.getSerializable("type");
            String provider = extras.getString("providerName");
            boolean fromRecent = extras.getBoolean("from_recent", false);
            String number = extras.getString("number");
            String amount = extras.getString("amount");
            Fragment fragment;
            if (type == RechargeTypeEnum.TYPE_METRO) {
                fragment = MetroFragment.newInstance(provider, fromRecent, number, amount);
            } else if (type == RechargeTypeEnum.TYPE_DTH) {
                fragment = DTHFragment.newInstance(provider, fromRecent, number, amount);
            } else {
                fragment = new BillPaymentDetailsFragment();
                fragment.setArguments(extras);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, fragment, fragment.getClass().getSimpleName())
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
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
