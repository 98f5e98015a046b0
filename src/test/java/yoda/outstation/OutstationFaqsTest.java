/*
 * Drives the outstation_faqs deep link end to end under Robolectric, against a backend that
 * StandIn starts once for the class. The test signs a user in and opens the main activity with a
 * view intent. It then waits for the next started activity and checks that it targets
 * SelfServeActivity, with a URL on the backend's self_serve path and params that carry the user's
 * id. Last, it builds that activity from the same intent and checks that its web view has
 * JavaScript on.
 */
package yoda.outstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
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
import yoda.rearch.core.NewMainActivity;

/** Outstation FAQs: the outstation_faqs deep link reaches the main screen, which opens the outstation FAQ page in the
 * help screen with the user's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OutstationFaqsTest {

    /**
     * Set once in startStandIn and shared by the test; its url() is the prefix the help URL must
     * start with.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void faqsLinkOpensTheOutstationFaqs() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9812345678", "Vani");
        NewMainActivity main = StandIn.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=outstation_faqs")));
        // The help screen is started after the link is handled, not during open, so the test peeks
        // without consuming until an intent shows up; the next line consumes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfServeActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The space in the heading arrives percent-encoded, so "Outstation FAQs" is matched as
        // Outstation%20FAQs; the URL is the failure message.
        assertTrue(url, url.startsWith(backend.url() + "self_serve/v1/?") && url.contains("context=outstation")
                && url.contains("heading=Outstation%20FAQs"));
        assertTrue(intent.getStringExtra("params"), intent.getStringExtra("params").contains("\"user_id\":\"" + user.id + "\""));

        // Replaying the captured intent gives a real SelfServeActivity the same url and params
        // extras.
        SelfServeActivity faqs = Robolectric.buildActivity(SelfServeActivity.class, intent).setup().get();
        WebView page = faqs.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", page.getSettings().getJavaScriptEnabled());
    }
}
