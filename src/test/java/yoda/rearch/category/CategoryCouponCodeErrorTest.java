/*
 * Opens the categories screen for one signed-in number against a backend started once for the
 * class, enters a code, waits for the error dialog, then reads its texts and the Book panel's
 * texts for the expected wording.
 */
package yoda.rearch.category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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

/**
 * A coupon code the stand-in does not know, entered on the categories' coupon sheet: the reason the answer carries
 * shows, and the Book panel keeps its prompt to apply a coupon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryCouponCodeErrorTest {
    /**
     * Shared by the class's tests; startStandIn sets it before any test runs.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void unknownCodeShowsWhyNotApplied() throws Exception {
        Activity main = StandIn.categories(backend, "9876500002");
        StandIn.applyCoupon(main, "NOSUCH");
        // The verify answer arrives asynchronously, so the wait needs the latest dialog both
        // showing and holding the reason text; checking for a dialog alone could catch one shown
        // before the answer.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("NOSUCH is not a valid coupon code."));
        Dialog error = ShadowDialog.getLatestDialog();
        String shown = StandIn.texts(error.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Coupon not applied"));
        // Each layout placeholder is matched as a whole line, so any still on screen means a field
        // was not filled from the answer.
        assertFalse(shown, java.util.regex.Pattern.compile("(?m)^(Dialog title|Dialog sub title|Positive cta|Negative cta)$").matcher(shown).find());
        View panel = main.findViewById(R.id.blocker_frame);
        // The panel still reads the default prompt, so the rejected code was not put on it.
        assertTrue(StandIn.texts(panel), StandIn.texts(panel).contains(main.getString(R.string.apply_coupon_default_cta)));
    }
}
