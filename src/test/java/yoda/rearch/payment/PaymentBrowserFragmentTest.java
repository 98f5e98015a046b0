/*
 * Hosts the payment browser fragment in a bare FragmentActivity and finds the object the fragment
 * registered on its WebView as the JavaScript interface "verifyCardResult". It then calls that
 * object's handler by reflection, as a page would. The same success result is sent twice. After a
 * page on another host is loaded, the fragment must stay added. After a page under the verify URL
 * is loaded, the fragment must be removed.
 */
package yoda.rearch.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import androidx.fragment.app.FragmentActivity;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card verification page in the payment browser: only a page of the site it loaded reports the outcome. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PaymentBrowserFragmentTest {

    @Test
    public void onlyTheLoadedSiteReportsTheOutcome() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PaymentBrowserFragment browser = new PaymentBrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://pay.example/card/verify");
        browser.setArguments(args);
        // The commit is asynchronous, so the main looper is idled next to run it; that way the
        // fragment's view and its WebView exist before the lookup.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = host.findViewById(R.id.webViewPayment);
        Object bridge = shadowOf(web).getJavascriptInterface("verifyCardResult");
        // getMethod finds only public methods, but setAccessible is still needed when the bridge's
        // own class is not public.
        Method report = bridge.getClass().getMethod("verifyCardHandler", String.class);
        report.setAccessible(true);

        // The outcome depends on the page the WebView last loaded, and Robolectric's WebView
        // records the URL from loadUrl at once, so the report can follow it directly.
        web.loadUrl("https://other.example/");
        report.invoke(bridge, "{\"status\":\"SUCCESS\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isAdded());

        web.loadUrl("https://pay.example/card/verify/done");
        report.invoke(bridge, "{\"status\":\"SUCCESS\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(browser.isAdded());
    }
}
