/*
 * Gson model for one campaign in the "content" array of a CampaignResponse. Numeric-looking values
 * such as priority, maximum shows and validity times are kept as strings exactly as the JSON gives
 * them. Unlike CampaignDetail, it also carries triggers, priority and validity windows. Those are
 * the parts used to build rule rows, while CampaignDetail covers what is stored for display.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Campaign {

    @SerializedName("campaign_id")
    private String campaignId;

    @SerializedName("campaign_type")
    private String campaignType;

    @SerializedName("campaign_name")
    private String campaignName;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("image_cta")
    private String imageCta;

    @SerializedName("msg_title")
    public String msgTitle;

    @SerializedName("msg_desc")
    public String msgDesc;

    /**
     * Top-level validity strings sit alongside the validity list further down; each maps to its
     * own JSON key.
     */
    @SerializedName("valid_from")
    public String validFrom;

    @SerializedName("valid_to")
    public String validTo;

    @SerializedName("cache_inbox")
    public String cacheInbox;

    @SerializedName("request_type")
    private String requestType;

    @SerializedName("frequency")
    private String frequency;

    @SerializedName("buttons")
    private ArrayList<Button> buttons;

    /**
     * Each Trigger pairs an event name with attribute conditions that findMatchingCampaignId
     * evaluates against event attributes.
     */
    @SerializedName("triggers")
    private ArrayList<Trigger> triggers;

    @SerializedName("priority")
    private String priority;

    @SerializedName("request_id")
    private String requestId;

    /**
     * Kept as a string, so it has to be converted before it can be passed to insertCampaignDetail,
     * which takes an int show count.
     */
    @SerializedName("max_no_shows")
    private String maxNoShows;

    /**
     * A list, so one campaign can carry several from/to windows.
     */
    @SerializedName("validity")
    private ArrayList<Validity> validity;

    public List<Button> getButtons() {
        return buttons;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getCampaignType() {
        return campaignType;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getImageCta() {
        return imageCta;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMaxNoShows() {
        return maxNoShows;
    }

    public String getPriority() {
        return priority;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    public ArrayList<Trigger> getTriggers() {
        return triggers;
    }

    public ArrayList<Validity> getValidity() {
        return validity;
    }

}
