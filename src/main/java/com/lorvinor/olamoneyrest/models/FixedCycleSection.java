/*
 * Gson model of a section with CTA text, info text, a web-page URL, free-form attributes, and a
 * side-line colour string that is turned into a colour int on request.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.ColorRes;

import java.util.HashMap;

public class FixedCycleSection extends BaseSection {
    @SerializedName("cta_text")
    public String ctaText;

    @SerializedName("info_text")
    public String informationText;

    @SerializedName("url")
    public String webviewUrl;

    @SerializedName("line_color")
    private String sideLineColor;

    @SerializedName("attributes")
    public HashMap<String, String> attributes;

    /**
     * colorResId holds a colour int, not a resource id. It starts as the default line colour and
     * is replaced only when the string is non-empty and Color.parseColor accepts it: "#FF0000"
     * gives red, while "red-ish" throws and the default is returned.
     */
    public int getSideLineColor(Context context) {
        int colorResId = ContextCompat.getColor(context, ColorRes.defaultLineColor);
        try {
            if (!TextUtils.isEmpty(sideLineColor)) {
                colorResId = Color.parseColor(sideLineColor);
            }
        } catch (IllegalArgumentException e) {
            // Do nothing use default
        }
        return colorResId;
    }
}
