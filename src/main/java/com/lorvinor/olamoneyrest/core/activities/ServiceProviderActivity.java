/*
 * Hosts the biller picker for one bill type in a FrameLayout built in code. The type comes from
 * the "type" extra and reaches the fragment's factory on first creation only, and back pops
 * stacked fragments before exiting.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.ServiceProviderFragment;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

/**
 * Lets the user pick the biller for the bill type given in "type".
 */
public class ServiceProviderActivity extends BaseOMActivity {

    public static final String TAG = "ServiceProviderActivity";

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, ServiceProviderFragment.newInstance((RechargeTypeEnum) extras.getSerializable("type")), TAG)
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
        // Pops one stacked fragment when there is any, and otherwise exits.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
