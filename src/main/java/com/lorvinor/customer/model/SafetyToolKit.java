/*
 * Header and web URL for the safety toolkit, read by Gson from header and web_url, with setters
 * that let code fill or replace them after parsing.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class SafetyToolKit {

    @SerializedName(value = "header")
    private String header;
    @SerializedName(value = "web_url")
    private String webUrl;

    public String getHeader() {
        return header;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
