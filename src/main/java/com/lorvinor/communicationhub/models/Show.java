/*
 * Gson model for one validity window, with "from" and "to" as longs.
 */
package com.lorvinor.communicationhub.models;

import com.google.gson.annotations.SerializedName;

public class Show {
    @SerializedName("to")
    public long validTo;
    @SerializedName("from")
    public long validFrom;
}
