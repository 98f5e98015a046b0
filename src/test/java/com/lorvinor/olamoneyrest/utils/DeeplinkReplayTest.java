package com.lorvinor.olamoneyrest.utils;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.net.Uri;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.olamoneyrest.WalletSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A wallet link whose page has no route is not replayed as launched, so the host opens its home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeeplinkReplayTest {

    @Test
    public void linkWithoutRouteIsNotReportedAsReplayed() {
        Application app = ApplicationProvider.getApplicationContext();
        WalletSession.start(app);
        DeeplinkHandler handler = new DeeplinkHandler(app);
        handler.storeDeeplinkData(Uri.parse("app://launch?landing_page=omh&secondary_page=dth"));
        assertFalse(handler.handlePendingDeeplink());
    }
}
