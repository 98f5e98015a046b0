/*
 * Records corporate ride-reason saves and ride-tagging choices. Each caller string is put
 * unchanged into a fresh HashMap, which is then passed to Analytics.logEvent. Nothing is checked
 * or derived here.
 */
package yoda.analytics;

import java.util.HashMap;

public class CorporateRideReasonAnalyticsHelper {

    public void logRideReasonSaved(String source, String category, String mandatory,
            String expenseCode, String rideReason, String comment) {

        HashMap<String, String> params = new HashMap<>();
        params.put("SOURCE", source);
        params.put("category", category);
        params.put("expense code mandatory", mandatory);
        params.put("expense code selected", expenseCode);
        params.put("ride reason", rideReason);
        params.put("comment selected", comment);
        // This event name uses spaces, while the tagging event below uses underscores, so any
        // dashboard query must match each name exactly.
        Analytics.logEvent("corporate ride reasons save clicked", params);
    }

    public void logCorporateRideTagging(String location, String category, String mandatory,
            String taggingType) {
        HashMap<String, String> params = new HashMap<>();
        // The location argument goes under the same "SOURCE" key that the save event uses for its
        // source.
        params.put("SOURCE", location);
        params.put("category", category);
        params.put("expense code mandatory", mandatory);
        params.put("corporate user type", taggingType);
        Analytics.logEvent("corporate_ride_tagging", params);
    }
}
