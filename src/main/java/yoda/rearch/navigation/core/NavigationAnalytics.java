/*
 * Turns a navigation menu click into analytics events. onMenuItemClicked adds events by
 * destination: OFFER logs a referral click to two loggers, and HISTORY logs a menu event plus a
 * view event tagged with the network type. Every destination, these two included, then gets a
 * generic click event with its id and title.
 */
package yoda.rearch.navigation.core;

import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.model.UserProfile;

import java.util.HashMap;

import yoda.analytics.Analytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.navigation.core.data.NavDestination;

public class NavigationAnalytics {

    private static void trackMenuItemClick(String destination, String menuTitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("menu_id", destination);
        map.put("menu_title", menuTitle);
        Analytics.trackEvent("hamburger_menu_item_clicked", map);
    }

    public static void onMenuItemClicked(NavDestination dest, String menuTitle, String networkType) {
        switch (dest) {

            case OFFER:
                FireBaseAnalytics.logEvent("refer_and_earn_click");
                BranchEventLogger.INSTANCE.logEvent("refer_and_earn_click");
                break;
            case HISTORY:
                trackMenuItem("My Rides");
                logWithNetworkType("Your_rides_view", networkType);
                break;
            default:
                break;
        }
        // The destination's toString() value is reported as menu_id.
        trackMenuItemClick(dest.toString(), menuTitle);
    }

    private static void trackMenuItem(String menuItem) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Menu item", menuItem);
        // Reads the current booking state and casts it to UserProfile. A null value falls through
        // to NA.
        UserProfile profile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        // Coupon count is filled only for the offers item. The only call here passes My Rides, so
        // it records NA.
        if (profile != null && "Offers & Free Rides".equalsIgnoreCase(menuItem)) {
            map.put("Coupon count", String.valueOf(profile.getTotalOffersCount()));
        } else {
            map.put("Coupon count", "NA");
        }
        Analytics.trackEvent("Menu item clicked", map);
    }

    private static void logWithNetworkType(String event, String networkType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("nw_type", networkType);
        Analytics.trackEvent(event, map);
    }
}
