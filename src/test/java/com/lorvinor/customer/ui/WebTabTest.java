package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.frames;
import static standin.StandIn.shown;
import static standin.StandIn.waitFor;

import android.view.Menu;
import android.webkit.WebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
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
        waitFor(() -> tabs.size() == 4 && BookingRepository.getInstance().getConfigurationLive().getValue() != null);
        assertEquals("Explore", tabs.getItem(3).getTitle().toString());

        bar.setSelectedItemId(tabs.getItem(3).getItemId());
        frames(main);
        waitFor(() -> shown(main, SelfServeFragment.class) != null);
        WebView page = shown(main, SelfServeFragment.class).requireView().findViewById(R.id.webViewSelfServe);
        assertEquals(backend.url() + "web/explore", shadowOf(page).getLastLoadedUrl());
    }
}
