/*
 * Runs the side menu's electric entry through the web activity to the finance screens, against a
 * StandIn backend. The test checks the started web activity's URL and that its web view has
 * JavaScript on. It then calls the page's JavaScript bridge to start the KYC flow and checks the
 * finance intent's request code and params. After building FinanceActivity from that intent, it
 * polls until the Aadhaar step shows a progress view. Finally it starts the flow a second time
 * while the first finance screen is open, and expects a second one to open on the Aadhaar step as
 * well.
 */
package yoda.rearch.brasanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.fromMenu;
import static standin.StandIn.idle;
import static standin.StandIn.openMain;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.brasanix.ola_finance.views.FinanceActivity;
import com.brasanix.ola_finance.views.aadhar.AadhaarFragment;
import com.brasanix.ola_finance.views.custom_views.ProgressItemView;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.AppInfo;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.customer.ui.utils.JsBridge;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.Backend;
import standin.StandIn;

/** EV pre-booking: the side menu's electric entry opens the pre-booking page that the profile names in the web view; the page's StartKycFlow opens the finance
 * step (FinanceActivity with the journey, the session and the API base), whose Aadhaar step shows the journey's
 * progress from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class ElectricFinanceTest {

    /**
     * Started once for the class; its url() is both the expected page prefix and the capi-base-url
     * the finance step receives.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandIn.start();
    }

    @Test
    public void pageStartsTheFinanceStep() throws Exception {
        StandIn.signIn(backend, "9876501234", "Asha Rao");
        // openMain and fromMenu come from StandIn; the menu item's click must start the web
        // activity, which the next line consumes.
        FragmentActivity main = openMain();
        fromMenu(main, com.lorvinor.customer.R.id.nav_ola_electric);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrasaNixWebActivity.class.getName(), intent.getComponent().getClassName());
        // The page URL is built on the backend's base URL, with electric/prebook as the path.
        assertEquals(backend.url() + "electric/prebook", intent.getStringExtra("url"));
        // Replays the captured intent, so the web activity loads the same url extra.
        BrasaNixWebActivity web = Robolectric.buildActivity(BrasaNixWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(com.lorvinor.customer.R.id.webViewSelfServe);
        assertTrue("the page was posted to the web view with its settings", webView.getSettings().getJavaScriptEnabled());

        // Gets the object registered with the web view under that interface name, the one the
        // page's script calls.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("BrasaNixJSNativeBridge");
        // The payload a page would send for StartKycFlow: provider, journey, step, partner,
        // product, authorization and key fields.
        String kyc = new JSONObject().put("providerId", "okyc").put("journeyId", "J-77")
                .put("stepId", "aadhaar").put("productPartnerId", "partner-1").put("productId", "scooter")
                .put("authorization", "journey-token").put("publicKey", "pk").toString();
        // Calls the bridge the way the page's script would.
        bridge.webToNative("StartKycFlow", "onKyc", kyc);
        // Lets posted work run, so that the bridge's start of the finance activity is recorded
        // before it is read.
        idle();
        IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(FinanceActivity.class.getName(), started.intent.getComponent().getClassName());
        // The finance activity is started for a result, with request code 112.
        assertEquals(112, started.requestCode);
        // The params extra is a JSON string; it holds the API base, the app version and the
        // session.
        JSONObject params = new JSONObject(started.intent.getStringExtra("params"));
        assertEquals(backend.url(), params.getString("capi-base-url"));
        assertEquals(AppInfo.VERSION_NAME, params.getString("app_version"));
        // The session id read from the application's auth store is passed under olaAuth.
        assertEquals(((OlaApp) ApplicationProvider.getApplicationContext()).getAuthManager().getStore().getSessionId(),
                params.getString("olaAuth"));

        FinanceActivity finance = Robolectric.buildActivity(FinanceActivity.class, started.intent).setup().get();
        Fragment shown = null;
        View progress = null;
        // Journey progress comes from the backend asynchronously, so the loop polls up to 50 times
        // at 100 ms (about 5 s of real time). Each round idles and looks for a ProgressItemView in
        // the fragment currently in the container.
        for (int i = 0; i < 50 && progress == null; i++) {
            Thread.sleep(100);
            idle();
            shown = finance.getSupportFragmentManager().findFragmentById(finance.binding.container.getId());
            progress = find(shown.requireView(), ProgressItemView.class);
        }
        assertTrue(shown instanceof AadhaarFragment);
        assertNotNull("the journey's progress is shown", progress);

        // The page starts the step again while the first is still open: the second opens as well.
        bridge.webToNative("StartKycFlow", "onKyc", kyc);
        // Lets the second bridge call start its activity before the next started intent is read.
        idle();
        // The second start is consumed like the first, and builds its own FinanceActivity.
        FinanceActivity again = Robolectric.buildActivity(FinanceActivity.class,
                shadowOf(web).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(again.binding.container.getId())
                instanceof AadhaarFragment);
    }

    /**
     * Depth-first search that returns the first view of the given type, starting with the view
     * itself, in child order; it returns null when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

}
