package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Texts of the self-drive intro card in the app configuration.
 */
public class SelfDriveIntroCard {
    @SerializedName("text")
    private String text;

    @SerializedName("sub_text")
    private String subText;

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }
}
