package com.lorvinor.customer.ui;

/**
 * The older main screen, which hosted the booking panels before {@link
 * yoda.rearch.core.NewMainActivity}. The program opens NewMainActivity
 * (RearchUtils.getMainActivityClass); screens that can sit in either host ask this one to go back
 * through the names below.
 */
public class MainActivity extends BaseActivity {

    public void handleBackPress() {
        onBackPressed();
    }

    public void handleBackNavigation() {
        onBackPressed();
    }

    public void goBack() {
        onBackPressed();
    }

    /** The side menu fragment when this host shows one (added under its class name), else null. */
    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentByTag(NavigationDrawerFragment.class.getSimpleName());
    }
}
