package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The packages of one pass type in a city, grouped (e.g. by kilometres), with the group shown
 * first; when buying is off (ctaEnabled false) the alert says why.
 */
public class PassPackageResponse {
    public String title;
    public List<PackageGroup> packages;
    @SerializedName("default_km_varient")
    public String defaultKmVarient;
    @SerializedName("cta_enabled")
    public boolean ctaEnabled;
    @SerializedName("alert_info")
    public PackagesAlertInfo alertInfo;
}
