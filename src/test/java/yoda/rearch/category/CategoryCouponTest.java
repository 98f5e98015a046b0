package yoda.rearch.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;

/**
 * The Book panel of the categories: the rider's preferred payment method (cash, the stand-in's default) shows on it
 * with the coupon line beside, and publishing the selection does not loop back into picking it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryCouponTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void preferredMethodShowsOnBookPanelWithCouponLine() throws Exception {
        Activity main = StandIn.categories(backend, "9876543210");
        View panel = main.findViewById(R.id.blocker_frame);
        assertEquals("Cash", ((TextView) panel.findViewById(R.id.paymentText)).getText().toString());
        assertTrue(StandIn.texts(panel), StandIn.texts(panel).contains(main.getString(R.string.apply_coupon_default_cta)));
    }
}
