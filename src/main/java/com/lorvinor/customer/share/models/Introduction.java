package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Intro screens plus call-to-action text. The JSON key tnc_link maps to ctaLink.
 */
public class Introduction {
    @SerializedName("screens")
    public ArrayList<TitleDescObj> screens ;
    @SerializedName("cta_text")
    public String ctaText;
    @SerializedName("tnc_link")
    public String ctaLink;
}
