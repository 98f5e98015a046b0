/*
 * Sends analytics events for the rental flow, with one static method per user action. The methods
 * that carry details put them in a string-to-string map and log it with the event name through
 * Analytics.logEventWithParams.
 */
package yoda.rearch.core.rideservice.discovery.rental.analytics;

import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

public class RentalAnalytics {

    public static void trackDailyPanelToRentalsSwitchClick() {
        Analytics.logEvent("daily_panel_to_rentals_switch_click");
    }

    public static void trackViewDetailsClicked() {
        Analytics.logEvent("view_details_clicked");
    }

    public static void trackPackagesLoaded(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("loaded", String.valueOf(success));
        Analytics.logEventWithParams("packages_loaded", params);
    }

    /**
     * The two flags become labels ("named_package" or "hourly_package", "home" or "category"), and
     * StringUtils.nullSafe guards the free-text values. For example, isNamed=false, fromHome=true
     * and position=2 are logged as package_type "hourly_package", source "home" and position "2".
     */
    public static void trackRentalPackageSelected(String packageId, boolean isNamed, boolean fromHome, int position, String city) {
        Map<String, String> params = new HashMap<>();
        params.put("package_id", StringUtils.nullSafe(packageId));
        params.put("package_type", isNamed ? "named_package" : "hourly_package");
        params.put("source", fromHome ? "home" : "category");
        params.put("position", String.valueOf(position));
        params.put("pickup_city", StringUtils.nullSafe(city));
        Analytics.logEventWithParams("rental_package_selected", params);
    }
}
