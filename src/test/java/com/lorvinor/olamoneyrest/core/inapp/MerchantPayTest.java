package com.lorvinor.olamoneyrest.core.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Merchant pay from outside: a partner app starts the wallet's pay screen with its bill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class MerchantPayTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    /** The intent a partner app builds: the merchant's bill (JSON) and its signature. */
    static Intent merchantIntent(String uniqueId, double amount) {
        String bill = "{\"command\":\"debit\",\"accessToken\":\"MERCHANT01\",\"comments\":\"Corner Cafe\",\"hash\":\"h1\","
                + "\"amount\":" + amount + ",\"currency\":\"INR\",\"uniqueId\":\"" + uniqueId + "\","
                + "\"notificationUrl\":\"https://merchant.example/notify\",\"udf\":\"order-1\"}";
        return new Intent().setComponent(new ComponentName("com.lorvinor.customer", PayActivity.class.getName()))
                .putExtra("bill", bill).putExtra("signature", "sig-" + uniqueId);
    }

    /** The screen a caller started for a result, once it has been started. */
    static Intent startedForResult(Activity caller) throws InterruptedException {
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    /** Hands the result of a finished screen back to the caller that started it. */
    static void returnResult(Activity caller, Intent request, Activity started) {
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void shortWalletAddsMoneyByUpiThenPays() throws InterruptedException {
        StandIn.signIn(backend, "9876500041", "Asha Menon");
        Activity pay = Robolectric.buildActivity(PayActivity.class, merchantIntent("ORDER1500", 1500)).setup().get();
        Intent load = startedForResult(pay);
        assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());

        // Add money: the amount the wallet is short of, paid by UPI (a collect request to the VPA given).
        Activity loadScreen = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        idle();
        assertTrue(texts(loadScreen.getWindow().getDecorView()).contains("Add ₹1500.00"));
        ((EditText) loadScreen.findViewById(R.id.vpa_input)).setText("asha@okbank");
        loadScreen.findViewById(R.id.pay_btn_vpa).performClick();
        Intent poll = startedForResult(loadScreen);
        Activity upi = Robolectric.buildActivity(UPIActivity.class, poll).setup().get();
        waitFor(upi::isFinishing);
        returnResult(loadScreen, poll, upi);
        assertTrue(loadScreen.isFinishing());

        returnResult(pay, load, loadScreen);
        waitFor(() -> texts(pay.getWindow().getDecorView()).contains("Paid ₹1500"));
        assertTrue(texts(pay.getWindow().getDecorView()).contains("Wallet"));
        assertEquals(100, shadowOf(pay).getResultCode());
    }
}
