package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

        waitFor(() -> texts(bills.getWindow().getDecorView()).contains("City Power\n"));
        String shown = texts(bills.getWindow().getDecorView());
        assertTrue(shown, shown.contains("State Electricity Board\n"));
        assertFalse(shown, shown.contains("City Water Board"));
    }
}
