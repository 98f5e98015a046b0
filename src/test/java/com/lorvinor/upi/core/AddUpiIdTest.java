/*
 * Runs one ordered end-to-end flow against a backend that is started once and shared through a
 * static field: add a UPI id, verify it, see it listed, open re-authorisation from the list, then
 * try the same id again. Each later step relies on what the earlier ones stored on the backend.
 * waitFor polls until text produced by background calls shows up in the views or the latest
 * dialog.
 */
package com.lorvinor.upi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.find;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.widget.EditText;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.UpiViewIds;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.payment.sidemenu.AddInstrumentActivity;

/** In-house UPI: "Add UPI ID" on the payments screen opens the UPI id screen (request 1200); a UPI id typed there is
 * saved on the stand-in, its collect request is sent, and the payments list shows it; a tap on it asks to authorise
 * it again, and the same id typed again is refused with the stand-in's reason. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AddUpiIdTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void upiIdTypedIsSavedAndListed() throws Exception {
        // Signing in comes before any activity is built, so the requests those activities send
        // belong to this user.
        StandIn.signIn(backend, "9876500002", "Ravi");
        Activity payments = Robolectric.buildActivity(AddInstrumentActivity.class).setup().get();
        waitFor(() -> texts(payments.getWindow().getDecorView()).contains("Add UPI ID"));
        find(payments.getWindow().getDecorView(), "Add UPI ID").performClick();
        // Robolectric only records the started intent. The test checks its target and request
        // code, then builds AddVPAActivity itself from that same intent.
        IntentForResult started = shadowOf(payments).getNextStartedActivityForResult();
        assertEquals(AddVPAActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1200, started.requestCode);

        Activity addVpa = Robolectric.buildActivity(AddVPAActivity.class, started.intent).setup().get();
        assertEquals("Verify\n", texts(addVpa.findViewById(UpiViewIds.verifyButton)));
        assertEquals("UPI ID, e.g. name@bank", ((EditText) addVpa.findViewById(UpiViewIds.vpaInput)).getHint().toString());
        ((EditText) addVpa.findViewById(UpiViewIds.vpaInput)).setText("ravi.k@okbank");
        addVpa.findViewById(UpiViewIds.verifyButton).performClick();
        // The expected text is read from resources, so the wait follows any change to that string.
        String approved = addVpa.getString(UpiStringIds.preAuthSuccessMessage);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(approved));

        // A newly built payments screen loads the list again, so the id appears only if the
        // backend saved it.
        Activity again = Robolectric.buildActivity(AddInstrumentActivity.class).setup().get();
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("ravi.k@okbank"));

        find(again.getWindow().getDecorView(), "ravi.k@okbank").performClick();
        // The tap on the listed id records an intent, and that intent opens the re-auth screen
        // here.
        Activity reAuth = Robolectric.buildActivity(ReAuthActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        String title = reAuth.getString(UpiStringIds.reAuthTitle);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));

        // started.intent is reused so the second add screen gets the same extras as the first; the
        // backend already holds the id, so it answers with a refusal.
        Activity twice = Robolectric.buildActivity(AddVPAActivity.class, started.intent).setup().get();
        ((EditText) twice.findViewById(UpiViewIds.vpaInput)).setText("ravi.k@okbank");
        twice.findViewById(UpiViewIds.verifyButton).performClick();
        waitFor(() -> texts(twice.getWindow().getDecorView()).contains("This UPI ID is already on your account"));
        assertFalse("the wait dialog closes on the refusal", ShadowDialog.getLatestDialog().isShowing());
    }
}
