package com.lorvinor.customer.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.DeepLinkInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.navigation.core.data.NavDestination;

/** Deep links: a link's landing page is kept with the link and names the main screen's tab it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkHandlerTest {

    @Before
    public void setUp() {
        // The static context is set before each test because DataManager.getInstance is called
        // with OlaApp.appContext.
        OlaApp.appContext = ApplicationProvider.getApplicationContext();
    }

    @Test
    public void landingPageOfTheLinkPicksTheTab() {
        DataManager dataManager = DataManager.getInstance(OlaApp.appContext);
        // The link also carries utm_source, so the landing page has to be read as its own query
        // parameter; the second argument is null.
        dataManager.handleDeepLink(Uri.parse("rides://app/launch?landing_page=mr&utm_source=push"), null);

        DeepLinkInfo info = dataManager.getDeepLinkInfo();
        assertEquals("mr", info.getLandingPage());
        // The key is taken from the stored info, not written out again, so this line depends on
        // the value the link produced.
        assertEquals(NavDestination.HISTORY, DeepLinkHandler.getNavigationTabForKey(info.getLandingPage()));
        // "profile_page" is mapped by its key alone, without going through a link.
        assertEquals(NavDestination.PROFILE, DeepLinkHandler.getNavigationTabForKey("profile_page"));
    }
}
