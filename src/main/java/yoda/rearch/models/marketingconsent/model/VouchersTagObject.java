/*
 * Gson-mapped holder for one voucher tag's header, status and status text; the JSON "header" key
 * fills the field named title.
 */
package yoda.rearch.models.marketingconsent.model;

import com.google.gson.annotations.SerializedName;

public class VouchersTagObject {

    @SerializedName("header")
    public String title;

    @SerializedName("status")
    public String status;

    @SerializedName("status_text")
    public String statusText;
}
