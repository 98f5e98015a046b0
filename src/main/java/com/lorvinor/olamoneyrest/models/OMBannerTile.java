/*
 * Gson model of a banner tile: its texts, image, colour, and an action type with string
 * attributes.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class OMBannerTile {
    @SerializedName("action_type")
    public String actionType;

    @SerializedName("action_attr")
    public HashMap<String, String> attr;

    @SerializedName("card_color")
    public String cardColor;

    public String bannerName;

    public String header;

    public String message;

    @SerializedName("tnc_text")
    public String tncText;

    @SerializedName("img_url")
    public String imageUrl;

    public String action;

    /**
     * Sets only the display fields. actionType, attr, cardColor and action stay null until Gson or
     * a caller fills them.
     */
    public OMBannerTile(String bannerName, String header, String message, String tncText, String imageUrl) {
        this.bannerName = bannerName;
        this.header = header;
        this.message = message;
        this.tncText = tncText;
        this.imageUrl = imageUrl;
    }
}
