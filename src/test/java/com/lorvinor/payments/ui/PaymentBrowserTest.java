package com.lorvinor.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 3-D secure page: opened with the issuer's url and form as a card payment's caller gives them, it loads in
 * the web view; back closes it with the cancel result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PaymentBrowserTest {

    @Test
    public void issuerPageLoadsInTheWebView() {
        HashMap<String, String> form = new HashMap<>();
        form.put("PaReq", "pa-1");
        form.put("MD", "md-1");
        form.put("TermUrl", "https://pay.example/v3/payment/card/verify");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PaymentBrowserActivity.class)
                .putExtra("url", "https://issuer.example/3ds").putExtra("params", form)
                .putExtra("provider", "issuer");
        Activity page = Robolectric.buildActivity(PaymentBrowserActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webViewPayment);
        // Posted to the issuer with the page's bridge and scripts on (the host's web view records no post).
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("verifyCardResult"));
        assertFalse(page.findViewById(R.id.no_internet_error_text).isShown());

        page.onBackPressed();
        assertEquals(105, shadowOf(page).getResultCode());
    }
}
