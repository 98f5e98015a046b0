/*
 * Holds two display strings that Gson fills from JSON keys join_select_text and
 * join_select_sub_text.
 */
package yoda.booking.model;

import com.google.gson.annotations.SerializedName;

public class SelectDQDetails {
    @SerializedName("join_select_text")
    public String joinSelectText;
    @SerializedName("join_select_sub_text")
    public String joinSelectSubText;
}
