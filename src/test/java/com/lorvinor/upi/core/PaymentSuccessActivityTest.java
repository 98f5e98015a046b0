/*
 * Registers a counting callback on the RestManager singleton and opens PaymentSuccessActivity with
 * a SUCCESS response map. It then recreates the activity the way a rotation does and checks how
 * many success reports arrive before Done and after Done plus teardown.
 */
package com.lorvinor.upi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;

import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.upi.R;
import com.lorvinor.upi.rest.RestManager;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A paid collect's result screen turned on the device still reports the payment once, when the user is done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PaymentSuccessActivityTest {

    @Test
    public void rotatedSuccessScreenReportsOnceWhenDone() {
        AtomicInteger successes = new AtomicInteger();
        // Only onSuccess counts; failure and cancel are ignored, so the count measures success
        // reports alone.
        RestManager.getInstance().setCallback(new TransactionHandler.Callback() {
            @Override public void onSuccess(TransactionHandler.Action action, Object result) { successes.incrementAndGet(); }
            @Override public void onFailure(TransactionHandler.Action action, Object result) { }
            @Override public void onCancel(TransactionHandler.Action action, Object result) { }
        });
        HashMap<String, String> response = new HashMap<>();
        response.put("status", "SUCCESS");
        response.put("gatewayTransactionId", "TXN42");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PaymentSuccessActivity.class)
                .putExtra("response_hashmap", response).putExtra("merchant_name", "City Gas").putExtra("amount", "250");
        // setup moves the activity through create, start and resume, so the first instance is
        // fully shown before it is recreated.
        ActivityController<PaymentSuccessActivity> result = Robolectric.buildActivity(PaymentSuccessActivity.class, intent).setup();

        // recreate destroys the first instance and builds a new one; a count of 0 afterwards means
        // neither that teardown nor the new creation reported the payment.
        result.recreate();
        assertEquals(0, successes.get());
        // The transaction id from the response map must survive recreation onto the new screen.
        assertTrue(texts(result.get().getWindow().getDecorView()).contains("TXN42"));
        result.get().findViewById(R.id.done_button).performClick();
        result.pause().stop().destroy();
        // Exactly 1 means Done plus the later teardown reported once, neither skipping the report
        // nor sending it twice.
        assertEquals(1, successes.get());
    }
}
