package com.lorvinor.upi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.JsonObject;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.upi.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** A merchant's collect request to the user's linked UPI ID: the collect link opens the pending collects, Pay has it
 * signed by the server and paid at the bank, the result screen shows it and the paid request leaves the list; a
 * upi://pay link is paid from the same UPI ID. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PendingCollectTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void collectRequestIsPaidFromTheLinkedAccount() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500044", "Asha");
        // The account linked at the bank as the UPI SDK links it (LinkBankAccountTest): the device bound, the account
        // found, its UPI PIN set with the debit card of the bank's letter, a UPI ID put on it.
        String mobile = "{\"mobile\":\"9876500044\"";
        StandIn.call(backend, user, "POST", "upi/bank/bind", mobile + "}");
        JsonObject account = StandIn.call(backend, user, "POST", "upi/bank/discover", mobile + ",\"iin\":\"607153\"}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        Matcher card = Pattern.compile("last six digits (\\d{6}), valid till (\\d\\d/\\d\\d)").matcher(StandIn.log.toString());
        assertTrue(card.find());
        StandIn.call(backend, user, "POST", "upi/bank/pin", mobile + ",\"account\":" + account
                + ",\"card_last_digits\":\"" + card.group(1) + "\",\"card_expiry\":\"" + card.group(2) + "\"}");
        StandIn.call(backend, user, "POST", "upi/bank/vpa", mobile + ",\"account\":" + account + ",\"new_vpa\":\"asha\"}");
        StandIn.call(backend, user, "POST", "upi/merchant/collect",
                "{\"payer_vpa\":\"asha@rides\",\"payee_vpa\":\"citygas@axis\",\"payee_name\":\"City Gas\",\"amount\":\"250\"}");

        Application app = ApplicationProvider.getApplicationContext();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://collect")).setPackage(app.getPackageName());
        assertEquals(IntentPaymentActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        IntentPaymentActivity opened = Robolectric.buildActivity(IntentPaymentActivity.class, link).setup().get();
        PendingCollectActivity pending = Robolectric.buildActivity(PendingCollectActivity.class,
                started(opened, PendingCollectActivity.class)).setup().get();
        waitFor(() -> texts(pending.getWindow().getDecorView()).contains("City Gas"));
        find(pending.getWindow().getDecorView(), "Pay").performClick();
        ActivityController<PaymentSuccessActivity> result = Robolectric.buildActivity(PaymentSuccessActivity.class,
                started(pending, PaymentSuccessActivity.class)).setup();
        assertTrue(texts(result.get().getWindow().getDecorView()).contains("City Gas"));
        result.get().findViewById(R.id.done_button).performClick();
        result.pause().stop().destroy();
        assertTrue(StandIn.log.toString().contains("UPI payment of \u20b9250.00 from asha@rides to citygas@axis"));
        waitFor(() -> texts(pending.getWindow().getDecorView()).contains("No payment requests for this UPI ID"));

        // A shop's upi://pay link is paid from the same UPI ID, and the paying app is told it succeeded.
        IntentPaymentActivity pay = Robolectric.buildActivity(IntentPaymentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("upi://pay?pa=cornershop@axis&pn=Corner%20Shop&am=120.00&tr=ORD7"))).setup().get();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("SUCCESS", shadowOf(pay).getResultIntent().getStringExtra("status"));
        assertTrue(StandIn.log.toString().contains("UPI payment of \u20b9120.00 from asha@rides to cornershop@axis"));
    }

    /** The screen of the class that the activity (or the app) starts next, passing the others by. */
    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
