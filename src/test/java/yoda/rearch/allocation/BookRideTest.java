package yoda.rearch.allocation;

import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/**
 * Booking from the start: a drop picked from the home's drop bar opens the categories with the default one (Mini)
 * selected; Book creates the booking on the stand-in and opens the allocation screen, titled as the categories answer
 * names it, which polls until the stand-in allots a driver (its second poll) and then opens track ride.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class BookRideTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void bookedRideIsAllottedAndTracked() throws Exception {
        StandIn.signIn(backend, "9876543210", "Asha Rao");
        NewMainActivity main = StandIn.bookMini();
        // finding a driver shows none of the layout's placeholders for views it fills only in their mode
        String placeholders = texts(top(main).requireView());
        assertFalse(placeholders, java.util.regex.Pattern.compile("(?m)^(Retry sub title|Pip stock out|Pip stock out subtext"
                + "|Retry cancel|Stockout title|Stockout subtitle|Info strip|Revised bidding|Revised bidding sub)$").matcher(placeholders).find());
        // its title is the one the categories answer gives for their bookings (alloc_title_text)
        assertTrue(placeholders, placeholders.contains("Finding a driver near you\n"));
        waitFor(() -> top(main) instanceof TrackRideFragment);
    }
}
