/*
 * Runs the shared ride-due flow from RideDueTwoFactorTest.payDue with codeSent false, so the
 * two-factor screen receives a code different from the one sent. It then checks for the failure
 * dialog, that the outstanding lookup still reports a due, and that the ₹500 from the friend is
 * untouched.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.call;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** A ride's due paid from the wallet with a wrong code on the two-factor screen: nothing is paid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class RideDueWrongCodeTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void aWrongCodeLeavesTheDueAndTheBalance() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500093", "Rohan Das");
        RideDueTwoFactorTest.payDue(backend, user, "9876500094", false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment not made"));
        // SUCCESS here means the outstanding lookup still finds a due, in contrast to
        // NO_OUTSTANDING once a due has been paid.
        assertEquals("SUCCESS", call(backend, user, "POST", "v3/payment/outstanding", "{}").get("status").getAsString());
        // The 0.001 tolerance is for comparing doubles; the balance must equal the full ₹500
        // received.
        assertEquals(500, RideDueTwoFactorTest.balance(backend, user), 0.001);
    }
}
