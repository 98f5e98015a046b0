/*
 * Carries the fields of one JSON poll response for Gson to fill. Each field reads the key named in
 * its SerializedName, so Java names may differ from the wire. Keys the JSON omits leave the field
 * at its default of null, zero or false.
 */
package yoda.ui.login.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.AuthTokenSession;

import yoda.login.ReactivateInfo;
import yoda.ui.profile.RtfInfo;

public class IvrPollResponse {
    @SerializedName("status")
    public String status;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("ext_user_id")
    public String extUserId;
    @SerializedName("referral_code")
    public String referralCode;
    @SerializedName("dialing_code")
    public String dialingCode;
    /**
     * The wire key is "num", not a name that matches the field.
     */
    @SerializedName("num")
    public String phoneNumber;
    @SerializedName("email_id")
    public String emailAddress;
    @SerializedName("balance")
    public int balance;
    @SerializedName("name")
    public String name;
    @SerializedName("location_mandatory")
    public boolean locationMandatory;
    @SerializedName("deviceid_mandatory")
    public boolean deviceIdMandatory;
    @SerializedName("session")
    public AuthTokenSession session;
    @SerializedName("auth_key")
    public String authKey;
    @SerializedName("reactivate_info")
    public ReactivateInfo reactivateInfo;
    /**
     * Filled as an RtfInfo, whose three strings come from their own annotated keys.
     */
    @SerializedName("rtf_info")
    public RtfInfo rtfInfo;
    @SerializedName("payment_partner_id")
    public String paymentPartnerId;

    @SerializedName("is_banned")
    public boolean isBanned;
}
