package yoda.rearch.category;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * A coupon code entered on the categories' coupon sheet: the stand-in verifies it for the trip, the code applied shows
 * on the Book panel, the fares are priced with it, and the ride booked goes with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryCouponCodeTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void appliedCodeShowsOnBookPanelAndGoesWithTheBooking() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500001", "Asha Rao");
        NewMainActivity main = StandIn.categories();
        StandIn.applyCoupon(main, "RIDE20");
        View panel = main.findViewById(R.id.blocker_frame);
        StandIn.waitFor(() -> StandIn.texts(panel).contains("RIDE20"));
        // priced again with the code: Mini, \u20b980 without it, at 20% off
        StandIn.waitFor(() -> StandIn.texts(main.findViewById(R.id.bottom_sheet_rv)).contains("\u20b964"));
        StandIn.idle();
        assertTrue(StandIn.texts(panel), StandIn.texts(panel).contains("RIDE20"));
        // the coupon line shows it: the half of its text switcher shown holds the code
        TextView line = (TextView) ((TextSwitcher) panel.findViewById(R.id.txtSwitcher)).getCurrentView();
        assertTrue(line.isShown() && "RIDE20".contentEquals(line.getText()));
        // Book: the ride is booked with the code, billed at that fare
        StandIn.bookButton(main).performClick();
        StandIn.waitFor(() -> StandIn.top(main) instanceof BookingAllocationFragment);
        String rides = StandIn.call(backend, user, "GET", "v3/rides/list", null).toString();
        assertTrue(rides, rides.contains("\"total_fare\":\"\u20b964\""));
    }
}
