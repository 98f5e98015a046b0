/*
 * Test helper that builds the wallet's OMSessionInfo with fixed values for the app name, version,
 * icon and environment. It uses dynamic proxies for the auth, completion and action handlers and a
 * real AnalyticsImpl. Callers call start and then set an access token on the session it returns.
 */
package com.lorvinor.olamoneyrest;

import android.app.Application;
import com.lorvinor.customer.R;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.olamoneyrest.interfaces.CompletionListener;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import java.lang.reflect.Proxy;
import yoda.olamoney.AnalyticsImpl;

/** The wallet session as OlaApp.initDependencies builds it; the host's auth (also the completion listener) and action handlers are out of the build, so inert ones stand in. */
public final class WalletSession {

    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private WalletSession() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type, Class<?>... more) {
        // The first interface is placed ahead of any extras, so one proxy implements all of them;
        // inert(AuthHandler.class, CompletionListener.class) gives [AuthHandler,
        // CompletionListener].
        Class<?>[] types = new Class<?>[more.length + 1];
        types[0] = type;
        System.arraycopy(more, 0, types, 1, more.length);
        // Every call gets false for a boolean return, 0 for an int return and null for anything
        // else, including equals, hashCode and toString, so only boolean and int primitives are
        // covered.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), types, (p, m, a) ->
                m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null);
    }

    /**
     * build(app) ties the session to the given application, and every call builds a new session
     * with the same values.
     */
    public static OMSessionInfo start(Application app) {
        return new OMSessionInfo.Builder().withDebugEnvironment("release").withAppName("CabsAPP")
                .withAppVersionName("7.3.4").withAppVersionCode(70304001)
                .withLauncherIconRes(R.mipmap.ic_launcher).withNewAppEnabled(false)
                .withHandlers(inert(AuthHandler.class, CompletionListener.class), inert(OlaMoneyActionHandler.class), new AnalyticsImpl())
                .withBaseUrl("").build(app);
    }
}
