/*
 * Carries a campaign's colours and theme images as strings exactly as sent, with no parsing here.
 * The JSON keys are short role names, so "title" fills titleColor and "cta" fills ctaColor, while
 * gradient_start and gradient_end give the gradient ends.
 */
package com.lorvinor.customer.model.communication_hub;

import com.google.gson.annotations.SerializedName;

public class ColorTheme {
    @SerializedName("background")
    public String backgroundColor;

    @SerializedName("title")
    public String titleColor;

    @SerializedName("description")
    public String descriptionColor;

    @SerializedName("cta")
    public String ctaColor;

    @SerializedName("progress_icon_url")
    public String progressIconImageUrl;

    @SerializedName("progress_bar_color")
    public String progressBarColor;

    @SerializedName("web_image_url")
    public String webImageUrl;

    @SerializedName("gradient_start")
    public String gradientStartColor;

    @SerializedName("gradient_end")
    public String gradientEndColor;
}
