/*
 * A tab listener whose three callbacks do nothing. The calendar installs it to ignore tab events
 * while a drop-slot request is pending.
 */
package yoda.outstation.ui;

import com.google.android.material.tabs.TabLayout;

public class EmptyOnTabListener implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
