/*
 * Checks that generateCircle returns the requested number of points, all about one radius from the
 * centre.
 */
package com.ixtatix.maps.mapslibrary.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;
import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Maps: a circle on the map (CircleManager: radius in km, 128 sides) has every point one radius from its centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PointGeneratorTest {

    @Test
    public void circlePointsLieOneRadiusAway() {
        LatLng centre = new LatLng(12.97, 77.59);
        // Radius 0.5 km with 128 points, so every point should lie 500 metres from the centre.
        List<LatLng> points = new PointGenerator().generateCircle(centre, 0.5, 128);

        assertEquals(128, points.size());
        // The first point keeps the centre's latitude, so it lies due east or west of it.
        assertEquals(centre.getLatitude(), points.get(0).getLatitude(), 1e-9);
        float[] metres = new float[1];
        for (LatLng point : points) {
            Location.distanceBetween(centre.getLatitude(), centre.getLongitude(), point.getLatitude(), point.getLongitude(), metres);
            // Distance in metres from Location.distanceBetween; the 5 m tolerance, one percent of
            // the radius, absorbs small errors in how the points are placed.
            assertEquals(500, metres[0], 5);
        }
    }
}
