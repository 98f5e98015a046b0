/*
 * Reply to an SOS request: status, header, text and reason, plus call-to-action text, icon URL and
 * request type. Fields without @SerializedName map by their own names, while cta_text and icon_url
 * are mapped to camel-case fields. Every field is private with a getter and setter pair, so
 * callers can also build or adjust one by hand.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class SosResponse {

    private String header;
    private String reason;


    private String status;
    private String text;

    @SerializedName("cta_text")
    private String ctaText;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * The field keeps the underscore name, so its accessors are getRequest_type and
     * setRequest_type.
     */
    @SerializedName("request_type")
    private String request_type;


    public String getCtaText() {
        return ctaText;
    }

    public String getHeader() {
        return header;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getReason() {
        return reason;
    }

    public String getRequest_type() {
        return request_type;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }
}
