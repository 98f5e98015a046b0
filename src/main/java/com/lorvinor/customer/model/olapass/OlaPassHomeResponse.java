package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

/**
 * The pass landing page of a city: the user's passes (or the recommended ones when there are
 * none), the pass types to build one's own, the introduction, and the texts shown when the city
 * has no passes.
 */
public class OlaPassHomeResponse {
    private String header;
    @SerializedName("city_info")
    private CityInfo cityInfo;
    @SerializedName("alert_info")
    private PackagesAlertInfo alertInfo;
    @SerializedName("pass_available")
    private boolean passAvailable;
    @SerializedName("image_base_url")
    private String imageBaseUrl;
    @SerializedName("pass_intro")
    private PassIntro passIntro;
    @SerializedName("pass_types")
    private PassTypesInfo passTypes;
    @SerializedName("recommended_passes")
    private PassesData recommendedPasses;
    @SerializedName("subscribed_passes")
    private PassesData subscribedPasses;
    @SerializedName("no_pass_header")
    private String noPassHeader;
    @SerializedName("no_pass_text")
    private String noPassText;

    public String header() {
        return header;
    }

    public CityInfo cityInfo() {
        return cityInfo;
    }

    public PackagesAlertInfo alertInfo() {
        return alertInfo;
    }

    public boolean passAvailable() {
        return passAvailable;
    }

    public String imageBaseUrl() {
        return imageBaseUrl;
    }

    public PassIntro passIntro() {
        return passIntro;
    }

    public PassTypesInfo passTypes() {
        return passTypes;
    }

    public PassesData recommendedPasses() {
        return recommendedPasses;
    }

    public PassesData subscribedPasses() {
        return subscribedPasses;
    }

    public String noPassHeader() {
        return noPassHeader;
    }

    public String noPassText() {
        return noPassText;
    }
}
