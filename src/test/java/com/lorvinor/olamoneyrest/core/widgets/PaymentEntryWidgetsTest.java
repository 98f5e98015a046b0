/*
 * Four independent widget tests, each on a freshly built Activity. The expiry field drops an
 * impossible month. The progress button disables itself while loading. The payment dialog's retry
 * button calls the listener that was set. The plan amount field rejects digits typed over its
 * prefix.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Card and payment entry widgets: expiry month, the loading pay button, the payment dialog's retry,
 * the plan amount field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentEntryWidgetsTest {

    @Test
    public void monthThirteenIsClearedAndNotKept() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpiryDateEditText expiry = new ExpiryDateEditText(host);
        // Typing happens in two steps, "1" then "3" appended, so the check runs as the second
        // digit arrives; "13" is above 12 and the field ends empty.
        expiry.setText("1");
        expiry.append("3");
        assertEquals("", expiry.getText().toString());
        // No month is kept either: getExpiryMonth returns null, not 13 or 1.
        assertNull(expiry.getExpiryMonth());
    }

    @Test
    public void loadingButtonTakesNoTaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressButton pay = new ProgressButton(host, null);
        FrameLayout root = new FrameLayout(host);
        root.addView(pay);
        // The button is in the activity's content view before startLoading is called.
        host.setContentView(root);
        pay.startLoading();
        assertFalse(pay.isEnabled());
    }

    @Test
    public void retryTapReachesTheRetryListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InAppPaymentDialog dialog = new InAppPaymentDialog.Builder().create(host);
        // One-element arrays let the lambdas record a result, since captured locals must be
        // effectively final.
        boolean[] retried = {false};
        InAppPaymentDialog.RetryListener listener = () -> retried[0] = true;
        dialog.setRetryListener(listener);
        // The dialog is shown before the lookup, so its content view exists for findViewById.
        dialog.show();
        dialog.findViewById(ViewIds.retryButton).performClick();
        assertTrue(retried[0]);
    }

    @Test
    public void digitsTypedOverThePrefixReportNoAmount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlanAssistantView plan = new PlanAssistantView(host, null);
        // Starts at -1 so that a report of 0 can be told apart from no report.
        int[] reported = {-1};
        plan.setListener(new PlanAssistantView.CustomPlanListener() {
            @Override
            public void onAmountChanged(int spendAmount, TextView infoView) {
                reported[0] = spendAmount;
            }

            @Override
            public void onSubmitClicked() { }
        });
        EditText amount = plan.findViewById(ViewIds.amountInput);
        // setText replaces the whole text, including the prefix the field keeps at its start.
        amount.setText("150");
        // The field is reset to just the prefix string, so "150" is dropped.
        assertEquals(host.getString(StringIds.amountPrefix), amount.getText().toString());
        // The listener is called with 0 for the dropped amount; -1 here would mean it was never
        // called.
        assertEquals(0, reported[0]);
    }
}
