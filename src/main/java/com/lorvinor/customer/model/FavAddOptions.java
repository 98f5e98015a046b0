package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the quick "add favourite" tooltip shows: its flow, tag label, button title and the tag
 * chosen by default.
 */
public class FavAddOptions {

    @SerializedName("flow")
    public String flow;

    @SerializedName("tag_label")
    public String tagLabel;

    @SerializedName("tag_btn_title")
    public String tagBtnTitle;

    @SerializedName("default_tag")
    public String defaultTag;
}
