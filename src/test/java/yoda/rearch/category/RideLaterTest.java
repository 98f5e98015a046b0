package yoda.rearch.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * Ride later from the categories: the ride-mode card opens the date and time picker; the time changed and confirmed
 * there shows on the card, and Book sends the scheduled booking, which the stand-in keeps as scheduled at that time (one
 * booking, listed in the rides as SCHEDULED), and the allocation screen shows its confirmation for that time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class RideLaterTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void scheduledRideIsBookedAndConfirmed() throws Exception {
        // the rider's phone keeps India's time, as the picker's days (IST) do
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        NewMainActivity main = StandIn.categories(backend, "9876543210");
        main.findViewById(R.id.ride_mode).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        String first = ((TextView) picker.findViewById(R.id.sub_header_txt)).getText().toString();
        assertEquals("Schedule your ride", ((TextView) picker.findViewById(R.id.header_txt)).getText().toString());
        // the minute wheel dragged up a step: a later time
        View minutes = picker.findViewById(R.id.time_picker).findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        float x = minutes.getWidth() / 2f, y = minutes.getHeight() / 2f;
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x, y - 20, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_MOVE, x, y - 20 - y * 2 / 3, 0));
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, x, y - 20 - y * 2 / 3, 0));
        idle();
        String picked = ((TextView) picker.findViewById(R.id.sub_header_txt)).getText().toString();
        assertNotEquals(first, picked);
        picker.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !texts(main.findViewById(R.id.ride_mode)).contains("Now"));
        idle(); // the categories and fares for later come in
        waitFor(() -> StandIn.bookButton(main).isEnabled());

        StandIn.bookButton(main).performClick();
        waitFor(() -> top(main) instanceof BookingAllocationFragment && ShadowDialog.getLatestDialog() != picker
                && ShadowDialog.getLatestDialog().isShowing());
        idle();
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Got it\nRide scheduled\nYour Mini is booked for " + picked + ".\n", shown);

        // the allocation screen behind it shows none of its layout's placeholders
        String placeholders = texts(top(main).requireView());
        assertFalse(placeholders, java.util.regex.Pattern.compile("(?m)^(Retry sub title|Pip stock out|Pip stock out subtext"
                + "|Retry cancel|Stockout title|Stockout subtitle|Info strip|Revised bidding|Revised bidding sub)$").matcher(placeholders).find());
        JsonArray rides = StandIn.call(backend, backend.accounts.find("9876543210"), "GET", "v3/rides/list", null)
                .getAsJsonObject("rides").getAsJsonArray("all_rides");
        assertEquals(1, rides.size());
        JsonObject ride = rides.get(0).getAsJsonObject().getAsJsonObject("ride_details");
        assertEquals("SCHEDULED", ride.get("status").getAsString());
    }
}
