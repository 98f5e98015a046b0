/*
 * Walks the side-menu payments screen for a signed-in user against a backend started once for the
 * class. Before the app opens, the test sets the user's card tokenization flag and makes the
 * instrument "om" the default on the backend. The screen must then list Cash and the setup rows.
 * The wallet row must start PaymentReactActivity for a result. Tapping Cash must leave the screen
 * and mark cash as preferred in the backend's instrument list.
 */
package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.paymentsreact.ui.PaymentReactActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.payment.sidemenu.PaymentOptionsFragment;

/** Ride payments from the side menu: signed in, the payments screen lists the user's instruments from the stand-in
 * with the setups that add one more, Link a wallet opens the payments SDK's screen, and a tap on a method makes it the
 * default. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class RidePaymentsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void paymentsScreenListsInstrumentsAndSetups() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500001", "Asha");
        user.cardTokenization = true;
        // Set on the backend before the app opens, so the first instrument list the screen loads
        // already carries this default.
        StandIn.call(backend, user, "POST", "v4/payment/instrument/default", "{\"instrument_id\": \"om\"}");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();
        StandIn.fromMenu(main, R.id.nav_payments);
        // Waiting for "Add UPI ID" ensures the list has loaded, not only the fragment, before its
        // texts are read.
        waitFor(() -> top(main) instanceof PaymentOptionsFragment && texts(top(main).getView()).contains("Add UPI ID"));
        String texts = texts(top(main).getView());
        assertTrue(texts, texts.contains("Cash") && texts.contains("Add credit or debit card") && texts.contains("Link a wallet"));

        find(top(main).getView(), "Link a wallet").performClick();
        // Robolectric records the started intent without launching it, so only the target class is
        // checked and the payments screen stays on top.
        Intent link = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PaymentReactActivity.class.getName(), link.getComponent().getClassName());

        StandIn.idle();
        find(top(main).getView(), "Cash").performClick();
        waitFor(() -> !(top(main) instanceof PaymentOptionsFragment));
        // Read back from the backend rather than the UI: the preferred attribute on cash shows
        // that the tap changed the default.
        JsonObject cash = StandIn.call(backend, user, "GET", "v4/payment/instrument_list", null)
                .getAsJsonObject("payment_response").getAsJsonObject("instrument_list").getAsJsonObject("cash");
        assertTrue(cash.toString(), cash.getAsJsonObject("attributes").has("preferred"));
    }
}
