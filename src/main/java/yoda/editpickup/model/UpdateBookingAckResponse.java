/*
 * Gson model of the acknowledgement to a booking update request, carrying status, header and text
 * strings plus request_status and request_id.
 */
package yoda.editpickup.model;

import com.google.gson.annotations.SerializedName;

public class UpdateBookingAckResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("header")
    public String header;
    @SerializedName("text")
    public String text;
    @SerializedName("request_status")
    public String requestStatus;
    @SerializedName("request_id")
    public String requestId;
}
