/*
 * Opens the personal-loan pitch page with the intent flags and show_biometric extra that a link
 * would use. It waits for the offer texts the backend supplies and checks that label texts are not
 * shown. It then taps the started button and scans the recorded activity starts until a
 * KYCActivity start turns up, whose url extra must carry a loan journey id.
 */
package com.lorvinor.olamoneyrest.core.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.KYCActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Credit and loan: the wallet link's personal-loan page shows the pitch the stand-in gives, and Check
 * eligibility opens the application's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PersonalLoanPitchOnStandInTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void pitchPageShowsTheOffer() throws InterruptedException {
        StandIn.signIn(backend, "9876500031", "Nikhil Jain");
        // As the wallet's link handler (DeeplinkHandler, secondary page personal-loan) starts it.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PLPitchPageActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("show_biometric", false);
        Activity pitch = Robolectric.buildActivity(PLPitchPageActivity.class, intent).setup().get();
        waitFor(() -> texts(pitch.getWindow().getDecorView()).contains("Money in minutes\n"));
        String shown = texts(pitch.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Choose an amount and tenure\n"));
        assertTrue(shown, shown.contains("Check eligibility\n"));
        // Neither this label nor the three passed to noneShown below may appear on the page.
        assertFalse(shown, shown.contains("Pitch page"));
        StandIn.noneShown(pitch.getWindow().getDecorView(), "pitch-page", "Primary text", "Check box credit bureau consent");

        // The application's page opens (the screens started before the tap, a sign-in check's among them, are passed over).
        pitch.findViewById(ViewIds.getStartedButton).performClick();
        // A one-element array lets the lambda store the found intent, since locals captured by a
        // lambda must be effectively final.
        Intent[] kyc = new Intent[1];
        waitFor(() -> {
            // Drains the recorded starts until a KYCActivity one turns up. Starts of other screens
            // are consumed and ignored, and a null component is skipped instead of dereferenced.
            // Once kyc[0] is set, the loop condition stops later polls from touching the queue.
            for (Intent next; kyc[0] == null && (next = shadowOf(pitch).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(KYCActivity.class.getName())) kyc[0] = next;
            }
            return kyc[0] != null;
        });
        // The url is also the failure message, so a mismatch shows what was opened.
        assertTrue(kyc[0].getStringExtra("url"), kyc[0].getStringExtra("url").contains("wallet/loan?journeyId="));
    }
}
