/*
 * Builds an AuthHandler as a dynamic proxy that fails the first authorize call with a network
 * error and lets the second succeed. It installs that handler through UpiSdkConfig on the
 * UpiRestClient singleton, opens ReAuthActivity, and runs 25 seconds of main-looper time so a
 * delayed retry can happen. The @After hook puts the singleton back afterwards.
 */
package com.lorvinor.upi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.texts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.upi.UpiStringIds;
import com.lorvinor.upi.rest.UpiRestClient;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** In-house UPI: when the first session check fails on the network, the re-authorise screen asks once more and,
 * if that succeeds, shows its question instead of closing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReAuthRetryTest {

    @After
    public void clearConfig() {
        // UpiRestClient is a process-wide singleton, so the proxy config is cleared to keep it
        // from leaking into later tests.
        UpiRestClient.getInstance().setConfig(null);
    }

    @Test
    public void networkFailureThenSuccessShowsTheQuestion() {
        // Holds each registered listener strongly, after unwrapping its WeakReference, so it
        // cannot be collected while the test still needs to call it.
        List<AuthCallback> listeners = new ArrayList<>();
        // A one-element array, so the proxy lambda can increment the count.
        int[] asked = {0};
        AuthHandler auth = (AuthHandler) Proxy.newProxyInstance(AuthHandler.class.getClassLoader(),
                new Class<?>[] {AuthHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addListener")) listeners.add(((WeakReference<AuthCallback>) args[0]).get());
                    if (method.getName().equals("authorize")) {
                        asked[0]++;
                        // Answers the most recently registered listener: call 1 gets AuthError
                        // code 2 "network", and every later call gets onAuthSuccess(null).
                        AuthCallback last = listeners.get(listeners.size() - 1);
                        if (asked[0] == 1) last.onAuthError(new AuthError(2, "network")); else last.onAuthSuccess(null);
                    }
                    // Methods returning boolean get false, because null cannot unbox to a
                    // primitive; every other method gets null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        UpiRestClient.getInstance().setConfig(new UpiSdkConfig(auth, null, false));

        Intent intent = new Intent().putExtra("instrument_id", "42");
        Activity reAuth = Robolectric.buildActivity(ReAuthActivity.class, intent).setup().get();
        // 25 seconds of virtual time lets any delayed retry the activity posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        // Exactly 2 calls: one retry after the network failure and no further attempts once it
        // succeeds.
        assertEquals(2, asked[0]);
        assertFalse(reAuth.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(reAuth.getString(UpiStringIds.reAuthTitle)));
    }
}
