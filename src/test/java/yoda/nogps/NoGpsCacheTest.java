/*
 * Exercises the NoGpsCache singleton by parsing pickup-suggestions JSON with Gson and passing the
 * result to saveFlowTypeFromResponse. A known flow_type value becomes the matching FlowType.
 * clearCache puts the flow type back to DEFAULT but leaves the config flag as it was. An
 * unrecognised value gives DEFAULT.
 */
package yoda.nogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lorvinor.customer.app.OlaApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.rideservice.search.PickupSuggestionsResponse;

/** No-GPS mode: the flow type the pickup-suggestions answer names is kept; clearing goes back to the default flow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NoGpsCacheTest {

    @Before
    public void setUp() {
        // Assigned before each test so that code reading OlaApp.appContext gets the Robolectric
        // application.
        OlaApp.appContext = androidx.test.core.app.ApplicationProvider.getApplicationContext();
    }

    @Test
    public void answerFlowTypeIsKeptAndClearResetsIt() {
        NoGpsCache.INSTANCE.setConfigFlag(true);
        NoGpsCache.INSTANCE.saveFlowTypeFromResponse(
                new Gson().fromJson("{\"flow_type\":\"no_blocker\"}", PickupSuggestionsResponse.class));
        // The JSON value "no_blocker" maps to FlowType.NO_BLOCKER.
        assertEquals(FlowType.NO_BLOCKER, NoGpsCache.INSTANCE.getFlowType());

        NoGpsCache.INSTANCE.clearCache();
        assertEquals(FlowType.DEFAULT, NoGpsCache.INSTANCE.getFlowType());
        // The flag set to true at the start of the test keeps that value after clearCache.
        assertTrue(NoGpsCache.INSTANCE.getConfigFlag());
    }

    @Test
    public void unknownAnswerFlowTypeFallsBackToDefault() {
        // "soft_blocker" has no matching FlowType here, so the cache reports DEFAULT.
        NoGpsCache.INSTANCE.saveFlowTypeFromResponse(
                new Gson().fromJson("{\"flow_type\":\"soft_blocker\"}", PickupSuggestionsResponse.class));
        assertEquals(FlowType.DEFAULT, NoGpsCache.INSTANCE.getFlowType());
    }
}
