/*
 * Books and cancels a ride for a fresh user, opens Your rides from the side menu, and checks that
 * the history page lists the ride with its Cancelled state and pickup. Clicking the row starts
 * BillingDetailsActivity. The test builds that activity from the captured intent and checks that
 * it shows the CRN and none of the layout's placeholder texts.
 */
package yoda.rearch.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.BillingDetailsActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Ride history: the side menu's "Your rides" lists the user's rides on the stand-in, under the profile's tabs; a row
 * opens the ride's details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RideHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void yourRidesListsTheCancelledRideAndOpensItsDetails() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876501234", "Ravi Kumar");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        StandIn.call(backend, user, "POST", "v4/booking/cancel", "{\"booking_id\":\"" + bookingId + "\",\"reason\":\"Changed my plans\"}");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_your_rides);
        // Waiting for the ride's "Mini" text ensures the list has loaded before the page text is
        // taken.
        waitFor(() -> shown(main, HistoryFragment.class) != null && texts(shown(main, HistoryFragment.class).requireView()).contains("Mini"));
        String page = texts(shown(main, HistoryFragment.class).requireView());
        assertTrue(page, page.contains("Rides") && page.contains("Cancelled") && page.contains("Home pickup"));

        find(shown(main, HistoryFragment.class).requireView(), "Mini").performClick();
        idle();
        // Robolectric does not launch started activities; getNextStartedActivity hands back the
        // intent the row click queued, once idle() has run the click's work.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(BillingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // setup() drives the activity through create, start and resume with the captured intent,
        // so it reads the same extras the click passed.
        Activity bill = Robolectric.buildActivity(BillingDetailsActivity.class, details).setup().get();
        // The CRN shown is "CRN" plus the booking id without its first character; for example, an
        // id of "B123" must show as "CRN123".
        waitFor(() -> texts(bill.getWindow().getDecorView()).contains("CRN" + bookingId.substring(1)));
        // the details show none of the layout's placeholders for what this ride has not
        String placeholders = texts(bill.getWindow().getDecorView());
        // Each alternative is anchored to a whole line by (?m)^…$, so only a view whose entire
        // text is a placeholder fails the test.
        assertFalse(placeholders, java.util.regex.Pattern.compile("(?m)^(Bill correction|Share pass|Corp|Rider corp|Rider"
                + "|Estimation header|Estimation subtext|Estimation amount|Duration text view|Benefits header)$").matcher(placeholders).find());
    }
}
