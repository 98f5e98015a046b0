package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.net.Uri;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.sos.ui.SosActivity;

/** A track-ride link with a secondary page (as a message or a push brings it), tapped while the ride is under way on a
 * later start (the app started from the launcher before): the app opens track ride and runs the page's action;
 * sos opens the SOS screen for the ride. A link for a ride that ended while the app was home goes on as an ended ride
 * does, to the home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRideLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void linkWithSecondaryPageRunsItsAction() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        StandIn.openMain();
        StandIn.allow();
        StandIn.idle();
        String ended = StandIn.book(backend, user, 12.9716, 77.5946);
        while (!"COMPLETED".equals(StandIn.call(backend, user, "GET", "v1/track?booking_id=" + ended, null)
                .getAsJsonObject("booking_details").get("booking_state").getAsString())) {
            // each poll moves the stand-in's ride on, to its end while the app is home
        }
        NewMainActivity home = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "rideapp://app/launch?landing_page=tr&tenant=city_rides&booking_id=" + ended + "&secondary_page=sos")));
        // track ride opens on the ride's ended track answer and, as for any ended ride, goes on to the home
        waitFor(() -> top(home) instanceof DiscoveryFragment);
        // track ride left, its poll of the track stops: the stand-in is asked no more
        int seen = StandIn.log.toString().length();
        for (int round = 0; round < 8; round++) StandIn.idle();
        assertFalse(StandIn.log.toString().substring(seen).contains("standin: GET /v1/track"));
        String ride = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "rideapp://app/launch?landing_page=tr&tenant=city_rides&booking_id=" + ride + "&secondary_page=sos")));
        Intent[] sos = new Intent[1];
        waitFor(() -> {
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && SosActivity.class.getName().equals(started.getComponent().getClassName())) {
                    sos[0] = started;
                }
            }
            return sos[0] != null;
        });
        assertEquals(ride, sos[0].getStringExtra("booking_id"));
        assertEquals("deeplink", sos[0].getStringExtra("arg_source"));
    }
}
