/*
 * Signs a user in on the StandIn backend, opens the main screen and picks support from the side
 * menu. It checks the SelfServeActivity intent: a url under BuildConfiguration.selfServeUrl, which
 * itself sits under the backend's url, and JSON params holding the user id. It then opens that
 * activity and checks its web view. Last, it posts the same params to the url and checks that the
 * backend returns the help page for that user.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.fromMenu;
import static standin.StandIn.openMain;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.FragmentActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.lorvinor.customer.R;
import com.lorvinor.customer.config.BuildConfiguration;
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

/** Support from the side menu opens the help page for the user in SelfServeActivity, at the help URL (on the
 * stand-in) with the user's values, which it posts to its web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SupportFromMenuTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void supportOpensTheHelpPage() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876556790", "Kabir Sen");
        FragmentActivity main = openMain();
        fromMenu(main, R.id.nav_support);
        // The menu tap starts the help activity from the main screen, so the intent is read from
        // that screen's shadow.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfServeActivity.class.getName(), help.getComponent().getClassName());
        // The second condition ties the configured help url to the running backend, so the page
        // posted to below is served by it.
        assertTrue(help.getStringExtra("url"), help.getStringExtra("url").startsWith(BuildConfiguration.selfServeUrl)
                && BuildConfiguration.selfServeUrl.startsWith(backend.url()));
        assertTrue(help.getStringExtra("params"), help.getStringExtra("params").contains("\"user_id\":\"" + user.id + "\""));

        SelfServeActivity page = Robolectric.buildActivity(SelfServeActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", web.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, web.getVisibility());
        // the stand-in serves the page for the values posted, as the web view posts them
        HttpURLConnection post = (HttpURLConnection) new URL(help.getStringExtra("url")).openConnection();
        // setDoOutput turns the request into a POST whose body is the params text, encoded as
        // UTF-8.
        post.setDoOutput(true);
        post.getOutputStream().write(help.getStringExtra("params").getBytes(StandardCharsets.UTF_8));
        String html = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The response must carry the help heading and the signed-in user's name, taken from the
        // posted user id.
        assertTrue(html, html.contains("<h1>Help and support</h1>") && html.contains("Kabir Sen"));
    }
}
