/*
 * Drives two activities by hand, because Robolectric records started activities but does not
 * launch them. It builds CorporateRideReasonActivity with the extras the payment step passes. It
 * then builds CorporateExpenseCodeActivity from the intent the reason screen started and feeds
 * that screen's result back with receiveResult. Search is checked twice: "zz" matches nothing, and
 * "client" matches one code named after the user's id. The save result is read from the reason
 * screen's shadow.
 */
package com.lorvinor.customer.corporate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Corporate ride: the ride-reason screen (as the payment step opens it) opens the expense-code search, which lists
 * the company's codes from the stand-in; a code that matches none shows the server's text; a picked code comes back
 * to the reason screen, whose save hands it back to the booking (result 3). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class CorporateExpenseCodeTest {

    /**
     * Shared by the class and set once before any test runs.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void pickAnExpenseCodeForTheRide() throws Exception {
        // The returned user's id builds the expected code, "CLIENT-" plus the id.
        Accounts.User user = StandIn.signIn(backend, "9812345670", "Asha");
        Intent reasonIntent = new Intent(ApplicationProvider.getApplicationContext(), CorporateRideReasonActivity.class);
        reasonIntent.putExtra("EXTRA", "confirmation");
        reasonIntent.putExtra("corp_current_category", "mini");
        CorporateRideReasonActivity reasons = Robolectric.buildActivity(CorporateRideReasonActivity.class, reasonIntent).setup().get();
        // Runs pending main-looper work so the screen finishes loading before the click.
        idle();
        reasons.findViewById(R.id.expense_code).performClick();
        // Keeps the started intent so receiveResult can later match the request to it.
        IntentForResult started = shadowOf(reasons).getNextStartedActivityForResult();
        assertEquals(CorporateExpenseCodeActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity codes = Robolectric.buildActivity(CorporateExpenseCodeActivity.class, started.intent).setup().get();
        RecyclerView list = codes.findViewById(R.id.expense_list);
        // The adapter may be null at first and codes load asynchronously, so this waits for the
        // company's three codes.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // Joins the texts of both windows; (?m) makes ^ and $ match at every line. The check fails
        // only if some line is exactly one of these four labels.
        assertFalse(java.util.regex.Pattern.compile("(?m)^(Expense code|Search cross|Error header|Error cta)$").matcher(texts(reasons.getWindow().getDecorView()) + texts(codes.getWindow().getDecorView())).find());
        ((EditText) codes.findViewById(R.id.expense_code)).setText("zz");
        TextView header = codes.findViewById(R.id.errorHeader);
        // The header carries the server's text, which includes the query "zz".
        waitFor(() -> header.getText().toString().equals("No expense code matches zz"));
        assertEquals(View.VISIBLE, codes.findViewById(R.id.failure_container).getVisibility());
        // A search with no match leaves the list empty while the failure container shows.
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) codes.findViewById(R.id.expense_code)).setText("client");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates no child views until it is measured and laid out, and without them
        // getChildAt(0) would be null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("CLIENT-" + user.id));
        row.performClick();
        // Tapping a row finishes the codes screen with the picked code in the "CODE" extra.
        assertTrue(codes.isFinishing());
        Intent result = shadowOf(codes).getResultIntent();
        assertEquals("CLIENT-" + user.id, result.getStringExtra("CODE"));

        // Delivers the result to the reason screen as onActivityResult would, with the same
        // request intent.
        shadowOf(reasons).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("CLIENT-" + user.id, ((TextView) reasons.findViewById(R.id.expense_code)).getText().toString());
        reasons.findViewById(R.id.button_save_ride_reason).performClick();
        idle();
        assertTrue(reasons.isFinishing());
        // Result code 3, with the code under corp_expense_code, is what the booking receives.
        assertEquals(3, shadowOf(reasons).getResultCode());
        assertEquals("CLIENT-" + user.id, shadowOf(reasons).getResultIntent().getStringExtra("corp_expense_code"));
    }
}
