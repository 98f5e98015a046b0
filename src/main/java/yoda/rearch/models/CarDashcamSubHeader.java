/*
 * Holds one text string that Gson fills from the JSON key text.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class CarDashcamSubHeader {
    @SerializedName("text")
    public String text;
}
