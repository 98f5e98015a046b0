package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.call;
import static standin.StandIn.open;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.payment.PendingPaymentFragment;

/** A ride's due paid from the wallet: the debit is above the limit, so the two-factor screen takes the code sent to
 * the rider, and the due is paid from the wallet's balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w360dp-h740dp")
public class RideDueTwoFactorTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void dueIsPaidFromTheWalletWithTheCodeSent() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876500091", "Kavya Rao");
        double due = payDue(backend, user, "9876500092", true);
        // Paid: the status says so, the due is gone and the wallet holds the rest.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Payment successful"));
        assertEquals("NO_OUTSTANDING", call(backend, user, "POST", "v3/payment/outstanding", "{}").get("status").getAsString());
        assertEquals(500 - due, balance(backend, user), 0.001);
    }

    /** The rider, ₹500 in the wallet from a friend, pays a ride's due from the pending-payment link; above the limit the
     * debit waits for the code sent, which the two-factor screen takes (the code sent, or another): the amount due. */
    static double payDue(Backend backend, Accounts.User user, String friend, boolean codeSent) throws Exception {
        SendMoneyTest.friendSends(backend, friend, user.mobile, 500);
        StandIn.locate(12.9716, 77.5946);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Earlier, on the stand-in: the wallet made the default, then a ride taken to its end.
        call(backend, user, "POST", "v4/payment/instrument/default", "{\"instrument_id\":\"om\"}");
        String booking = StandIn.book(backend, user, 12.9716, 77.5946);
        for (int i = 0; i < 10; i++) call(backend, user, "POST", "v1/track", "{\"booking_id\":\"" + booking + "\"}");

        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); // the first start: its primer
        NewMainActivity main = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=payment_pending&currency_code=INR&instrument_type=OM")));
        waitFor(() -> top(main) instanceof PendingPaymentFragment && texts(top(main).getView()).contains("Amount due"));
        String due = texts(top(main).getView());
        assertTrue(due, !Pattern.compile("(?m)^(Pending payment title|Payment instrument|Due amount|Clear pending payment|Change instrument|Toast|Sub header|Tnc|Positive)$").matcher(due).find());
        top(main).getView().findViewById(R.id.clear_pending_payment).performClick();

        waitFor(() -> StandIn.log.toString().contains("payment OTP for " + user.mobile + " (ride"));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        while (started != null && (started.intent.getComponent() == null
                || !TwoFactorFromCabsActivity.class.getName().equals(started.intent.getComponent().getClassName()))) {
            started = shadowOf(main).getNextStartedActivityForResult(); // the link's and the primer's own starts
        }
        assertTrue("the two-factor screen is started", started != null);
        TwoFactorFromCabsActivity otp = Robolectric.buildActivity(TwoFactorFromCabsActivity.class, started.intent).setup().get();
        String asked = texts(otp.getWindow().getDecorView());
        assertTrue(asked, !Pattern.compile("(?m)^(Otp resend|Otp subtitle|Otp error|Otp phone|Resend otp)$").matcher(asked).find());
        Matcher code = Pattern.compile("payment OTP for " + user.mobile + " \\(ride of ₹([0-9.]+)\\): (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        String given = codeSent ? code.group(2) : String.format("%06d", (Integer.parseInt(code.group(2)) + 1) % 1_000_000);
        ((CustomOtpTextView) otp.findViewById(R.id.otp_view)).setText(given);
        otp.findViewById(R.id.otp_verify_button).performClick();
        waitFor(otp::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        return Double.parseDouble(code.group(1));
    }

    static double balance(Backend backend, Accounts.User user) {
        return call(backend, user, "GET", "olamoney/v1/account/summary", null).getAsJsonArray("balances").get(0)
                .getAsJsonObject().get("amount").getAsDouble();
    }
}
