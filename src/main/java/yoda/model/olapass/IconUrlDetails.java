/*
 * Carries an icon URL, a label and a discount value, filled from JSON by Gson.
 */
package yoda.model.olapass;

import com.google.gson.annotations.SerializedName;

public class IconUrlDetails {

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("text")
    public String text;


    @SerializedName("discount_value")
    public String discountValue;
}
