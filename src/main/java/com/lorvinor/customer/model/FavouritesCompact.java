/*
 * Gson model for a compact favourites reply with status, request type, radius and Favourite
 * entries, fulfilling OrigParamsTrackable without storing params or timestamp.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import yoda.rearch.models.Favourite;

public class FavouritesCompact implements OrigParamsTrackable {
    public String status;

    @SerializedName("request_type")
    public String requestType;

    @SerializedName("favs")
    public List<Favourite> favList;

    public String radius;

    @Override
    public void setOrigParams(Map<String, String> params) {

    }

    /**
     * Returns true for any params, even null, so this check never fails.
     */
    @Override
    public boolean isValid(Map<String, String> params) {
        return true;
    }

    @Override
    public void setOrigTimeStamp(long sentAt) {

    }

    @Override
    public String getStatus() {
        return status;
    }
}
