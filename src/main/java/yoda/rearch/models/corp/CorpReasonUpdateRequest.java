/*
 * Carries a booking's corporate ride reason, expense code and comment together with corp, user,
 * source and booking identifiers; Gson writes each field under the snake-case key in its
 * annotation.
 */
package yoda.rearch.models.corp;

import com.google.gson.annotations.SerializedName;

public class CorpReasonUpdateRequest {
    @SerializedName("corp_ride_reasons")
    public String corpRideReasons;
    @SerializedName("corp_expense_code")
    public String corpExpenseCode;
    @SerializedName("corp_ride_comment")
    public String corpRideComment;
    @SerializedName("corp_id")
    public String corpId;
    @SerializedName("source")
    public String source;
    @SerializedName("booking_id")
    public String bookingId;
    @SerializedName("corp_type")
    public String corpType;
    @SerializedName("user_id")
    public String userId;
}
