/*
 * Runs feed sync and event reporting as a process-wide singleton built by initialize. fetchFeed
 * posts a request through the NetworkService. fetchCallback parses the JSON reply on an io thread,
 * saves eligible campaigns to DbManager, reports and removes deleted ones, and fetches again while
 * the reply says more pages follow. A failed fetch is retried with growing delays when a retry
 * delay is configured. The feed_reset_status preference drives a one-off update request: a stored
 * 0 or 3 sends it and sets 1, then success sets 2 and failure sets 3.
 */
package com.lorvinor.communicationhub;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.communicationhub.database.DbManager;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.database.reader.ReadRequest;
import com.lorvinor.communicationhub.interfaces.BooleanCallback;
import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.CampaignRequestKey;
import com.lorvinor.communicationhub.models.HubCampaignItem;
import com.lorvinor.communicationhub.models.Response;
import com.lorvinor.communicationhub.utils.HubPreferenceStore;
import com.lorvinor.communicationhub.utils.Utils;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkService;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import yoda.analytics.Analytics;

public class HubManager {

    /**
     * This tag is passed with every fetch request handed to the network service.
     */
    private static final String requestTag = "com.lorvinor.communicationhub.b";

    /**
     * Bound to the main looper, so listener notifications, feed-reset callbacks and delayed
     * retries all run on the main thread.
     */
    private final Handler handler;

    /**
     * Assigned only by initialize. It stays null if the constructor throws.
     */
    private static HubManager instance;

    /**
     * Iterated on the main thread by notifyListeners.
     */
    private ArrayList<BooleanCallback> listeners = new ArrayList<>();

    private final NetworkService networkClient;
    /**
     * Holds impression counts and expired ids. It is cleared when a reply has no content and on
     * reset.
     */
    private FeedImpressionStore hubStore;
    private String source;
    private String sessionId;

    private SessionWiseBlackListStore blackList;

    /**
     * True from fetchFeed until the reply is processed or the request fails. Listeners receive its
     * negation.
     */
    private boolean refreshing = false;
    /**
     * Created lazily on the first successful reply or on reset.
     */
    private HubPreferenceStore hubTimer;

    /**
     * Holds the current backoff delay. A value of -1 means no retry has been scheduled since the
     * last success.
     */
    private int retryDelayMs = -1;

    private boolean enabled;
    private Application application;
    /**
     * Optional hook called with each tracked event's name and params before hub fields are added.
     * It may be null.
     */
    private static Analytics.AppsFlyerAnalyticsCallback postAnalyticsHook;

    private static Analytics.BranchAnalyticsCallback preAnalyticsHook;
    /**
     * Called on the main thread after every processed reply, whether parsing succeeded or failed.
     */
    private FeedResetListener feedResetListener;
    private final DbManager hubDatabase;
    private SharedPreferences preferences;

    /**
     * Builds the database, handler and stores, with URL validation in HubUrlConfig.configure. If
     * configure throws, initialize never assigns instance.
     */
    private HubManager(Application application, NetworkService networkClient, Map<String, String> keyUrlMap) {
        hubDatabase = new DbManager(application);
        handler = new Handler(Looper.getMainLooper());
        this.application = application;
        this.networkClient = networkClient;
        HubUrlConfig.configure(application, keyUrlMap);
        hubStore = new FeedImpressionStore(application.getApplicationContext());

        blackList = new SessionWiseBlackListStore();
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        loadDatabase();
    }

    /**
     * Writes hub fields into the caller's map in place. The timestamp is epoch milliseconds.
     */
    private static void addFeedParams(String event, Map<String, String> params) {
        if (params == null) params = new HashMap<>();
        params.put("provider", "gcm");
        params.put("event", event);
        params.put("channel", "feed");
        params.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    /**
     * Re-registers the database listener. It runs before each fetch and after each reply.
     */
    private void loadDatabase() {
        hubDatabase.registerListener();
    }

    private static void sendBatch(Map<String, String> params, String url) {
        Batcher.newBuilder()
                .setMethod(Batcher.HttpMethod.POST)
                .setUrl(url)
                .setParams(params)
                .submit();
    }

    public static HubManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("HubManager.getInstance() called before CommunicationHub.initialize()");
        }
        return instance;
    }

    private void clearStore() {
        hubStore.clear();
    }

    /**
     * The feed channel is added only when source has text. For example, after setSession("home",
     * id) the body includes "channel" : "feed".
     */
    private byte[] buildRequestBody() {
        String body = Utils.hasText(source)
                ? "{\"os\" : \"android\", \"channel\" : \"feed\"}"
                : "{\"os\" : \"android\"}";
        return body.getBytes();
    }

    /**
     * Same as sendBatch, but setImmediate marks the request immediate instead of leaving it
     * queued.
     */
    private static void sendBatchNow(Map<String, String> params, String url) {
        Batcher.newBuilder()
                .setMethod(Batcher.HttpMethod.POST)
                .setUrl(url)
                .setParams(params)
                .setImmediate()
                .submit();
    }

    /**
     * Held strongly by this field, so the WeakReference given to the network service stays
     * reachable for as long as the manager lives.
     */
    private NetworkCallback fetchCallback = new NetworkCallback() {
        @Override
        public void onFailure(Throwable error, String requestId) {
            OLog.warn(error, "onFailure() called with: error = [%s], requestId = [%s]", error, requestId);
            setRefreshingState(false);
            // Example backoff with retryDelay 1000 and multiplier 1.5: successive failures wait
            // 1000, 1500, then 2250 ms. The int cast drops fractions, and onSuccess resets to -1
            // so the next failure starts again from retryDelay.
            if (HubUrlConfig.retryDelay != -1) {
                if (retryDelayMs == -1) {
                    retryDelayMs = HubUrlConfig.retryDelay;
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        fetchFeed();
                    }
                };
                handler.postDelayed(task, retryDelayMs);
                retryDelayMs = (int) (retryDelayMs * HubUrlConfig.backoffMultiplier);
            }

            // status_code carries the HTTP status and body when a response exists, and otherwise
            // the Volley error type. Any other error logs no status_code.
            HashMap<String, String> params = new HashMap<>();
            NetworkResponse networkResponse = ((VolleyError) error).networkResponse;
            if (networkResponse != null) {
                params.put("status_code", String.valueOf(networkResponse.statusCode));
                params.put("data", new String(networkResponse.data));

            } else if (error instanceof TimeoutError) {
                params.put("status_code", "TimeoutError");

            } else if (error instanceof NoConnectionError) {
                params.put("status_code", "NoConnectionError");
            }
            Analytics.logEventWithParams("hub_fetch_call_failure", params);
            // Added after the failure event is logged, so only hub_fetch_call_response carries
            // status.
            params.put("status", "failure");
            Analytics.logEventWithParams("hub_fetch_call_response", params);
            // A failed update request stores 3, which makes shouldResetFeed send the update again
            // on the next fetchFeed.
            if (isFeedResetActive()) {
                OLog.warn(error, "Connect feed reset after app update failed");
                saveFeedResetStatus(3);
            }
        }

        @Override
        public void onSuccess(Object object, final String requestId) {
            // Parsing and database work run on an io-scheduler thread. The code after subscribe
            // runs at once on the calling thread, before the reply is processed.
            Observable.just(object.toString())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String respObj) {
                            if (hubTimer == null)
                                hubTimer = new HubPreferenceStore(application);

                            Gson gson = new Gson();
                            Response response = gson.fromJson(respObj, Response.class);

                            Utils.reportCampaignFeeds(response, enabled);

                            loadDatabase();

                            OLog.debug("onSuccess() called with: respObj = [%s], requestId = [%s]", respObj, requestId);
                            boolean hasContent = false;

                            // A reply with neither content nor deleted ids is treated as an empty
                            // feed.
                            if (Utils.isNotEmptyList(response.content) || Utils.isNotEmptyList(response.deletedCampaignIds)) {
                                ArrayList<HubCampaignItem> campaigns = Utils.parseCampaigns(response.content, source, sessionId, enabled);

                                // Order matters here. Items the database reports as eligible first
                                // get a refresh event under request id never, and are then dropped
                                // so that only the remaining items are saved.
                                markDeletedCampaigns(campaigns);

                                filterDeletedCampaigns(campaigns);

                                hubDatabase.saveCampaigns(campaigns);

                                // Request keys for deleted ids are read before removeCampaigns
                                // runs, so the reports still find their rows.
                                ArrayList<String> deletedCampaignIds = response.deletedCampaignIds;

                                if (!enabled) {
                                    deleteInboxCampaigns(deletedCampaignIds);
                                } else {
                                    deleteCampaigns(deletedCampaignIds);
                                }
                                hubDatabase.removeCampaigns(deletedCampaignIds);

                                // When hasNext is true, refreshing goes false and then fetchFeed
                                // sets it true again for the next page.
                                hasContent = response.hasNext;
                            } else {
                                // For an empty feed, pending writes are flushed and the impression
                                // store is cleared.
                                hubDatabase.flushWrites();
                                clearStore();
                                Analytics.logEvent("hub_delete_all");
                            }
                            setRefreshingState(false);
                            if (hasContent) {
                                fetchFeed();
                            }
                            postFeedResetCallback();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Fatal errors are rethrown. Other errors end the refresh and still
                            // notify the reset listener.
                            Exceptions.throwIfFatal(throwable);
                            OLog.warn(throwable, "Processing feed response failed for requestId = [%s]", requestId);
                            setRefreshingState(false);
                            postFeedResetCallback();
                        }
                    });

            // Runs as soon as the request succeeds, before parsing finishes.
            retryDelayMs = -1;

            Analytics.logEvent("hub_fetch_call_success");
            HashMap<String, String> params = new HashMap<>();
            params.put("status", "success");
            Analytics.logEventWithParams("hub_fetch_call_response", params);

            // Stores 2 on network success, even if processing the reply later fails.
            if (isFeedResetActive()) {
                OLog.debug("Connect feed reset after app update completed");
                saveFeedResetStatus(2);
            }
        }
    };

    /**
     * A missing key reads as 0 and counts as inactive. Only 1, written by requestFeedUpdate, is
     * active.
     */
    private boolean isFeedResetActive() {
        return preferences.getInt("feed_reset_status", 0) == 1;
    }

    static HubManager initialize(Application application, NetworkService networkClient, Map<String, String> keyUrlMap) {
        if (instance == null) {
            instance = new HubManager(application, networkClient, keyUrlMap);
        }
        return instance;
    }

    /**
     * A missing key reads as -1 and triggers nothing. Only 0 or 3 sends the update request.
     */
    private boolean shouldResetFeed() {
        int status = preferences.getInt("feed_reset_status", -1);
        return status == 0 || status == 3;
    }

    /**
     * Always sends channel feed with isupdate true, whatever the source, and skips logFetchStart.
     * Status becomes 1 right after the request is handed off.
     */
    private void requestFeedUpdate() {
        String fetchFeedPayload = "{\"os\":\"android\",\"channel\":\"feed\",\"isupdate\":\"true\"}";
        networkClient.createServerRequest(new WeakReference<NetworkCallback>(fetchCallback), "POST", HubUrlConfig.fetchUrl,
                fetchFeedPayload.getBytes(), requestTag);
        saveFeedResetStatus(1);
    }

    /**
     * The listener is read when the posted runnable runs, so a listener cleared in the meantime is
     * not called.
     */
    private void postFeedResetCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (feedResetListener != null) {
                    feedResetListener.onFeedReset();
                }
            }
        });
    }

    /**
     * Uses the iterator's remove so the list can shrink during the loop without
     * ConcurrentModificationException.
     */
    private void filterDeletedCampaigns(ArrayList<HubCampaignItem> campaigns) {
        Iterator<HubCampaignItem> it = campaigns.iterator();
        while (it.hasNext()) {
            HubCampaignItem c = it.next();
            if (hubDatabase.isEligible(c)) {
                it.remove();
            }
        }
    }

    public static void setPostAnalyticsHook(Analytics.AppsFlyerAnalyticsCallback hook) {
        postAnalyticsHook = hook;
    }

    public static void setPreAnalyticsHook(Analytics.BranchAnalyticsCallback hook) {
        preAnalyticsHook = hook;
    }

    /**
     * notifyListeners reads refreshing when it runs, not when it was posted. Listeners therefore
     * see the value current at delivery time.
     */
    private void setRefreshingState(boolean state) {
        refreshing = state;
        handler.post(notifyListeners);
    }

    private Runnable notifyListeners = new Runnable() {
        public void run() {
            for (BooleanCallback l : listeners) {
                l.onResult(!refreshing);
            }
        }
    };

    /**
     * Checks only for null, so an empty source still logs the start event.
     */
    private void logFetchStart() {
        if (source != null) {
            Analytics.logEvent("hub_fetch_call_start");
        }
    }

    /**
     * Sends one inbox_delete event per stored request key. Ids with no stored key send nothing,
     * and no session fields are included.
     */
    private void deleteInboxCampaigns(ArrayList<String> campaignIds) {
        if (Utils.isNotEmptyList(campaignIds)) {
            List<CampaignRequestKey> campaignKeys = hubDatabase.fetchRequestKeys(campaignIds);
            if (Utils.isNotEmptyList(campaignKeys)) {
                for (CampaignRequestKey key : campaignKeys) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("campaign_id", key.getCampaignId());
                    params.put("requestId", key.getRequestId());
                    params.put("request_type", key.getRequestType());
                    sendInboxEvent("inbox_delete", params);
                }
            }
        }
    }

    /**
     * A blank event name sends nothing. The hooks run before provider, event, channel inbox and
     * timestamp are added, and the batch goes to the feedback URL.
     */
    public static void sendInboxEvent(String event, Map<String, String> params) {
        if (Utils.hasText(event)) {
            if (params == null) params = new HashMap<>();
            postAnalytics(event, params);
            preAnalytics(event, params);
            params.put("provider", "gcm");
            params.put("event", event);
            params.put("channel", "inbox");
            params.put("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            sendBatch(params, HubUrlConfig.feedbackUrl);
        }
    }

    /**
     * Sends one delete event per stored request key, with the current session id and source
     * attached.
     */
    private void deleteCampaigns(ArrayList<String> campaignIds) {
        if (Utils.isNotEmptyList(campaignIds)) {
            List<CampaignRequestKey> campaignKeys = hubDatabase.fetchRequestKeys(campaignIds);
            if (Utils.isNotEmptyList(campaignKeys)) {
                for (CampaignRequestKey key : campaignKeys) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("campaign_id", key.getCampaignId());
                    params.put("requestId", key.getRequestId());
                    params.put("request_type", key.getRequestType());
                    params.put("session_id", sessionId);
                    params.put("source", source);
                    trackEvent("delete", params);
                }
            }
        }
    }

    /**
     * Blank event names are ignored. Otherwise the hooks run, feed fields are added to the
     * caller's map, and the map is queued for the feedback URL.
     */
    public static void trackEvent(String event, Map<String, String> params) {
        if (Utils.hasText(event)) {
            postAnalytics(event, params);
            preAnalytics(event, params);
            addFeedParams(event, params);
            sendBatch(params, HubUrlConfig.feedbackUrl);
        }
    }

    /**
     * When batched is true the event goes through sendBatchNow and is marked immediate. When false
     * it takes trackEvent's queued path.
     */
    public static void trackEventBatched(String event, Map<String, String> params, boolean batched) {
        if(batched){

            if (Utils.hasText(event)) {
                postAnalytics(event, params);
                preAnalytics(event, params);
                addFeedParams(event, params);
                sendBatchNow(params, HubUrlConfig.feedbackUrl);
            }

        }else{
            trackEvent(event,params);
        }
    }

    /**
     * Wraps params as a JSON string in a payload field and posts it to the unset URL without
     * calling the hooks. A null map becomes {}.
     */
    public static void trackPayloadEvent(String event, Map<String, String> params) {
        if (Utils.hasText(event)) {
            if (params == null) params = new HashMap<>();
            Map<String, String> body = new HashMap<>();
            body.put("event", event);
            body.put("timestamp",String.valueOf(Calendar.getInstance().getTimeInMillis()));
            body.put("payload", new JSONObject(params).toString());
            sendBatch(body,HubUrlConfig.unsetUrl);
        }

    }

    /**
     * The event is recorded through the public facade, which routes back to this instance's
     * addEventData.
     */
    private void markDeletedCampaigns(ArrayList<HubCampaignItem> campaigns) {
        for (HubCampaignItem campaign : campaigns) {
            if (hubDatabase.isEligible(campaign)) {
                CommunicationHub.addEventData(campaign.campaignId, "never", "refresh");
            }
        }
    }

    /**
     * Copies the static hook into a local, so the null check and the call use the same reference.
     */
    private static void postAnalytics(String event, Map<String, String> params) {
        Analytics.AppsFlyerAnalyticsCallback hook = postAnalyticsHook;
        if (hook != null) {
            hook.onEvent(event, params);
        }
    }

    private static void preAnalytics(String event, Map<String, String> params) {
        Analytics.BranchAnalyticsCallback hook = preAnalyticsHook;
        if (hook != null) {
            hook.onEvent(event, params);
        }
    }

    /**
     * Duplicates are ignored, and the item appears in getFeedItems for the rest of this manager's
     * life.
     */
    public void addToBlackList(String key) {
        blackList.add(key);
    }

    private ArrayList<String> getBlackListItems() {
        return blackList.getItems();
    }

    public interface FeedResetListener {
        void onFeedReset();
    }

    /**
     * Re-posts the current state, so every registered listener, not only the new one, is notified
     * again.
     */
    void addListener(BooleanCallback callback) {
        listeners.add(callback);
        setRefreshingState(refreshing);
    }

    /**
     * Returns whatever the database reports as dismissed for this id.
     */
    public boolean isCampaignCached(String id) {
        return hubDatabase.isDismissed(id);
    }

    void reset() {
        hubDatabase.flushWrites();
        if (hubTimer == null)
            hubTimer = new HubPreferenceStore(application);
        hubTimer.clearPreferences();
        clearStore();
    }

    /**
     * Example: expired ids [a] with blacklist [b] give [a, b]. With an empty blacklist, the
     * store's expired list is returned as is.
     */
    public ArrayList<String> getFeedItems() {
        ArrayList<String> retArray = getBlackListItems();
        if (Utils.isNotEmptyList(retArray)) {
            ArrayList<String> feedItems = new ArrayList<>(hubStore.getExpiredIds());
            feedItems.addAll(retArray);
            return feedItems;
        } else {
            return hubStore.getExpiredIds();
        }
    }

    /**
     * Listeners hear false before the request is sent. The reset check picks either the update
     * request or a normal fetch.
     */
    public void fetchFeed() {
        loadDatabase();
        setRefreshingState(true);
        if (shouldResetFeed()) {
            requestFeedUpdate();
        } else {
            networkClient.createServerRequest(new WeakReference<NetworkCallback>(fetchCallback), "POST", HubUrlConfig.fetchUrl, buildRequestBody(), requestTag);
            logFetchStart();
        }
    }

    /**
     * Source and session id are stamped on parsed campaigns and on later delete and rule-failure
     * events.
     */
    public void setSession(String source, String sessionId) {
        this.source = source;
        this.sessionId = sessionId;
        fetchFeed();
    }

    /**
     * Each extra string is passed through as event data to updateDirtyType for that campaign and
     * request.
     */
    void addEventData(String campaignId, String requestId, String ...eventData) {
        hubDatabase.updateDirtyType(campaignId,requestId,eventData);
    }

    void removeCampaign(String requestId) {
        hubDatabase.removeByRequestId(requestId);
    }

    void removeCampaigns(String[] campaignIds) {
        hubDatabase.removeAllByCampaignIds(campaignIds);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFeedResetListener(FeedResetListener listener) {
        this.feedResetListener = listener;
    }

    /**
     * Nothing is sent while disabled. Otherwise the event carries the current session fields.
     */
    public void trackRuleEvaluationFailed(String campaignId, String requestId, String requestType,
            String reason, String reasonDetail, String detailValue) {
        if (enabled) {
            HashMap<String, String> params = new HashMap<>();
            params.put("campaign_id", campaignId);
            params.put("requestId", requestId);
            params.put("request_type", requestType);
            params.put("source", source);
            params.put("session_id", sessionId);
            params.put("reason", reason);
            params.put("reason_detail", reasonDetail);
            params.put("detail_value", detailValue);
            trackEvent("rule_evaluation_failed", params);
        }
    }

    /**
     * Cancels the read in the database, despite the method's name.
     */
    void storeQuery(ReadRequest query){
        hubDatabase.cancelRead(query);
    }

    boolean isReading(ReadRequest query) {
        return hubDatabase.isReading(query);
    }

    void removeListener(BooleanCallback callback) {
        this.listeners.remove(callback);
    }

    <T extends BaseRuleCampaign> void fetchCampaigns(CampaignQuery.Builder builder, CampaignListCallback<T> callback, Class<T> type) {
        hubDatabase.fetchCampaigns(builder,callback,type);
    }

    /**
     * SharedPreferences.apply writes to disk asynchronously, so the value is visible in memory at
     * once.
     */
    private void saveFeedResetStatus(int status) {
        preferences.edit().putInt("feed_reset_status", status).apply();
    }

    public void clearFeedResetListener() {
        this.feedResetListener = null;
    }

    /**
     * Marks the id expired, so it is returned by getFeedItems.
     */
    public void storeKey(String campaignId) {
        hubStore.markExpired(campaignId);
    }

    /**
     * Returns the count after this increment. For example, a first call for a new id returns
     * whatever the store counts after one increment.
     */
    public int consumeStoreEntry(String id) {
        hubStore.incrementImpression(id);
        return hubStore.getImpressionCount(id);
    }
}
