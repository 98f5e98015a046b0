/*
 * Holds one pass as Gson maps it from JSON, with SerializedName giving the JSON key of each field.
 * It adds a status check on top of the fields it inherits.
 */
package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

public class PassModel extends BasePassDetails {

    // Pass status values as sent by the backend
    public final static String ACTIVE = "active";
    public final static String EXPIRING = "expiring";
    public final static String INACTIVE = "inactive";


    @SerializedName("rides_left_details")
    public String ridesLeftDetails;

    @SerializedName("amount")
    public String amount;

    @SerializedName("valid_till")
    public String validTill;

    @SerializedName("rides_left")
    public String ridesLeft;

    @SerializedName("can_toggle_autorenew")
    public boolean canToggleAutoRenew;

    @SerializedName("discounted_amount")
    public String discountAmount;

    @SerializedName("autorenew_enabled")
    public boolean autoRenewEnabled;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("status")
    public String status;

    @SerializedName("validity")
    public String validity;


    /**
     * True only when status equals "active" or "expiring", ignoring case. So "EXPIRING" counts as
     * active, while "inactive" or a null status gives false.
     */
    public boolean isActive() {
        return ACTIVE.equalsIgnoreCase(this.status) || EXPIRING.equalsIgnoreCase(this.status);
    }

}
