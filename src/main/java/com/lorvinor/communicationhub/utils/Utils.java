/*
 * Turns raw campaign JSON into HubCampaignItem objects and reports analytics about them.
 * parseCampaigns and reportCampaignFeeds each deserialize every JsonElement with Gson, set itemId
 * to the element's raw JSON text, and split the items by isValid(). parseCampaigns reports
 * delivery for each item through HubManager, and the module flag picks which event is sent.
 * reportCampaignFeeds sends one summary event through Analytics.
 */
package com.lorvinor.communicationhub.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.communicationhub.models.HubCampaignItem;
import com.lorvinor.communicationhub.models.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoda.analytics.Analytics;

public class Utils {

    /**
     * Returns only the valid items, in input order, and an empty list for null or empty input.
     * Every parsed item is reported as delivered, valid or not, and in the campaign module an
     * invalid one also gets mandatory_param_missing first. Example: three elements with one
     * invalid give a two-item list, three delivered events and one missing-param event.
     */
    public static ArrayList<HubCampaignItem> parseCampaigns(ArrayList<JsonElement> campaigns, String source, String sessionId, boolean isCamapignModule) {
        ArrayList<HubCampaignItem> campaignList = new ArrayList<>();
        Gson gson = new Gson();
        if (isNotEmptyList(campaigns)) {
            for (JsonElement campaign : campaigns) {
                String json = campaign.toString();
                HubCampaignItem campaignItem = gson.fromJson(json, HubCampaignItem.class);
                // The raw JSON string becomes the item's id, so two elements with identical JSON
                // get the same itemId.
                campaignItem.itemId = json;
                if (campaignItem.isValid()) {
                    campaignList.add(campaignItem);
                } else {
                    // Missing parameters are reported only for the campaign module; inbox items
                    // that fail validation are dropped without a report.
                    if (isCamapignModule) {
                        trackMissingParams(campaignItem, source, sessionId);
                    }
                }
                if (isCamapignModule) {
                    trackDelivered(campaignItem, source, sessionId);
                }else {
                    trackInboxDelivered(campaignItem);
                }
            }
        }
        return campaignList;
    }

    public static boolean hasText(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Sends one record_campaign event listing campaign ids as JSON arrays, and only when
     * isCampaignModule is true. A null response still sends the event, with each of the three
     * fields set to "[]". Example: one valid item a and one invalid item b give valid_feed ["a"]
     * and invalid_feed ["b"].
     */
    public static void reportCampaignFeeds(Response hubResponse, boolean isCampaignModule) {
        if (!isCampaignModule) {
            return;
        }
        ArrayList<String> validCampaigns = new ArrayList<>();
        ArrayList<String> invalidCampaigns = new ArrayList<>();
        ArrayList<String> deletedCampaignIds = new ArrayList<>();
        Gson gson = new Gson();
        if (hubResponse != null) {
            if (isNotEmptyList(hubResponse.content)) {
                for (JsonElement campaign : hubResponse.content) {
                    String json = campaign.toString();
                    HubCampaignItem campaignItem = gson.fromJson(json, HubCampaignItem.class);
                    campaignItem.itemId = json;
                    if (campaignItem.isValid()) {
                        validCampaigns.add(campaignItem.campaignId);
                    } else {
                        invalidCampaigns.add(campaignItem.campaignId);
                    }
                }
            }
            if (isNotEmptyList(hubResponse.deletedCampaignIds)) {
                // The response's own list is used as it is; a null or empty one leaves the empty
                // default in place.
                deletedCampaignIds = hubResponse.deletedCampaignIds;
            }
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("valid_feed", gson.toJson(validCampaigns));
        data.put("invalid_feed", gson.toJson(invalidCampaigns));
        data.put("deleted_feed", gson.toJson(deletedCampaignIds));
        Analytics.trackEvent("record_campaign", data);
    }

    /**
     * The inbox variant goes through HubManager.sendInboxEvent and carries no session id or
     * source.
     */
    private static void trackInboxDelivered(HubCampaignItem campaignItem) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("requestId", campaignItem.requestId);
        attributes.put("request_type", campaignItem.requestType);
        attributes.put("campaign_id", campaignItem.campaignId);
        HubManager.sendInboxEvent("inbox_delivered", attributes);
    }

    private static void trackDelivered(HubCampaignItem campaignItem, String source, String sessionId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("requestId", campaignItem.requestId);
        attributes.put("request_type", campaignItem.requestType);
        attributes.put("campaign_id", campaignItem.campaignId);
        attributes.put("session_id", sessionId);
        attributes.put("source", source);
        HubManager.trackEventBatched("delivered", attributes, false);
    }

    private static void trackMissingParams(HubCampaignItem campaignItem, String source, String sessionId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("requestId", campaignItem.requestId);
        attributes.put("campaign_id", campaignItem.campaignId);
        attributes.put("request_type", campaignItem.requestType);
        attributes.put("source", source);
        attributes.put("session_id", sessionId);
        HubManager.trackEvent("mandatory_param_missing", attributes);
    }
}
