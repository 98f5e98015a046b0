package yoda.rearch.core.rideservice.snaplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.ui.search.SearchLocationType;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.models.snaplocation.SnapLocationResult;

/** Snapping the pickup to the nearest pickup point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapLocationHelperTest {
    private static final LatLng PICKUP = new LatLng(12.9716, 77.5946);

    private static SnapLocationResult point(int id, double lat) {
        return new SnapLocationResult(id, 77.5946, lat, 0, null, "gate " + id, "curated_pickup", "ok");
    }

    @Test
    public void nearestPointWithinTheThresholdIsChosen() {
        List<SnapLocationResult> points = Arrays.asList(point(1, 12.9719), point(2, 12.9717));
        assertEquals(2, SnapLocationHelper.findNearestSnap(PICKUP, points, 20).getId());
        assertNull(SnapLocationHelper.findNearestSnap(PICKUP, points, 5));
        assertNull(SnapLocationHelper.findNearestSnap(null, points, 20));
    }

    @Test
    public void pickupTypeIgnoresCaseAndFallsBackToCurrent() {
        assertEquals(SearchLocationType.SNAP_TO_ROAD, SnapLocationHelper.parsePickupType("Snap_To_Road"));
        assertEquals(SearchLocationType.CURRENT, SnapLocationHelper.parsePickupType("rooftop"));
    }
}
