package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Track ride: a user who leaves a ride under way to picture-in-picture and comes back still sees it tracked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRidePictureInPictureTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void pictureInPictureDuringTheRideKeepsItTracked() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = StandIn.trackRide();
        // The test expects the cab number "KA 01 " followed by the booking id without its first
        // character; waiting for it means track ride has loaded its ride before the mode changes.
        waitFor(() -> texts(top(main).requireView()).contains("KA 01 " + bookingId.substring(1)));
        // The mode change is reported by calling the callback directly, and each call is followed
        // by idle() so the work it starts has run before the next step and before the check.
        main.onPictureInPictureModeChanged(true);
        idle();
        main.onPictureInPictureModeChanged(false);
        idle();
        assertTrue(top(main) instanceof TrackRideFragment);
    }
}
