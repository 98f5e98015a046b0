/*
 * Signs a user in on the backend that StandIn starts and opens the main screen with a help deep
 * link for one booking. It checks the SelfServeActivity intent that the main screen starts: its
 * url extra, and the JSON params carrying the booking id and user id. It then builds that activity
 * from the same intent and checks that its web view is visible with JavaScript on.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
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

/** Help: the ss deep link of a ride reaches the main screen, which opens the help page of that ride in
 * SelfServeActivity with the user's and the ride's values, which it posts to its web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class HelpDeepLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        // One backend serves every test in the class, started once before any of them.
        backend = StandIn.start();
    }

    @Test
    public void ssLinkOpensTheRideHelpPage() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876523456", "Kiran Das");
        NewMainActivity main = StandIn.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("rideapp://app/launch?landing_page=ss&booking_id=CRN42")));
        // The start comes some time after the link is handled, so the test polls with peek, which
        // leaves the intent queued for the getNextStartedActivity call below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfServeActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The help url is built on the running backend's base url followed by the myrides page
        // path.
        assertEquals(backend.url() + "self_serve/v1/?page=myrides/", url);
        String params = intent.getStringExtra("params");
        // The params are checked as substrings of the JSON text, with the whole params string as
        // the failure message so that a mismatch shows the payload.
        assertTrue(params, params.contains("\"booking_id\":\"CRN42\""));
        assertTrue(params, params.contains("\"user_id\":\"" + user.id + "\""));

        SelfServeActivity help = Robolectric.buildActivity(SelfServeActivity.class, intent).setup().get();
        WebView page = help.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", page.getSettings().getJavaScriptEnabled());
        assertEquals(android.view.View.VISIBLE, page.getVisibility());
    }
}
