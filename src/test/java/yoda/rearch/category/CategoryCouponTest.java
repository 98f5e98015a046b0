package yoda.rearch.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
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
import yoda.rearch.PaymentOffersListFragment;

/**
 * The Book panel of the categories: the rider's preferred payment method (cash, the stand-in's default) shows on it
 * with the coupon line beside, and publishing the selection does not loop back into picking it again; the panel's
 * payment row opens the payment sheet, titled with the chosen method, whose offer strip opens the offers on payments the stand-in lists.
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
        // the panel's payment row opens the payment sheet: the rider's methods and the strip of payment offers
        panel.findViewById(R.id.paymentLayout).performClick();
        StandIn.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String methods = StandIn.texts(sheet.getWindow().getDecorView());
        assertTrue(methods, sheet.isShowing() && methods.contains("Pay the driver in cash") && methods.contains("Add UPI ID"));
        // its title names the chosen method in words, not by its type code (CASH)
        assertEquals("Cash", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // the strip opens the offers on payments, as the stand-in lists them
        StandIn.find(sheet.getWindow().getDecorView(), "2 offers on payments").performClick();
        StandIn.waitFor(() -> StandIn.shown((FragmentActivity) main, PaymentOffersListFragment.class) != null);
        StandIn.idle();
        String offers = StandIn.texts(StandIn.shown((FragmentActivity) main, PaymentOffersListFragment.class).getView());
        assertTrue(offers, offers.contains("Flat \u20b925 off with UPI") && offers.contains("10% off with cards"));
    }
}
