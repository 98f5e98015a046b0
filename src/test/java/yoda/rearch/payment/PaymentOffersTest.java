/*
 * Drives the payments screen through deep links against a backend started once for the class. A
 * launcher start comes first; then a payments link brings NewMainActivity up on
 * PaymentOptionsFragment. From there the test checks that Cash opens InstrumentDetailsFragment and
 * that back returns to the payments screen. It then checks that the offer strip opens
 * PaymentOffersListFragment with both offers, and that back returns again. Each step waits on the
 * top fragment's type and text, because the screens load asynchronously.
 */
package yoda.rearch.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.open;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.payments.ui.InstrumentDetailsFragment;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.PaymentOffersListFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.payment.sidemenu.PaymentOptionsFragment;

/** The payments screen from its link: a tap on cash shows its details, and the offer strip opens the payment offers,
 * and back from them returns to the payments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class PaymentOffersTest {

    /**
     * Shared by the class; startStandIn starts it once, before the test signs a user in on it.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void cashShowsItsDetailsAndTheOfferStripListsTheOffers() throws Exception {
        StandIn.signIn(backend, "9876500012", "Kiran");
        StandIn.locate(12.9716, 77.5946);
        // Granted before any activity opens, so the app already holds the permission when it
        // starts.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        NewMainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=payments")));
        // Waiting for the offer strip's text means the screen has loaded its data, not only
        // appeared, before anything is tapped.
        waitFor(() -> top(main) instanceof PaymentOptionsFragment && texts(top(main).getView()).contains("2 offers on payments"));

        find(top(main).getView(), "Cash").performClick();
        waitFor(() -> top(main) instanceof InstrumentDetailsFragment);
        assertTrue(texts(top(main).getView()).contains("Cash"));

        main.onBackPressed();
        waitFor(() -> top(main) instanceof PaymentOptionsFragment);
        find(top(main).getView(), "2 offers on payments").performClick();
        waitFor(() -> top(main) instanceof PaymentOffersListFragment);
        String offers = texts(top(main).getView());
        // The collected text is the assertion message, so a failure shows what the offers list
        // actually held.
        assertTrue(offers, offers.contains("Flat \u20b925 off with UPI") && offers.contains("10% off with cards"));

        main.onBackPressed();
        waitFor(() -> top(main) instanceof PaymentOptionsFragment);
    }
}
