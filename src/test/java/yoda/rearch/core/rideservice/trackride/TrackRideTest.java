package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;

/** Track ride: a user whose ride is under way starts the app and sees the ride tracked, with its driver, cab and ETA,
 * through the trip to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRideTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void rideUnderWayOpensTrackRideWithTheDriver() throws Exception {
        // time as a phone's: a frame no longer moves the clock on, so the app polls as often as it would
        ShadowChoreographer.setPaused(true);
        Accounts.User user = StandIn.signIn(backend, "9876543210", "Asha Rao");
        String bookingId = StandIn.book(backend, user, 12.9716, 77.5946);
        NewMainActivity main = StandIn.trackRide();
        waitFor(() -> texts(top(main).requireView()).contains("KA 01 " + bookingId.substring(1)));
        // the status strip gives the driver's ETA from the track answer, in place of the layout's own texts
        waitFor(() -> texts(top(main).requireView()).contains("Arriving in 3 min"));
        assertFalse(texts(top(main).requireView()).contains("Eta value"));
        // nor the layouts' own placeholders of views the code fills only in other modes (banner, T2, safety, PiP, chat)
        assertFalse(Pattern.compile("(?m)^(Pip text|Pip subtext|Message|Promotion message|Promo square tv message"
                + "|Direction|Otp|Otp t2|Otp text t2|Btn safety got it|Safety temp|Smart reply sent view"
                + "|Smart reply text view|New message)$")
                .matcher(texts(top(main).requireView())).find());
        // the trip starts: the strip says so and the rating card comes; then the ride is over and the home shows
        long from = SystemClock.uptimeMillis();
        int polls = polls();
        waitFor(() -> texts(top(main).requireView()).contains("On the way to your drop")
                && texts(top(main).requireView()).contains("How was your ride?"));
        // in the cab the safety card shows Safety; its sheet's Safety info opens the stand-in's safety page
        View safety = top(main).requireView().findViewById(R.id.tv_safety);
        waitFor(safety::isShown);
        safety.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.safety_info).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        while (page != null && page.getStringExtra("url") == null) page = shadowOf(main).getNextStartedActivity();
        assertEquals(backend.url() + "safety/toolkit", page.getStringExtra("url"));
        waitFor(() -> top(main) instanceof DiscoveryFragment);
        // one poll an interval the answer gives (3 s)
        assertTrue(polls() - polls <= (SystemClock.uptimeMillis() - from) / 3000 + 2);
    }

    private static int polls() {
        return StandIn.log.toString().split("GET /v1/track", -1).length - 1;
    }
}
