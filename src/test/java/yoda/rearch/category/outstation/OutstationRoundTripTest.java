/*
 * Drives an outstation booking through the category sheet: it chooses Round trip, checks the trip
 * types and doubled fares, picks Sedan and taps review twice. The first review tap opens the
 * return picker, whose default return must be exactly four hours after pickup. The second reaches
 * the booking review, whose text and fare are checked before a payment result makes it load again.
 * Lists go through laidOut before their rows are read or clicked.
 */
package yoda.rearch.category.outstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.category.outstation.ui.OutstationBookingFragment;
import yoda.rearch.core.NewMainActivity;

/** Outstation round trip: the fares double, and a round trip reviewed with no return time picked opens the return
 * picker first; its first return is the pickup plus the stand-in's minimum trip (4 hours), and the trip then goes on
 * to its review. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OutstationRoundTripTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void roundTripAsksTheReturnFirst() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9812345672", "Asha");
        ((TabLayout) main.findViewById(R.id.tabs_view)).getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.popular_destination_rv) != null
                && ((RecyclerView) main.findViewById(R.id.popular_destination_rv)).getAdapter().getItemCount() == 3);
        laidOut(main.findViewById(R.id.popular_destination_rv)).getChildAt(0).performClick();
        waitFor(() -> StandIn.shown(main, CategoryFragment.class) != null && StandIn.shown(main, CategoryFragment.class).getView() != null
                && ((RecyclerView) StandIn.shown(main, CategoryFragment.class).getView().findViewById(R.id.bottom_sheet_rv)).getAdapter().getItemCount() == 3);
        View categories = StandIn.shown(main, CategoryFragment.class).getView();
        find(categories.findViewById(R.id.trip_type_rv), "Round trip").performClick();
        idle();
        // the trip types bound again keep the one tapped
        RecyclerView types = categories.findViewById(R.id.trip_type_rv);
        // Rebinding every row makes the selection come from the adapter's state rather than from
        // views left over from the tap.
        types.getAdapter().notifyDataSetChanged();
        // laidOut runs again so the rebound rows exist; row 1 must be selected and row 0 not.
        assertTrue(laidOut(types).getChildAt(1).isSelected() && !types.getChildAt(0).isSelected());
        RecyclerView cabs = laidOut(categories.findViewById(R.id.bottom_sheet_rv));
        // Runs of line breaks become one space, so a name and its fare on separate lines read as
        // "Sedan ₹2981".
        String fares = texts(cabs).replaceAll("\n+", " ");
        assertTrue(fares, fares.contains("Sedan \u20b92981") && fares.contains("SUV \u20b93975"));
        find(cabs, "Sedan").performClick();
        idle();

        // With no return time picked, this tap opens the return picker dialog instead of the
        // review.
        categories.findViewById(R.id.reviewCoupon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        String shown = texts(picker.getWindow().getDecorView());
        assertTrue(shown, shown.contains("(4 hrs package)") && shown.contains("Return by"));
        picker.findViewById(R.id.btn_confirm).performClick();
        idle();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH);
        String pickup = ((TextView) categories.findViewById(R.id.pickup_time_tv)).getText().toString();
        String drop = ((TextView) categories.findViewById(R.id.drop_time_tv)).getText().toString();
        // Both labels parse under the same pattern, so their gap is the trip length: a 10:00 AM
        // pickup with a 02:00 PM drop on the same day gives 14,400,000 ms.
        assertEquals(4 * 3600_000L, format.parse(drop).getTime() - format.parse(pickup).getTime());

        idle();
        // The same button, now that a return is set, goes on to the booking review.
        categories.findViewById(R.id.reviewCoupon).performClick();
        waitFor(() -> StandIn.shown(main, OutstationBookingFragment.class) != null
                && StandIn.shown(main, OutstationBookingFragment.class).getView() != null
                && texts(StandIn.shown(main, OutstationBookingFragment.class).getView()).contains("Review your trip"));
        String review = texts(StandIn.shown(main, OutstationBookingFragment.class).getView());
        // (?m) anchors ^ and $ at each line, so only a line that is exactly one of these names
        // fails: "Faq" alone fails, "Faq answers" passes.
        assertFalse(review, java.util.regex.Pattern.compile("(?m)^(Faq|Tnc header|Car models|Green strip|Fare display|Display|Display value)$").matcher(review).find());
        // Pickup and drop must sit on consecutive lines, and the Sedan fare directly above the
        // Tolls line.
        assertTrue(review, review.contains(pickup + "\n" + drop) && review.contains("\u20b92981\nTolls"));

        // back from a payment screen the estimate loads again, its fare and notes shown once
        OutstationBookingFragment booking = StandIn.shown(main, OutstationBookingFragment.class);
        View shimmer = booking.requireView().findViewById(R.id.shimmer_loader);
        // The result is delivered directly; the shimmer must already be visible when the call
        // returns, and hidden once the estimate has loaded again.
        booking.onActivityResult(116, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        waitFor(() -> shimmer.getVisibility() == View.GONE);
        // One child in each layout after the reload means the fare and notes were replaced, not
        // added next to the first load's.
        assertEquals(1, ((ViewGroup) booking.requireView().findViewById(R.id.fare_breakup_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) booking.requireView().findViewById(R.id.extra_layout)).getChildCount());
    }

    /** The list measured and laid out on a phone-sized screen, so that its rows are made. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 1200 specs give the list a phone-sized area to fill with rows; it is
        // returned so calls can chain.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list;
    }
}
