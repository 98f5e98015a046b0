/*
 * Gson model for one validity window, reading the "from" and "to" values as strings.
 */
package com.lorvinor.connect.inapp.models;

import com.google.gson.annotations.SerializedName;

public class Validity {
    @SerializedName("from")
    public String from;

    @SerializedName("to")
    public String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
