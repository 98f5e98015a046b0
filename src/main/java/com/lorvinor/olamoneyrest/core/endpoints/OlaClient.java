package com.lorvinor.olamoneyrest.core.endpoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvinor.customer.auth.AuthCallback;
import com.lorvinor.customer.auth.AuthError;
import com.lorvinor.customer.auth.AuthListener;
import com.lorvinor.customer.auth.AuthToken;
import com.lorvinor.customer.auth.AuthHandler;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.olamoneyrest.core.OlaMoneySdk;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.TwoFactorFromCabsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ReaderCallback;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.ResponseReaderCallback;
import com.lorvinor.olamoneyrest.interfaces.CompletionListener;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyAction;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.interfaces.TokenListener;
import com.lorvinor.olamoneyrest.kyc.CaptureRequest;
import com.lorvinor.olamoneyrest.models.OMAttributes;
import com.lorvinor.olamoneyrest.models.SiUserInfoResponse;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.FetchBillRequest;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;
import com.lorvinor.olamoneyrest.models.responses.HandleAddMoneyResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The wallet's network client and the bridge to the host app. One instance per process
 * (getInstance); it owns the request queue, the session tokens and the host's auth and action
 * handlers, and its public methods start the wallet's requests through the endpoint classes.
 * Results always reach the OlaMoneyCallback on the main thread as an OlaResponse: code 777 on
 * success, another code on failure (630 not logged in, 605 request failed, 600 bad response).
 */
public class OlaClient {

    private static final String TAG = "OlaClient";

    /**
     * How many session refreshes were tried in a row without success (see OMAuthenticator).
     */
    public static volatile int sessionVersion;

    private static volatile OlaClient instance;
    private static Context appContext;
    private static AuthHandler registeredAuthManager;
    private static OlaMoneyActionHandler registeredActionHandler;
    private static int retryCount;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> pendingNonces = new HashMap<>();
    private RequestQueue requestQueue;
    private OMSessionInfo sessionInfo;
    private AuthHandler authManager;
    private OlaMoneyActionHandler actionHandler;
    private CompletionListener refreshListener;
    private TokenListener tokenListener;
    private WeakReference<AuthCallback> authCallbackRef;
    private WeakReference<Context> contextRef;
    private String accessToken;
    private String authToken;
    private String requestTag;
    private long expiryTime;

    private OlaClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authManager = registeredAuthManager;
        this.actionHandler = registeredActionHandler;
    }

    public static OlaClient getInstance(Context context) {
        if (instance == null) {
            synchronized (OlaClient.class) {
                if (instance == null) {
                    instance = new OlaClient(context);
                    appContext = instance.context;
                }
            }
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getSessionVersion() {
        return sessionVersion;
    }

    public static void setSessionVersion(int version) {
        sessionVersion = version;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = digits[v >>> 4];
            out[i * 2 + 1] = digits[v & 0x0F];
        }
        return new String(out);
    }

    public static void registerAuthManager(AuthHandler authManager) {
        registeredAuthManager = authManager;
        if (instance != null) {
            instance.authManager = authManager;
        }
    }

    public static void unregisterAuthManager() {
        registeredAuthManager = null;
        if (instance != null) {
            instance.authManager = null;
        }
    }

    public static void registerActionHandler(OlaMoneyActionHandler actionHandler) {
        registeredActionHandler = actionHandler;
        if (instance != null) {
            instance.actionHandler = actionHandler;
        }
    }

    public static void unregisterActionHandler() {
        registeredActionHandler = null;
        if (instance != null) {
            instance.actionHandler = null;
        }
    }

    /**
     * Opens the postpaid credit onboarding for source; ppUrl, when given, is the credit page to
     * show.
     */
    public static Intent buildAcceptCreditIntent(Context context, String source, String ppUrl) {
        Intent intent = new Intent(context, OMPostpaidActivity.class);
        intent.putExtra("launch_state", 1);
        intent.putExtra("subscription_type", "outstanding");
        intent.putExtra("source", source);
        if (!TextUtils.isEmpty(ppUrl)) {
            intent.putExtra("web_url", ppUrl);
        }
        return intent;
    }

    /**
     * Opens the two-factor screen for the payment described by userDetails.
     */
    public static Intent buildUserDetailsIntent(Context context, UserDetails userDetails) {
        Intent intent = new Intent(context, TwoFactorFromCabsActivity.class);
        intent.putExtra("USER_REQUEST_DATA", userDetails);
        return intent;
    }

    /**
     * Opens the insurance dashboard page in the browser; source is added as a query parameter.
     */
    public Intent buildSourceIntent(Context context, String source) {
        Uri.Builder uri = Uri.parse(Endpoint.fullKycInsuranceDashboardUrl).buildUpon();
        if (!TextUtils.isEmpty(source)) {
            uri.appendQueryParameter("source", source);
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    // ---- session and tokens ----

    public Context getContext() {
        Context ctx = contextRef != null ? contextRef.get() : null;
        return ctx != null ? ctx : context;
    }

    public void setContextRef(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    public OMSessionInfo getSessionInfo() {
        return sessionInfo != null ? sessionInfo : OMSessionInfo.getInstance();
    }

    public OMSessionInfo getSessionInfo2() {
        return getSessionInfo();
    }

    public void setSessionInfo(OMSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * Sets the session access token and the tag of the host's auth requests.
     */
    public OlaClient setTokens(String accessToken, String requestTag) {
        setAccessTokenIfAuthed(accessToken);
        this.requestTag = requestTag;
        return this;
    }

    /**
     * Takes the host session's access token; an empty one is ignored.
     */
    public void setAccessTokenIfAuthed(String accessToken) {
        if (!TextUtils.isEmpty(accessToken)) {
            this.accessToken = accessToken;
            getSessionInfo().setAccessToken(accessToken);
        }
    }

    public String getAccessToken() {
        String sessionToken = getSessionInfo().getAccessToken();
        return !TextUtils.isEmpty(sessionToken) ? sessionToken : accessToken;
    }

    /**
     * The encrypted user id that authenticates wallet calls (X-Auth-Key); falls back to the
     * session's encrypted user id.
     */
    public String getAuthToken() {
        return !TextUtils.isEmpty(authToken) ? authToken : getSessionInfo().getEncryptedUserId();
    }

    public String getEncryptedId() {
        return getAuthToken();
    }

    public String getEncryptedUserId() {
        return getAuthToken();
    }

    public String getUserId() {
        return getAuthToken();
    }

    public boolean isLoggedIn() {
        // Without a token, the host's completion listener is asked to push its session in.
        if (TextUtils.isEmpty(getAccessToken()) && refreshListener != null) {
            refreshListener.onComplete();
        }
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * A refresh is needed when there is no access token, or when the host is refreshing.
     */
    public boolean isTokenRefreshNeeded() {
        return TextUtils.isEmpty(getAccessToken()) || (authManager != null && authManager.isRefreshing());
    }

    /**
     * Asks the host to refresh the session; the result comes back to the registered AuthCallback.
     */
    public void refreshToken() {
        retryCount++;
        if (authManager != null && authCallbackRef != null) {
            authManager.addListener(authCallbackRef);
        }
        if (actionHandler != null) {
            actionHandler.execute(OlaMoneyAction.PROFILE_UPDATE);
        }
    }

    /**
     * Refreshes the session and reports the new token (or an error) to listener.
     */
    public void refreshListenerAndRequest(TokenListener listener) {
        setTokenListener(listener);
        if (authManager == null && actionHandler == null) {
            if (listener != null) {
                listener.onError("No session handler registered");
            }
            return;
        }
        refreshToken();
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Called with the host's refreshed token: stores it and tells the waiting listeners.
     */
    void onTokenRefreshed(String token) {
        setAccessTokenIfAuthed(token);
        retryCount = 0;
        if (tokenListener != null) {
            tokenListener.onTokenUpdated(token);
        }
        if (refreshListener != null) {
            refreshListener.onComplete();
        }
    }

    public void setAuthManager(AuthHandler authManager) {
        this.authManager = authManager;
    }

    public void clearAuthManager() {
        this.authManager = null;
    }

    public void setActionHandler(OlaMoneyActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void clearActionHandler() {
        this.actionHandler = null;
    }

    public void setRefreshListener(CompletionListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void addAuthListener(WeakReference<AuthCallback> callbackRef) {
        if (authManager != null && callbackRef != null) {
            authManager.addListener(callbackRef);
        }
    }

    /**
     * Asks the host for the session (BaseOMActivity's token request and its retry); the callbacks
     * added with addAuthListener hear the token or the error.
     */
    public void clearAuthListener() {
        if (authManager != null) {
            authManager.authorize();
        }
    }

    public void setAuthCallbackRef(WeakReference<AuthCallback> authCallbackRef) {
        this.authCallbackRef = authCallbackRef;
    }

    // ---- authorize rounds of the older wallet screens (AuthListener) ----

    private final java.util.List<WeakReference<AuthListener>> authChangeListeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Held here, as the host's auth manager keeps its listeners weakly. */
    private final AuthCallback authChangeBridge = new AuthCallback() {
        @Override
        public void onAuthSuccess(AuthToken token) {
            setAccessTokenIfAuthed(token.getAccessToken());
            for (WeakReference<AuthListener> ref : authChangeListeners) {
                AuthListener listener = ref.get();
                if (listener != null) {
                    listener.onAuthSuccess(token);
                }
            }
        }

        @Override
        public void onAuthError(AuthError error) {
            notifyAuthFailure(error);
        }
    };
    private final WeakReference<AuthCallback> authChangeBridgeRef = new WeakReference<>(authChangeBridge);

    public void addAuthChangeListener(WeakReference<AuthListener> listenerRef) {
        if (listenerRef != null && !authChangeListeners.contains(listenerRef)) {
            authChangeListeners.add(listenerRef);
        }
    }

    public void removeAuthChangeListener(WeakReference<AuthListener> listenerRef) {
        authChangeListeners.remove(listenerRef);
    }

    /**
     * Asks the host's auth manager to authorize; the outcome goes to the auth change listeners.
     * With no auth manager registered, they are told of a failure (code 1) at once.
     */
    public void authorize() {
        if (authManager == null) {
            notifyAuthFailure(new AuthError(1, "No auth manager registered"));
            return;
        }
        authManager.addListener(authChangeBridgeRef);
        authManager.authorize();
    }

    private void notifyAuthFailure(AuthError error) {
        for (WeakReference<AuthListener> ref : authChangeListeners) {
            AuthListener listener = ref.get();
            if (listener != null) {
                listener.onAuthFailure(error);
            }
        }
    }

    public void setAccessToken(String accessToken) {
        setAccessTokenIfAuthed(accessToken);
    }

    /** The encrypted user id that authenticates wallet calls (see getAuthToken). */
    public void setUserId(String userId) {
        this.authToken = userId;
    }

    /**
     * Drops the session and tells the host to finish logging out.
     */
    public void forceLogout() {
        accessToken = null;
        authToken = null;
        // A null token is not stored, so an empty one replaces the saved token.
        getSessionInfo().setAccessToken("");
        cancelAll();
        if (authManager != null) {
            authManager.cancelRequests();
        }
        if (actionHandler != null) {
            actionHandler.execute(OlaMoneyAction.FINALISE_LOGOUT);
        }
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    // ---- host actions ----

    /**
     * Asks the host for session data of an OlaMoneyAction; null without a host.
     */
    public Object getActionSessionInfo(int action) {
        return actionHandler != null ? actionHandler.getSessionInfo(action) : null;
    }

    public void executeAction(int action) {
        if (actionHandler != null) {
            actionHandler.execute(action);
        }
    }

    /**
     * Runs an OlaMoneyAction in the host; without a host the callback gets failure 605.
     */
    public void callAction(int action, Map<String, Object> params, OlaMoneyCallback callback) {
        if (actionHandler != null) {
            actionHandler.call(action, params, callback);
        } else {
            postFailure(callback, new OlaResponse(605, "", action, null));
        }
    }

    /**
     * Runs the host action named by an OlaMoneyAction constant name, such as "PROFILE_UPDATE".
     */
    public void sendAction(String actionName) {
        try {
            executeAction(OlaMoneyAction.class.getField(actionName).getInt(null));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            OlaLog.logInfo(TAG, "Unknown action " + actionName);
        }
    }

    public String getAuthEventSource() {
        return "om_auth";
    }

    public String getNoAuthEventSource() {
        return "om_no_auth";
    }

    public String getAdvertisingId() {
        return getSessionInfo().getAdvertisingId();
    }

    public String getAdvertisingId2() {
        return getAdvertisingId();
    }

    public String getAndroidId2() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getBaseUrl() {
        return Endpoint.baseUrl;
    }

    public String getServerBaseUrl() {
        return !TextUtils.isEmpty(OlaMoneySdk.sBaseUrl) ? OlaMoneySdk.sBaseUrl : Endpoint.baseUrl;
    }

    public String getBaseWebUrl() {
        return getServerBaseUrl();
    }

    public String getEventUrl() {
        return Endpoint.connectEventUrl;
    }

    /**
     * The wallet urls the host lets this client send for it.
     */
    public List<String> getTrustedHosts() {
        return Collections.unmodifiableList(Arrays.asList(getBaseUrl(), getEventUrl(), Endpoint.connectPublicEventUrl));
    }

    public List<String> getHandledUrls() {
        return getTrustedHosts();
    }

    /**
     * A per-screen flow id: the nonce kept for key, created on first use.
     */
    public synchronized String getPendingNonce(String key) {
        String nonce = pendingNonces.get(key);
        if (nonce == null) {
            nonce = java.util.UUID.randomUUID().toString();
            pendingNonces.put(key, nonce);
        }
        return nonce;
    }

    public synchronized void putPendingNonce(String key) {
        pendingNonces.put(key, java.util.UUID.randomUUID().toString());
    }

    public synchronized void removePendingNonce(String key) {
        pendingNonces.remove(key);
    }

    /**
     * Which credit card the ride screens show for the user's wallet attributes: recovery when
     * credit is accepted with dues and the card is not off, the onboarding card of the user's
     * segment when credit is enabled, otherwise none.
     */
    public OMAttributes.WhichCardEnum getCreditCardCard(OMAttributes attributes, String displayText) {
        if (attributes == null || OMAttributes.CardShowEnum.none.name().equalsIgnoreCase(attributes.cardShow)) {
            return OMAttributes.WhichCardEnum.None;
        }
        if (OMAttributes.CreditEnum.accepted.name().equalsIgnoreCase(attributes.credit) && attributes.outBalance > 0) {
            return OMAttributes.WhichCardEnum.RecoverySoft;
        }
        if (OMAttributes.CreditEnum.enabled.name().equalsIgnoreCase(attributes.credit)) {
            for (OMAttributes.WhichCardEnum card : OMAttributes.WhichCardEnum.values()) {
                if (!TextUtils.isEmpty(card.flag) && card.flag.equalsIgnoreCase(attributes.segmentType)) {
                    return card;
                }
            }
        }
        return OMAttributes.WhichCardEnum.None;
    }

    // ---- request plumbing ----

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public void enqueueRequest(OlaMoneyRequest request, ReaderCallback callback) {
        request.setCallback(callback);
        getRequestQueue().add(request);
    }

    public void enqueueRequest(OlaMoneyRequest request, final ResponseReaderCallback callback) {
        enqueueRequest(request, new ReaderCallback() {
            @Override
            public void onResponse(Reader reader) throws IOException {
                callback.onResponse(reader);
            }

            @Override
            public void onError(Reader reader, Throwable error) throws IOException {
                callback.onFailure(reader, error);
            }
        });
    }

    /**
     * Like enqueueRequest, but only for a logged-in user; otherwise the callback gets an error.
     */
    public void enqueueRequestChecked(OlaMoneyRequest request, ReaderCallback callback) {
        if (!isLoggedIn()) {
            try {
                callback.onError(null, new IllegalStateException("Not logged in"));
            } catch (IOException e) {
                OlaLog.logInfoWithThrowable(TAG, "", e);
            }
            return;
        }
        enqueueRequest(request, callback);
    }

    /**
     * Sends the request after delayMillis, so it does not compete with the screen's first calls.
     */
    public void enqueueRequestDelayed(final OlaMoneyRequest request, final ReaderCallback callback, long delayMillis) {
        mainHandler.postDelayed(() -> enqueueRequest(request, callback), delayMillis);
    }

    /**
     * Sends a request whose result is read through its own listener or future.
     */
    public void enqueueSimpleRequest(OlaMoneyRequest request) {
        getRequestQueue().add(request);
    }

    public void postSuccess(final OlaMoneyCallback callback, final OlaResponse response) {
        if (callback != null) {
            mainHandler.post(() -> callback.onSuccess(response));
        }
    }

    public void postFailure(final OlaMoneyCallback callback, final OlaResponse response) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFailure(response));
        }
    }

    /**
     * Cancels the queued requests whose VolleyTag matches every non-null part of tag.
     */
    public void cancelRequests(final VolleyTag tag) {
        if (tag == null || requestQueue == null) {
            return;
        }
        requestQueue.cancelAll(request -> {
            Object requestTag = request.getTag();
            if (!(requestTag instanceof VolleyTag)) {
                return false;
            }
            VolleyTag other = (VolleyTag) requestTag;
            return (tag.activityName == null || Objects.equals(tag.activityName, other.activityName))
                    && (tag.fragmentName == null || Objects.equals(tag.fragmentName, other.fragmentName))
                    && (tag.tag == null || Objects.equals(tag.tag, other.tag));
        });
    }

    public void cancelRequest(VolleyTag tag) {
        cancelRequests(tag);
    }

    public void cancelRequestWithTag(VolleyTag tag) {
        cancelRequests(tag);
    }

    private void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll((RequestQueue.RequestFilter) request -> true);
        }
    }

    /**
     * Sends a host request (url, method name, raw body) and reports it to the NetworkCallback.
     */
    public void executeRequest(String url, String method, byte[] body, boolean gzip, String tag, WeakReference<NetworkCallback> callback) {
        new GenericRequestEndpoint(this).send(url, method, body, gzip, tag, callback);
    }

    public void sendRequest(String url, String method, byte[] body, boolean isCompressed, String requestId, WeakReference<NetworkCallback> callback) {
        executeRequest(url, method, body, isCompressed, requestId, callback);
    }

    private static WeakReference<OlaMoneyCallback> ref(OlaMoneyCallback callback) {
        return new WeakReference<>(callback);
    }

    // ---- balance, profile and config ----

    public void getBalance(OlaMoneyCallback callback) {
        new AccountSummaryEndpoint(this).fetchAccountSummary(getContext(), callback);
    }

    public void fetchBalance(OlaMoneyCallback callback, VolleyTag tag) {
        new AccountSummaryEndpoint(this).fetchAccountSummaryWithTag(ref(callback), tag);
    }

    public void fetchBalanceWithContext(Context context, OlaMoneyCallback callback) {
        new AccountSummaryEndpoint(this).fetchAccountSummary(context, callback);
    }

    public void fetchVoucherBalance(OlaMoneyCallback callback, VolleyTag tag) {
        new AccountSummaryEndpoint(this).fetchVoucherCashBalanceSplit(ref(callback), tag);
    }

    public void fetchProfile(OlaMoneyCallback callback) {
        new ProfileEndpoint(this).fetchProfile(ref(callback));
    }

    /**
     * The user's details come from the host (UPDATE_PROFILE_DETAILS).
     */
    public void fetchUserDetails(OlaMoneyCallback callback, Map<String, Object> params) {
        callAction(OlaMoneyAction.UPDATE_PROFILE_DETAILS, params, callback);
    }

    public void fetchConfig(OlaMoneyCallback callback, VolleyTag tag) {
        new ConfigEndpoint(this).fetchUserConfig(getContext(), ref(callback), tag);
    }

    public void getUserConfig(Context context, OlaMoneyCallback callback, VolleyTag tag) {
        new ConfigEndpoint(this).fetchUserConfig(context, ref(callback), tag);
    }

    public void fetchRemoteConfig(OlaMoneyCallback callback) {
        new ConfigEndpoint(this).fetchAppConfig("card", ref(callback), null);
    }

    public void fetchCreditInfo(OlaMoneyCallback callback, VolleyTag tag) {
        new ConfigEndpoint(this).fetchUserConfig(getContext(), ref(callback), tag);
    }

    // ---- dashboards ----

    public void fetchDashboard(OlaMoneyCallback callback, long dashboardInMs, long emoneyInMs, String dashboardId) {
        new DashboardEndpoint(this).fetchCombinedDashboard(getAccessToken(), dashboardInMs, emoneyInMs, ref(callback), dashboardId);
    }

    public void fetchDashboardSection(int pageIndex, OlaMoneyCallback callback, VolleyTag tag) {
        new CardTilesEndpoint(this).fetchCardTiles(ref(callback), tag != null ? tag.tag : String.valueOf(pageIndex));
    }

    public void getWalletDashboard(OlaMoneyCallback callback) {
        new DashboardEndpoint(this).fetchWalletDashboard(getAccessToken(), 0L, 0L, ref(callback), "wallet");
    }

    public void fetchUpsellCards(String paymentContext, OlaMoneyCallback callback) {
        new DashboardEndpoint(this).fetchUserBanners(paymentContext, ref(callback));
    }

    // ---- transactions and recents ----

    public void getRecentTransactions(String transactionType, int count, long beforeTime, long afterTime,
                                      OlaMoneyCallback callback, String transactionSubType, boolean isBbps) {
        new TransactionEndpoint(this).fetchTransactions(transactionType, count, beforeTime, afterTime, ref(callback), transactionSubType, isBbps);
    }

    public void fetchRecentTransactions(String transactionType, int count, long beforeTime, long afterTime,
                                        OlaMoneyCallback callback, String transactionSubType, boolean isBbps) {
        getRecentTransactions(transactionType, count, beforeTime, afterTime, callback, transactionSubType, isBbps);
    }

    public void getTransactionHistory(String transactionType, int count, long beforeTime, long afterTime,
                                      OlaMoneyCallback callback, String transactionSubType, boolean refreshLinks) {
        new TransactionEndpoint(this).fetchBbpsTransactions(transactionType, count, beforeTime, afterTime, ref(callback), transactionSubType, refreshLinks);
    }

    public void fetchMobileRecents(int max, boolean prepaid, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "mobile", prepaid ? "prepaid" : "postpaid", ref(callback), tag);
    }

    public void fetchRecentRecharges(int max, boolean prepaid, OlaMoneyCallback callback, VolleyTag tag) {
        fetchMobileRecents(max, prepaid, callback, tag);
    }

    public void fetchDataCardRecents(int max, boolean prepaid, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "datacard", prepaid ? "prepaid" : "postpaid", ref(callback), tag);
    }

    public void fetchP2PRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "peer", null, null, ref(callback), tag);
    }

    public void fetchRecentP2PPayments(int max, OlaMoneyCallback callback, VolleyTag tag) {
        fetchP2PRecents(max, callback, tag);
    }

    public void getElectricityRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "electricity", null, ref(callback), tag);
    }

    public void getGasRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "gas", null, ref(callback), tag);
    }

    public void getDthRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "dth", null, ref(callback), tag);
    }

    public void getMetroRecents(int max, OlaMoneyCallback callback, VolleyTag tag) {
        new RecentsEndpoint(this).fetchRecentTransactions(max, "servicepayment", "metro", null, ref(callback), tag);
    }

    // ---- bill payments and recharges ----

    public void getOperators(String planType, String category, OlaMoneyCallback callback, VolleyTag tag) {
        new RechargeEndpoint(this).fetchBillers(planType, category, ref(callback), tag);
    }

    public void fetchOperators(String planType, String category, OlaMoneyCallback callback, VolleyTag tag) {
        getOperators(planType, category, callback, tag);
    }

    public void fetchOperatorsFor(String number, String planCategory, String couponCode, OlaMoneyCallback callback, VolleyTag tag) {
        new RechargeEndpoint(this).fetchOperatorCircle(number, planCategory, couponCode, ref(callback), tag);
    }

    public void fetchPrepaidPlansFor(String serviceType, String planType, OlaMoneyCallback callback, VolleyTag tag) {
        getOperators(planType, serviceType, callback, tag);
    }

    /**
     * The prepaid plans of an operator for a number; a negative circle id sends no circle.
     */
    public void fetchPlans(String mobile, String operator, int circleId, OlaMoneyCallback callback, VolleyTag tag) {
        new RechargeEndpoint(this).fetchRechargePlans(mobile, operator, 0, circleId < 0 ? null : String.valueOf(circleId), ref(callback), tag);
    }

    public void fetchPlans(String operator, OlaMoneyCallback callback, VolleyTag tag) {
        new RechargeEndpoint(this).fetchRechargePlans(null, operator, 0, null, ref(callback), tag);
    }

    public void fetchBill(FetchBillRequest request, OlaMoneyCallback callback) {
        new RechargeEndpoint(this).fetchBillDetails(request, ref(callback));
    }

    public void payUtilityBill(String uniqueBillId, String amount, String couponCode, String authenticators,
                               boolean isBBPSTransaction, OlaMoneyCallback callback) {
        new RechargeEndpoint(this).payUtilityBill(uniqueBillId, amount, couponCode, authenticators, isBBPSTransaction, ref(callback));
    }

    public void pollRechargeStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new RechargeEndpoint(this).fetchRechargeStatus(transactionId, ref(callback), tag);
    }

    public void fetchByString(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        pollRechargeStatus(transactionId, callback, tag);
    }

    public void rechargeMobile(String number, int amount, String promoCode, String operator, OlaMoneyCallback callback, VolleyTag tag) {
        new ServicePaymentEndpoint(this).rechargeNumber(number, amount, promoCode, operator, ref(callback), tag);
    }

    public void payMetroRecharge(String cardNumber, int amount, String promoCode, String operatorType, OlaMoneyCallback callback) {
        new ServicePaymentEndpoint(this).rechargeMetroCard(cardNumber, amount, promoCode, operatorType, ref(callback));
    }

    public void fetchPromoCodes(String servicePaymentType, String operator, OlaMoneyCallback callback, VolleyTag tag) {
        new CouponFetchEndpoint(this).fetchCoupons("debit", servicePaymentType, operator, ref(callback), tag);
    }

    public void fetchCoupons(int type, OlaMoneyCallback callback, VolleyTag tag) {
        new CouponFetchEndpoint(this).fetchCoupons(type == 1 ? "credit" : "debit", null, null, ref(callback), tag);
    }

    public void verifyCoupon(String couponCode, VerifyCouponBody body, OlaMoneyCallback callback, VolleyTag tag) {
        new VerifyCouponEndpoint(this).verifyCoupon(couponCode, body, ref(callback), tag);
    }

    // ---- add money ----

    /**
     * The add money screen's bill: answered as the add money operation (697) that the screen reads, the bill to pay
     * through the gateway's page; a refused bill fails as the bill request (115), whose error the screen shows.
     */
    public void requestAddMoney(double amount, String promoCode, String flow, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).generateBill(amount, promoCode, new OlaMoneyCallback() {
            @Override
            public void onSuccess(OlaResponse response) {
                HandleAddMoneyResponse addMoney = new HandleAddMoneyResponse();
                addMoney.payuBill = (GetBillResponse) response.data;
                callback.onSuccess(new OlaResponse(response.status, response.message, 697, addMoney));
            }

            @Override
            public void onFailure(OlaResponse error) {
                callback.onFailure(error);
            }
        }, tag);
    }

    public void fetchAddMoneyBill(double amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, tag);
    }

    public void fetchBillByAmount(double amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, tag);
    }

    public void fetchBillAmount(double amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, tag);
    }

    public void addMoney(double amount, String promoCode, String productName, OlaMoneyCallback callback, VolleyTag tag) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, tag);
    }

    public void rechargeViaUpi(boolean external, String vpa, float amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        new UpiEndpoint(this).submitUpiRecharge(external, vpa, amount, promoCode, ref(callback), tag);
    }

    public void startUpiPayment(boolean external, String vpa, float amount, String promoCode, OlaMoneyCallback callback, VolleyTag tag) {
        rechargeViaUpi(external, vpa, amount, promoCode, callback, tag);
    }

    public void fetchUpiStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new UpiEndpoint(this).fetchUpiStatus(transactionId, ref(callback), tag);
    }

    public void fetchTransaction(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new PostpaidEndpoint(this).getCreditRepaymentStatus(transactionId, ref(callback), tag);
    }

    public void fetchPaymentStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        fetchTransaction(transactionId, callback, tag);
    }

    // ---- standing instructions (auto-recharge) ----

    public void fetchSiUserInfo(OlaMoneyCallback callback, VolleyTag tag) {
        new SiEndpoint(this).getUserInfo(ref(callback), tag);
    }

    public void fetchSiStatus(OlaMoneyCallback callback, VolleyTag tag) {
        fetchSiUserInfo(callback, tag);
    }

    public void subscribeSi(SiUserInfoResponse request, OlaMoneyCallback callback, VolleyTag tag) {
        new SiEndpoint(this).subscribe(request, ref(callback), tag);
    }

    public void submitSiUserInfo(SiUserInfoResponse request, OlaMoneyCallback callback, VolleyTag tag) {
        subscribeSi(request, callback, tag);
    }

    public void updateSiUserInfo(SiUserInfoResponse request, OlaMoneyCallback callback, VolleyTag tag) {
        subscribeSi(request, callback, tag);
    }

    // ---- postpaid credit ----

    public void subscribe(String fromAccount, String toAccount, OlaMoneyCallback callback, VolleyTag tag) {
        new BalanceSubscribeEndpoint(this).subscribe(fromAccount, toAccount, ref(callback), tag);
    }

    public void fetchOnboardingConfig(OlaMoneyCallback callback, String version) {
        new PostpaidEndpoint(this).getOnboardingInfo(ref(callback), version);
    }

    public void fetchPostpaidDashboard(OlaMoneyCallback callback) {
        new PostpaidEndpoint(this).getPostpaidDashboard(ref(callback));
    }

    public void fetchPostpaidBottomsheetDetails(double purchaseAmount, OlaMoneyCallback callback) {
        new PostpaidEndpoint(this).getPostpaidDetails(purchaseAmount, ref(callback));
    }

    public void fetchPostpaidTransactionStatus(String creditTransactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new PostpaidEndpoint(this).getCreditRepaymentStatus(creditTransactionId, ref(callback), tag);
    }

    public void fetchCreditStatus(OlaMoneyCallback callback, VolleyTag tag) {
        new AccountSummaryEndpoint(this).fetchAccountSummaryWithTag(ref(callback), tag);
    }

    public void fetchStatus(String url, OlaMoneyCallback callback, String tag) {
        new PostpaidEndpoint(this).getStatus(url, ref(callback), tag);
    }

    /**
     * Clears the postpaid dues from the wallet; results carry which 692.
     */
    public void clearCredit(String channel, String context, OlaMoneyCallback callback, VolleyTag tag) {
        new PostpaidEndpoint(this).clearCredit(channel, context, ref(callback), tag);
    }

    public void updateWhatsappConsent(OlaMoneyCallback callback) {
        new PostpaidEndpoint(this).updateConsents(ref(callback));
    }

    // ---- merchants and transfers ----

    public void fetchMerchantName(String merchantId, OlaMoneyCallback callback, VolleyTag tag) {
        new MerchantEndpoint(this).fetchMerchant(merchantId, ref(callback), tag);
    }

    public void fetchMerchantName(String phoneNumber, OlaMoneyCallback callback) {
        new MerchantEndpoint(this).fetchPeerMerchant(phoneNumber, ref(callback));
    }

    public void fetchQrCodeDetails(String qrCode, OlaMoneyCallback callback) {
        new MerchantEndpoint(this).queryQrCode(qrCode, ref(callback));
    }

    /** Pays a merchant the amount in rupees, as the pay screens hold it; the endpoint sends paise. */
    public void payMerchant(String merchantId, int amount, OlaMoneyCallback callback, VolleyTag tag) {
        new MerchantEndpoint(this).transferP2M(merchantId, amount * 100, ref(callback), tag);
    }

    public void submitFeedbackTrigger(FeedbackTriggerEnum trigger, OlaMoneyCallback callback) {
        new FeedbackEndpoint(this).requestFeedback(trigger, ref(callback));
    }

    // ---- debits ----

    public void pollDebitStatus(String transactionId, OlaMoneyCallback callback, int responseCode, VolleyTag tag) {
        new DebitEndpoint(this).getDebitStatus(transactionId, ref(callback), responseCode, tag);
    }

    public void checkStatus(WeakReference<OlaMoneyCallback> callbackRef, String bill, String signature) {
        new DebitEndpoint(this).handleDebitBill(bill, signature, callbackRef, null);
    }

    public void requestDetails(String bill, String transactionId, OlaMoneyCallback callback) {
        new DebitEndpoint(this).getDirectDebitStatus(bill, transactionId, ref(callback));
    }

    public void submitDebit(String bill, String action, String signature, OlaMoneyCallback callback) {
        new DebitEndpoint(this).debitBill(bill, action, signature, ref(callback));
    }

    // ---- documents ----

    public void uploadCaptureMultipart(String url, Map<String, VolleyMultipartRequest.TextPart> parts, OlaMoneyCallback callback,
                                       CaptureRequest.OtherFlowAttr attr, VolleyTag tag) {
        new PhotoUploadEndpoint(this).uploadMultipartPhoto(url, null, parts, attr, ref(callback), tag);
    }

    // ---- in-app debit pay (merchant pay from the wallet) ----

    public void addCredit(double amount, String promoCode, OlaMoneyCallback callback) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, null);
    }

    public void startPayZapp(double amount, String promoCode, OlaMoneyCallback callback) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, null);
    }

    public void debitDirect(double amount, String promoCode, String bill, String signature, OlaMoneyCallback callback) {
        if (!TextUtils.isEmpty(bill)) {
            new DebitEndpoint(this).handleDebitBill(bill, signature, ref(callback), null);
        } else {
            new BillEndpoint(this).generateBillForRepayment(amount, promoCode, null, signature, ref(callback));
        }
    }

    public void debitCredit(String servicePaymentType, String billerId, OlaMoneyCallback callback, VolleyTag tag) {
        new CouponFetchEndpoint(this).fetchCoupons("credit", servicePaymentType, billerId, ref(callback), tag);
    }

    /**
     * Posts a host action request (action name and attributes) to the wallet's post endpoint.
     */
    public void sendMapRequest(String url, Map<String, String> attributes, OlaMoneyCallback callback, int requestId, String tag) {
        new PostEndpoint(this).postRequest(url, attributes, ref(callback), tag, requestId);
    }

    /**
     * Bill payments with cards and net banking go through BillPaymentEndpoint, which checks the
     * payment type against the bill before paying.
     */
    public void processPayment(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                               String paymentBy, double amount, Activity activity, OlaMoneyCallback callback) {
        new BillPaymentEndpoint(this).validatePaymentType(card, null, bill, paymentBy, amount, activity, callback);
    }

    public void payWithCreditCard(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                                  String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, bill, "credit card", amount, activity, callback);
    }

    public void payWithSavedCardAndToken(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                                         String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, bill, "saved card", amount, activity, callback);
    }

    public void payWithNetBanking(String bankCode, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                                  String promoCode, double amount, Activity activity, OlaMoneyCallback callback) {
        com.lorvinor.olamoneyrest.models.Card card = new com.lorvinor.olamoneyrest.models.Card();
        card.cardBrand = bankCode;
        processPayment(card, bill, "netbanking", amount, activity, callback);
    }

    public void payWithCard(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                            double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, bill, "credit card", amount, activity, callback);
    }

    public void payWithSavedCard(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                                 double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, bill, "saved card", amount, activity, callback);
    }
    public void startPayment(com.lorvinor.olamoneyrest.models.Card card, double amount, String bankCode, String promoCode,
                             String paymentBy, Activity activity, OlaMoneyCallback callback) {
        processPayment(cardOrBank(card, bankCode), null, paymentBy, amount, activity, callback);
    }

    public void startPaymentWithTag(com.lorvinor.olamoneyrest.models.Card card, double amount, String bankCode, String promoCode,
                                    String paymentBy, Activity activity, OlaMoneyCallback callback, VolleyTag tag) {
        processPayment(cardOrBank(card, bankCode), null, paymentBy, amount, activity, callback);
    }

    public void startPaymentWithCallback(com.lorvinor.olamoneyrest.models.Card card, double amount, String bankCode, String promoCode,
                                         String paymentBy, String debitBill, String signature, Activity activity, OlaMoneyCallback callback) {
        processPayment(cardOrBank(card, bankCode), null, paymentBy, amount, activity, callback);
    }

    public void payWithCardAndReference(com.lorvinor.olamoneyrest.models.Card card, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill,
                                        double amount, String bankCode, String paymentBy, Activity activity, OlaMoneyCallback callback) {
        processPayment(cardOrBank(card, bankCode), bill, paymentBy, amount, activity, callback);
    }

    public void loadMoney(com.lorvinor.olamoneyrest.models.Card card, double amount, String bankCode, String promoCode,
                          com.lorvinor.olamoneyrest.models.GenerateBillUdf billUdf, String paymentBy, Activity activity, OlaMoneyCallback callback) {
        processPayment(cardOrBank(card, bankCode), null, paymentBy, amount, activity, callback);
    }

    public void loadMoney(com.lorvinor.olamoneyrest.models.Card card, double amount, String bankCode, String promoCode,
                          String paymentBy, Activity activity, OlaMoneyCallback callback, VolleyTag tag) {
        processPayment(cardOrBank(card, bankCode), null, paymentBy, amount, activity, callback);
    }

    public void loadCardMoney(com.lorvinor.olamoneyrest.models.Card card, String sessionToken, double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, null, "credit card", amount, activity, callback);
    }

    public void loadSavedCardMoney(com.lorvinor.olamoneyrest.models.Card card, String sessionToken, double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(card, null, "saved card", amount, activity, callback);
    }

    public void loadNetbankingMoney(String bankCode, String sessionToken, double amount, Activity activity, OlaMoneyCallback callback) {
        processPayment(cardOrBank(null, bankCode), null, "netbanking", amount, activity, callback);
    }

    public void processBillPayment(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        processPayment(null, bill, "saved card", bill != null ? bill.amount : 0, activity, callback);
    }

    public void submitBillPayment(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        processBillPayment(activity, bill, callback);
    }

    private static com.lorvinor.olamoneyrest.models.Card cardOrBank(com.lorvinor.olamoneyrest.models.Card card, String bankCode) {
        if (card != null || TextUtils.isEmpty(bankCode)) {
            return card;
        }
        com.lorvinor.olamoneyrest.models.Card bank = new com.lorvinor.olamoneyrest.models.Card();
        bank.cardBrand = bankCode;
        return bank;
    }

    /**
     * A new add-money bill; udf carries the bill's extra fields.
     */
    public void getBill(double amount, String promoCode, com.lorvinor.olamoneyrest.models.GenerateBillUdf udf, OlaMoneyCallback callback) {
        new BillEndpoint(this).generateBill(amount, promoCode, callback, null);
    }

    /**
     * The card type of a card number's first six digits (bin).
     */
    public void getCardType(String bin, OlaMoneyCallback callback) {
        new BillEndpoint(this).generateBillNoHash(bin, callback);
    }

    /**
     * The state of an add-money bill's payment, by its transaction id.
     */
    public void fetchBillStatus(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        fetchTransaction(bill != null ? bill.transactionId : null, callback, null);
    }

    public void checkBillStatus(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        fetchBillStatus(activity, bill, callback);
    }

    public void fetchBillDetails(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        fetchBillStatus(activity, bill, callback);
    }

    public void checkTransactionStatus(String transactionId, OlaMoneyCallback callback, VolleyTag tag) {
        new PostpaidEndpoint(this).getCreditRepaymentStatus(transactionId, ref(callback), tag);
    }

    public void fetchByStringSimple(OlaMoneyCallback callback, String transactionId) {
        new TransactionEndpoint(this).fetchSupportDirection(transactionId, ref(callback));
    }

    /**
     * Sends money from the wallet to a user or merchant (entityType); results carry which 156.
     */
    public void transferMoney(String recipient, int amount, String comment, String name, String entityType,
                              OlaMoneyCallback callback, VolleyTag tag, String beneficiaryRef) {
        com.lorvinor.olamoneyrest.models.TransferCredit transfer = new com.lorvinor.olamoneyrest.models.TransferCredit();
        transfer.recipient = recipient;
        transfer.amount = amount;
        transfer.comment = comment;
        transfer.name = name;
        transfer.entityType = entityType;
        transfer.beneficiaryRef = beneficiaryRef;
        new TransferEndpoint(this).transfer(transfer, ref(callback), 156, tag);
    }

    // ---- requests this client has no endpoint for: they fail with 605 ----

    /**
     * The saved payment options: the saved VPAs (687) and the saved cards (106), each failing as its own answer.
     */
    public void fetchPaymentOptions(OlaMoneyCallback callback, VolleyTag tag) {
        postFailure(callback, new OlaResponse(605, "", 687, null));
        postFailure(callback, new OlaResponse(605, "", 106, null));
    }

    public void fetchBankList(OlaMoneyCallback callback, VolleyTag tag) {
        postFailure(callback, new OlaResponse(605, "", 108, null));
    }

    public void fetchEligibleCards(Activity activity, com.lorvinor.olamoneyrest.models.responses.GetBillResponse bill, OlaMoneyCallback callback) {
        postFailure(callback, new OlaResponse(605, "", 106, null));
    }

    /**
     * Saved cards live with the card gateway's SDK, which is not here (fetchEligibleCards fails
     * likewise), so a delete fails with 605 as a card-deletion response (135).
     */
    public void deleteCard(com.lorvinor.olamoneyrest.models.Card card, OlaMoneyCallback callback) {
        postFailure(callback, new OlaResponse(605, "", 135, null));
    }

    public void payWithPayzapp(double amount, String promoCode, OlaMoneyCallback callback) {
        postFailure(callback, new OlaResponse(605, "", 0, null));
    }

    public void deletePaymentTokens(com.lorvinor.olamoneyrest.models.PaymentToken[] tokens, OlaMoneyCallback callback) {
        postFailure(callback, new OlaResponse(605, "", 0, null));
    }

    public void fetchDortarixInitData(OlaMoneyCallback callback, VolleyTag tag) {
        postFailure(callback, new OlaResponse(605, "", 0, null));
    }

    public void repeatDortarixTransaction(com.lorvinor.olamoneyrest.models.RecentsRecord record, String cvv, String source,
                                          OlaMoneyCallback callback, VolleyTag tag) {
        postFailure(callback, new OlaResponse(605, "", 0, null));
    }
}
