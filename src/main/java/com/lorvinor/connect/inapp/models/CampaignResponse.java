/*
 * Gson model for a campaign fetch response, mapping the JSON "content" array to a list of
 * Campaign.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CampaignResponse {
    @SerializedName("user_id")
    public String userId;

    /**
     * Expose only has an effect with a Gson instance built to require it; a default Gson ignores
     * it and maps every field.
     */
    @Expose
    @SerializedName("request_type")
    public String requestType;

    @SerializedName("request_id")
    public String requestId;


    @SerializedName("content")
    public List<Campaign> campaigns;

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getUserId() {
        return userId;
    }

}
