package com.lorvinor.communicationhub;

import android.app.Application;

import androidx.annotation.NonNull;

import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.database.reader.ReadRequest;
import com.lorvinor.communicationhub.interfaces.BooleanCallback;
import com.lorvinor.communicationhub.models.BaseRuleCampaign;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.networkinterface.NetworkService;

import java.util.Map;

/**
 * Static facade over the HubManager singleton. Every call except initialize and trackEvent goes
 * through getInstance, which throws until initialize has run.
 */
@SuppressWarnings("unused")
public class CommunicationHub {

    public static <T extends BaseRuleCampaign> void fetchCampaigns(CampaignQuery.Builder builder, @NonNull CampaignListCallback<T> callback, @NonNull Class<T> type) {
        HubManager.getInstance().fetchCampaigns(builder, callback, type);
    }

    public static void addListener(BooleanCallback o) {
        HubManager.getInstance().addListener(o);
    }

    public static void reset() {
        HubManager.getInstance().reset();
    }

    /**
     * Only the first call builds the manager. Later calls are ignored, including their
     * application, client and URL map.
     */
    public static void initialize(Application application, NetworkService networkClient, Map<String,String> keyUrlMap) {
        HubManager.initialize(application, networkClient, keyUrlMap);

    }

    public static void fetchFeed() {
        HubManager.getInstance().fetchFeed();
    }

    /**
     * Storing a session also starts a feed fetch at once.
     */
    public static void setSession(String source, String sessionId) {
        HubManager.getInstance().setSession(source, sessionId);
    }

    public static void trackRuleEvaluationFailed(String campaignId, String requestId, String requestType, String reason, String reasonDetail, String detailValue) {
        HubManager.getInstance().trackRuleEvaluationFailed(campaignId, requestId, requestType, reason, reasonDetail, detailValue);
    }

    public static void addEventData(String campaignId, String requestId, String ... params) {
        HubManager.getInstance().addEventData(campaignId, requestId, params);
    }

    public static void removeCampaign(String requestId) {
        HubManager.getInstance().removeCampaign(requestId);
    }

    public static void removeCampaigns(String ... campaignIds) {
        HubManager.getInstance().removeCampaigns(campaignIds);
    }

    public static void setEnabled(boolean flag) {
        HubManager.getInstance().setEnabled(flag);
    }

    /**
     * Delivery fields are added to the caller's map in place, so a map passed here is changed.
     */
    public static void trackEvent(String event, Map<String,String> params) {
        HubManager.trackEvent(event, params);
    }

    public static void cancelFetch(ReadRequest query) {
        HubManager.getInstance().storeQuery(query);
    }

    /** True while a fetch made with this callback is still subscribed (see cancelFetch). */
    public static boolean isFetching(ReadRequest query) {
        return HubManager.getInstance().isReading(query);
    }

    public static void removeListener(BooleanCallback callback) {
        HubManager.getInstance().removeListener(callback);
    }
}
