package yoda.outstation.ui;

import com.google.android.material.tabs.TabLayout;

/**
 * All three callbacks are empty. Installing it as the tab listener makes tab events do nothing.
 */
public class EmptyOnTabListener implements TabLayout.d_2 {
    @Override
    public void e0(TabLayout.Tab tab) {

    }

    @Override
    public void K0(TabLayout.Tab tab) {
    }

    @Override
    public void r1(TabLayout.Tab tab) {

    }
}
