package yoda.outstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.DeeplinkActivity;
import com.lorvinor.customer.ui.SelfServeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Outstation FAQs: the outstation_faqs deep link reaches the main screen, which opens the outstation FAQ page in the
 * help screen with the user's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OutstationFaqsTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void faqsLinkOpensTheOutstationFaqs() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9812345678", "Vani");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=outstation_faqs"))
                .setClass(ApplicationProvider.getApplicationContext(), DeeplinkActivity.class);
        for (int hop = 0; hop < 5 && !SelfServeActivity.class.getName().equals(intent.getComponent().getClassName()); hop++) {
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
        }
        assertEquals(SelfServeActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertTrue(url, url.contains("context=outstation") && url.contains("heading=Outstation%20FAQs"));
        assertTrue(intent.getStringExtra("params"), intent.getStringExtra("params").contains("\"user_id\":\"" + user.id + "\""));

        SelfServeActivity faqs = Robolectric.buildActivity(SelfServeActivity.class, intent).setup().get();
        WebView page = faqs.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", page.getSettings().getJavaScriptEnabled());
    }
}
