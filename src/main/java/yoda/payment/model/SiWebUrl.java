/*
 * Holds a web page title and address, filled by Gson.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

public class SiWebUrl {
    @SerializedName("web_title")
    public String webTitle;

    @SerializedName("web_url")
    public String webUrl;

}
