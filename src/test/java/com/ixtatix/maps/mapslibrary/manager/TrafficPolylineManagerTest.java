/*
 * Checks that a route without a travel advisory is split into traffic features that all carry the
 * low congestion level. It runs two private steps of TrafficPolylineManager by reflection, with no
 * map attached, and reads the congestion property of each Feature they return.
 */
package com.ixtatix.maps.mapslibrary.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.ixtatix.maps.mapslibrary.models.route.Leg;
import com.ixtatix.maps.mapslibrary.models.route.Route;
import com.ixtatix.maps.mapslibrary.models.route.RouteInfoData;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A traffic line: a route the server sends without a travel advisory is drawn low on every segment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficPolylineManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void routeWithoutAdvisoryGetsALowSegmentForEachStretch() throws Exception {
        Route route = new Route();
        route.setOverviewPolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // A bare Leg with nothing set, so the route carries no advisory data.
        route.setLegs(new ArrayList<>(Collections.singletonList(new Leg())));
        RouteInfoData data = new RouteInfoData();
        data.setRoutes(Collections.singletonList(route));
        // Built with nulls, since the test only calls the two steps below and never draws.
        TrafficPolylineManager manager = new TrafficPolylineManager(null, null);

        // The two steps drawRoute takes before it makes a layer for each feature (the layers need the map's
        // native library).
        Method fill = TrafficPolylineManager.class.getDeclaredMethod("fillCongestionLevels", RouteInfoData.class, LineString.class);
        fill.setAccessible(true);
        // The overview polyline is decoded at precision 5, the standard five decimal places of
        // encoded polylines, and congestion levels are filled into data before features are built
        // from it.
        fill.invoke(manager, data, LineString.fromPolyline(route.getOverviewPolyline(), 5));
        Method build = TrafficPolylineManager.class.getDeclaredMethod("buildTrafficFeatures", RouteInfoData.class);
        build.setAccessible(true);
        List<Feature> features = (List<Feature>) build.invoke(manager, data);

        // Two features, one for each stretch of the decoded line, and both labelled low.
        assertEquals(2, features.size());
        assertEquals("low", features.get(0).getStringProperty("congestion"));
        assertEquals("low", features.get(1).getStringProperty("congestion"));
    }
}
