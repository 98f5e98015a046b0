/*
 * Last-resort reverse geocoding. A coordinate string is formatted into a web geocoding request and
 * fetched as JSON through the app's data manager. The first result's formatted_address is
 * returned, or null when the fetch returns nothing, the status is not "OK", or the JSON lacks the
 * expected fields.
 */
package com.lorvinor.customer.search;

import com.lorvinor.customer.app.OlaApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Calls external agents when running out of options for trying to get the location information.
 *
 */
public class FallBacks {
    private static final String GOOGLE_REVERSE_GEOCODE_URL_FORMAT = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s&language=en-GB";

    /**
     * latLng is put into the query unchanged, in the "a,b" form AddressResolver builds.
     */
    public static String fetchFormattedAddress(String latLng) {
        String url = String.format(GOOGLE_REVERSE_GEOCODE_URL_FORMAT, latLng);
        JSONObject result = ((OlaApp)OlaApp.appContext).getDataManager2().getJson(url);
        String address = null;
        if (result != null) {
            try {
                // getString throws JSONException when "status" is absent; that is caught and null
                // is returned.
                if (result.getString("status").equals("OK")) {
                    address = result.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                }
            } catch (JSONException e) {
                //Ignored
            }
        }
        return address;
    }
}
