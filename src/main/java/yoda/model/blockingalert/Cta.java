/*
 * Gson-mapped pair of button text and an action string.
 */
package yoda.model.blockingalert;

import com.google.gson.annotations.SerializedName;

public class Cta {
    @SerializedName("text") public String text;
    @SerializedName("action") public String action;
}
