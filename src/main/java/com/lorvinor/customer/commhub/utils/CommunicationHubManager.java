/*
 * Singleton that links the communication hub to the customer's auth session. start registers a
 * listener with the app's auth manager, cancels pending requests and calls authorize. On success
 * the listener marks the manager authenticated and posts the current session id to the hub on the
 * main thread. The auth manager holds the listener only through listenerRef, a weak reference,
 * while the authListener field keeps the listener alive. sendUpdateEvent repeats the handoff
 * later, and sends nothing until a success has been seen.
 */
package com.lorvinor.customer.commhub.utils;

import android.content.Context;

import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.model.CustomerSession;

import java.lang.ref.WeakReference;

import yoda.rearch.core.RearchUtils;

import quanolor.utils.MainThread;

public class CommunicationHubManager {


    private static CommunicationHubManager instance;
    private boolean started, enabled, authenticated;
    private final boolean legacyMode;
    private Context context;
    private int pendingCount;
    private WeakReference<AuthCallback> listenerRef;
    private AuthManagerImpl authSession;

    private AuthCallback authListener = new AuthCallback() {
        @Override
        public void onAuthSuccess(AuthToken aToken) {
            authSession.addListener(listenerRef);
            authenticated = true;
            // Add new session to hub on main thread.
            MainThread.post(this::onSessionReady);
            pendingCount = 0;
        }

        private void onSessionReady() {
            CommunicationHub.setSession("home", CustomerSession.getSessionId());
        }

        @Override
        public void onAuthError(AuthError authError) {
        }
    };

    public static CommunicationHubManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommunicationHubManager(context);
        }
        return instance;
    }

    private CommunicationHubManager(Context context) {
        this.context = context.getApplicationContext();
            legacyMode = RearchUtils.isRearchEnabled(context);
    }

    public void start() {

        // The reference is created once and reused, so each later start removes and re-adds the
        // same reference.
        if (listenerRef == null) {
            listenerRef = new WeakReference<>(authListener);
        }

            // The application context must be an OlaApp, or this cast throws ClassCastException.
            authSession = ((OlaApp) context).getAuthManager();

        authSession.removeListener(listenerRef);
        authSession.addListener(listenerRef);

        started = true;
            // Outstanding auth requests are dropped before a fresh authorize, so a restart does
            // not leave an earlier attempt running.
            authSession.cancelRequests();
        authSession.authorize();
    }

    /**
     * Hands the newly created session id to the hub; before authentication the hub gets it from
     * the auth listener instead.
     */
    public void sendUpdateEvent() {
        if (authenticated) {
            MainThread.post(() -> CommunicationHub.setSession("home", CustomerSession.getSessionId()));
        }
    }

    public boolean setEnabled(boolean status) {
        enabled = status;
        return enabled;
    }

    public interface HubCallback { }
}
