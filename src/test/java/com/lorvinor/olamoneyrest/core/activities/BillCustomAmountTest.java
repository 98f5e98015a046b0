/*
 * Signs a user in on a logged-in backend and has a friend send them 500 rupees, then opens the
 * wallet. The test taps through Pay bills, Electricity and City Power, enters a consumer number
 * and proceeds until the fetched bill appears. The BBPS screen is built by Robolectric from the
 * intent the wallet recorded, because Robolectric does not launch started activities by itself.
 * The bill's check box opens a dialog in which 150 is typed and confirmed, and the bill amount
 * must then read 150 after its currency sign.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.frames;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;

/** Bill payment with another amount: the bill's box opens the amount sheet, and the amount confirmed there is the one to pay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillCustomAmountTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    /**
     * The helper waits until a view with this text exists under the decor view, clicks it, then
     * idles so the click's work is done before the next step; find is called again after the wait
     * so the clicked view is the one present now.
     */
    private static void tap(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        find(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    @Test
    public void anotherAmountIsConfirmedInTheAmountSheet() throws Exception {
        StandIn.signIn(backend, "9876500063", "Ravi Iyer");
        // The transfer funds the wallet before it is opened.
        SendMoneyTest.friendSends(backend, "9876500062", "9876500063", 500);
        Activity wallet = StandIn.walletFromMenu("₹500");
        idle();
        tap(wallet, "Pay bills");
        frames(wallet);
        tap(wallet, "Electricity");
        // The intent recorded by the Electricity tap is passed on, so the bill screen gets the
        // same extras as a real launch.
        Activity bills = Robolectric.buildActivity(BBPSActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        View screen = bills.getWindow().getDecorView();
        frames(bills);
        tap(bills, "City Power");
        ((TextView) bills.findViewById(R.id.inputEditText)).setText("12345678");
        bills.findViewById(R.id.proceed_pay_button).performClick();
        // The fetched bill shows "B" followed by the entered number, with the signed-in user's
        // name on the next line; waiting for this text makes sure the bill has loaded before the
        // box is clicked.
        waitFor(() -> texts(screen).contains("B12345678\nRavi Iyer"));

        // The box opens the amount sheet; 150 is typed and confirmed there.
        bills.findViewById(R.id.bill_check_box).performClick();
        idle();
        // The latest dialog is the amount sheet opened by the box click just above.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.formInput)).setText("150");
        // Clicking the positive button confirms the typed amount and closes the sheet.
        sheet.findViewById(R.id.formPositive).performClick();
        idle();
        // The amount shown to pay, after its rupee sign.
        assertEquals("150", ((TextView) bills.findViewById(R.id.bill_amount)).getText().toString().replaceAll("^\\D*", ""));
    }
}
