/*
 * Starts a wallet session with a token, opens KYCActivity on a URL and reports auth success. The
 * test drains every activity start queued so far, then drives the page's WebViewClient by hand.
 * capturePhotos called after a page from another host must start nothing; called after another
 * page on the loaded host, it must start CameraActivity.
 */
package com.lorvinor.olamoneyrest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.WalletSession;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The KYC page's bridge serves the site the screen loaded, not a site a link leads on to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KYCActivityTest {

    @Test
    public void onlyTheLoadedSiteStartsTheCapture() {
        Application app = ApplicationProvider.getApplicationContext();
        // The session is started and given a token before the activity is built, so one already
        // exists when KYCActivity reads it.
        WalletSession.start(app).setAccessToken("token");
        Intent intent = new Intent(app, KYCActivity.class).putExtra("url", "https://kyc.example/start");
        KYCActivity kyc = Robolectric.buildActivity(KYCActivity.class, intent).setup().get();
        kyc.onAuthSuccess(AuthToken.create("token", "refresh", 3600));
        // Runs the main-looper work posted by the auth success before the recorded starts are
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop pops every start recorded so far, so the checks below see only starts
        // caused by capturePhotos.
        while (shadowOf(kyc).getNextStartedActivity() != null) { }
        WebView web = kyc.findViewById(R.id.webViewSelfServe);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Reports a page start on a host different from the one the screen was opened with.
        client.onPageStarted(web, "https://other.example/page", null);
        // An empty JSON list is enough, since only whether a capture starts is checked.
        kyc.capturePhotos("[]");
        assertNull(shadowOf(kyc).getNextStartedActivity());

        // Same host as the loaded URL but a different path, so the match is by site, not by the
        // full URL.
        client.onPageStarted(web, "https://kyc.example/documents", null);
        kyc.capturePhotos("[]");
        // If nothing was started, getNextStartedActivity returns null and this line throws
        // NullPointerException.
        assertEquals(CameraActivity.class.getName(), shadowOf(kyc).getNextStartedActivity().getComponent().getClassName());
    }
}
