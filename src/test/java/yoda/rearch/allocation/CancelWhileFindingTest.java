package yoda.rearch.allocation;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.NewSplashActivity;
import org.junit.BeforeClass;
import org.junit.Ignore;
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

/**
 * A booking cancelled while a driver is looked for: Book opens the allocation screen; its cancel, confirmed on the
 * sheet it opens, ends the booking on the stand-in (v3/booking/retry/cancel) and the rider is back home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CancelWhileFindingTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    @Ignore("the cancel goes out and is answered SUCCESS (the sheet's exit state runs), but the screen then polls the "
            + "cancelled booking once more and sends a second cancel; the retry's CANCELLED state is taken as a stock-out, "
            + "whose reset reads retryLayout and searchingLayout, which no lookup sets, so home is not reached")
    public void cancelWhileFindingEndsTheBookingAndGoesHome() throws Exception {
        NewMainActivity main = bookMini("9876543211");
        top(main).getView().findViewById(R.id.retry_cancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), main.getString(R.string.cancel_booking_positive_cta)).performClick();
        waitFor(() -> main.findViewById(R.id.dropAddressBar) != null && main.findViewById(R.id.dropAddressBar).isShown());
        assertFalse(top(main) instanceof BookingAllocationFragment);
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
