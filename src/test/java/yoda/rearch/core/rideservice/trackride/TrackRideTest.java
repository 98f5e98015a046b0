package yoda.rearch.core.rideservice.trackride;

import static org.junit.Assert.assertFalse;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Track ride: a user whose ride is under way starts the app and sees the ride tracked, with its driver, cab and ETA. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TrackRideTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void rideUnderWayOpensTrackRideWithTheDriver() throws Exception {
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
    }
}
