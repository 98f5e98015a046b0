/*
 * Gives the user ₹250 through friendSends, opens the transaction history with force_refresh, and
 * waits for the sender's "Received from" row. It then clicks that row and picks the detail
 * activity's intent out of those the history started. That intent is built into the detail
 * activity, whose text must show the row title, "Success" and 250, each followed by a newline.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static com.lorvinor.olamoneyrest.core.activities.SendMoneyTest.friendSends;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Transactions: the history (as the wallet's txn_history link opens it) lists what happened; a row opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TransactionsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void historyListsTheTransferAndItsDetailsOpen() throws Exception {
        StandIn.signIn(backend, "9876500061", "Tara Nair");
        friendSends(backend, "9876500062", "9876500061", 250);

        Activity history = Robolectric.buildActivity(OMTransactionsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), OMTransactionsActivity.class)
                        .putExtra("postpaid_only", false).putExtra("force_refresh", true)).setup().get();
        waitFor(() -> texts(history.getWindow().getDecorView()).contains("Received from 9876500062"));
        // The row of the transfer, tapped as a user taps it.
        StandIn.noneShown(history.getWindow().getDecorView(), "Transaction amount", "Transaction status");
        ListView list = history.findViewById(R.id.transaction_list);
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("Received from 9876500062")) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent details = shadowOf(history).getNextStartedActivity();
        // The loop stops at the detail activity's intent, or at null once nothing more was
        // started. assertNotNull below turns null into a clear failure.
        while (details != null && !details.getComponent().getClassName().equals(OMTransactionDetailActivity.class.getName())) {
            details = shadowOf(history).getNextStartedActivity();
        }
        assertNotNull(details);
        Activity detail = Robolectric.buildActivity(OMTransactionDetailActivity.class, details).setup().get();
        // Because of the trailing newlines, "250\n" matches 250 at the end of a line but not 2500.
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("Received from 9876500062\n"));
        String shown = texts(detail.getWindow().getDecorView());
        // The shown text is passed as the assertion message, so a failure prints what the screen
        // held.
        assertTrue(shown, shown.contains("Success\n") && shown.contains("250\n"));
    }
}
