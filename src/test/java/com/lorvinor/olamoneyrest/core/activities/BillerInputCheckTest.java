/*
 * Checks that a consumer number outside the biller's rule is refused on the field. After sign-in
 * on a backend from StandIn.start, the electricity billers screen opens and City Power is chosen.
 * An entry with letters is then submitted. The field's error must be the biller's message, and no
 * bill confirmation view may appear.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** A biller's input rule (from its billers answer) checks the consumer number before any bill is fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillerInputCheckTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void numberOutsideTheBillersRuleIsRefusedOnTheField() throws InterruptedException {
        StandIn.signIn(backend, "9876500022", "Kavya Rao");
        Activity bills = StandIn.electricityBills();
        waitFor(() -> find(bills.getWindow().getDecorView(), "City Power") != null);
        find(bills.getWindow().getDecorView(), "City Power").performClick();
        idle();

        // The biller takes 6 to 12 digits: this number is refused with the biller's text, and no bill is fetched.
        ((TextView) bills.findViewById(R.id.inputEditText)).setText("12AB");
        bills.findViewById(R.id.proceed_pay_button).performClick();
        idle();
        // The error is read from the TextInputLayout that wraps the field, not from the edit text.
        // String.valueOf turns a null error into the text null, so a missing message fails the
        // comparison instead of throwing.
        TextInputLayout field = bills.findViewById(R.id.textInputLayout);
        assertEquals("Enter a consumer number of 6 to 12 digits", String.valueOf(field.getError()));
        // The confirm_n_pay view belongs to the fetched bill (see the payment flow), so a null
        // lookup shows no bill was fetched.
        assertNull(bills.findViewById(R.id.confirm_n_pay));
    }
}
