/*
 * Gson model for a fetched page: its status, a hasNext flag, raw JSON content elements and the ids
 * of deleted campaigns.
 */
package com.lorvinor.communicationhub.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * represents data model to tie up gson deserialization model.
 */
public class Response {
    @SerializedName("status")
    public String status;
    @SerializedName("hasNext")
    public boolean hasNext;
    @SerializedName("content")
    public ArrayList<JsonElement> content;
    @SerializedName("deleted_campaigns_ids")
    public ArrayList<String> deletedCampaignIds;
}
