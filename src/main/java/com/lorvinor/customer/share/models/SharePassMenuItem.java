package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the share pass home's menu: its text and the action a tap takes ("buy", "refer",
 * "register_pass"...).
 */
public class SharePassMenuItem {

    @SerializedName("text")
    public String text;

    @SerializedName("action")
    public String action;
}
