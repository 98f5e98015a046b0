/*
 * Holds the first-launch permission screen content parsed from JSON: a title, a subtitle and a
 * list of bullet-point strings.
 */
package com.lorvinor.customer.model.permission;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.List;

import yoda.utils.ObjectsUtils;

public class PermissionFirstLaunchItem implements Validatable {

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("permissions_bullet_point")
    public List<String> permissionBulletPoints;

    @Override
    public boolean isValid() {
        // Requires the title, the subtitle and a non-empty bullet list; if any of them is missing,
        // the item is invalid.
        return ObjectsUtils.isNotEmpty(title)
                && ObjectsUtils.isNotEmpty(subTitle)
                && ObjectsUtils.isNotEmptyList(permissionBulletPoints);
    }
}
