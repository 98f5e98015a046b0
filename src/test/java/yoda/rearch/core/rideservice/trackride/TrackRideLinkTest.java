package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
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
import yoda.sos.ui.SosActivity;

/** A track-ride link with a secondary page (as a message or a push brings it), tapped while the ride is under way on a
 * later start (the app started from the launcher before): the app opens track ride and runs the page's action;
 * sos opens the SOS screen for the ride. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRideLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void linkWithSecondaryPageRunsItsAction() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        StandIn.openMain();
        StandIn.allow();
        StandIn.idle();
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
