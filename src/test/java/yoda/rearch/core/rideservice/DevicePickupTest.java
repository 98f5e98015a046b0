package yoda.rearch.core.rideservice;

import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** A device that walks off in steps under the 50 m threshold moves the home's pickup once it is past it in all. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class DevicePickupTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void pickupFollowsADeviceMovingInShortSteps() throws Exception {
        Backend.Handler discovery = backend.route("v1/discovery");
        List<String> asked = new CopyOnWriteArrayList<>();
        backend.on("v1/discovery", request -> {
            asked.add(request.param("lat"));
            return discovery.handle(request);
        });
        StandIn.homeTabs(backend, "9876543219", "Ravi Nair");
        // Two steps of about 44 m north, 5 s apart: the second is 89 m from the pickup.
        for (int step = 1; step <= 2; step++) {
            walk(12.9716 + 0.0004 * step, 77.5946);
            for (int i = 0; i < 6; i++) idle();
        }
        waitFor(() -> asked.contains("12.9724"));
    }

    /** A fix as the host's location service gives it, from both providers (the app asks the network one after its
     * first fix). */
    private static void walk(double lat, double lng) {
        StandIn.locate(lat, lng);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(ApplicationProvider.getApplicationContext().getSystemService(LocationManager.class)).simulateLocation(fix);
    }
}
