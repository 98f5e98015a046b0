/*
 * Holds a multi-image feed card: a list of image URLs plus the subtitle, web view, icon and
 * right-icon URLs, each null when absent.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CampaignMultiImagesProFeed {
    @SerializedName("image_urls")
    public ArrayList<String> imageUrls;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("webview_url")
    public String webViewUrl;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("right_icon_url")
    public String rightIconUrl;
}
