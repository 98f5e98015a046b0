/*
 * Starts a local backend once for the class and signs a user in. The test opens the main screen
 * and waits until the bottom bar has four tabs and the configuration LiveData holds a value.
 * Selecting the fourth tab has to show SelfServeFragment, whose WebView must have last loaded the
 * backend URL joined to "web/explore". The test then hands that web view's client a main-frame
 * connection failure and checks that the no-internet error view is visible.
 */
package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.frames;
import static standin.StandIn.shown;
import static standin.StandIn.waitFor;

import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.HashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.NewMainActivity;

/** The bottom bar's web tab (GENERIC_WEB_FRAGMENT): its page opens in the tab, in SelfServeFragment's web view, from
 * the URL of the config's entry for the tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class WebTabTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void webTabLoadsItsPage() throws Exception {
        StandIn.signIn(backend, "9876512377", "Ravi Kumar");
        NewMainActivity main = StandIn.openMain();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        Menu tabs = bar.getMenu();
        // Both conditions are awaited because the tab's page URL comes from the configuration, and
        // the tabs and the configuration can be ready at different times.
        waitFor(() -> tabs.size() == 4 && BookingRepository.getInstance().getConfigurationLive().getValue() != null);
        // Index 3 is the fourth tab, the last of the four counted above.
        assertEquals("Explore", tabs.getItem(3).getTitle().toString());

        bar.setSelectedItemId(tabs.getItem(3).getItemId());
        frames(main);
        waitFor(() -> shown(main, SelfServeFragment.class) != null);
        // The fragment is looked up again, after the wait, so the view comes from the fragment
        // that is shown now.
        WebView page = shown(main, SelfServeFragment.class).requireView().findViewById(R.id.webViewSelfServe);
        // The expected URL is backend.url() with "web/explore" appended directly, with no
        // separator added between them.
        assertEquals(backend.url() + "web/explore", shadowOf(page).getLastLoadedUrl());

        // the page's own address fails to connect: the error view is shown, not a blank page
        WebResourceRequest mainFrame = new WebResourceRequest() {
            // The URL matches the page loaded above and isForMainFrame is true, so the failure is
            // for that page itself; the remaining methods return plain defaults.
            public Uri getUrl() { return Uri.parse(backend.url() + "web/explore"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError cannotConnect = new WebResourceError() {
            // ERROR_CONNECT is the WebViewClient code for a failed connection to the server.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // The client is called directly with the request and error built above, so no real load
        // takes place.
        shadowOf(page).getWebViewClient().onReceivedError(page, mainFrame, cannotConnect);
        View error = shown(main, SelfServeFragment.class).requireView().findViewById(R.id.no_internet_error_text);
        // The null check makes a missing view fail with this message instead of a
        // NullPointerException.
        assertTrue("the error view is shown", error != null && error.isShown());
    }
}
