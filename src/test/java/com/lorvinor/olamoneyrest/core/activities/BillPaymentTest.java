/*
 * Drives an electricity bill payment end to end against a backend started once per class by
 * StandIn.startLogged. A signed-in user gets ₹2000 from a second account, opens the wallet, and
 * goes through Pay bills and Electricity to BBPSActivity. There the user picks a biller, fetches a
 * bill for a consumer number, confirms, and enters the six-digit code read from StandIn.log. After
 * two back presses the test checks the wallet balance. Robolectric only records started
 * activities, so each next screen is built by hand from the intent the previous one recorded.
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
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Bill payment: the wallet's Pay bills opens the bills tab; electricity, a biller, the consumer number, the bill fetched, paid from the wallet after the payment code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillPaymentTest {

    /**
     * Shared by the test method and set once in startStandIn before it runs.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    /**
     * Waits until a view showing the text exists, then clicks it and runs the queued work. The
     * view is looked up again after waitFor so the click goes to the view present at that moment.
     */
    private static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        find(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    @Test
    public void electricityBillIsPaidFromTheWallet() throws Exception {
        StandIn.signIn(backend, "9876500061", "Asha Menon");
        SendMoneyTest.friendSends(backend, "9876500062", "9876500061", 2000);
        Activity wallet = StandIn.walletFromMenu("₹2000");
        idle();
        tap(wallet, "Pay bills");
        frames(wallet);
        tap(wallet, "Electricity");
        // Robolectric does not launch the started activity, so the intent is taken from the shadow
        // and the next screen is built from it.
        Intent billsIntent = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BBPSActivity.class.getName(), billsIntent.getComponent().getClassName());

        Activity bills = Robolectric.buildActivity(BBPSActivity.class, billsIntent).setup().get();
        View screen = bills.getWindow().getDecorView();
        frames(bills);
        tap(bills, "City Power");
        // The biller's input field (from its billers answer): the consumer number, then the bill fetched for it.
        ((TextView) bills.findViewById(R.id.inputEditText)).setText("12345678");
        bills.findViewById(R.id.proceed_pay_button).performClick();
        // A fetched bill shows the consumer number prefixed with B and the account name on the
        // next line, which is how the wait knows the fetch has come back.
        waitFor(() -> texts(screen).contains("B12345678\nAsha Menon"));
        // The bill screen must show none of these label texts.
        StandIn.noneShown(screen, "Bill check box", "Bill change amount");
        // The amount text starts with a currency sign, which substring(1) drops. For example
        // ₹450.50 parses as 450.5, and that number later gives the expected balance.
        double due = Double.parseDouble(((TextView) bills.findViewById(R.id.bill_amount)).getText().toString().substring(1));
        bills.findViewById(R.id.confirm_n_pay).performClick();
        idle();

        // The payment code comes by SMS (the stand-in's log).
        waitFor(() -> StandIn.log.toString().contains("payment OTP for 9876500061 (bbps"));
        // Group 1 captures the six-digit code after the colon. The amount in the parentheses is
        // matched loosely because the due comes from the fetched bill.
        Matcher code = Pattern.compile("payment OTP for 9876500061 \\(bbps of ₹[0-9.]+\\): (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        ((CustomOtpTextView) bills.findViewById(R.id.otp_input)).setText(code.group(1));
        idle();
        bills.findViewById(R.id.otp_submit_button).performClick();
        // The payment is done once the nav graph's current destination is the result fragment.
        waitFor(() -> NavHostFragment.findNavController(((FragmentActivity) bills).getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment)).getCurrentDestination().getId() == R.id.paymentResultFragment);
        idle();
        String result = texts(bills.getWindow().getDecorView());
        // The result screen must show none of these texts as a whole line. (?m) makes ^ and $
        // match at each line break of the texts output, and that output is the failure message.
        assertTrue(result, !Pattern.compile("(?m)^(Countdown|Opt in|Footer|Banner title)$").matcher(result).find());

        // Back twice from the result returns to the wallet, which shows what is left.
        bills.onBackPressed();
        idle();
        bills.onBackPressed();
        idle();
        // The second back leaves BBPSActivity and starts OlaMoneyActivity, which is recorded as
        // the next started intent.
        Intent back = shadowOf(bills).getNextStartedActivity();
        assertEquals(OlaMoneyActivity.class.getName(), back.getComponent().getClassName());
        Activity after = Robolectric.buildActivity(OlaMoneyActivity.class, back).setup().get();
        // The balance is expected as a whole rupee amount followed by a newline. With a due of
        // 450.5, 2000 - 450.5 = 1549.5 rounds to 1550, so ₹1550 is awaited.
        String left = "₹" + Math.round(2000 - due) + "\n";
        waitFor(() -> texts(after.getWindow().getDecorView()).contains(left));
    }
}
