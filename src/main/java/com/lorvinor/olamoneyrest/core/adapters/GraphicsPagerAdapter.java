/*
 * Supplies a fixed set of five GraphicsFragment pages to a ViewPager, creating each page from its
 * position.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorvinor.olamoneyrest.core.fragments.GraphicsFragment;

/**
 * Adapter for the graphics pager
 */

public class GraphicsPagerAdapter extends FragmentPagerAdapter {

    public GraphicsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page index from 0 to 4 is passed straight to GraphicsFragment.newInstance.
        return GraphicsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Fixed number of graphics pages
        return 5;
    }
}
