/*
 * Gson-mapped response of a place search: a list of SearchResult sections, suggestion and keypad
 * settings, frequent drops and the source of the results. As an OrigParamsTrackable it keeps the
 * request parameters and timestamp set by the caller, and isValid(Map) uses the stored user_id to
 * accept it only for the same user. getResults picks one section by type, and clone copies the
 * section list so that the copy's list can change on its own.
 */
package com.lorvinor.customer.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

import yoda.utils.ObjectsUtils;

public class SearchResultResponse implements OrigParamsTrackable, Cloneable {

    public static final String SOURCE_IN_HOUSE = "inHouse";
    public static final String SOURCE_GOOGLE= "google";

    String status;
    String text;
    @SerializedName("results")
    public ArrayList<SearchResult> results;
    @SerializedName("drop_suggession_count")
    public int dropSuggestionCount;

    @SerializedName("has_favourites")
    public boolean hasFavourites;

    String reason;
    @SerializedName("request_type")
    String requestType;
    String header;
    @SerializedName("search_keypad_enabled")
    public boolean searchKeypadEnabled;

    @SerializedName("frequent_drops")
    public ArrayList<PlaceSuggestion> mFrequentDropsList;

    @SerializedName("source")
    private String source;



    public String getHeader() {

        return header;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSource() {
        return source;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSource(String source) {
        this.source = source;
    }


    public long getOrigTimeStamp() {
        return origTimeStamp;
    }

    @Override
    public void setOrigTimeStamp(long val) {
        origTimeStamp = val;
    }

    public Map<String, String> origRequestParams;

    long origTimeStamp;

    @Override
    public void setOrigParams(Map<String, String> current_request_params) {
        origRequestParams = current_request_params;
    }

    /**
     * Valid only when the current request has a non-empty user_id equal to the stored one: current
     * 42 against stored 42 passes, against 17 or with none fails. setOrigParams must have run
     * first, or the lookup on origRequestParams throws NullPointerException;
     * current_request_params must be non-null as well.
     */
    @Override
    public boolean isValid(Map<String, String> current_request_params) {
        String userId = current_request_params.get("user_id");
        if (TextUtils.isEmpty(userId) || !userId.equals(origRequestParams.get("user_id")))
            return false;
        return true;
    }


    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Case-insensitive match on sectionType that returns the first matching section in list order;
     * null when sectionType is null, when results is null or empty per
     * ObjectsUtils.isNotEmptyList, or when nothing matches.
     */
    public SearchResult getResults(String sectionType) {
        if(sectionType != null && ObjectsUtils.isNotEmptyList(results)) {
            for(SearchResult result: results) {
                if(sectionType.equalsIgnoreCase(result.sectionType)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * results is copied only when non-empty; ArrayList.clone makes a new list holding the same
     * SearchResult objects, so the sections themselves stay shared, as do mFrequentDropsList and
     * origRequestParams.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SearchResultResponse u = (SearchResultResponse) super.clone();
        if(ObjectsUtils.isNotEmptyList(results)) {
            u.results = (ArrayList<SearchResult>) results.clone();
        }
        return u;
    }
}
