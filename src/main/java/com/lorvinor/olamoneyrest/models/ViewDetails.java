/*
 * Maps JSON "header_text" to largeText, "value" to text and "text" to header, so each field name
 * differs from its key.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class ViewDetails {

    @SerializedName("header_text") public String largeText;

    @SerializedName("value") public String text;

    @SerializedName("text") public String header;

}
