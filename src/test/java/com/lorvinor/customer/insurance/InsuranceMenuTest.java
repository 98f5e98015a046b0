/*
 * Signs in and opens the main screen with StandIn.openMain, then picks nav_insurance from the side
 * menu. It waits until a WebFragment is shown and its view exists. That view is the WebView
 * itself, and its Robolectric shadow records the last URL loaded and the headers sent with it.
 */
package com.lorvinor.customer.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.webkit.WebView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.olamoneyrest.core.fragments.WebFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** Trip insurance: the side menu's Insurance entry, which the profile ties to the insurance bottom tab, opens the
 * insurance dashboard page in that tab's web page, with the rider's session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class InsuranceMenuTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void menuEntryOpensTheDashboardInItsTab() throws Exception {
        StandIn.signIn(backend, "9812345681", "Kiran");
        NewMainActivity main = StandIn.openMain();
        StandIn.fromMenu(main, R.id.nav_insurance);
        // The fragment can be attached before its view is created, so both conditions are polled.
        waitFor(() -> StandIn.shown(main, WebFragment.class) != null
                && StandIn.shown(main, WebFragment.class).getView() != null);
        // requireView is cast directly; this throws ClassCastException unless the fragment's root
        // view is a WebView.
        WebView page = (WebView) StandIn.shown(main, WebFragment.class).requireView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(backend.url() + "fullkyc/insurance/dashboard", url);
        // Checks only that a non-empty access_token header was sent, not its value.
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("access_token").length() > 0);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // Reads the selected tab's title through the bottom navigation's menu.
        assertEquals("Insurance", tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle().toString());
    }
}
