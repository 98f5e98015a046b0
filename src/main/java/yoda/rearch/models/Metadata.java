/*
 * Wraps BrowserInfo under the JSON key browserInfo and is used as PendingPaymentRequest's metadata
 * object.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class Metadata {
    @SerializedName(value = "browserInfo")
    public BrowserInfo browserInfo;
}
