/*
 * Builds a zone from a closed square ring of coordinate pairs and checks that
 * ZoneUtils.isInsideZone reports the square's centre as inside.
 */
package yoda.rearch.core.rideservice.search;

import static org.junit.Assert.assertTrue;

import com.google.android.m4b.maps.model.LatLng;
import java.util.Arrays;
import org.junit.Test;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.ZoneInfo;

/** Search / pickup zones: a point inside a rectangular zone counts as inside it. */
public class ZoneUtilsTest {

    @Test
    public void pointInsideRectangularZoneIsInside() {
        // The ring runs (0,0), (0,2), (2,2), (2,0) and back to (0,0), a square with sides of 2
        // whose centre (1,1) lies away from every edge; since the square is symmetric, the result
        // does not depend on which value of each pair is latitude.
        ZoneInfo info = new ZoneInfo(1, "Station", Arrays.asList(
                Arrays.asList(0.0, 0.0), Arrays.asList(0.0, 2.0), Arrays.asList(2.0, 2.0),
                Arrays.asList(2.0, 0.0), Arrays.asList(0.0, 0.0)), null, null, false);
        ZoneConfig zone = new ZoneConfig(true, info, null, null, null, null);

        assertTrue(ZoneUtils.isInsideZone(new LatLng(1.0, 1.0), zone));
    }
}
