/*
 * Signs a user in on the test backend, then launches MarketingConsentActivity with a sign-up
 * payload parsed by Gson and wrapped by Parceler. It checks that the header and yes texts come
 * from the payload, that no placeholder text shows, and that back does not finish the screen.
 * Tapping yes must finish it with RESULT_OK once the answer arrives, and must mark voucher info as
 * required in the session.
 */
package yoda.rearch.marketingconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.google.gson.Gson;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.GamificationPayloadCreateUser;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Marketing consent after sign-up: the screen shows the sign-up's consent texts; the rider's yes is sent, and the
 * answer (vouchers to show next) closes the screen with OK; back does not leave it without a choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class MarketingConsentTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void yesIsSentAndClosesTheScreen() throws Exception {
        StandIn.signIn(backend, "9876509999", "Meera Iyer");
        GamificationPayloadCreateUser payload = new Gson().fromJson("{\"screen_header_text\":\"Welcome aboard\","
                + "\"consent\":{\"header\":\"Stay in the loop\",\"text\":\"Get offers by SMS and e-mail\","
                + "\"marketing_positive\":\"Yes, send offers\",\"marketing_negative\":\"No thanks\"}}",
                GamificationPayloadCreateUser.class);
        // Parcels.wrap makes the parsed payload fit an intent extra; the key has to be the one the
        // activity reads its payload from.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MarketingConsentActivity.class)
                .putExtra("gamification_launch_payload", Parcels.wrap(payload));
        Activity activity = Robolectric.buildActivity(MarketingConsentActivity.class, intent).setup().get();
        assertEquals("Stay in the loop", ((TextView) activity.findViewById(R.id.marketingConsent_consentHeaderTV)).getText().toString());
        TextView yes = activity.findViewById(R.id.consentYes);
        assertEquals("Yes, send offers", yes.getText().toString());
        String shown = standin.StandIn.texts(activity.getWindow().getDecorView());
        // (?m)^…$ matches whole lines only, so the test fails only if a placeholder is the entire
        // text of some view.
        assertFalse(shown, java.util.regex.Pattern.compile("(?m)^(Marketing consent title tv|Voucher card title tv|Voucher card sub title tv)$").matcher(shown).find());

        // Back is pressed before any choice is made, so the activity must still be running
        // afterwards.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        yes.performClick();
        // Polls up to 50 times at 100 ms, about five seconds in all, giving the answer time to
        // arrive and then pumping the main looper to deliver it.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            pump();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(CustomerSession.getInstance(activity).isVoucherInfoRequired());
    }

    /** Runs the main looper's due work, a bounded number of tasks (a running animation never lets it go idle). */
    private static void pump() {
        // isIdle is checked before every task, so the loop ends early once nothing is due.
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
