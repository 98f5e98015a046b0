/*
 * Supplies a three-page ViewPager2 adapter of transaction list fragments, one each for the "all",
 * "credit" and "debit" filters, with tab titles taken from TAB_TITLES. getItemCount uses the array
 * length, so the array and the createFragment switch must stay the same size. Each fragment
 * created is also stored in fragments by its position.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.core.fragments.OMTransactionListFragment;

public class TransactionPagerAdapter extends FragmentStateAdapter {

    private final int[] TAB_TITLES = new int[]{
            StringIds.tabAll,
            StringIds.tabCredit,
            StringIds.tabDebit
    };
    private final Context context;

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public TransactionPagerAdapter(@NonNull FragmentActivity fa, Context context) {
        super(fa);
        this.context = context;
    }

    /**
     * Not a FragmentStateAdapter override, so callers must invoke it themselves. A position
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException, which is caught as
     * IndexOutOfBoundsException and gives "Untitled".
     */
    public CharSequence getPageTitle(int position) {
        try {
            return context.getString(TAB_TITLES[position]);
        } catch (IndexOutOfBoundsException iobe) {
            return "Untitled";
        }
    }

    @Override
    public int getItemCount() {
        return TAB_TITLES.length;
    }


    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // Every call creates a new instance; FragmentStateAdapter must not get one it already added.
        Fragment fragment;

        switch (position){
            case 0:
                fragment = OMTransactionListFragment.newInstance("all");
                break;
            case 1:
                fragment = OMTransactionListFragment.newInstance("credit");
                break;
            case 2:
                fragment = OMTransactionListFragment.newInstance("debit");
                break;
            default:
                // getItemCount keeps ViewPager2 within positions 0 to 2, so this branch is reached
                // only if the array and the switch go out of step.
                throw new IllegalStateException("Unexpected value: " + position);
        }
        // put replaces any earlier fragment at the same position, so the map holds the latest
        // instance for each page.
        fragments.put(position, fragment);
        return fragment;
    }
}
