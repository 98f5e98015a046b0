/*
 * Header and description text filled by Gson; the @Parcel mark lets the Parceler wrapper parcel
 * both fields.
 */
package yoda.ui.referral.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ApplyReferralCodeModel {
    @SerializedName("desc")
    public String desc;
    @SerializedName("header")
    public String header;
}
