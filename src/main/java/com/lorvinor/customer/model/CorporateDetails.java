/*
 * Gson target for a corporate account's settings: verification and user flags, identifiers,
 * payment, expense and reason modes, balance display, ride reasons and ride-comment rules. All
 * fields are public and read directly, with no getters or logic.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CorporateDetails {

    @SerializedName("is_corp_verified")  public boolean  isCorpVerified;
    @SerializedName("corp_id")           public String   corpId;
    @SerializedName("corp_type")         public String   corpType;
    @SerializedName("corp_email_id")     public String   corpEmailId;
    @SerializedName("corp_profile_name") public String   corpProfileName;
    @SerializedName("corp_payment_mode") public String   corpPaymentMode;
    /**
     * The Java name differs from the JSON key; Gson binds by the SerializedName value
     * corp_expense_mode, so renaming the field leaves parsing unchanged but editing the annotation
     * does not.
     */
    @SerializedName("corp_expense_mode") public String   corpExpenseCodeMode;
    @SerializedName("corp_balance")      public String   corpBalance;
    @SerializedName("corp_bal_text")     public String   corpBalanceText;
    /**
     * Primitive booleans in this class become false when their key is missing from the JSON.
     */
    @SerializedName("show_corp_bal")     public boolean  isCorpBalanceShown;
    @SerializedName("corp_reason_mode")  public String   corpReasonMode; // Get the reason from user or not
    @SerializedName("corp_ride_reasons") public List<String> corpRideReasons; // Reasons list
    @SerializedName("is_corp_user")      public boolean isCorpUser; //This says whether the account is of corporate or not.
    @SerializedName("ride_comments_mandatory") public boolean isRideCommentsMandatory;
    @SerializedName("ride_comment_hint_text")  public String rideCommentHintText;

}
