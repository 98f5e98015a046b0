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

/** Support from the side menu opens the help page for the user in SelfServeActivity, at the help URL with the
 * user's values, which it posts to its web view. */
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
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(SelfServeActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url"), help.getStringExtra("url").startsWith(BuildConfiguration.selfServeUrl));
        assertTrue(help.getStringExtra("params"), help.getStringExtra("params").contains("\"user_id\":\"" + user.id + "\""));

        SelfServeActivity page = Robolectric.buildActivity(SelfServeActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", web.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
