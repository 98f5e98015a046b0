/*
 * Holds an icon URL and a text line, mapped from JSON by Gson.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class CarDashcamHeader {
    @SerializedName("icon")
    public String imageUrl;
    @SerializedName("text")
    public String text;
}
