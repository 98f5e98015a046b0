/*
 * Describes one permission screen parsed from JSON. Title and subtitle are the core fields, while
 * the settings text and the image name are checked only by the stricter validators.
 */
package com.lorvinor.customer.model.permission;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import yoda.utils.ObjectsUtils;

public class PermissionItem implements Validatable {

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("go_to_settings_text")
    public String goToSettingsText;

    @SerializedName("image_name")
    public String imageName;

    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(title)
                && ObjectsUtils.isNotEmpty(subTitle);
    }

    /**
     * Needs all four fields. Each helper re-runs isValid, so the title and subtitle check happens
     * three times but always gives the same answer.
     */
    public boolean isValidItem() {
        return isValid() && isValidGotoSettingsText() && isValidImageName();
    }

    public boolean isValidGotoSettingsText() {
        return isValid() && ObjectsUtils.isNotEmpty(goToSettingsText);
    }

    public boolean isValidImageName() {
        return isValid() && ObjectsUtils.isNotEmpty(imageName);
    }
}
