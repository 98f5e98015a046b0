package yoda.rearch.history;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Ride history: the side menu's "Your rides" lists the user's rides on the stand-in, under the profile's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RideHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Ignore("reaches HistoryFragment with the profile's Rides tab and its HistoryListFragment, which asks the stand-in "
            + "v3/rides/history; the ride row is not seen on screen yet")
    @Test
    public void yourRidesListsTheCancelledRide() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876501234", "Ravi Kumar");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        StandIn.call(backend, user, "POST", "v4/booking/cancel", "{\"booking_id\":\"" + bookingId + "\",\"reason\":\"Changed my plans\"}");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_your_rides);
        waitFor(() -> shown(main, HistoryListFragment.class) != null && shown(main, HistoryListFragment.class).getView() != null
                && texts(shown(main, HistoryFragment.class).requireView()).contains("Mini"));
        String page = texts(shown(main, HistoryFragment.class).requireView());
        assertTrue(page, page.contains("Rides") && page.contains("CANCELLED"));
    }
}
