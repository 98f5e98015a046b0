/*
 * Checks two views of BBPSActivity. The electricity screen opened through StandIn must list the
 * electricity billers the backend returns and not a water board. A screen started with the
 * landline recharge type and the bbps extra landline must name its kind in the search hint.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Bill payments on the stand-in: the bills tab's category opens its billers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillsOnStandInTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void electricityShowsItsBillersFromTheServer() throws InterruptedException {
        StandIn.signIn(backend, "9876500021", "Kavya Rao");
        Activity bills = StandIn.electricityBills();

        // The trailing newline means the wait matches the end of a whole view text, not just any
        // place the name appears inside a longer line.
        waitFor(() -> texts(bills.getWindow().getDecorView()).contains("City Power\n"));
        String shown = texts(bills.getWindow().getDecorView());
        assertTrue(shown, shown.contains("State Electricity Board\n"));
        // The list must not contain the water board, so billers outside the electricity request
        // are not shown.
        assertFalse(shown, shown.contains("City Water Board"));

        // The landline screen, as the wallet's landline tile starts it, names its billers by their kind.
        Activity landline = Robolectric.buildActivity(BBPSActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                BBPSActivity.class).putExtra("recharge_type", RechargeTypeEnum.TYPE_LANDLINE).putExtra("bbps", "landline")).setup().get();
        // Polled rather than read once, since the search view is not assumed to exist right after
        // setup returns.
        waitFor(() -> landline.findViewById(R.id.utility_bbps_search) != null);
        assertEquals("Search your Landline operator", ((TextView) landline.findViewById(R.id.utility_bbps_search)).getHint().toString());
    }
}
