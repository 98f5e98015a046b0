/*
 * Wraps the backend's fetchUtilityBill route so that each fetched bill's total grows by 0.5. The
 * test then goes through the same bill flow as the custom-amount test and checks that the shown
 * amount ends in ".5". It presses Confirm and pay and reads the backend's log for the payment OTP
 * request. The amount in that log line must equal the shown amount to within 0.001, so no paise
 * are lost between the screen and the payment.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.frames;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Bill payment of a bill with paise: the payment that Confirm and pay starts is for the whole bill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillInPaiseTest {

    private static Backend backend;

    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startStandIn() {
        backend = StandIn.startLogged();
        // The stand-in's bills are whole rupees; this one carries 50 paise more.
        String path = "mobile/v1/servicePayments/utility/fetchUtilityBill";
        // The existing handler is read before on(...) registers the wrapper, so the wrapper can
        // call the original route and then edit its answer.
        Backend.Handler fetch = backend.route(path);
        backend.on(path, request -> {
            Map<String, Object> answer = (Map<String, Object>) fetch.handle(request);
            Map<String, Object> fields = (Map<String, Object>) answer.get("displayFieldsBbps");
            // An answer with no displayFieldsBbps is returned unchanged.
            if (fields != null) {
                // The cast expects totalAmount to be a Double; for example 1250.0 becomes 1250.5.
                double due = (double) fields.get("totalAmount") + 0.5;
                // All three fields are set to the same due, the first as a string such as "1250.5"
                // and the other two as numbers, so every field a screen might read agrees.
                fields.put("billAmount", String.valueOf(due));
                fields.put("amount", due);
                fields.put("totalAmount", due);
            }
            return answer;
        });
    }

    /**
     * The helper waits until a view with this text exists, clicks it, then idles so the click's
     * work is done before the next step.
     */
    private static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        find(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    @Test
    public void theWholeBillIsPaid() throws Exception {
        StandIn.signIn(backend, "9876500064", "Meera Nair");
        SendMoneyTest.friendSends(backend, "9876500062", "9876500064", 2000);
        Activity wallet = StandIn.walletFromMenu("₹2000");
        idle();
        tap(wallet, "Pay bills");
        frames(wallet);
        tap(wallet, "Electricity");
        Activity bills = Robolectric.buildActivity(BBPSActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        View screen = bills.getWindow().getDecorView();
        frames(bills);
        tap(bills, "City Power");
        ((TextView) bills.findViewById(R.id.inputEditText)).setText("12345678");
        bills.findViewById(R.id.proceed_pay_button).performClick();
        waitFor(() -> texts(screen).contains("B12345678\nMeera Nair"));
        // substring(1) drops the first character, the rupee sign, so "₹1250.5" leaves "1250.5".
        String due = ((TextView) bills.findViewById(R.id.bill_amount)).getText().toString().substring(1);
        // The amount itself is the failure message, so a failing run shows the value that was
        // displayed.
        assertTrue(due, due.endsWith(".5"));
        bills.findViewById(R.id.confirm_n_pay).performClick();
        idle();

        // The payment code is asked for the amount that the payment then takes.
        waitFor(() -> StandIn.log.toString().contains("payment OTP for 9876500064 (bbps"));
        // The group captures the digits and dots after the rupee sign inside "(bbps of ₹...)".
        Matcher asked = Pattern.compile("payment OTP for 9876500064 \\(bbps of ₹([0-9.]+)\\)").matcher(StandIn.log.toString());
        assertTrue(asked.find());
        // Both amounts are compared as doubles with a 0.001 tolerance, so "1250.5" and "1250.50"
        // count as equal.
        assertEquals(Double.parseDouble(due), Double.parseDouble(asked.group(1)), 0.001);
    }
}
