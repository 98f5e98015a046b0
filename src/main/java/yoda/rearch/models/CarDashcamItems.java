/*
 * Holds an icon, a text and a tag string, each parsed by Gson.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class CarDashcamItems {
    @SerializedName("icon")
    public String icon;
    @SerializedName("text")
    public String text;
    @SerializedName("tag")
    public String tag;
}
