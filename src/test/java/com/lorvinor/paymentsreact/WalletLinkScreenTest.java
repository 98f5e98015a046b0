/*
 * Covers the wallet-link flow through the payments SDK with two activity instances built from the
 * same intent. initialize is called before createIntent, which turns a LINK request with standard
 * headers and payment params into an intent for PaymentReactActivity. The first instance is idled
 * for a second and then closed with back, which gives RESULT_CANCELED. The second instance's
 * CustomBridge module is fetched from the current React context and given an activity_result JSON
 * directly; this finishes the screen with RESULT_OK and the instrument id taken from the nested
 * meta_data.
 */
package com.lorvinor.paymentsreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.lorvinor.customer.start.ShadowSoLoader;
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk;
import com.lorvinor.paymentsreact.paytmwallet.intent.IntentMode;
import com.lorvinor.paymentsreact.paytmwallet.intent.PaytmWalletIntentRequest;
import com.lorvinor.paymentsreact.ui.PaymentReactActivity;
import java.time.Duration;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.lorvinor.paymentsreact.bridge.ReactNativeBridge;
import com.lorvinor.paymentsreact.intent.PaymentResultData;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.paymentsdkhelper.implementations.PaymentReactModuleBuildDependencyResolver;

/** Payments SDK bridge: with the SDK set up as the main screen sets it, the wallet link's intent (as the payments
 * screen builds it) opens the payment screen; back closes it with no result, and the result its script hands the
 * bridge (played here, as no JavaScript runs) closes it with the linked wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class WalletLinkScreenTest {

    @Test
    public void walletLinkOpensThePaymentScreenAndReturnsTheScriptsResult() {
        Context app = ApplicationProvider.getApplicationContext();
        PaymentReactSdk.initialize(app, null, new PaymentReactModuleBuildDependencyResolver());
        // paytm_wallet selects the wallet flow. The request carries the LINK mode, the headers,
        // the params for source payments, a device id and a phone number.
        Intent intent = PaymentReactSdk.createIntent("paytm_wallet", app, new PaytmWalletIntentRequest(IntentMode.LINK,
                PaymentParameterProvider.getStandardHeaders(app),
                PaymentParameterProvider.getPaymentParamsForSource(app, "payments"), "device-1", "9876500003"));
        // createIntent returns the intent, and the test starts the activity from it with
        // Robolectric.
        assertEquals(PaymentReactActivity.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(PaymentReactActivity.class, intent).setup().get();
        // Idling for one second lets delayed main-looper work run, and the screen must still be
        // open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back with no script result closes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // A fresh instance is built because the first one is already finishing.
        PaymentReactActivity linking = Robolectric.buildActivity(PaymentReactActivity.class, intent).setup().get();
        // Reaches the module registered as CustomBridge through the application's React host.
        // getCurrentReactContext must be non-null here, so the React context is ready once setup
        // returns.
        ReactNativeBridge bridge = (ReactNativeBridge) ((ReactApplication) linking.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("CustomBridge");
        // Records the names of all Promise methods that get called; the final assertion expects
        // resolve alone.
        List<Object> answered = new ArrayList<>();
        // Plays the result a script would send: result_code 0, status SUCCESS, and meta_data
        // holding instrumentId as an escaped JSON string.
        bridge.paymentBridge("activity_result", "{\"result_code\":0,\"status\":\"SUCCESS\","
                + "\"meta_data\":\"{\\\"instrumentId\\\":\\\"paytm-1\\\"}\"}", (Promise) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Promise.class}, (p, m, args) -> answered.add(m.getName())));
        // idle runs the queued main-looper work before the activity state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(linking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(linking).getResultCode());
        PaymentResultData result = shadowOf(linking).getResultIntent().getParcelableExtra("TRANSACTION_RESULT");
        // paytm-1 exists only inside the nested meta_data, so matching it shows that string was
        // parsed through to the result.
        assertEquals("paytm-1", result.getInstrumentId());
        assertEquals(List.of("resolve"), answered);
    }
}
