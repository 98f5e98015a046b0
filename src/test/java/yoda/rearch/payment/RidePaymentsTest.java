package yoda.rearch.payment;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.payment.sidemenu.AddInstrumentActivity;

/** Ride payments: signed in, the payments screen lists the user's instruments from the stand-in with the setups
 * that add one more, and linking a wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1600dp")
public class RidePaymentsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void paymentsScreenListsInstrumentsAndSetups() throws Exception {
        StandIn.signIn(backend, "9876500001", "Asha");
        // As the side menu's Payments opens it.
        Activity screen = Robolectric.buildActivity(AddInstrumentActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                AddInstrumentActivity.class).putExtra("PAYMENT_CONST_SOURCE_SCREEN", "hamburger")).setup().get();
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Add UPI ID"));
        String texts = texts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Cash") && texts.contains("Add credit or debit card") && texts.contains("Link a wallet"));
    }
}
