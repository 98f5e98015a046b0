/*
 * Checks the saved-number suggestions of a biller's input. Two consumer numbers go into the
 * autotext preferences before the screen opens. Typing a prefix must leave one suggestion in the
 * adapter. Fetching the bill must then add the typed number to the saved set while keeping the two
 * earlier ones.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.widget.AutoCompleteTextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** The numbers a biller's field has kept are suggested as the user types, and stay kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class BillerInputHistoryTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void typingANumberKeepsTheSavedNumbers() throws InterruptedException {
        StandIn.signIn(backend, "9876500023", "Kavya Rao");
        Context app = ApplicationProvider.getApplicationContext();
        // Written with commit, which is synchronous, so the set is stored before BBPSActivity is
        // built. The key Consumer number is the same key the final assertion reads back.
        app.getSharedPreferences("autotext", Context.MODE_PRIVATE).edit()
                .putStringSet("Consumer number", Set.of("123456789", "987654321")).commit();
        Activity bills = StandIn.electricityBills();
        waitFor(() -> find(bills.getWindow().getDecorView(), "City Power") != null);
        find(bills.getWindow().getDecorView(), "City Power").performClick();
        idle();

        // The typed number narrows the suggestions to one kept number; fetching the bill keeps the new number too.
        AutoCompleteTextView input = bills.findViewById(R.id.inputEditText);
        input.setText("123456");
        // 123456 is a prefix of 123456789 only, so the filtered adapter drops to one entry. The
        // count is polled because AutoCompleteTextView filtering runs off the calling thread.
        waitFor(() -> input.getAdapter().getCount() == 1);
        bills.findViewById(R.id.proceed_pay_button).performClick();
        idle();
        // Set equality ignores order, so the check holds however the stored set is ordered. It
        // needs all three numbers, the two kept and the new one.
        assertEquals(Set.of("123456789", "987654321", "123456"),
                app.getSharedPreferences("autotext", Context.MODE_PRIVATE).getStringSet("Consumer number", null));
    }
}
