/*
 * Gson-mapped upsell prompt with a header, an icon, a message, action details, string attributes,
 * and optional polling and intervention info.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class UpsellSection {
    @SerializedName("header")
    public String header;

    @SerializedName("iconUrl")
    public String iconUrl;

    /**
     * The JSON key text fills message, and actionUrl fills action, so these Java names differ from
     * the keys on the wire.
     */
    @SerializedName("text")
    public String message;

    @SerializedName("actionType")
    public String actionType;

    @SerializedName("promoType")
    public String promoType;

    @SerializedName("actionText")
    public String actionText;

    @SerializedName("actionUrl")
    public String action;

    public HashMap <String,String> attr;

    @SerializedName("polling_info")
    public StatusPollingDetails statusPolling;

    @SerializedName("intervention_info")
    public InterceptionDetail interceptionInfo;

    /**
     * Holds the url and the int interval read from polling_info.
     */
    public static class StatusPollingDetails {
        public String url;
        public int interval;
    }
}
