/*
 * Holds one add-on package's display and state values. Gson fills it from JSON using the
 * SerializedName keys, with text and type using their own names as keys, and Parceler's @Parcel
 * support lets it be parceled through AddOnPackages$$Parcelable.
 */
package com.lorvinor.customer.model.insurance;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import yoda.utils.ObjectsUtils;

@Parcel
public class AddOnPackages {
    @SerializedName("package_id")
    public long packageId;

    @SerializedName("corp_mandatory")
    public boolean isCorpMandatory;

    @SerializedName("show_toggle")
    public boolean showToggle;

    public String text;

    @SerializedName("icon_url")
    public String iconUrl;

    public String type;

    @SerializedName("insurance_applied")
    public boolean insuranceApplied;

    @SerializedName("accept_cta")
    public String acceptCta;

    @SerializedName("sub_text")
    public String subText;

    @SerializedName("default_optin")
    public boolean defaultOptIn;

    @SerializedName("benefits")
    public ConsentImageData.BenefitsData benefits;

    @SerializedName("show_strip")
    public boolean isShowAddOnStrip;

    /**
     * Validity depends on text alone, through ObjectsUtils.isNotEmpty; packageId, type and the
     * flags are not checked.
     */
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(text);
    }
}
