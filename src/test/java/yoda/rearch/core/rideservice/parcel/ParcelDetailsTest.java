package yoda.rearch.core.rideservice.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.bikePackage.BikePackageBookingFragment;
import yoda.rearch.bikePackageAllocation.BikePackageAllocationFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/** Bike parcel: on the categories, Bike Parcel's Book asks for the pickup's and the drop's details in the parcel
 * sheet (the stand-in's config asks for both), each sheet's Add staying off until house, name and a 10-digit phone
 * are given; then the parcel booking screen, whose Book now books the parcel, with those details, and opens its
 * allocation, which shows the sender and receiver and goes on to track ride once a rider is allotted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class ParcelDetailsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void parcelDetailsGoOnToBooking() throws Exception {
        NewMainActivity main = StandIn.categories(backend, "9812345679");
        RecyclerView list = main.findViewById(R.id.bottom_sheet_rv);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        find(list, "Bike Parcel").performClick();
        waitFor(() -> "Book Bike Parcel".contentEquals(((TextView) StandIn.bookButton(main)).getText()));
        StandIn.bookButton(main).performClick();

        fill(main, R.string.pickup_details_header, "4, Residency Road", "Asha", "9845012345");
        fill(main, R.string.destination_details_header, "12, 2nd floor", "Ravi", "9845067890");
        waitFor(() -> top(main) instanceof BikePackageBookingFragment);
        idle();
        String booking = texts(top(main).requireView());
        assertTrue(booking, booking.contains("Documents") && booking.contains("Fits in a 40 x 40 cm bag"));

        assertTrue(booking, booking.contains(main.getString(R.string.book_now)));
        String drop = ((TextView) top(main).requireView().findViewById(R.id.deliver_address)).getText().toString();
        String fare = ((TextView) top(main).requireView().findViewById(R.id.amount_tv)).getText().toString();
        assertTrue(fare, fare.startsWith("\u20b9"));

        top(main).requireView().findViewById(R.id.ctaButton).performClick();
        waitFor(() -> top(main) instanceof BikePackageAllocationFragment);
        idle();
        String allocation = texts(top(main).requireView());
        assertTrue(allocation, allocation.contains(drop) && allocation.contains(fare));
        // nor the labels the allocation never fills
        assertFalse(allocation, java.util.regex.Pattern.compile("(?m)^(Collect name|Collect phone number|Deliver name|Deliver phone number|Collect title|Sub)$").matcher(allocation).find());
        // the booking's answers name its sender and receiver; the screen asks again until a rider is allotted
        View screen = top(main).requireView();
        waitFor(() -> "Asha".contentEquals(((TextView) screen.findViewById(R.id.collect_name)).getText())
                && "9845067890".contentEquals(((TextView) screen.findViewById(R.id.deliver_phone_number)).getText()));
        waitFor(() -> top(main) instanceof TrackRideFragment);
        // the parcel was booked with the sender and receiver the sheets took, and the contents picked
        Accounts.User user = backend.accounts.find("9812345679");
        String id = StandIn.call(backend, user, "GET", "v3/rides/history?tab_id=package&page_no=1", null).getAsJsonObject("rides")
                .getAsJsonArray("all_rides").get(0).getAsJsonObject().getAsJsonObject("booking_details").get("id").getAsString();
        JsonObject order = StandIn.call(backend, user, "GET", "v2/order/info?booking_id=" + id, null)
                .getAsJsonObject("ride").getAsJsonObject("package_info");
        assertEquals("Asha", order.getAsJsonObject("sender").get("name").getAsString());
        assertEquals("9845067890", order.getAsJsonObject("receiver").get("phone").getAsString());
        assertEquals("Documents", order.getAsJsonObject("package_type").get("type").getAsString());
    }

    /** The parcel sheet with the header given: its fields filled (a short phone first, which keeps Add off), Add. */
    private static void fill(NewMainActivity main, int header, String house, String name, String phone) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.header) != null
                && main.getString(header).contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText()));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView add = sheet.findViewById(R.id.button_add_details);
        ((EditText) sheet.findViewById(R.id.input_house_address)).setText(house);
        ((EditText) sheet.findViewById(R.id.input_name)).setText(name);
        ((EditText) sheet.findViewById(R.id.input_contact_number)).setText(phone.substring(0, 5));
        assertFalse("a phone number has 10 digits", add.isEnabled());
        ((EditText) sheet.findViewById(R.id.input_contact_number)).setText(phone);
        assertTrue(add.isEnabled());
        add.performClick();
        idle();
    }
}
