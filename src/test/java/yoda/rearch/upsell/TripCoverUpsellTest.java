/*
 * Books a Prime Sedan from the category sheet and follows the trip cover offer. Book must open
 * UpsellFragment first. Add cover must close it and move on to BookingAllocationFragment. The
 * outcome is then read from the backend. The first insurance package in the profile must have
 * toggle_selected set to true. The first ride listed must have category_id prime.
 */
package yoda.rearch.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.bookButton;
import static standin.StandIn.find;
import static standin.StandIn.shown;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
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

/** The stand-in's fares offer trip cover with Prime Sedan to a rider who has not chosen on it: Book on Prime Sedan
 * opens the offer sheet first; Add cover records the rider's consent on the stand-in, closes the sheet and books the
 * Prime Sedan, up to the allocation screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class TripCoverUpsellTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void primeSedanOffersTripCoverBeforeBooking() throws Exception {
        // The same number is used below to find the user on the backend, so the two must match.
        NewMainActivity main = StandIn.categories(backend, "9876500011");
        find(main.findViewById(R.id.bottom_sheet_rv), "Prime Sedan").performClick();
        // Both the label and the enabled state are checked, so the tap goes to a button already
        // set for Prime Sedan.
        waitFor(() -> "Book Prime Sedan".contentEquals(((TextView) bookButton(main)).getText()) && bookButton(main).isEnabled());
        bookButton(main).performClick();
        // The view is checked as well as the fragment, because requireView below throws until the
        // fragment's view exists.
        waitFor(() -> shown(main, UpsellFragment.class) != null && shown(main, UpsellFragment.class).getView() != null);
        View sheet = shown(main, UpsellFragment.class).requireView();
        assertTrue(texts(sheet), texts(sheet).contains("Add trip cover"));

        find(sheet, "Add cover").performClick();
        waitFor(() -> StandIn.top(main) instanceof BookingAllocationFragment);
        // Checked once the allocation screen is on top; by then the offer sheet must no longer be
        // shown.
        assertNull(shown(main, UpsellFragment.class));
        Accounts.User user = backend.accounts.find("9876500011");
        // get(0) takes the first insurance package, which is where this test expects the recorded
        // consent.
        JsonObject cover = StandIn.call(backend, user, "GET", "v3/user/getProfile", null).getAsJsonObject("add_on_data")
                .getAsJsonObject("insurance").getAsJsonArray("packages").get(0).getAsJsonObject();
        assertTrue(cover.toString(), cover.get("toggle_selected").getAsBoolean());
        JsonObject ride = StandIn.call(backend, user, "GET", "v3/rides/list", null).getAsJsonObject("rides")
                .getAsJsonArray("all_rides").get(0).getAsJsonObject();
        assertEquals("prime", ride.getAsJsonObject("car_details").get("category_id").getAsString());
    }
}
