package com.lorvinor.qrcode_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.core.NewMainActivity;

/** The qrc deep link reaches the main screen, which opens the QR page that the app config's valid_domains names (the
 * stand-in's) in the web page screen, with the rider's session, number and pickup as the page's values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class QrcLinkTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void qrcLinkOpensTheQrPage() throws Exception {
        StandIn.signIn(backend, "9876500096", "Leela Iyer");
        StandIn.locate(12.9716, 77.5946);
        // The rider has opened the app before (its config, with the QR pages, is kept), then the link comes.
        Activity first = StandIn.openMain();
        waitFor(() -> CustomerSession.getInstance(first).getValidDomains() != null);
        NewMainActivity main = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("rideapp://app/launch?landing_page=qrc")));
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        while (page != null && page.requestCode != 569) page = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OlaWebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(backend.url() + "wallet/qr", page.intent.getStringExtra("url"));
        String params = page.intent.getStringExtra("params");
        for (String param : new String[] {"lat", "lng", "current_address"}) {
            assertTrue(params, params.contains("\"" + param + "\":"));
        }
        assertTrue(params, params.matches(".*\"authorization\":\"\\w+\".*") && params.contains("\"phone\":\"9876500096\""));

        Activity shown = Robolectric.buildActivity(OlaWebViewActivity.class, page.intent).setup().get();
        WebView web = shown.findViewById(R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", web.getSettings().getJavaScriptEnabled());
    }
}
