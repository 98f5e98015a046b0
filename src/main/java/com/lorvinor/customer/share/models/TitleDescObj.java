/*
 * Holds a title, a subtitle and a list of bullet strings, which Gson fills from the title,
 * sub_title and bullet_points keys.
 */
package com.lorvinor.customer.share.models;

import java.util.ArrayList;

public class TitleDescObj {

    @com.google.gson.annotations.SerializedName("title")
    public String title;

    @com.google.gson.annotations.SerializedName("sub_title")
    public String subTitle;

    @com.google.gson.annotations.SerializedName("bullet_points")
    public ArrayList<String> bulletPoints;
}
