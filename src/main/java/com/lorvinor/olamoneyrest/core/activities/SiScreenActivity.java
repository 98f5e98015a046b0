/*
 * Hosts the standing-instruction introduction fragment in a FrameLayout built in code, giving it
 * the intent's extras whole as its arguments on first creation. Back pops stacked fragments before
 * the activity exits.
 */
package com.lorvinor.olamoneyrest.core.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.fragments.SiScreenFragment;

/**
 * Shows the standing-instruction (auto-recharge) introduction.
 */
public class SiScreenActivity extends BaseOMActivity {

    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            // Skipped on recreation, since the fragment manager restores the fragment together
            // with its arguments.
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, fragmentWithArguments(extras), SiScreenFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * The extras are set as arguments rather than passed to a constructor, so they survive when
     * the system recreates the fragment from saved state.
     */
    private static SiScreenFragment fragmentWithArguments(Bundle extras) {
        SiScreenFragment fragment = new SiScreenFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected ViewGroup getContentContainer() {
        return container;
    }

    @Override
    public void exitActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The activity closes only after every stacked fragment has been popped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        super.exitActivity();
    }
}
