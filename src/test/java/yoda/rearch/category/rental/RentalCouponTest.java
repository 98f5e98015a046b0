package yoda.rearch.category.rental;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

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
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/** A rental with a coupon: the 4 hr 40 km package and Mini chosen, RIDE20 applied on the Book panel keeps them (the
 * rentals are asked again with the code, which the stand-in names in the cabs' price), and Book books that package
 * and cab with the coupon, billed by both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class RentalCouponTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void couponKeepsThePackageAndCabAndGoesWithTheBooking() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9812345688", "Meera");
        ((TabLayout) main.findViewById(R.id.tabs_view)).getTabAt(2).select();
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = main.findViewById(R.id.recycler_select_package)) != null && list[0].isShown()
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 4);
        // the third package (4 hr 40 km), scrolled into the horizontal list
        list[0].scrollToPosition(2);
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 400);
        list[0].findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> StandIn.bookButton(main) != null && StandIn.bookButton(main).isEnabled());
        View screen = StandIn.shown(main, CategoryFragment.class).requireView();
        StandIn.find(screen.findViewById(R.id.bottom_sheet_rv), "Mini").performClick();
        StandIn.idle();
        StandIn.applyCoupon(main, "RIDE20");
        View panel = main.findViewById(R.id.blocker_frame);
        waitFor(() -> texts(panel).contains("RIDE20"));
        StandIn.idle();
        String categories = texts(screen);
        assertTrue(categories, categories.contains("4 hr 40 km") && !categories.contains("1 hr 10 km"));
        // Book: 4 hr of Mini (\u20b9960), \u20b960 off with the coupon
        StandIn.bookButton(main).performClick();
        waitFor(() -> StandIn.top(main) instanceof BookingAllocationFragment);
        Accounts.User user = backend.accounts.find("9812345688");
        String id = StandIn.call(backend, user, "GET", "v3/rides/list", null).getAsJsonObject("rides").getAsJsonArray("all_rides")
                .get(0).getAsJsonObject().getAsJsonObject("booking_details").get("id").getAsString();
        String bill = StandIn.call(backend, user, "GET", "v3/rides/info?booking_id=" + id, null).toString();
        assertTrue(bill, bill.contains("4 hr 40 km package") && bill.contains("\u20b9900"));
    }
}
