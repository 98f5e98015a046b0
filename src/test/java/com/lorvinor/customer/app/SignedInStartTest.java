package com.lorvinor.customer.app;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import android.app.Activity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** A start with a user already signed in takes the old data flow: its start, on a pool thread, ends, and the screens run on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SignedInStartTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void signedInStartEndsOnTheOldDataFlow() throws Exception {
        StandIn.signedInStart(backend, "9876500031", "Kavya Rao");
        OlaApp app = ApplicationProvider.getApplicationContext();
        assertTrue(app.getDataManager() instanceof LegacyDataManager);

        Activity bills = StandIn.electricityBills();
        waitFor(() -> find(bills.getWindow().getDecorView(), "City Power") != null);
    }
}
