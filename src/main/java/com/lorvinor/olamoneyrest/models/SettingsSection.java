/*
 * Gson-mapped settings section built on BaseSection. It holds a main button, an array of setting
 * buttons, an icon with overlay text, a help section, sub text and an upsell tile.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class SettingsSection extends BaseSection {

    @SerializedName("btn")
    public NetworkButton mButton;


    /**
     * Gson leaves this array null when the settings key is absent, so callers must not assume it
     * is empty.
     */
    @SerializedName("settings")
    public NetworkButton[] settings;

    @SerializedName("img_url")
    public String icon;

    @SerializedName("icon_overlay_text")
    public String iconText;

    @SerializedName("help_section")
    public QuickActionSection helpSection;

    @SerializedName("sub_text")
    public String subText;

    @SerializedName("upsell_tile")
    public PaymentInstrument.InstrumentTile upSellTile;
}
