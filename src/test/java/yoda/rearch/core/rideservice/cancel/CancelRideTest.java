/*
 * Drives a full ride cancellation through the real main activity, against a backend that
 * StandIn.start() opens once for the class. The steps run in order: sign in, book at a fixed
 * point, open track ride, tap the driver card's Cancel, pick a reason in the dialog and confirm.
 * Before each action, waitFor holds until the screen shows the state that action needs. A "Ride
 * cancelled" dialog may come up before the home screen, and in that case its positive button is
 * tapped. The test ends by reading the booking state back from the backend.
 */
package yoda.rearch.core.rideservice.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Dialog;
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
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/** Cancel: from track ride the driver card's Cancel lists the stand-in's reasons; one picked and confirmed cancels the
 * ride and the home opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class CancelRideTest {

    /**
     * The field is static and set once before any test runs, so the backend outlives each test
     * method.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void rideCancelledWithAReason() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = StandIn.trackRide();
        // Cancel exists only once the track ride fragment has built its view, so a click made
        // earlier would find nothing.
        waitFor(() -> top(main) instanceof TrackRideFragment && find(top(main).requireView(), "Cancel") != null);

        find(top(main).requireView(), "Cancel").performClick();
        // The dialog must be showing and already list the reasons, because the first reason tapped
        // below has to be on screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Changed my plans"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), "Changed my plans").performClick();
        // Lets the main looper process the reason selection before the sheet's confirm button is
        // pressed.
        idle();
        // This Cancel is looked up inside the dialog's decor view, so it is the sheet's button and
        // not the driver card's.
        find(sheet.getWindow().getDecorView(), "Cancel").performClick();
        // cancelled, the ride is over: the home opens again, after the stand-in's word on it when that comes before
        // the next poll
        waitFor(() -> top(main) instanceof DiscoveryFragment || cancelled());
        if (cancelled()) {
            String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // Every line of the collected text is checked against layout default labels such as
            // "Dialog title", so a text the dialog never filled would fail here.
            assertFalse(shown, java.util.regex.Pattern.compile("(?m)^(Dialog title|Dialog sub title|Positive cta|Negative cta)$").matcher(shown).find());
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_cta).performClick();
        }
        waitFor(() -> top(main) instanceof DiscoveryFragment);
        // The booking must read CANCELLED in booking_details of the backend's track response.
        assertEquals("CANCELLED", StandIn.call(backend, user, "GET", "v1/track?booking_id=" + bookingId, null)
                .getAsJsonObject("booking_details").get("booking_state").getAsString());
    }

    /**
     * This assumes getLatestDialog() returns a dialog, which holds here because the reason sheet
     * was shown earlier in the test.
     */
    private static boolean cancelled() {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("Ride cancelled");
    }
}
