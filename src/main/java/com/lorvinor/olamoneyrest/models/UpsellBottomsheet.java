/*
 * Gson-mapped bottom sheet content: header, sub header, image URL, call-to-action text, an array
 * of BottomSheetMessage entries, and terms and know-more URLs.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class UpsellBottomsheet {
    public String header;

    @SerializedName("sub_header")
    public String subHeader;

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("cta_text")
    public String ctaText;

    public BottomSheetMessage[] messages;

    @SerializedName("tnc_url")
    public String tncUrl;

    @SerializedName("know_more_url")
    public String knowMoreUrl;
}
