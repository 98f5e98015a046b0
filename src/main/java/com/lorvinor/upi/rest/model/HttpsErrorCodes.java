/*
 * Gson target for the JSON error body of a failed request, filled by Utils.parseErrorCodes;
 * getText is the message that Utils.getErrorMessage returns. The first five fields are private
 * with getters only, so callers can read them but only Gson, through reflection, fills them.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class HttpsErrorCodes {

    private String header;

    @SerializedName("message_id_code")
    private String msgIDCode;

    private String reason;

    private String text;

    @SerializedName("force_logout")
    private boolean forceLogout;

    public String getHeader() {
        return header;
    }

    public String getMsgIDCode() {
        return msgIDCode;
    }

    public String getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    @SerializedName("cross_sell_category_id")
    public String crossSellCategoryId;

    @SerializedName("cross_sell_category_name")
    public String crossSellCategoryName;

    @SerializedName("instrument_type")
    public String instrumentType;

    @SerializedName("join_select_text")
    public String joinSelectText;

    @SerializedName("cross_sell_button_text")
    public String crossSellText;

}
