package yoda.rearch.core.rideservice.snaplocation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.m4b.maps.model.LatLng;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import yoda.rearch.models.snaplocation.SnapLocationResult;

/** Search / pickup review: the map centre snaps to the nearest pickup point, and only when it lies within the threshold. */
public class SnapLocationHelperTest {

    @Test
    public void snapsToNearestPointWithinThresholdOnly() {
        LatLng centre = new LatLng(12.9716, 77.5946);
        SnapLocationResult far = new SnapLocationResult(1, 77.5946, 12.9743, 0, null, "Gate 2", "curated_pickup", "ok");
        SnapLocationResult near = new SnapLocationResult(2, 77.5946, 12.9725, 0, null, "Gate 1", "curated_pickup", "ok");
        List<SnapLocationResult> points = Arrays.asList(far, near);

        assertSame(near, SnapLocationHelper.findNearestSnap(centre, points, 200));
        assertNull(SnapLocationHelper.findNearestSnap(centre, points, 50));
    }
}
