/*
 * Starts the backend once for the class and opens UPIActivity on its poll page with a 240 s
 * duration and a 10 s interval. Because there is no session, the activity is already finishing
 * after setup. The test takes it through pause, stop and destroy, then moves the main-looper clock
 * forward 3 seconds so that any countdown task still posted would run and throw.
 */
package com.lorvinor.olamoneyrest.core;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import standin.StandIn;

/** The in-app UPI wait screen, closed while its countdown runs (no session: the app restarts), leaves no tick behind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class UpiPollingCloseTest {

    @BeforeClass
    public static void startStandIn() {
        StandIn.start();
    }

    @Test
    public void closingDuringTheCountdownDoesNotCrash() {
        // The extras are typed (long duration and interval, a float amount and a boolean flag),
        // and the activity has to read them with the same types; 240000 ms is 4 minutes and 10000
        // ms is 10 seconds.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UPIActivity.class)
                .putExtra("landing_page", "poll").putExtra("transaction_id", "UPI0001")
                .putExtra("polling_duration", 240000L).putExtra("polling_interval", 10000L)
                .putExtra("amount", 120f).putExtra("inapp_flow", true);
        ActivityController<UPIActivity> upi = Robolectric.buildActivity(UPIActivity.class, intent).setup();
        // This holds right after setup because, with no session, the screen closes as soon as it
        // opens.
        assertTrue(upi.get().isFinishing());
        // The lifecycle steps are called in order, so the screen is destroyed the same way as when
        // the system closes it.
        upi.pause().stop().destroy();
        // A tick of the countdown that outlives the screen throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }
}
