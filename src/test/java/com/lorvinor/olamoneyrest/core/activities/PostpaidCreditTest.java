package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertFalse;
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

/** Postpaid: the wallet link's credit page shows the credit the stand-in gives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PostpaidCreditTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void creditPageShowsTheLimit() throws InterruptedException {
        StandIn.signIn(backend, "9876500081", "Dev Malhotra");
        // As the wallet's link handler (DeeplinkHandler, page credit) starts it.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), OMPostpaidActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("deeplink_data", "omh://credit").putExtra("show_biometric", false);
        Activity credit = Robolectric.buildActivity(OMPostpaidActivity.class, intent).setup().get();
        // Waiting for ₹1000 as the end of a view text confirms the credit answer has arrived
        // before the summary line is checked.
        waitFor(() -> texts(credit.getWindow().getDecorView()).contains("₹1000\n"));
        assertTrue(texts(credit.getWindow().getDecorView()).contains("₹0 used, ₹1000 available"));
        // The screen must still be open once the data is shown.
        assertFalse(credit.isFinishing());
    }
}
