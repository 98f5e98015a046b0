package com.lorvinor.communicationhub.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.communicationhub.utils.Utils;

import java.util.ArrayList;

/**
 * dataclass => campaign item as deserialized by gson.
 * requestId, requestType and campaignId are mandatory, see isValid.
 */
public class HubCampaignItem {

    public String itemId;

    @SerializedName("request_id")
    public String requestId;
    @SerializedName("request_type")
    public String requestType;
    @SerializedName("campaign_id")
    public String campaignId;

    /**
     * Stays "never" when the JSON has no expiry field, since Gson keeps field initializers for
     * classes with a no-arg constructor.
     */
    public String expiry="never";

    @SerializedName("priority")
    public int priority;

    @SerializedName("valid_from")
    public long validFrom;

    @SerializedName("valid_to")
    public long validTo;

    @SerializedName("validity")
    public ArrayList<Show> validity;

    @SerializedName("view_tag")
    public ArrayList<String> viewTags;

    /**
     * basic validation for HubCampaignItem object
     * @return true when valid
     */
    public boolean isValid() {
        // requestId, requestType and campaignId need text; priority, validFrom and validTo may be
        // zero but not negative.
        return Utils.hasText(requestId)
                && Utils.hasText(requestType)
                && Utils.hasText(campaignId)
                && priority >= 0
                && validFrom >= 0
                && validTo >= 0;
    }

}
