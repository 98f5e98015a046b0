/*
 * Gson-mapped holder for a status, title and message read from same-named JSON keys.
 */
package yoda.ui.profile;

import com.google.gson.annotations.SerializedName;

public class RtfInfo {

    @SerializedName("status")
    public String status;
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;

}
