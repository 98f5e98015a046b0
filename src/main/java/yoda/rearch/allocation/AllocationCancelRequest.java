/*
 * Carries booking cancellation fields; Gson's @SerializedName maps each field to its snake_case
 * JSON key.
 */
package yoda.rearch.allocation;

import com.google.gson.annotations.SerializedName;

public class AllocationCancelRequest {

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("reason")
    public String reason;

    @SerializedName("reason_text")
    public String reasonText;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("user_id")
    public String userId;
}
