/*
 * Describes one communication-hub campaign as Gson fills it from JSON, adding content, buttons,
 * theme, tracking and sizing fields to those inherited from BaseRuleCampaign. Every field is
 * public and has no logic, so readers use the values exactly as parsed. Keys absent from the JSON
 * leave null, or 0 for the image sizes.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.communicationhub.models.BaseRuleCampaign;

import java.util.ArrayList;

public class Campaign extends BaseRuleCampaign {
    @SerializedName("campaign_id")
    public String campaignId;

    @SerializedName("campaign_name")
    public String campaignName;

    @SerializedName("title")
    public String title;

    @SerializedName("short_desc")
    public String shortDescription;

    @SerializedName("html_text")
    public String htmlText;

    @SerializedName("inbox_type")
    public String inboxType;

    @SerializedName("multi_images_pro_feed")
    public CampaignMultiImagesProFeed multiImagesProFeed;

    @SerializedName("multi_description_feed")
    public MultiDescriptionFeed multiDescriptionFeed;

    @SerializedName("banner_url")
    public String bannerUrl;

    @SerializedName("know_more_url")
    public String knowMoreUrl;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("attributes")
    public CampaignAttributes attributes;

    @SerializedName("buttons")
    public ArrayList<CampaignButton> buttons;

    @SerializedName("action_attributes")
    public CampaignActionAttributes actionAttributes;

    @SerializedName("referral_code")
    public String referralCode;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("request_id")
    public String requestId;

    @SerializedName("bottom_nav_id")
    public String bottomNavigationId;

    /**
     * The JSON key is view_tag although the field holds a list of strings; an absent key leaves
     * null, not an empty list.
     */
    @SerializedName("view_tag")
    public ArrayList<String> tags;

    @SerializedName("theme")
    public ColorTheme theme;

    @SerializedName("template")
    public String template;

    @SerializedName("business_service_type")
    public String businessServiceType;

    /**
     * This is kept as a String, so any numeric use needs parsing by the caller.
     */
    @SerializedName("max_no_shows")
    public String maximumNumberOfShows;

    @SerializedName("impression_track")
    public ImpressionTrack impressionTrack;

    /**
     * Absent dimensions stay 0, which a caller dividing width by height would have to handle.
     */
    @SerializedName("image_width")
    public long imageWidth;

    @SerializedName("image_height")
    public long imageHeight;

    @SerializedName("image_url")
    public String imageUrl;
}
