/*
 * Opens the manage-account screen with the account passed as a JSON string extra and the primary
 * flag set. It then gathers every text shown on screen through the texts helper. It checks that
 * the bank name and masked account number are shown. It also checks that, with the primary flag
 * true, the primary label is visible and the set-primary control is not.
 */
package com.razorpay.upi.turbo_view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** UPI SDK, manage an account: opened with the account its list gives (as JSON), the screen shows its bank and
 * masked number, and the primary account is marked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ManageAccountTest {

    @Test
    public void showsTheAccountItIsGiven() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ManageAccountActivity.class)
                .putExtra("primary_flag", true)
                .putExtra("selected_upi_account", "{\"account_number\":\"XXXXXXXX4321\",\"ifsc\":\"UTIB0000001\","
                        + "\"type\":\"bank_account\",\"bank_name\":\"Axis Bank\",\"bank_logo_url\":\"\"}");
        Activity screen = Robolectric.buildActivity(ManageAccountActivity.class, intent).setup().get();
        String shown = texts(screen.getWindow().getDecorView());
        // The full on-screen text is the assertion message, so a failure shows what was actually
        // displayed, including whether the "A/c " prefix was applied.
        assertTrue(shown, shown.contains("Axis Bank") && shown.contains("A/c XXXXXXXX4321"));
        assertTrue(screen.findViewById(R.id.tvPrimaryAccount).isShown());
        // isShown is false if the view or any of its parents is hidden, so this fails on any
        // visible path to the set-primary control.
        assertFalse(screen.findViewById(R.id.tvSetPrimary).isShown());
    }
}
