package com.lorvinor.customer.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

    public void handleBack() {
        onBackPressed();
    }

    /** Selects the host's tabs by name ("BMR": the booking tab). */
    public final TabNavigator navigator = new TabNavigator();

    public class TabNavigator {
        public void selectTab(String tabName) {
            selectedTabName = tabName;
        }
    }

    private String selectedTabName;

    /** Shows the named popup over the host's screens. */
    public interface PopupController {
        void showPopup(String name);
    }

    /** This host keeps no popups of its own, so there is no controller; callers check for null. */
    public PopupController getPopupController() {
        return null;
    }

    /** The side menu fragment when this host shows one (added under its class name), else null. */
    public NavigationDrawerFragment getNavigationDrawerFragment() {
        return (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentByTag(NavigationDrawerFragment.class.getSimpleName());
    }

    // What the legacy booking screen asks of its host. The host is its own overlay manager,
    // drawer, navigation and text handler.

    /** The progress shown over the host while the booking screen waits. */
    public static class ProgressController {

        private boolean visible;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    private final ProgressController progressController = new ProgressController();
    /** The payment flow of the booking screens this host shows (their payment failures end here). */
    public final yoda.payment.PaymentFlowHandler paymentFlowHandler = new yoda.payment.PaymentFlowHandler(this, "booking");
    private boolean navigationEnabled = true;
    private String selectedCategoryId;
    private int selectedTab;
    private String selectedText;

    public MainActivity getOverlayManager() {
        return this;
    }

    /** A screen is shown over the booking screen. */
    public boolean isOverlayShown() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    public void dismissOverlays() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideOverlays() {
        dismissOverlays();
    }

    public MainActivity getDrawerController() {
        return this;
    }

    /** The side menu shows the profile afresh. */
    public void refreshProfile() {
        NavigationDrawerFragment drawer = getNavigationDrawerFragment();
        if (drawer != null && drawer.getView() != null) {
            drawer.getView().invalidate();
        }
    }

    public void openMenu() {
        NavigationDrawerFragment drawer = getNavigationDrawerFragment();
        if (drawer != null && drawer.getView() != null) {
            drawer.getView().setVisibility(View.VISIBLE);
        }
    }

    public MainActivity getNavigationController() {
        return this;
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public ProgressController getProgressController() {
        return progressController;
    }

    public MainActivity getTextHandler() {
        return this;
    }

    /** Keeps the text the user picked on the booking screen (an address). */
    public void handleText(String text) {
        selectedText = text;
    }

    public String getDefaultCategoryId() {
        return selectedCategoryId;
    }

    public void setSelectedCategoryId(String categoryId) {
        selectedCategoryId = categoryId;
    }

    public void showTab(int tab) {
        selectedTab = tab;
    }

    public void showDialogFragment(DialogFragment fragment, FragmentManager fragmentManager, String tag) {
        fragment.show(fragmentManager, tag);
    }

    /** Lets the transactions already asked for finish, so that a removal after them finds its fragment. */
    public void prepareForRemoval(FragmentManager fragmentManager) {
        fragmentManager.executePendingTransactions();
    }

    public void removeFragment(FragmentTransaction transaction, Fragment fragment) {
        transaction.remove(fragment).commitAllowingStateLoss();
    }

    /** Shows the fragment over the host's content; back takes it away. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void onLocationPermissionGranted() {
        startLocationUpdates();
    }

    public void startLocationUpdates() {
        yoda.location.LocationTracker.INSTANCE.init();
    }

    /**
     * Opens the wallet's add-money flow for the instrument ("OM": the wallet) through the payment
     * actions ("ADDOM", request 103).
     */
    public void launchRecharge(String instrumentType) {
        new com.lorvinor.customer.payments.utils.PaymentActionHandler(this).handleAction("ADD" + instrumentType, null);
    }

    /** The search shown over this host (the shuttle localities) was closed: it goes. */
    public void onSearchClosed(boolean cancelled) {
        getSupportFragmentManager().popBackStack();
    }

    /** Opens the location settings so that the user can turn GPS on. */
    public void promptEnableGps() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
