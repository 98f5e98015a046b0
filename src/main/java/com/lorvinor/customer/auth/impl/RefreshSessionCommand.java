package com.lorvinor.customer.auth.impl;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthResult;
import com.lorvinor.customer.model.AuthRefreshResponse;
import com.lorvinor.customer.model.AuthSession;
import com.lorvinor.customer.model.AuthSessionTokens;
import com.lorvinor.customer.model.AuthTokenSession;
import com.lorvinor.customer.model.ResultCallback;

/**
 * One auth exchange with the server, run off the main thread: a first session for an install
 * without one (authorize) or a refresh of the stored session (refresh). The answer is written to
 * the AuthStore and the auth manager's listeners are told. AuthManagerImpl.authApiRequest holds
 * its single slot until the data manager's response handler calls unblock().
 */
public class RefreshSessionCommand implements ResultCallback {

    /** Source of a refresh started because the session was expiring when the token was pushed. */
    public static final String TAG_FALLBACK = "auth_refresh_fallback";
    /** Source of a refresh started because a response said the auth token was unauthorized. */
    public static final String TAG_RESULT = "auth_refresh_result";
    /** Source of a refresh started by authorize() for an expiring session. */
    public static final String TAG_EXPIRING = "auth_refresh_expiring";
    /** Request tag of the auth calls; a newer call drops a queued one with the same tag. */
    public static final String REQUEST_TAG = "auth_request";

    private static final int TYPE_REFRESH = 0;
    private static final int TYPE_INITIALIZE = 1;
    private static final int TYPE_MIGRATE = 2;

    private final Context context;

    public RefreshSessionCommand(Context context) {
        this.context = context.getApplicationContext();
    }

    private AuthManagerImpl manager() {
        return ((OlaApp) context).getAuthManager();
    }

    /**
     * Makes sure there is a usable session: with none stored, a signed-in user's session is
     * migrated and a new install's is initialized; an expiring one is refreshed; a valid one is
     * reported to the listeners as it is.
     */
    public void authorize() {
        final AuthManagerImpl manager = manager();
        if (manager == null || !manager.isReady()) {
            return;
        }
        final AuthStore store = manager.getStore();
        if (TextUtils.isEmpty(store.getSessionId())) {
            final int type = manager.isPreviouslyLoggedIn() ? TYPE_MIGRATE : TYPE_INITIALIZE;
            OLog.log("authorize: no session, request type " + type);
            manager.authApiRequest(type, this, REQUEST_TAG, null);
        } else if (store.isSessionExpiring()) {
            refresh(TAG_EXPIRING);
        } else {
            manager.notifySuccess();
        }
    }

    /** Refreshes the stored session with its refresh token; source says why. */
    public void refresh(String source) {
        final AuthManagerImpl manager = manager();
        if (manager == null || !manager.isReady()) {
            return;
        }
        OLog.log("refresh session: " + source);
        manager.authApiRequest(TYPE_REFRESH, this, REQUEST_TAG, source);
    }

    @Override
    public void onSuccess(Object obj) {
        final AuthManagerImpl manager = manager();
        if (manager == null || !manager.isReady()) {
            return;
        }
        final AuthStore store = manager.getStore();
        boolean saved = false;
        manager.onRefreshStart();
        if (obj instanceof AuthSessionTokens) {
            final AuthSessionTokens tokens = (AuthSessionTokens) obj;
            final AuthTokenSession session = tokens.getAuthTokenSession();
            if (session != null && session.isValid()) {
                store.setSessionId(session.getAuthToken());
                store.setRefreshToken(session.getRefreshToken());
                store.setSessionExpiry(session.getExpiryFromNow() + System.currentTimeMillis());
            } else {
                store.setSessionId(tokens.getAccessToken());
            }
            saved = true;
        } else if (obj instanceof AuthRefreshResponse) {
            final AuthSession session = ((AuthRefreshResponse) obj).getAuthSession();
            if (session != null && session.isValid()) {
                store.setSessionId(session.getToken());
                if (!TextUtils.isEmpty(session.getRefreshToken())) {
                    store.setRefreshToken(session.getRefreshToken());
                }
                if (session.getExpiryFromNow() > 0) {
                    store.setSessionExpiry(session.getExpiryFromNow() + System.currentTimeMillis());
                }
                saved = true;
            }
        }
        manager.onRefreshEnd();
        if (saved) {
            manager.notifySuccess();
        } else {
            manager.notifyFailure(new AuthError(1, "Unexpected auth response"));
        }
    }

    /**
     * A refused refresh token logs the user out (through the auth manager); any other failure is
     * reported to the listeners.
     */
    @Override
    public void onFailure(Throwable th) {
        final AuthManagerImpl manager = manager();
        if (manager == null || !manager.isReady()) {
            return;
        }
        if (th instanceof VolleyError) {
            final AuthResult result = manager.handleError((VolleyError) th);
            if (result.getResult() == 3) {
                manager.handleNetworkError((VolleyError) th);
                return;
            }
        }
        manager.notifyFailure(new AuthError(2, th == null ? "Auth request failed" : String.valueOf(th.getMessage())));
    }
}
