/*
 * Reply to a drop location update: reason and the content header and text are public, while
 * status, text, header and note are private.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

public class UpdateDropLocationResponse {

    @SerializedName("reason")
    public String reason;
    @SerializedName("content_header")
    public String contentHeader;
    @SerializedName("content_text")
    public String contentText;

    /**
     * Mapped by field name and exposed through getters only, so these four come only from parsing.
     */
    private String status;
    private String text;
    private String header;
    private String note;


    public String getHeader() {
        return header;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

}
