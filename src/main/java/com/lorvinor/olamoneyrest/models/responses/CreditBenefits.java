/*
 * Describes one benefit row with a title, icon, title colour and action; the inner action holds a
 * type and a link, each read from a JSON key of the same name.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreditBenefits {
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String icon;
    @SerializedName("action")
    public action action;
    @SerializedName("titleColor")
    public String titleColor;

    public class action{
        @SerializedName("type")
        public String type;
        @SerializedName("link")
        public String link;
    }
}
