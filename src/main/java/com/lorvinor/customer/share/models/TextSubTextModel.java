/*
 * Gson model of a text pair: a title and a paragraph.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

public class TextSubTextModel {

    @SerializedName("para")
    public String para;

    @SerializedName("title")
    public String title;

}
