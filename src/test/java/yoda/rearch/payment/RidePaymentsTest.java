package yoda.rearch.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.payment.sidemenu.AddInstrumentActivity;

/** Ride payments: signed in, the payments screen lists the user's instruments from the stand-in with the setups
 * that add one more. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class, qualifiers = "w400dp-h1600dp")
public class RidePaymentsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void paymentsScreenListsInstrumentsAndSetups() throws Exception {
        StandIn.signIn(backend, "9876500001", "Asha");
        Activity screen = Robolectric.buildActivity(AddInstrumentActivity.class).setup().get();
        String texts = "";
        for (int i = 0; i < 50 && !texts.contains("Add UPI ID"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            texts = texts(screen.getWindow().getDecorView());
        }
        assertTrue(texts, texts.contains("Cash") && texts.contains("Add UPI ID") && texts.contains("Add credit or debit card"));
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
