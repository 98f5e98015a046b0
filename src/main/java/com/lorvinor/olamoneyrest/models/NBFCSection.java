/*
 * Holds a text and an image URL read from image_url.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class NBFCSection {
    public String text;
    @SerializedName("image_url")
    public String imageUrl;

}
