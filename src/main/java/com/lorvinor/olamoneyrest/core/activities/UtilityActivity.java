package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.BillPaymentDetailsFragment;

/**
 * Pays one utility bill for the biller in "providerName" (metro card, DTH, electricity, gas and
 * the other bill types): the bill screen gets the extras as its arguments.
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
            // The bill screen serves every biller type, metro cards and DTH included.
            Fragment fragment = new BillPaymentDetailsFragment();
            fragment.setArguments(extras);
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
