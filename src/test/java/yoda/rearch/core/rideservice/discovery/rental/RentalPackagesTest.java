package yoda.rearch.core.rideservice.discovery.rental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/** Rentals: the home's Rental tab lists the stand-in's packages for the pickup (hours and kilometres); a package
 * tapped goes on to the categories screen, which shows it and the cabs that serve it (Mini, Prime Sedan), and its
 * View details the package's fare details (the extra km and minute rates of each cab) until Done; Book there
 * creates the booking of that package (its cab's rate card) on the stand-in, billed at the package's fare, and opens
 * the allocation screen with the rentals' title, then track ride once a driver is allotted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RentalPackagesTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void rentalTabListsThePackagesAndOneGoesOn() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9812345677", "Ravi");

        TabLayout tabs = main.findViewById(R.id.tabs_view);
        assertEquals("Rental", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        waitFor(() -> packages(main) != null && packages(main).getAdapter().getItemCount() == 4);
        RecyclerView list = packages(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("1 hr\n10 km"));
        // nor the texts of the failure card's own views, which stood on the tab too
        assertFalse(java.util.regex.Pattern.compile("(?m)^(Title|Retry button)$").matcher(texts((View) list.getParent())).find());

        // the second package (2 hr 20 km), scrolled into the horizontal list
        list.scrollToPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> StandIn.shown(main, CategoryFragment.class) != null
                && StandIn.shown(main, CategoryFragment.class).getView() != null
                && texts(StandIn.shown(main, CategoryFragment.class).requireView()).contains("Prime Sedan"));
        String categories = texts(StandIn.shown(main, CategoryFragment.class).requireView());
        assertTrue(categories, categories.contains("2 hr 20 km") && categories.contains("Mini"));
        assertFalse(categories, java.util.regex.Pattern.compile("(?m)^(Package name|Package sub|Viewdetails|Snackbar|Cta button)$").matcher(categories).find());

        StandIn.shown(main, CategoryFragment.class).requireView().findViewById(R.id.txt_viewdetails).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("\u20b916/km"));
        String fares = texts(details.getWindow().getDecorView());
        assertTrue(fares, fares.contains("2 hr 20 km package") && fares.contains("Mini") && fares.contains("\u20b93/min"));
        details.findViewById(R.id.btn_done).performClick();
        assertFalse(details.isShowing());

        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        StandIn.bookButton(main).performClick();
        waitFor(() -> top(main) instanceof BookingAllocationFragment);
        String finding = texts(top(main).requireView());
        assertTrue(finding, finding.contains("Finding a rental cab near you\n"));
        waitFor(() -> top(main) instanceof TrackRideFragment);
        String track = texts(top(main).requireView());
        assertTrue(track, track.contains("Mini"));
        // the booking carries the package tapped and is billed at its fare (2 hr of Mini)
        Accounts.User user = backend.accounts.find("9812345677");
        String id = StandIn.call(backend, user, "GET", "v3/rides/list", null).getAsJsonObject("rides").getAsJsonArray("all_rides")
                .get(0).getAsJsonObject().getAsJsonObject("booking_details").get("id").getAsString();
        String bill = StandIn.call(backend, user, "GET", "v3/rides/info?booking_id=" + id, null).toString();
        assertTrue(bill, bill.contains("2 hr 20 km package") && bill.contains("\u20b9480"));
    }

    /** The package list of the rental tab, once it is on screen. */
    private static RecyclerView packages(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler_select_package);
        return list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list : null;
    }
}
