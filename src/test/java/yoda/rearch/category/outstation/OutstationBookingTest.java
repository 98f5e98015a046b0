package yoda.rearch.category.outstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.category.outstation.ui.OutstationBookingFragment;
import yoda.rearch.core.NewMainActivity;

/** Outstation: the home's Outstation tab lists towns a trip away; a town tapped opens the outstation categories with
 * the trip types, the first pickup slot the stand-in offers (slots start on the half hour) and each cab's fare;
 * a cab reviewed shows the same fare on the review screen, whose Confirm booking books it once, for later (the
 * stand-in holds one scheduled outstation ride), and the allocation screen shows its confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OutstationBookingTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void outstationTripFromTheTabToItsReview() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9812345670", "Asha");

        TabLayout tabs = main.findViewById(R.id.tabs_view);
        assertEquals("Outstation", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.popular_destination_rv) != null
                && ((RecyclerView) main.findViewById(R.id.popular_destination_rv)).getAdapter().getItemCount() == 3);
        RecyclerView towns = laidOut(main.findViewById(R.id.popular_destination_rv));
        assertTrue(texts(towns), texts(towns).startsWith("North town, 124 km"));
        towns.getChildAt(0).performClick();

        waitFor(() -> StandIn.shown(main, CategoryFragment.class) != null && StandIn.shown(main, CategoryFragment.class).getView() != null
                && ((RecyclerView) StandIn.shown(main, CategoryFragment.class).getView().findViewById(R.id.bottom_sheet_rv)).getAdapter().getItemCount() == 3);
        View categories = StandIn.shown(main, CategoryFragment.class).getView();
        String tripTypes = texts(categories.findViewById(R.id.trip_type_rv));
        assertTrue(tripTypes, tripTypes.contains("One way") && tripTypes.contains("Round trip"));
        String pickup = ((TextView) categories.findViewById(R.id.pickup_time_tv)).getText().toString();
        assertTrue(pickup, pickup.matches("\\d\\d \\w{3}, \\d\\d:(00|30) (AM|PM)"));
        RecyclerView cabs = laidOut(categories.findViewById(R.id.bottom_sheet_rv));
        // 124 km one way: Sedan at 12 a km, SUV at 16
        String fares = texts(cabs).replaceAll("\n+", " ");
        assertTrue(fares, fares.contains("Sedan \u20b91491") && fares.contains("SUV \u20b91987"));

        find(cabs, "Sedan").performClick();
        idle();
        categories.findViewById(R.id.reviewCoupon).performClick();
        waitFor(() -> StandIn.shown(main, OutstationBookingFragment.class) != null
                && StandIn.shown(main, OutstationBookingFragment.class).getView() != null
                && texts(StandIn.shown(main, OutstationBookingFragment.class).getView()).contains("Review your trip"));
        String review = texts(StandIn.shown(main, OutstationBookingFragment.class).getView());
        assertTrue(review, review.contains("North town, 124 km\n" + pickup) && review.contains("Sedan")
                && review.contains("\u20b91491\nTolls and state taxes included") && review.contains("Confirm booking"));

        // nor the layout's own texts of views filled only from the answer's fields (faq, terms, models, strip, payments)
        assertFalse(review, java.util.regex.Pattern.compile("(?m)^(Faq|Tnc header|Car models|Green strip|Fare display|Display|Display value|Time seperator|Estimate|Collapsed fare header|Pickup time|Drop time|Cat name|Disclaimer)$").matcher(review).find());
        StandIn.shown(main, OutstationBookingFragment.class).getView().findViewById(R.id.ctaButton).performClick();
        waitFor(() -> StandIn.top(main) instanceof BookingAllocationFragment && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        idle();
        JsonArray rides = StandIn.call(backend, backend.accounts.find("9812345670"), "GET", "v3/rides/list", null)
                .getAsJsonObject("rides").getAsJsonArray("all_rides");
        assertEquals(1, rides.size());
        assertEquals("SCHEDULED", rides.get(0).getAsJsonObject().getAsJsonObject("ride_details").get("status").getAsString());
        assertEquals("outstation", rides.get(0).getAsJsonObject().getAsJsonObject("car_details").get("category_id").getAsString());
        // under the sheet, the finding screen has the title the outstation answer gave
        String finding = texts(StandIn.top(main).requireView());
        assertTrue(finding, finding.contains("Scheduling your 124 km trip"));
        String sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // the sheet without advance payment: the booking's day and fare (pickup and drop are on the advance-payment one)
        assertTrue(sheet, sheet.startsWith("Done\nRide scheduled\n") && sheet.contains("\n" + pickup.substring(0, 6) + "\n")
                && sheet.contains("1491") && !sheet.contains("Pickup place"));
    }

    /** The list measured and laid out on a phone-sized screen, so that its rows are made. */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list;
    }
}
