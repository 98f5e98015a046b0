/*
 * Gson model of an error: display texts and button labels, a message id code, a force-logout flag,
 * HTTP status, reason, status and error code.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;

public class RentalsErrorCodes {

    public String text;
    public String header;

    @SerializedName(value = "cta_text")
    public String ctaText;

    @SerializedName(value = "error_btn_text")
    public String buttonText;

    @SerializedName(value = "message_id_code")
    public String msgIDCode;

    /**
     * Primitive, so it reads false when the force_logout key is absent.
     */
    @SerializedName(value = "force_logout")
    public boolean forceLogout;

    public int httpStatusCode;
    public String reason;
    public String status;

    @SerializedName(value = "error_code")
    public String errorCode;
}
