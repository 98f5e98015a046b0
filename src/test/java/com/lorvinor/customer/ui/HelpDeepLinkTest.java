package com.lorvinor.customer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;

/** Help: the ss deep link of a ride reaches the main screen, which opens the help page of that ride in
 * SelfServeActivity; the page is posted to the web view with the user's and the ride's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class HelpDeepLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ssLinkOpensTheRideHelpPage() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9876523456", "Kiran Das");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=ss&booking_id=CRN42"))
                .setClass(ApplicationProvider.getApplicationContext(), DeeplinkActivity.class);
        Activity activity = null;
        for (int hop = 0; hop < 5 && !SelfServeActivity.class.getName().equals(intent.getComponent().getClassName()); hop++) {
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull("nothing started from " + activity.getClass().getSimpleName(), next);
            intent = next;
        }
        assertEquals(SelfServeActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        assertEquals(BuildConfiguration.selfServeUrl + "?page=myrides/", url);
        String params = intent.getStringExtra("params");
        assertTrue(params, params.contains("\"booking_id\":\"CRN42\""));
        assertTrue(params, params.contains("\"user_id\":\"" + user.id + "\""));

        SelfServeActivity help = Robolectric.buildActivity(SelfServeActivity.class, intent).setup().get();
        WebView page = help.findViewById(R.id.webViewSelfServe);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /** A few seconds of the app's time: the clock moves on in steps, with a bounded run of the due work after each
     * (a running animation never lets the looper go idle). */
    private static void idle() throws InterruptedException {
        for (int step = 0; step < 30; step++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
