/*
 * Coordinates the app's session authentication. It holds an AuthStore of tokens loaded from the
 * default shared preferences and turns HTTP auth error bodies into AuthResult values. It reacts to
 * those results by starting a background session refresh, or by notifying listeners and forcing a
 * logout on the main thread. Auth API calls made through authApiRequest are serialised by a
 * one-slot queue, so the slot must later be released through unblock (or cancelRequests) or the
 * next caller stays blocked. After clear(), isReady() is false and the public entry points that
 * check it log and return without acting.
 */
package com.lorvinor.customer.auth.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.ForceLogoutCommand;
import com.lorvinor.customer.app.LegacyDataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.customer.auth.AuthResult;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ServerMessage;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.interfaces.CompletionListener;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import yoda.auth.AuthValidityFilterService;
import yoda.debug.DogfoodLogger;
import quanolor.utils.ThreadPools;

public class AuthManagerImpl
        implements AuthHandler
        , CompletionListener {

    /**
     * Shared with the AuthStore, which guards its token fields with it; clear() drops this
     * reference.
     */
    private ReentrantLock lock = new ReentrantLock();

    private Context context;
    private AuthStore store;
    private DataManager dataManager;
    /**
     * Passed with each type-0 refresh call in authApiRequest, and each completion increments
     * pendingCount. It synchronizes on itself, the same monitor decrementPending locks, so
     * increments and decrements don't interleave.
     */
    private final DataManager.Listener sessionCallback = new DataManager.Listener() {
        @Override
        public void onComplete() {
            synchronized (this) {
                pendingCount++;
            }
        }
    };

    /**
     * Nonzero while refresh completions and decrementPending calls are out of balance;
     * hasPending(), and through it needsRefresh(), read it without a lock.
     */
    private volatile int pendingCount = 0;

    private volatile boolean refreshing;


    /**
     * Capacity-one queue used as a mutex: while its single element is present, an auth API request
     * holds the slot.
     */
    private ArrayBlockingQueue<String> waitQueue;
    /**
     * The 5 is only the initial capacity; addListener filters duplicates by reference identity.
     */
    private final ArrayList<WeakReference<AuthCallback>> listeners = new ArrayList<>(5);

    /**
     * Loads the stored tokens before anything can read them; the context's application object must
     * be an OlaApp or the cast throws.
     */
    private AuthManagerImpl(Context 	context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        store = new AuthStore(sharedPreferences, lock);
        store.load();
        this.context = context;
        this.dataManager = ((OlaApp) context.getApplicationContext()).getDataManager2();
        waitQueue = new ArrayBlockingQueue<>(1);
    }

    /**
     * Runs once an auth refresh completes and hands the current session id to the OlaClient
     * singleton. It returns Unit so it can serve as a Kotlin function lambda.
     */
    private Unit refreshOm() {
        DogfoodLogger.logAuth(AuthManagerImpl::deferRefreshLabel);
        OlaClient.getInstance(context).setAccessTokenIfAuthed(store.getSessionId());
        return Unit.INSTANCE;
    }

    public static AuthManagerImpl create(final Context context) {
        return new AuthManagerImpl(context);
    }

    @Override
    public boolean
    isPreviouslyLoggedIn() {
        // True only when a data manager is attached and its current booking reports a previous
        // login, so it is false after clear().
        return !(dataManager == null ||
                !dataManager.getCurrentBooking().isPreviouslyLoggedIn());
    }

    public boolean
    isReady() {
        // clear() nulls the store, so this stays false afterwards and guarded methods become
        // no-ops.
        return store != null;
    }

    /**
     * Brackets writes of new tokens to the store; isRefreshing() is true in between.
     */
    public void
    onRefreshStart() {
        refreshing = true;
    }

    public void
    onRefreshEnd() {
        refreshing = false;
    }

    @Override
    public boolean
    isRefreshing() {
        return refreshing;
    }

    @Override
    public String
    getRequestTag() {
        return RefreshSessionCommand.REQUEST_TAG;
    }

    /**
     * Drops auth calls still queued in the data manager and frees the request slot.
     */
    @Override
    public void
    cancelRequests() {
        if (!isReady()) {
            return;
        }
        if (dataManager != null) {
            dataManager.cancelRequest(getRequestTag());
        }
        unblock();
    }


    public void
    notifyFailure(final AuthError error) {
        if (!isReady()) {
            OLog.log("Ignoring notifyFailure since AuthManager is not ready");
            return;
        }
        // Copies the listener list under its lock and calls back outside it, so a callback may add
        // or remove listeners without blocking or disturbing the iteration. References already
        // cleared by the garbage collector are skipped.
        final WeakReference[] references;
        synchronized (listeners) {
            final int count = listeners.size();
            references = new WeakReference[count];
            listeners.toArray(references);
        }
        OLog.logVerbose("Number of listener " + references.length);
        for (final WeakReference reference : references) {
            if (reference != null) {
                final AuthCallback callback = (AuthCallback) reference.get();
                if (callback != null) {
                    OLog.logVerbose("Notify to " + callback);
                    callback.onAuthError(error);
                }
            }
        }
    }


    public void
    notifySuccess() {
        if (!isReady()) {
            OLog.log("Ignoring notifySuccess since AuthManager is not ready");
            return;
        }
        // Built once from the store's current values, so every listener receives the same token.
        final AuthToken token =
                AuthToken.create(
                        store.getSessionId(),
                        store.getRefreshToken(),
                        store.getSessionExpiry()
                );
        final WeakReference[] references;
        synchronized (listeners) {
            final int count = listeners.size();
            references = new WeakReference[count];
            listeners.toArray(references);
        }
        OLog.logVerbose("Number of listener " + references.length);
        for (final WeakReference reference : references) {
            if (reference != null) {
                final AuthCallback callback = (AuthCallback) reference.get();
                if (callback != null) {
                    OLog.logVerbose("Notify to " + callback);
                    callback.onAuthSuccess(token);
                }
            }
        }
    }

    public AuthResult
    parseRetroNetworkError(final byte[] data, final int status) {
        // Starts from the default result, and a null body leaves it untouched.
        final AuthResult result = new AuthResult(false, 1);
        if (!isReady()) {
            OLog.log("Ignoring parseRetroNetworkError since AuthManager is not ready");
            return result;
        }
        if (data != null) {
            parseAuthError(data, status, result);
        }
        return result;
    }

    private void
    parseAuthError(
            @NonNull final byte[] data
            , final int statusCode
            , AuthResult result) {
        // Only 401 and 422 bodies are inspected; a 500, for example, leaves the result as created.
        // The body is decoded with the platform default charset and read as a ServerMessage, and
        // codes are compared ignoring case. Both checks run, but a given code matches at most one
        // of them. Malformed JSON is logged and the result is left as it was.
        if (statusCode == 401 || statusCode == 422) {
            try {
                final String string = new String(data, Charset.defaultCharset());
                final Gson gson = new Gson();
                ServerMessage serverMessage = gson.fromJson(string, ServerMessage.class);
                if(serverMessage != null && serverMessage.getCode() != null) {
                        if (serverMessage.getCode().equalsIgnoreCase("AUTH_TOKEN_UNAUTHORIZED")) {
                            OLog.log("Got HTTP 401 for auth");
                            result.markCancelled();
                        }
                        if (serverMessage.getCode().equalsIgnoreCase("REFRESH_TOKEN_UNAUTHORIZED")
                                || serverMessage.getCode().equalsIgnoreCase("REFRESH_TOKEN_EMPTY")
                                || serverMessage.getCode().equalsIgnoreCase("NOT_FOUND")) {
                            // Refresh token is invalid, so the user gets logged out
                            OLog.log("Logging out the user because got 422 or 401");
                            result.markFailed();
                        }
                }
            }catch (JsonSyntaxException ex){
                OLog.logException(ex, ex.getMessage());
            }
        }
    }

    public void
    refreshAuthSession(final String tag) {
        if (!isReady()) {
            OLog.log("Ignoring refreshAuthSession since AuthManager is not ready");
            return;
        }
        OLog.log("Got HTTP 401 for auth and authorized");
        // Nothing happens when auth is disabled in the store. The refresh command runs on a pool
        // thread, where context is checked again because clear() may have nulled it by then.
        if (store.isAuthEnabled()) {
            onRefreshStart();
            ThreadPools.INSTANCE.post("refreshAuthSession", new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        final RefreshSessionCommand rsc = new RefreshSessionCommand(context);
                        rsc.refresh(tag);
                    }
                }
            });
            onRefreshEnd();
        }
    }

    public boolean
    needsRefresh() {
        // True when the session is within its refresh threshold of expiry, or when a refresh
        // completion is still unbalanced.
        return isReady() && (store.isSessionExpiring() || hasPending());
    }

    public AuthStore
    getStore() {
        return store;
    }

    /** Signed in: a session is stored. */
    public boolean
    isLoggedIn() {
        return isReady() && store.getSessionId() != null;
    }

    /** The session's token (its id), or null signed out. */
    public String
    getToken() {
        return isReady() ? store.getSessionId() : null;
    }

    public void
    unblock() {
        if (!isReady()) {
            OLog.log("Ignoring unblock since AuthManager is not ready");
            return;
        }
        OLog.log("unblock : Threads in wait - " + getQueueSize());
        // Removes the single token without waiting, which lets one thread blocked in waitForOthers
        // proceed; with an empty queue nothing changes.
        if (waitQueue.size() > 0) {
            try {
                waitQueue.poll(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        OLog.log("unblock : we are done " + getQueueSize());
    }

    private void
    waitForOthers() {
        OLog.log("blockOthers : Waiting for others - " + getQueueSize());
        while (true) {
            try {
                // This queue has max one element inside it
                // if there are other threads which are already waiting
                // then this thread will wait until others finish;
                waitQueue.put("");
                break;
            } catch (InterruptedException ex) {
                // When interrupted, the wait is retried, so the thread never proceeds without
                // having put a token.
                ex.printStackTrace();
                OLog.logWarning(ex, "blockOthers : interrupt");
            }
        }
        OLog.log("blockOthers : No one there, proceed - " + getQueueSize());
    }

    @Override
    public void
    onComplete() {
        OLog.e("Inside AuthManager Impl");
        if (!isReady()) {
            return;
        }
        // When a refresh is due, handing the token to OlaClient is deferred until the auth refresh
        // finishes; otherwise the current session id is set right away.
        if (needsRefresh()) {
            AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("OM Refresh", () -> refreshOm());
        } else if(!store.isSessionExpiring()) {
            OlaClient.getInstance(context).setAccessTokenIfAuthed(store.getSessionId());
        } else {
            refreshAuthSession(RefreshSessionCommand.TAG_FALLBACK);
        }
    }

    @Override
    public String
    getUserId() {
        // Returns an empty string once clear() has dropped the data manager.
        return dataManager == null ? "" : dataManager.getCurrentRide().getUserId();
    }

    @Override
    public AuthResult
    parseResponse(NetworkResponse response) {
        // This path starts from a result built with true, unlike handleError and
        // parseRetroNetworkError, which start from false.
        final AuthResult result = new AuthResult(true, 1);
        if (!isReady()) {
            OLog.log("Ignoring parseNetworkResponse since AuthManager is not ready");
            return result;
        }
        if (response != null &&
                response.data != null) {
            parseAuthError(response.data, response.statusCode, result);
        }
        return result;
    }

    @Override
    public void
    removeListener(WeakReference<AuthCallback> callback) {

        synchronized (listeners) {
            // WeakReference does not override equals, so removal needs the very reference object
            // that was passed to addListener.
            listeners.remove(callback);
        }

    }

    public void
    decrementPending() {
        synchronized (sessionCallback) {
            pendingCount--;
        }
    }

    @Override
    public void
    authorize() {
        if (!isReady()) {
            OLog.log("Ignoring authorize since AuthManager is not ready");
            return;
        }
        System.currentTimeMillis();
        // A legacy data manager is waited for (its load runs in the background) before the auth
        // runnable is posted.
        if (dataManager != null && dataManager instanceof LegacyDataManager) {
            OLog.log("authorize");
            dataManager.waitForInitialization();
            OLog.log("authorize - awaitLoadCompletion");
        }
        ThreadPools.INSTANCE.post("authorize", new AuthRunnable());
    }

    @Override
    public AuthResult
    handleError(VolleyError error) {
        AuthResult result = new AuthResult(false, 1);
        if (!isReady()) {
            OLog.log("Ignoring parseRetroNetworkError since AuthManager is not ready");
            return result;
        }
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                parseAuthError(response.data, response.statusCode, result);
            }
        }
        return result;
    }


    @Override
    public void
    addListener(WeakReference<AuthCallback> callback) {

        synchronized (listeners) {
            // contains compares WeakReference objects by identity, so wrapping the same callback
            // in a new WeakReference adds it a second time.
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }

    }


    public void
    authApiRequest(final int type, final ResultCallback callback, final String where, final String auth) {
        if (!isReady()) {
            OLog.log("Ignoring authApiRequest since AuthManager is not ready");
            return;
        }
        // Blocks until no other auth request holds the slot. Readiness is checked again because
        // clear() may have run while this thread waited.
        waitForOthers();
        if (!isReady()) {
            OLog.log("Ignoring authApiRequest since AuthManager is not ready");
            return;
        }

        if(dataManager != null) {
            dataManager.waitForInitialization();
        }

        // Any cached profile_data config entry is dropped before each auth request.
        if (ConfigFetcher.getInstance(context).contains("profile_data")) {
            ConfigFetcher.getInstance(context).remove(new String[]{"profile_data"});
        }

        // Type 0 refreshes with the given auth and reports completion to sessionCallback, 1
        // initializes auth and 2 migrates it. With no data manager the call is skipped. Any other
        // type throws, and in every case the slot taken above stays held until unblock.
        switch (type) {
            case 0:
                if(dataManager != null) {
                    dataManager.refreshAuthToken(auth, callback, where, sessionCallback);
                }
                break;
            case 1:
                if(dataManager != null) {
                    dataManager.initAuth(callback, where);
                }
                break;
            case 2:
                if(dataManager != null) {
                    dataManager.initAuthMigration(callback, where);
                }
                break;
            default:
                throw new IllegalArgumentException(type + " is not allowed argument");
        }
    }

    @SuppressLint("ERADICATE_FIELD_NOT_NULLABLE")
    public void
    clear() {
        OLog.log("AuthManagerImpl clear called");
        // After this, isReady() is false. The queue is emptied, so a thread blocked in
        // waitForOthers can put its token and continue.
        store = null;
        context = null;
        dataManager = null;
        waitQueue.clear();
        listeners.clear();
        lock = null;
    }

    public boolean
    hasPending() {
        return pendingCount != 0;
    }

    /**
     * The three handle methods differ only in how they extract the status and body; all of them
     * feed dispatchAuthResult.
     */
    public void
    handleNetworkError(final VolleyError error) {
        if (!isReady()) {
            OLog.log("Ignoring handleNetworkError since AuthManager is not ready");
            return;
        }
        final AuthResult result = handleError(error);
        dispatchAuthResult(result);
    }

    public void
    handleRawNetworkError(final byte[] data, final int status) {
        if (!isReady()) {
            OLog.log("Ignoring handleNetworkError since AuthManager is not ready");
            return;
        }
        final AuthResult result = parseRetroNetworkError(data, status);
        dispatchAuthResult(result);
    }

    public void
    handleParseResponse(NetworkResponse response) {
        if (!isReady()) {
            OLog.log("Ignoring handleParseResponse since AuthManager is not ready");
            return;
        }
        final AuthResult result = parseResponse(response);
        dispatchAuthResult(result);
    }

    private void
    dispatchAuthResult(final AuthResult result) {
        // Only results 2 and 3 act. Result 2 starts a session refresh, and 3 tells listeners with
        // error code 4 and then forces a logout; other values are ignored.
        switch (result.getResult()) {
            case 2:
                refreshAuthSession(RefreshSessionCommand.TAG_RESULT);
                break;
            case 3:
                notifyFailure(new AuthError(4, "Force logged out"));
                forceLogout();
                break;
        }

    }

    private void forceLogout(){
        // Posted to the main looper so the logout command runs on the UI thread, whichever thread
        // reported the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    new ForceLogoutCommand(true).execute(context.getApplicationContext());
                }
            }
        });
    }

    private String
    getQueueSize() {
        // Used only in log lines, and empty when the queue is absent.
        return waitQueue != null ? String.valueOf(waitQueue.size()) : "";
    }

    private static String deferRefreshLabel() {
        return "Defer OM refreshToken()";
    }
}
