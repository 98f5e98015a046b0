package yoda.location;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** GPS status: the first report that GPS is off reaches observers; a repeat does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GpsLiveDataTest {

    @Test
    public void firstOffReachesObservers() {
        GpsLiveData gps = new GpsLiveData();
        List<Boolean> seen = new ArrayList<>();
        gps.observeForever(seen::add);

        gps.setValue(false);
        gps.setValue(false);

        assertEquals(Collections.singletonList(false), seen);
    }
}
