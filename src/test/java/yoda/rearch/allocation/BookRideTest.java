package yoda.rearch.allocation;

import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;

/**
 * Booking from the start: a drop picked from the home's drop bar opens the categories with the default one (Mini)
 * selected; Book creates the booking on the stand-in and opens the allocation screen, which polls until the stand-in
 * allots a driver (its second poll) and then opens track ride.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class BookRideTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void bookedRideIsAllottedAndTracked() throws Exception {
        NewMainActivity main = bookMini("9876543210");
        waitFor(() -> top(main) instanceof TrackRideFragment);
    }

    /** From the launcher, signed in: a drop picked from the home's drop bar, then Book on the categories, up to the
     * allocation screen. */
    private static NewMainActivity bookMini(String mobile) throws Exception {
        StandIn.signIn(backend, mobile, "Asha Rao");
        StandIn.locate(12.9716, 77.5946);
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowDialog.getLatestDialog().findViewById(R.id.allow_permission).performClick();

        waitFor(() -> main.findViewById(R.id.dropAddressBar) != null && main.findViewById(R.id.dropAddressBar).isShown());
        main.findViewById(R.id.dropAddressBar).performClick();
        waitFor(() -> main.findViewById(R.id.et_drop) != null && main.findViewById(R.id.et_drop).isShown());
        ((EditText) main.findViewById(R.id.et_drop)).setText("Koramangala");
        waitFor(() -> main.findViewById(R.id.tv_name) != null);
        ((View) main.findViewById(R.id.tv_name).getParent()).performClick();

        waitFor(() -> book(main) != null && book(main).isEnabled());
        idle();
        book(main).performClick();
        waitFor(() -> top(main) instanceof BookingAllocationFragment);
        return main;
    }

    /** The Book button on top of the categories' card frame (the CTA drawn last). */
    private static View book(Activity main) {
        ViewGroup frame = main.findViewById(R.id.blocker_frame);
        return frame == null || frame.getChildCount() == 0 ? null
                : frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.ctaButton);
    }
}
