/*
 * Describes one campaign button: id and title use their field names as JSON keys, the rest use
 * their annotations, and post_params maps to a nested PostCallParams object.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.annotations.SerializedName;

public class CampaignButton {
    public String id;
    public String title;
    @SerializedName("cta_url")
    public String ctaUrl;
    @SerializedName("cta_redirection")
    public String ctaRedirection;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("http_method")
    public String httpMethod;
    @SerializedName("toolbar_title")
    public String toolbarTitle;
    @SerializedName("post_params")
    public PostCallParams postCallParams;
}
