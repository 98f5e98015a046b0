/*
 * Funds the user with friendSends, then uses the user's own token over HTTP to fetch a water bill
 * and pay it by its uniqueBillId, so the history holds a bill payment. The history screen is built
 * with force_refresh and the bill's row is clicked. The detail activity is built from the captured
 * intent, and its "Raise a complaint" control must start TransactionComplaintActivity. There the
 * test enters a description, picks "Paid twice" from the reason dialog and registers. It types the
 * OTP read from StandIn.log and waits for a new dialog saying "Complaint registered".
 */
package com.lorvinor.olamoneyrest.core.activities;

import static com.lorvinor.olamoneyrest.core.activities.SendMoneyTest.call;
import static com.lorvinor.olamoneyrest.core.activities.SendMoneyTest.friendSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** A complaint about a bill payment, raised from the payment's details in the wallet's history and confirmed by the code sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class TransactionComplaintTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void complaintAboutABillPaymentIsRegistered() throws Exception {
        // signIn returns the user whose token the HTTP calls below use, so the bill is paid from
        // this user's wallet.
        Accounts.User user = StandIn.signIn(backend, "9876500071", "Ravi Kumar");
        // The 2000 put into the wallet here is what the bill is then paid from.
        friendSends(backend, "9876500072", "9876500071", 2000);
        // The user paid a water bill earlier (the bill fetched for the number, then paid from the wallet).
        String token = backend.accounts.token(user);
        String bill = call(backend, "POST", "mobile/v1/servicePayments/utility/fetchUtilityBill", token,
                "{\"operatorId\":\"WATR01\",\"deviceNumber\":\"5566778\"}");
        // The uniqueBillId is cut from the fetch reply with a whole-string regex and sent back as
        // the bill to pay. The payment's reply is not checked.
        call(backend, "POST", "olamoney/v5/servicePayments/utility/payUtilityBill", token,
                "{\"uniqueBillId\":\"" + bill.replaceAll(".*\"uniqueBillId\":\"([^\"]+)\".*", "$1") + "\"}");

        Activity history = Robolectric.buildActivity(OMTransactionsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), OMTransactionsActivity.class)
                        .putExtra("postpaid_only", false).putExtra("force_refresh", true)).setup().get();
        // Waiting for the row's text first means the list holds that row before the adapter is
        // scanned.
        waitFor(() -> texts(history.getWindow().getDecorView()).contains("Bill paid to City Water Board"));
        ListView list = history.findViewById(R.id.transaction_list);
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("Bill paid to City Water Board")) row++;
        // performItemClick is given the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent details = shadowOf(history).getNextStartedActivity();
        // The history may start other activities first, so started intents are taken in order
        // until the detail activity's intent comes up.
        while (!details.getComponent().getClassName().equals(OMTransactionDetailActivity.class.getName())) {
            details = shadowOf(history).getNextStartedActivity();
        }
        // Robolectric records started activities without launching them, so the captured intent is
        // built into the detail activity here.
        Activity detail = Robolectric.buildActivity(OMTransactionDetailActivity.class, details).setup().get();
        waitFor(() -> find(detail.getWindow().getDecorView(), "Raise a complaint") != null);
        find(detail.getWindow().getDecorView(), "Raise a complaint").performClick();
        Intent complaintIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransactionComplaintActivity.class.getName(), complaintIntent.getComponent().getClassName());

        Activity complaint = Robolectric.buildActivity(TransactionComplaintActivity.class, complaintIntent).setup().get();
        // The form is filled only once the reason label reads "Select a reason".
        waitFor(() -> "Select a reason".equals(((TextView) complaint.findViewById(R.id.disposition_text)).getText().toString()));
        ((TextView) complaint.findViewById(R.id.complaint_desc)).setText("The amount left my wallet twice");
        complaint.findViewById(R.id.disposition_text).performClick();
        idle();
        // The reasons come in a dialog, and the latest dialog after the click and idle is that
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), "Paid twice").performClick();
        idle();
        complaint.findViewById(R.id.register_complaint_button).performClick();

        // The code to confirm the complaint comes by SMS (the stand-in's log).
        waitFor(() -> StandIn.log.toString().contains("complaint OTP for 9876500071"));
        Matcher code = Pattern.compile("complaint OTP for 9876500071: (\\d{6})").matcher(StandIn.log.toString());
        assertTrue(code.find());
        // findViewById can return null until the OTP input is on screen, so it is awaited before
        // the code is typed in.
        waitFor(() -> complaint.findViewById(R.id.otp_number_input) != null);
        ((TextView) complaint.findViewById(R.id.otp_number_input)).setText(code.group(1));
        StandIn.noneShown(complaint.getWindow().getDecorView(), "Otp continue");
        complaint.findViewById(R.id.otp_continue_button).performClick();
        // Comparing against picker makes sure the dialog checked is a newer one, not the reason
        // picker that was latest before.
        waitFor(() -> ShadowDialog.getLatestDialog() != picker
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Complaint registered"));
    }
}
