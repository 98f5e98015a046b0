package yoda.rearch.allocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.view.View;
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
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * A booking cancelled while a driver is looked for: Book opens the allocation screen; its cancel, confirmed on the
 * sheet it opens, ends the booking on the stand-in (v3/booking/retry/cancel), the screen stops asking for a driver
 * (a poll answered as the cancel went out is not handed on) and, the cancel answered, it leaves for the categories.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CancelWhileFindingTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void cancelWhileFindingEndsTheBooking() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876543211", "Asha Rao");
        NewMainActivity main = StandIn.bookMini();
        View screen = top(main).getView();
        screen.findViewById(R.id.retry_cancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // the sheet shows no layout placeholder for the link only the linked sheet fills
        String placeholders = texts(sheet.getWindow().getDecorView());
        assertFalse(placeholders, java.util.regex.Pattern.compile("(?m)^(Bottom|Dialog title|Dialog sub title|Positive cta|Negative cta)$").matcher(placeholders).find());
        find(sheet.getWindow().getDecorView(), main.getString(R.string.cancel_booking_positive_cta)).performClick();
        waitFor(() -> "Cancelled".equals(ride(user).getAsJsonObject("ride_details").get("status_text").getAsString()));
        int cancelledAt = StandIn.log.toString().lastIndexOf("POST /v3/booking/retry/cancel");
        for (int i = 0; i < 8; i++) idle();
        assertFalse(StandIn.log.toString().substring(cancelledAt).contains("/v4/booking/retry"));
        waitFor(() -> top(main) instanceof CategoryFragment);
        String categories = texts(top(main).requireView());
        assertFalse(categories, java.util.regex.Pattern.compile("(?m)^(Snackbar|Cta button)$").matcher(categories).find());
    }

    /** The user's one ride, as the stand-in lists it. */
    private static JsonObject ride(Accounts.User user) {
        com.google.gson.JsonArray rides = StandIn.call(backend, user, "GET", "v3/rides/list", null).getAsJsonObject("rides")
                .getAsJsonArray("all_rides");
        assertEquals(1, rides.size());
        return rides.get(0).getAsJsonObject();
    }
}
