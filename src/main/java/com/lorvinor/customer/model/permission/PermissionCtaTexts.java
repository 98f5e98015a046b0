/*
 * Holds the three call-to-action texts for permission prompts, filled from JSON keys by Gson and
 * parcelable through Parceler.
 */
package com.lorvinor.customer.model.permission;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import org.parceler.Parcel;

import yoda.utils.ObjectsUtils;

@Parcel
public class PermissionCtaTexts implements Validatable {

    @SerializedName("turn_on_gps_cta")
    public String turnOnGpsCta;

    @SerializedName("allow_permission_cta")
    public String allowPermissionCta;

    @SerializedName("go_to_settings_cta")
    public String goToSettingsCta;

    @Override
    public boolean isValid() {
        // Valid only when all three texts pass isNotEmpty, so one missing text fails the whole
        // set.
        return ObjectsUtils.isNotEmpty(allowPermissionCta)
                && ObjectsUtils.isNotEmpty(goToSettingsCta)
                && ObjectsUtils.isNotEmpty(turnOnGpsCta);
    }
}
