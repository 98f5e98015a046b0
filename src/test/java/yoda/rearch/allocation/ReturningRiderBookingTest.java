package yoda.rearch.allocation;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/** A rider signed in earlier starts the app again (the old data flow): a drop from the home's drop bar, Book on the
 * categories, the allocation screen until the stand-in allots a driver, then track ride up to the ride's rating card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ReturningRiderBookingTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void returningRiderBooksAndTracksTheRide() throws Exception {
        StandIn.signedInStart(backend, "9876500041", "Ravi Kumar");
        NewMainActivity main = StandIn.bookMini();
        assertTrue(texts(top(main).requireView()).contains("Finding a driver near you\n"));
        waitFor(() -> top(main) instanceof TrackRideFragment);
        // the trip runs on to its end: the rating card comes
        waitFor(() -> texts(top(main).requireView()).contains("How was your ride?"));
    }
}
