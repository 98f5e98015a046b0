/*
 * Records the fixed analytics event sent on each fare note link click.
 */
package yoda.rearch.ridedetails;

import yoda.analytics.Analytics;

public class FareNotesAnalytics {

    public static void trackPreAuthHelp() {
        Analytics.trackEvent("my_rides_pre_auth_help_page");
    }
}
