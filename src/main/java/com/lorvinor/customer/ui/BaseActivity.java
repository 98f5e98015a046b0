package com.lorvinor.customer.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's older full-screen activities: the saved-state-aware dialog and back handling
 * of {@link BaseAppcompatActivity}.
 */
public abstract class BaseActivity extends BaseAppcompatActivity {

    /** Adds the fragment into the container through the transaction and commits it. */
    public void addFragment(FragmentTransaction transaction, int containerId, Fragment fragment) {
        transaction.add(containerId, fragment).commitAllowingStateLoss();
    }

    public void addFragmentWithTag(FragmentTransaction transaction, int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Adds the fragment into the container under the tag (null for none) through the transaction and commits it. */
    public void addFragment(FragmentTransaction transaction, int containerId, Fragment fragment, String tag) {
        addFragmentWithTag(transaction, containerId, fragment, tag);
    }

    /** Adds the fragment, with no container (a dialog fragment shows as its dialog), to the manager under the tag. */
    public void addFragment(Fragment fragment, FragmentManager fragmentManager, String tag) {
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /** Puts the fragment in the container in place of the one there, through the transaction, and commits it. */
    public void replaceFragment(FragmentTransaction transaction, int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Shows the dialog fragment under the tag through the transaction. */
    public void showDialogFragment(Fragment fragment, FragmentTransaction transaction, String tag) {
        transaction.add(fragment, tag).commitAllowingStateLoss();
    }
}
