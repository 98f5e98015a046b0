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
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.paymentsdkhelper.PaymentParameterProvider;
import yoda.rearch.paymentsdkhelper.implementations.PaymentReactModuleBuildDependencyResolver;

/** Payments SDK bridge: with the SDK set up as the main screen sets it, the wallet link's intent (as the payments
 * screen builds it) opens the payment screen; with no script to answer, back closes it with no result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class WalletLinkScreenTest {

    @Test
    public void walletLinkOpensThePaymentScreenAndBackCancels() {
        Context app = ApplicationProvider.getApplicationContext();
        PaymentReactSdk.initialize(app, null, new PaymentReactModuleBuildDependencyResolver());
        Intent intent = PaymentReactSdk.createIntent("paytm_wallet", app, new PaytmWalletIntentRequest(IntentMode.LINK,
                PaymentParameterProvider.getStandardHeaders(app),
                PaymentParameterProvider.getPaymentParamsForSource(app, "payments"), "device-1", "9876500003"));
        assertEquals(PaymentReactActivity.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(PaymentReactActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
