/*
 * Books a bike_package ride on the test backend, cancels it, then opens ride history from the side
 * menu and switches to the second tab. Clicking the row marked Cancelled must open the parcel
 * details fragment, which should show the cancelled state, the pickup text and the sender's name
 * and phone.
 */
package yoda.rearch.history;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import androidx.fragment.app.FragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Ride history's Parcels tab (the profile names it) lists the user's bike parcels; a parcel's row opens its details
 * (PARCEL_DETAILS): its state, pickup and sender. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ParcelHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void parcelsTabOpensTheParcelsDetails() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9812345680", "Uma Shah");
        // The "bike_package" category is what makes this booking a parcel, so it can appear on the
        // parcels tab.
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946, "bike_package");
        // Cancelling gives the row a fixed "Cancelled" text that the test can click, and that it
        // later finds again in the details.
        StandIn.call(backend, user, "POST", "v4/booking/cancel", "{\"booking_id\":\"" + bookingId + "\",\"reason\":\"Sent it myself\"}");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_your_rides);
        waitFor(() -> shown(main, HistoryFragment.class) != null);
        TabLayout tabs = shown(main, HistoryFragment.class).requireView().findViewById(R.id.tab_layout);
        // Tab index 1 is the parcels tab; the wait below holds until that tab's list has loaded
        // the cancelled parcel.
        tabs.getTabAt(1).view.performClick();
        waitFor(() -> texts(shown(main, HistoryFragment.class).requireView()).contains("Cancelled"));

        find(shown(main, HistoryFragment.class).requireView(), "Cancelled").performClick();
        // The wait is on the sender's name, not just on the fragment, so the details have finished
        // loading before their texts are read.
        waitFor(() -> shown(main, HistoryParcelDetailsFragment.class) != null
                && texts(shown(main, HistoryParcelDetailsFragment.class).requireView()).contains("Uma Shah"));
        String details = texts(shown(main, HistoryParcelDetailsFragment.class).requireView());
        assertTrue(details, details.contains("Cancelled") && details.contains("Home pickup") && details.contains("(9812345680)"));
    }
}
