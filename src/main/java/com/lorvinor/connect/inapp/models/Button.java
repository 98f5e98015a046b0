/*
 * Gson model for a button, mapping "cta_url" and "title"; it has no setters.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

public class Button {

    @SerializedName("cta_url")
    private String ctaUrl;
    @SerializedName("title")
    private String title;

    public String getCtaUrl() {
        return ctaUrl;
    }

    public String getTitle() {
        return title;
    }
}
