package com.lorvinor.customer.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.idle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.DeeplinkActivity;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.customer.ui.utils.OlaWebView;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;

/** Add-ons: the add_on and donation deep links reach the main screen, which opens their pages (the insurance benefits
 * and the donation) in the web page screen, titled as the main screen says, with the package and consent given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class AddOnDeepLinksTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void addOnLinksOpenTheirPages() throws Exception {
        StandIn.signIn(backend, "9812345676", "Tara");
        assertPage("landing_page=add_on&package_id=11&consent_status=opt_in", "Benefit Details", "merchandising/insurance");
        assertPage("landing_page=donation&package_id=12", "Donation Details", "merchandising/donation");
        // A package id beyond the int range is still a valid id.
        assertPage("landing_page=add_on&package_id=4294967296&consent_status=opt_in", "Benefit Details", "merchandising/insurance");
        assertCloseWithoutData();
    }

    /** A page that closes itself with no data (an empty payload) closes the web page screen with RESULT_OK. */
    private static void assertCloseWithoutData() throws Exception {
        Intent intent = OlaWebView.createIntent(ApplicationProvider.getApplicationContext(), backend.url() + "merchandising/insurance", new HashMap<>());
        OlaWebViewActivity page = Robolectric.buildActivity(OlaWebViewActivity.class, intent).setup().get();
        idle();
        page.onWebToNative("closeWebView", "1", "");
        idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** Follows the link from its launch to the web page screen, which shows the title and loads the page. */
    @SuppressWarnings("unchecked")
    private static void assertPage(String query, String title, String path) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?" + query))
                .setClass(ApplicationProvider.getApplicationContext(), DeeplinkActivity.class);
        for (int hop = 0; hop < 5 && !OlaWebViewActivity.class.getName().equals(intent.getComponent().getClassName()); hop++) {
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(query + ": nothing started from " + activity.getClass().getSimpleName(), intent);
        }
        assertEquals(OlaWebViewActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity page = Robolectric.buildActivity(OlaWebViewActivity.class, intent).setup().get();
        idle();
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
        String params = intent.getStringExtra("params");
        assertTrue(params, params.contains("package_id\\\":\\\"" + query.replaceAll(".*package_id=(\\d+).*", "$1")));
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").endsWith(path));
        WebView web = page.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", web.getSettings().getJavaScriptEnabled());
    }
}
