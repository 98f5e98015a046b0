/*
 * Routes taps on a navigation drawer's header and menu items to app screens. A menu tap closes the
 * drawer and locks it closed, and the item is handled only once the drawer-closed callback fires.
 * The item id is then mapped to a NavDestination, logged to analytics, and paired with an argument
 * Bundle. That Bundle is built from the session config, the ride view model's live locations and
 * the side-panel attributes on the profile held by BookingRepository. Items with a positive
 * request code open for a result, items with id 0 and a tagged action view open a configured deep
 * link, and some items go to the main activity's bottom navigation instead of normal navigation.
 * Instances come from create, and setListeners wires them to the views.
 */
package yoda.rearch.navigation.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.SidePanelItem;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.QrValidDomains;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.utils.DeeplinkHandler;

import org.parceler.Parcels;

import java.util.HashMap;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.brasanix.WebViewBundleHelper;
import yoda.utils.ObjectsUtils;

import quanolor.functional.Action;

public class SideMenuNavigator {
    private final RideServiceViewModel rideState;
    private final CustomerSession appConfig;
    private final Activity activity;
    /**
     * Holds the same object as activity; used for string lookups and for the instanceof checks
     * against NewMainActivity.
     */
    private final Context context;

    /**
     * Private, so create is the only way to build an instance.
     */
    private SideMenuNavigator(@NonNull Activity activity,
                              @NonNull CustomerSession appConfig,
                              @NonNull RideServiceViewModel rideState) {
        this.context = activity;
        this.activity = activity;
        this.appConfig = appConfig;
        this.rideState = rideState;
    }

    public static SideMenuNavigator create(@NonNull Activity activity,
                                           @NonNull CustomerSession appConfig,
                                           @NonNull RideServiceViewModel rideState) {
        return new SideMenuNavigator(activity, appConfig, rideState);
    }

    // Closes the drawer and runs the given action once it has fully closed.
    private void closeDrawerThen(DrawerLayout drawer,
                                 NavigationView sideMenuLayout,
                                 Action after) {
        // With a null drawer nothing happens at all, including the after action.
        if (drawer == null) return;
        if (after != null) {
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // The listener removes itself before running the action, so each action runs
                    // once; otherwise every later close would run it again.
                    drawer.removeDrawerListener(this);
                    after.execute();
                }
            });
        }
        drawer.closeDrawer(sideMenuLayout);
        // The drawer stays locked closed afterwards; nothing in this class unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Reads the current device and pickup location values from the view model, which are null if
     * nothing has been posted yet.
     */
    private Bundle buildHamburgerBundle(@NonNull String url, boolean encode) {
        return WebViewBundleHelper.buildBundleWithParams(
                "hamburger_menu",
                url,
                context,
                rideState.getDeviceLocation().getValue(),
                rideState.getPickupLocationLive().getValue(),
                encode
        );
    }

    /**
     * The URL stays an empty string when the profile, the attribute map or the "COVID_19" entry is
     * missing, so the bundle always carries both keys.
     */
    private Bundle buildCovidBundle() {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        String url = "";
        if (profile != null) {
            HashMap<String, SidePanelItem> items = profile.getSidePanelItemAttrs();
            if (items != null && items.containsKey("COVID_19")) {
                SidePanelItem item = items.get("COVID_19");
                if (ObjectsUtils.isNotNull(item)) url = item.url;
            }
        }
        String countryCode = appConfig.getCountry();
        Bundle b = new Bundle();
        b.putString("COVID_URL", url);
        b.putString("COUNTRY_CODE", countryCode);
        return b;
    }

    /**
     * "type" is added only for a non-empty bottomNavId, so the bundle may be empty.
     */
    private Bundle buildInsuranceBundle() {
        Bundle b = new Bundle();
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        String bottomNavId = null;
        if (profile != null) {
            HashMap<String, SidePanelItem> items = profile.getSidePanelItemAttrs();
            if (items != null && items.containsKey("INSURANCE")) {
                SidePanelItem item = items.get("INSURANCE");
                if (ObjectsUtils.isNotNull(item)) bottomNavId = item.bottomNavId;
            }
        }
        if (ObjectsUtils.isNotEmpty(bottomNavId)) {
            b.putString("type", bottomNavId);
        }
        return b;
    }

    /**
     * Ids not listed, including 0 for config-driven items, fall back to DISCOVERY_FROM_PAYMENTS;
     * for example, nav_ola_pay and nav_payments both give PAYMENTS.
     */
    public static NavDestination mapMenuIdToTarget(int itemId) {
        NavDestination d = NavDestination.DISCOVERY_FROM_PAYMENTS; // default
        switch (itemId) {
            case R.id.nav_ola_pay:
            case R.id.nav_payments:
                d = NavDestination.PAYMENTS;
                break;
            case R.id.nav_ola_money:
                d = NavDestination.OLA_MONEY;
                break;
            case R.id.nav_ola_electric:
                d = NavDestination.OLA_ELECTRIC_PRE_BOOK_PWA;
                break;
            case R.id.nav_scan_qr:
                d = NavDestination.SCAN_QR;
                break;
            case R.id.nav_your_rides:
                d = NavDestination.HISTORY;
                break;
            case R.id.nav_refer_earn:
                d = NavDestination.OFFER;
                break;
            case R.id.nav_insurance:
                d = NavDestination.INSURANCE;
                break;
            case R.id.nav_about:
                d = NavDestination.ABOUT;
                break;
            case R.id.nav_support:
                d = NavDestination.SUPPORT;
                break;
            case R.id.nav_covid_19:
                d = NavDestination.COVID_19;
                break;
            default:
                // keep default
        }
        return d;
    }

    /**
     * Ids with no builder here, such as nav_about, nav_support or nav_your_rides, return null;
     * handleMenuItem accepts a null bundle.
     */
    private Bundle buildBundleForMenuId(int id) {
        Bundle out = null;
        switch (id) {
            case R.id.nav_payments:
                out = buildPaymentBundle(false);
                break;
            case R.id.nav_ola_pay:
                out = buildPaymentBundle(true);
                break;
            case R.id.nav_ola_money:
                out = buildOlaMoneyBundle();
                break;
            case R.id.nav_ola_electric:
                out = buildBrasaNixBundle();
                break;
            case R.id.nav_scan_qr:
                out = buildDomainsBundle();
                break;
            case R.id.nav_refer_earn:
                out = buildReferBundle();
                break;
            case R.id.nav_insurance:
                out = buildInsuranceBundle();
                break;
            case R.id.nav_covid_19:
                out = buildCovidBundle();
                break;
        }
        return out;
    }

    private Bundle buildBrasaNixBundle() {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        String url = "";
        String bottomNavId = null;
        if (profile != null) {
            HashMap<String, SidePanelItem> items = profile.getSidePanelItemAttrs();
            if (items != null && items.containsKey("OE")) {
                SidePanelItem item = items.get("OE");
                if (ObjectsUtils.isNotNull(item)) {
                    url = item.url;
                    bottomNavId = item.bottomNavId;
                }
            }
        }
        // With no "OE" URL the bundle is empty and has no "type", so handleMenuItem never takes
        // the bottom-nav route for this item.
        if (ObjectsUtils.isNotEmpty(url)) {
            Bundle b = buildHamburgerBundle(url, true);
            if (ObjectsUtils.isNotEmpty(bottomNavId)) {
                b.putString("type", bottomNavId);
                // from_feed is set only together with "type".
                b.putBoolean("from_feed", true);
            }
            return b;
        } else {
            return new Bundle();
        }
    }

    /**
     * launch_state is always "dashboard"; "type" comes from the "OM" item's bottomNavId and is
     * added only when non-empty.
     */
    private Bundle buildOlaMoneyBundle() {
        Bundle out = new Bundle();
        out.putString("launch_state", "dashboard");
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        String omUrl = null;
        if (profile != null) {
            HashMap<String, SidePanelItem> items = profile.getSidePanelItemAttrs();
            if (items != null && items.containsKey("OM")) {
                SidePanelItem item = items.get("OM");
                if (ObjectsUtils.isNotNull(item)) omUrl = item.bottomNavId;
            }
        }
        if (ObjectsUtils.isNotEmpty(omUrl)) {
            out.putString("type", omUrl);
        }
        return out;
    }

    /**
     * The olaPay flag only adds "ola_pay_upi"; nav_payments and nav_ola_pay otherwise get
     * identical arguments.
     */
    private Bundle buildPaymentBundle(boolean olaPay) {
        Bundle b = new Bundle();
        b.putString("PAYMENT_CONST_CURRENCY", appConfig.getLaunchCurrencyCode());
        b.putBoolean("PAYMENT_CONST_NEW_FLOW", true);
        b.putString("PAYMENT_CONST_HEADING", context.getString(R.string.payment_method));
        b.putString("PAYMENT_CONST_SOURCE_SCREEN", "hamburger".toLowerCase());
        // The pickup location is wrapped with Parceler so the model object can travel in the
        // Bundle; it may wrap a null value.
        b.putParcelable("PAYMENT_PICKUP_LOCATION", Parcels.wrap(rideState.getPickupLocationLive().getValue()));
        if (olaPay) {
            b.putBoolean("ola_pay_upi", true);
        }
        return b;
    }

    private Bundle buildDomainsBundle() {
        Bundle b = new Bundle();
        QrValidDomains domains = appConfig.getValidDomains();
        if (ObjectsUtils.isNotNull(domains)) {
            // VALID_DOMAIN is absent when the session has no domain list.
            b.putSerializable("VALID_DOMAIN", domains.getDomains());
        }
        return b;
    }

    private Bundle buildReferBundle() {
        Bundle out = new Bundle();
        out.putString("source", "hamburger");
        return out;
    }

    /**
     * Only nav_scan_qr gets a positive code; every other id gets -1, which handleMenuItem treats
     * as no result needed.
     */
    private int getRequestCode(int menuId) {
        int out = -1;
        switch (menuId) {
            case R.id.nav_scan_qr:
                out = 126;
                break;
        }
        return out;
    }

    /**
     * Runs from the drawer-closed listener, so navigation starts only after the close animation
     * ends.
     */
    private void onMenuItemDeferred(MenuItem item, NavigationController nav) {
        // Just call directly after drawer is closed
        handleMenuItem(item, nav);
    }

    private void onProfileClicked(NavigationController nav, DrawerLayout drawer, NavigationView sideMenuLayout, View v) {
        // Unlike menu items, navigation here starts before the drawer closes, and no deferred
        // action is registered.
        nav.navigateWithBundle(NavDestination.PROFILE, null);
        closeDrawerThen(drawer, sideMenuLayout, null);
    }

    private boolean onNavItemSelected(DrawerLayout drawer,
                                      NavigationView sideMenuLayout,
                                      NavigationController nav,
                                      MenuItem item) {
        closeDrawerThen(drawer, sideMenuLayout, () -> onMenuItemDeferred(item, nav));
        // Returning true tells NavigationView to show the item as selected, even though handling
        // happens later.
        return true;
    }

    /**
     * Returns quietly when the configuration, its side-panel metadata or the entry for key is
     * missing.
     */
    private void openDeepLink(String key) {
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (null == configurationResponse || null == configurationResponse.sidePanelMetaData)
            return;

        ConfigurationResponse.TabMetaDeta tabMetaDeta = configurationResponse.sidePanelMetaData.get(key);
        if (null == tabMetaDeta)
            return;
        // When the main activity has bottom nav enabled for the key, the full handler gets the
        // lowercased key as the tab name; otherwise the hub handler opens the URL.
        if (context instanceof NewMainActivity && ((NewMainActivity) context).isBottomNavEnabledFor(key))
            DeepLinkHandler.handleDeepLinkFull(activity, Uri.parse(tabMetaDeta.redirectionUrl), true, tabMetaDeta.httpMethod,
                    tabMetaDeta.postParams, "SIDE_MENU", null, false, key.toLowerCase(),
                    true, true,null);
        else
            DeepLinkHandler.handleDeepLinkWithHub(activity, Uri.parse(tabMetaDeta.redirectionUrl), true, tabMetaDeta.httpMethod,
                    tabMetaDeta.postParams, "SIDE_MENU", null);
    }

    // Entry point: converts MenuItem -> target/bundle -> navigate.
    private boolean handleMenuItem(@NonNull MenuItem item,
                                   @NonNull NavigationController nav) {
        try {
            // Config-driven items with id 0 are logged under the default destination.
            NavDestination target = mapMenuIdToTarget(item.getItemId());
            NavigationAnalytics.onMenuItemClicked(target,
                    item.getTitle().toString(),
                    StringUtils.getSourceScreen(context));
            int code = getRequestCode(item.getItemId());
            // Example: nav_scan_qr gives code 126, so NewMainActivity is started for a result with
            // the VALID_DOMAIN bundle.
            if (code > 0) {
                nav.navigateForResultWithArgs(
                        NewMainActivity.class.getName(),
                        target,
                        code,
                        buildBundleForMenuId(item.getItemId()));
            } else if (item.getItemId() == 0 && item.getActionView() != null) {
                // The action view's tag must be a String key into the side-panel metadata; a null
                // tag does nothing.
                String key = (String) item.getActionView().getTag();
                if (key != null)
                    openDeepLink(key);
            } else {
                Bundle b = buildBundleForMenuId(item.getItemId());
                String bottomNavId = b != null ? b.getString("type") : null;
                // Example: the insurance item with bottomNavId "INSURANCE", on a NewMainActivity
                // with that tab enabled, is passed to deepLinkCallback instead of the navigator.
                if ((R.id.nav_ola_electric == item.getItemId() ||
                        R.id.nav_insurance == item.getItemId() ||
                        R.id.nav_ola_money == item.getItemId())
                        && bottomNavId != null
                        && context instanceof NewMainActivity
                        && ((NewMainActivity) context).isBottomNavEnabledFor(bottomNavId)) {
                    b.putString("type", bottomNavId);
                    // set_nav_item marks the bundle for the bottom-nav callback rather than the
                    // normal navigator.
                    b.putBoolean("set_nav_item", true);
                    if ("INSURANCE".equalsIgnoreCase(bottomNavId)) {
                        // Only for the "INSURANCE" tab, the default URL bundle is merged in, and
                        // its keys overwrite any matching ones already present.
                        Bundle bundle = new DeeplinkHandler(context).getDefaultUrlBundle();
                        if (bundle != null) {
                            b.putAll(bundle);
                        }
                    }
                    ((NewMainActivity) context).deepLinkCallback.accept(b);
                    return true;
                }
                // Fallback for every other item, or when the bottom-nav conditions fail; b may be
                // null here.
                nav.navigateWithBundle(target, b);
            }
            return true;
        } catch (IllegalArgumentException e) {
            OLog.error("Something went wrong " + e);
            return false;
        }
    }

    /**
     * Attach drawer + header listeners.
     */
    public void setListeners(@NonNull NavigationView navigationView,
                             @NonNull NavigationController navigationController,
                             @NonNull DrawerLayout drawer,
                             @NonNull NavigationView sideMenuLayout) {
        // Expects the navigation view to have at least one header; a click on the first header
        // opens the profile.
        navigationView.getHeaderView(0).setOnClickListener(v ->
                onProfileClicked(navigationController, drawer, sideMenuLayout, v));
        // Menu item clicks
        navigationView.setNavigationItemSelectedListener(item ->
                onNavItemSelected(drawer, sideMenuLayout, navigationController, item));
    }
}
