/*
 * Gson model holding a browser's Accept header and user agent, which Metadata nests under its
 * browserInfo key.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class BrowserInfo {
    @SerializedName(value = "acceptHeader")
    public String acceptHeader;
    @SerializedName(value = "userAgent")
    public String userAgent;
}
