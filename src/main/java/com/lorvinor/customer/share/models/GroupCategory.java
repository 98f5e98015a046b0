package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

/**
 * A share group of a group type (a company, a college...): its name, the label shown and its image.
 */
public class GroupCategory {

    @SerializedName("category")
    private String category;

    @SerializedName("category_label")
    private String categoryLabel;

    @SerializedName("image")
    private String image;

    public String getCategory() {
        return category;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public String getImage() {
        return image;
    }
}
