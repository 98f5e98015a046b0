package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A card the media server shows in the app (an ad, the Wi-Fi card, media), as its answers and the ad browser's
 * extras carry it.
 */
public class PlayCard {

    @SerializedName("card_id")
    private String cardId;

    @SerializedName("campaign_id")
    private String campaignId;

    private String type;

    private String title;

    public String getCardId() {
        return cardId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
