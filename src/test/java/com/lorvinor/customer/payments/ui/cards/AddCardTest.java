package com.lorvinor.customer.payments.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import yoda.rearch.payment.sidemenu.AddInstrumentActivity;

/** A card typed on the add-card screen (opened as the payments flow opens it, for a currency the card gateway serves)
 * is sealed with the gateway's key from the app config, added on the stand-in and listed on the payments screen; where
 * the flow requires a zip code, a zip code typed and then cleared stops Save with its error. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AddCardTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void cardTypedIsAddedAndListed() throws Exception {
        StandIn.signIn(backend, "9876500031", "Meera");
        StandIn.openMain();
        Intent withZip = new Intent().putExtra("currency_code", "AUD").putExtra("source_screen", "payments")
                .putExtra("flow_type", "profile").putExtra("ADD_CARD_FLOW_TYPE", "ZIP_CODE");
        withZip.setClassName("com.lorvinor.customer", AddCardActivity.class.getName());
        Activity zipped = Robolectric.buildActivity(AddCardActivity.class, withZip).setup().get();
        typeCard(zipped);
        EditText zip = zipped.findViewById(R.id.zip_code);
        assertEquals(View.VISIBLE, zip.getVisibility());
        zip.setText("2000");
        zip.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap on Save is taken once in 500 ms
        zipped.findViewById(R.id.save_card).performClick();
        idle();
        assertEquals(View.VISIBLE, zipped.findViewById(R.id.zip_code_error).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Card added"));

        Intent intent = new Intent().putExtra("currency_code", "AUD").putExtra("source_screen", "payments")
                .putExtra("flow_type", "profile");
        intent.setClassName("com.lorvinor.customer", AddCardActivity.class.getName());
        Activity add = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
        typeCard(add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap on Save is taken once in 500 ms
        add.findViewById(R.id.save_card).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Card added"));

        Activity payments = Robolectric.buildActivity(AddInstrumentActivity.class).setup().get();
        waitFor(() -> texts(payments.getWindow().getDecorView()).contains("VISA \u2022\u2022\u2022\u2022 1111"));
    }

    /** The number, then Save (which shows the rest of the form), then the expiry and the CVV. */
    private static void typeCard(Activity add) {
        ((EditText) add.findViewById(R.id.card_number)).setText("4111 1111 1111 1111");
        add.findViewById(R.id.card_number).requestFocus();
        add.findViewById(R.id.save_card).performClick();
        EditText expiry = add.findViewById(R.id.card_expiry_date);
        expiry.setText("12");
        expiry.append("30");
        ((EditText) add.findViewById(R.id.cvv_text)).setText("123");
    }
}
