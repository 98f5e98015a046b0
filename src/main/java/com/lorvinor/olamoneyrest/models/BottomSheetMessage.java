/*
 * Gson model of a bottom sheet message: an image URL and text lines.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class BottomSheetMessage {
    @SerializedName("img_url")
    public String imgUrl;
    public String[] texts;
}
