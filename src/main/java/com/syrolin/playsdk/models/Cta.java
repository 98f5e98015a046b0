package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A card's call to action: the link it opens and, while the ad's browser shows it, the page the rider is on.
 */
public class Cta {

    @SerializedName("action_url")
    private String actionUrl;

    @SerializedName("current_url")
    private String currentUrl;

    public String getActionUrl() {
        return actionUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
