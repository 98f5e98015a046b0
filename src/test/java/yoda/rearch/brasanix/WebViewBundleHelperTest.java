/*
 * Checks the bundle that WebViewBundleHelper builds for the EV pre-booking web page. The url goes
 * in as its own extra, and the other values go in as a JSON string under params. Places are added
 * only when given. An empty source becomes "NA", and the refresh-token key is added only when the
 * last argument is true. The test sets the application's static context before the helper runs and
 * clears it afterwards.
 */
package yoda.rearch.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.LocationData;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.BookingRepository;

/** EV pre-booking: the web flow gets the rider's places, and tokens only when asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewBundleHelperTest {

    @After
    public void clearApp() {
        // Clears the static context, so later tests in the same JVM do not see this test's
        // application.
        OlaApp.appContext = null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(Bundle bundle) {
        // The raw Map from Gson is unchecked; every asserted value is a JSON string, so the
        // Map<String, String> view holds for them.
        return new Gson().fromJson(bundle.getString("params"), Map.class);
    }

    @Test
    public void pageParamsCarryThePlacesGivenAndARefreshTokenOnlyWhenAsked() {
        OlaApp.appContext = ApplicationProvider.getApplicationContext();
        // A BookingRepository is constructed and dropped before the helper runs; only its
        // construction is needed here.
        new BookingRepository(null);
        Location here = new Location("gps");
        here.setLatitude(12.9);
        here.setLongitude(77.6);

        // Arguments in order: source, page URL, null, the current device location, the pickup as a
        // named place, and true to ask for the refresh token.
        Bundle bundle = WebViewBundleHelper.buildBundleWithParams("side_menu", "https://ev.example/prebook", null, here,
                new LocationData("MG Road", new LatLng(12.97, 77.59)), true);
        Map<String, String> p = params(bundle);
        assertEquals("https://ev.example/prebook", bundle.getString("url"));
        // current_lat comes from the Location; pickup_lat and pickup_address come from the
        // LocationData.
        assertEquals("12.9", p.get("current_lat"));
        assertEquals("12.97", p.get("pickup_lat"));
        assertEquals("MG Road", p.get("pickup_address"));
        assertEquals("NA", p.get("country_code"));
        // Asked for but not available here, the token is sent as "NA" instead of being left out.
        assertEquals("NA", p.get("auth_refresh_token"));
        assertEquals("side_menu", p.get("source"));

        // With no places and the flag false, no place keys are added, and the token key is left
        // out as well.
        Map<String, String> bare = params(WebViewBundleHelper.buildBundleWithParams("", "u", null, null, null, false));
        assertFalse(bare.containsKey("current_lat"));
        assertFalse(bare.containsKey("pickup_lat"));
        assertFalse(bare.containsKey("auth_refresh_token"));
        // An empty source is sent as "NA".
        assertEquals("NA", bare.get("source"));
    }
}
