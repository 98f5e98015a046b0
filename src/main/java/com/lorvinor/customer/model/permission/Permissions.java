/*
 * Groups the permission screen contents from one JSON payload and decides whether the whole set is
 * usable. isValid applies a different PermissionItem check to each screen, so a payload passes
 * only when every checked screen carries the fields that check demands.
 */
package com.lorvinor.customer.model.permission;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

public class Permissions implements Validatable {

    @SerializedName("image_base_url")
    public String imageBaseUrl;

    @SerializedName("first_launch")
    public PermissionFirstLaunchItem firstLaunch;

    @SerializedName("location")
    public PermissionItem location;

    @SerializedName("phone")
    public PermissionItem phone;

    @SerializedName("location_phone")
    public PermissionItem locationPhone;

    @SerializedName("sms_phone_offline")
    public PermissionItem smsPhoneOffline;

    @SerializedName("phone_offline")
    public PermissionItem phoneOffline;

    @SerializedName("sms_offline")
    public PermissionItem smsOffline;

    @SerializedName("low_gps")
    public PermissionItem lowGPS;

    @SerializedName("gps")
    public PermissionItem gps;

    @SerializedName("location_optional")
    public PermissionItem locationOptional;

    @SerializedName("cta_texts")
    public PermissionCtaTexts ctaTexts;

    @Override
    public boolean isValid() {
        // Each null test comes before its call, so && short-circuits before a null item is
        // touched. location, phone and locationPhone need all four fields; the three offline items
        // need settings text; gps, lowGPS and locationOptional need an image name; imageBaseUrl is
        // not checked.
        if (location != null && location.isValidItem()
                && phone != null && phone.isValidItem()
                && locationPhone != null && locationPhone.isValidItem()
                && smsPhoneOffline != null && smsPhoneOffline.isValidGotoSettingsText()
                && phoneOffline != null && phoneOffline.isValidGotoSettingsText()
                && smsOffline != null && smsOffline.isValidGotoSettingsText()
                && gps != null && gps.isValidImageName()
                && firstLaunch != null && firstLaunch.isValid()
                && lowGPS != null && lowGPS.isValidImageName()
                && locationOptional != null && locationOptional.isValidImageName()
                && ctaTexts != null && ctaTexts.isValid()) {
            return true;
        }
        return false;
    }
}
