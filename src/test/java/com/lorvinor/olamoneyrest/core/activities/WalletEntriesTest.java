/*
 * Opens the wallet from the side menu for a user with ₹0 and checks that Send money starts
 * P2PActivity and View starts OMTransactionsActivity. It then follows Add money into
 * OlaMoneyActivity, submits ₹300 and drains the started intents until RechargePayUActivity's
 * appears, whose amount extra must be 300. On that page the test chooses UPI, enters a UPI id and
 * clicks Pay. The "poll" intent started for a result is built into UPIActivity, which must finish
 * with RESULT_OK, and the wallet's view must then show ₹300.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.UPIActivity;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Backend;
import standin.StandIn;

/** The side menu's wallet offers Send money, the transaction history and Add money, whose screen opens with its
 * menu and takes an amount to the gateway's page, where the amount paid by UPI reaches the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class WalletEntriesTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void walletOffersSendMoneyHistoryAndAddMoney() throws Exception {
        StandIn.signIn(backend, "9876500111", "Kavya Menon");
        Activity wallet = StandIn.walletFromMenu("₹0");
        View shown = wallet.getWindow().getDecorView();
        // All three entries are awaited together, because each click below reads the next started
        // intent from the same wallet.
        waitFor(() -> find(shown, "Send money") != null && find(shown, "View") != null && find(shown, "Add money") != null);
        find(shown, "Send money").performClick();
        // getNextStartedActivity hands out intents in order, so each click's intent is checked
        // before the next click.
        assertEquals(P2PActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        find(shown, "View").performClick();
        assertEquals(OMTransactionsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        find(shown, "Add money").performClick();
        // The Add money intent is only recorded, so it is built into the activity here to go on.
        Activity addMoney = Robolectric.buildActivity(OlaMoneyActivity.class, shadowOf(wallet).getNextStartedActivity())
                .setup().get();
        idle();
        assertNotNull(shadowOf(addMoney).getOptionsMenu().findItem(R.id.menuTransactions));
        // An amount's bill opens the gateway's page to pay it.
        EditText amount = addMoney.findViewById(R.id.amountField);
        // The amount is entered only after the field becomes enabled.
        waitFor(amount::isEnabled);
        amount.setText("₹300");
        BorderButtonLayout submit = addMoney.findViewById(R.id.submitLayout);
        submit.findViewById(submit.getButtonId()).performClick();
        Intent gateway = null;
        // Up to 60 rounds, each after idle, drain every started intent. The first one for
        // RechargePayUActivity is kept, and intents with no component are skipped.
        for (int i = 0; i < 60 && gateway == null; i++) {
            idle();
            for (Intent next; gateway == null && (next = shadowOf(addMoney).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(RechargePayUActivity.class.getName())) gateway = next;
            }
        }
        // The amount travels as a float extra, so "₹300" must arrive as 300f, compared with zero
        // tolerance.
        assertEquals(300f, gateway.getFloatExtra("amount", 0), 0);

        // Paid by UPI on that page: the collect request is polled until approved, and the balance shows it.
        Activity page = Robolectric.buildActivity(RechargePayUActivity.class, gateway).setup().get();
        idle();
        page.findViewById(ViewIds.upi_radio).performClick();
        StandIn.noneShown(page.getWindow().getDecorView(), "Upi radio", "Card radio", "Saved cards radio", "Net banking radio",
                "Payzapp radio", "Save card checkbox", "Limit");
        ((EditText) page.findViewById(ViewIds.upi_id_input)).setText("kavya@okbank");
        BorderButtonLayout pay = page.findViewById(ViewIds.pay_button);
        pay.findViewById(pay.getButtonId()).performClick();
        // A one-element array lets the lambda keep the intent it finds, since a local used in a
        // lambda must be effectively final.
        Intent[] poll = new Intent[1];
        waitFor(() -> {
            for (IntentForResult next; poll[0] == null && (next = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
                // Of the intents started for a result, only the one whose landing_page is "poll"
                // is taken.
                if ("poll".equals(next.intent.getStringExtra("landing_page"))) poll[0] = next.intent;
            }
            return poll[0] != null;
        });
        Activity upi = Robolectric.buildActivity(UPIActivity.class, poll[0]).setup().get();
        // UPIActivity is left to finish on its own, and its result code must then be RESULT_OK.
        waitFor(upi::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upi).getResultCode());
        // shown is the wallet's decor view from the start of the test, so the new balance is read
        // on the wallet screen.
        waitFor(() -> texts(shown).contains("₹300"));
    }
}
