/*
 * Gson model of an upsell tile with an icon, texts, a background colour, a button action and
 * string attributes.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class OMUpsellTile {

    /**
     * Read from JSON key "icon" but kept as imageUrl.
     */
    @SerializedName("icon")
    public String imageUrl;

    public String header;

    public String text;

    @SerializedName("bg_color")
    public String cardColor;

    @SerializedName("action")
    public NetworkButton action;

    public String footer;

    @SerializedName("tile_attr")
    private HashMap<String, String> attr;
}
