package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the pass landing menu: its text and the action a tap on it takes ("buy", "refer",
 * "register").
 */
public class SharePassMenuItem {
    @SerializedName("text")
    public String text;

    @SerializedName("action")
    public String action;
}
