/*
 * Opens the apply-a-referral-code screen directly with an explicit intent, as the deep link would.
 * It then checks that a code nobody owns brings up a dialog carrying the server's title and
 * message. The header is polled until the backend's card text arrives, before any code is entered.
 * The class has its own waitFor, which pumps instead of using the shared one, and it gives up
 * silently after its limit.
 */
package yoda.ui.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.pump;
import static standin.StandIn.texts;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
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

/** Referral: the apply-a-code screen, opened as the arc deep link opens it, shows the stand-in's card; a code that
 * no one owns is refused with the server's text and the screen stays open for another try. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ApplyReferralCodeTest {

    /**
     * Started once for the class and used by the sign-in before the screen opens.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        StandIn.signIn(backend, "9876505678", "Ravi Kumar");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ApplyReferralCodeActivity.class);
        ApplyReferralCodeActivity activity = Robolectric.buildActivity(ApplyReferralCodeActivity.class, intent).setup().get();
        TextView header = activity.findViewById(R.id.header);
        // An empty header means the card has not arrived yet; any text at all ends the wait.
        waitFor(() -> header.getText().length() > 0);
        assertEquals("Have a referral code?", header.getText().toString());

        TextView code = activity.findViewById(R.id.referralCodeEt);
        View apply = activity.findViewById(R.id.applyReferralCode);
        code.setText("NOBODY1");
        // Typing a code is enough to enable the apply button.
        assertTrue(apply.isEnabled());
        apply.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = texts(dialog.getWindow().getDecorView());
        // The texts are passed as the assertion message, so a failure prints what the dialog
        // actually held.
        assertTrue(texts, texts.contains("Invalid code"));
        assertTrue(texts, texts.contains("The code NOBODY1 is not valid."));
        // A refused code must leave the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    /**
     * Tries at most 50 times, sleeping 100 ms and then pumping each time, so about 5 seconds in
     * total. It returns without failing when the condition never holds, leaving the next assertion
     * to report it.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            pump();
        }
    }
}
