/*
 * Gson-mapped server message carrying a header, a text and a code; the JSON field "message" maps
 * to text.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class ServerMessage implements Validatable {

    @SerializedName("header")
    private String header;

    @SerializedName("message")
    private String text;

    @SerializedName("code")
    private String code;

    /**
     * Leaves header null; only deserialization fills it.
     */
    public ServerMessage(String text, String code) {
        this.text = text;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    /**
     * Valid whenever the code is non-empty, whatever the text or header hold.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(getCode());
    }
}
