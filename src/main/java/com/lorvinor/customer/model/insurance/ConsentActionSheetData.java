/*
 * Carries the texts, terms link, image data, opt-in default and package id for a consent action
 * sheet. Gson fills it from the SerializedName keys; the key type lands in mAddOnType, and title
 * has no annotation, so its key is title. @Parcel makes it parcelable.
 */
package com.lorvinor.customer.model.insurance;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ConsentActionSheetData {

    /**
     * Nested object read from the image_url_text key and parceled through
     * ConsentImageData$$Parcelable.
     */
    @SerializedName("image_url_text")
    public ConsentImageData consentImageData;

    @SerializedName("benefits_text")
    public String benefitsText;

    @SerializedName("type")
    public String mAddOnType;

    @SerializedName("terms_text")
    public String termsText;

    @SerializedName("terms_url")
    public String termsUrl;

    @SerializedName("consent_text")
    public String consentText;

    public String title;

    @SerializedName("ignore_text")
    public String ignoreText;

    @SerializedName("accept_text")
    public String acceptText;

    @SerializedName("failure_text")
    public String failureText;

    @SerializedName("opt_in_cta_text")
    public String optInCtaText;

    @SerializedName("opt_out_cta_text")
    public String optOutCtaText;

    @SerializedName("url_cta")
    public String termsUrlCta;

    @SerializedName("default_opt_in")
    public boolean defaultOptIn;

    @SerializedName("package_id")
    public long packageId;
}
