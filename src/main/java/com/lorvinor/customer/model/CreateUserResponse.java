/*
 * Gson target for a create-user reply: profile fields, referral and credit data, a session object,
 * a gamification payload, onboarding flags such as next screen and verification flow, payment
 * partner ids and currency. isValid accepts any reply whose status is non-empty, whatever the
 * other fields hold.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;
import yoda.utils.ObjectsUtils;

public class CreateUserResponse implements Validatable{

    @SerializedName("gamification_launch_payload") public GamificationPayloadCreateUser gamificationPayload;
    @SerializedName("credit_gained") public String creditGained;
    public String city;
    public String email;
    public String name;
    public String mobile;
    public String text;
    public String reason;
    @SerializedName("referrer_type") public String referralType;
    @SerializedName("referralCode") public String referralCode;
    public boolean verified;
    @SerializedName("request_type") public String requestType;
    @SerializedName("session") public AuthTokenSession authTokenSession;
    public String status;
    public String type;
    public String header;
    @SerializedName("ola_money_balance") public float olaMoneyBalance;
    /**
     * Boxed Boolean, unlike the primitive flags, so a missing key leaves null rather than false,
     * and unboxing it directly would then throw.
     */
    @SerializedName("location_mandatory") public Boolean locationMandatory;
    @SerializedName("deviceid_mandatory") public Boolean deviceIdMandatory;
    @SerializedName("dialing_code") public String dialingCode;
    @SerializedName("next_screen") public String nextScreen;
    @SerializedName("payment_partner_id") public String paymentPartnerId;
    @SerializedName("ext_user_id") public String extUserId;
    @SerializedName("warning_text") public String warningText;
    @SerializedName("warning_sub_text") public String warningSubText;
    @SerializedName("verification_flow") public boolean verificationFlow;
    @SerializedName("show_payment_card") public boolean showFeedPaymentCard;
    /**
     * Bound to the JSON key skip_add_payment_screen despite the Java name.
     */
    @SerializedName("skip_add_payment_screen") public boolean fetchInstrumentList;
    @SerializedName("user_id") public String userId;
    @SerializedName("verification_id") public String verificationId;
    @SerializedName("currency_code") public String currencyCode;

   /**
    * Only status is checked, so a reply with a status but no session or user id still counts as
    * valid.
    */
   @Override
   public boolean isValid(){
       if(ObjectsUtils.isNotEmpty((status))) return true;
       return false;
   }
}
