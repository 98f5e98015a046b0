/*
 * Checks a load above the add-money limit. A merchant intent for 12000 starts the pay screen,
 * which starts the load screen for a result. The load screen finishes on its own after the server
 * refuses, and its result is handed back to the pay screen. The pay screen must then show the
 * limit text. Helpers shared with MerchantPayTest build the intent and pass results between the
 * screens.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import static com.lorvinor.olamoneyrest.core.inapp.MerchantPayTest.merchantIntent;
import static com.lorvinor.olamoneyrest.core.inapp.MerchantPayTest.returnResult;
import static com.lorvinor.olamoneyrest.core.inapp.MerchantPayTest.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Add money has a limit a load: the server's refusal closes the load screen and the pay screen shows its text. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AddMoneyLimitTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void moreThanTheLimitIsRefusedWithTheServersText() throws InterruptedException {
        StandIn.signIn(backend, "9876500042", "Ravi Das");
        // 12000 is above the ₹10000 in the expected text, so the load is refused.
        Activity pay = Robolectric.buildActivity(PayActivity.class, merchantIntent("ORDER12000", 12000)).setup().get();
        Intent load = startedForResult(pay);
        Activity loadScreen = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        // No tap is made, so the load screen must finish by itself after its request; waitFor
        // keeps polling until it does.
        waitFor(loadScreen::isFinishing);
        assertEquals(1004, shadowOf(loadScreen).getResultCode());

        // Passes the load screen's code and result intent to the pay screen as they are.
        returnResult(pay, load, loadScreen);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains("Add between ₹1 and ₹10000"));
        // The pay screen ends with its own result code, which differs from the load screen's 1004.
        assertEquals(104, shadowOf(pay).getResultCode());
    }
}
