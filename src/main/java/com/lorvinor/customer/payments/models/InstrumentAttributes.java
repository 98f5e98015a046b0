/*
 * Holds one payment instrument's display and card fields as strings and carries them between
 * Android components as a Parcelable. The fields are filled either by Gson from the JSON keys
 * named in the annotations or by the full constructor. writeToParcel and the Parcel constructor
 * handle the same thirteen fields in the same order, which is what lets a parcelled copy come back
 * intact.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InstrumentAttributes implements Parcelable {
    public
    @SerializedName("label")
    String compactLabel;
    public
    @SerializedName("is_expired")
    String isExpired;
    @SerializedName("name_on_card")
    public String nameOnCard;
    @SerializedName("title")
    public String title;
    @SerializedName("mode")
    public String mode;
    @SerializedName("token")
    public String token;
    @SerializedName("exp_mon")
    public String expiry_month;
    @SerializedName("exp_yr")
    public String expiry_year;
    @SerializedName("type")
    public String type;
    @SerializedName("sub_type")
    public String subType;
    @SerializedName("sub_title")
    public String subTitle;

    public
    @SerializedName("mask")
    String mask;

    public
    @SerializedName("brand")
    String brand;

    /**
     * The parameters come in a different order from the fields and from the parcel, with expiry
     * year before month, so callers must pass them positionally in exactly this order.
     */
    public InstrumentAttributes(String title, String subTitle, String type, String mExpiryYr, String mExpiryMon,
        String token, String isExpired, String mode, String mask, String brand, String subType, String nameOnCard, String compactLabel) {
        this.subTitle = subTitle;
        this.expiry_year = mExpiryYr;
        this.expiry_month = mExpiryMon;
        this.type = type;
        this.token = token;
        this.isExpired = isExpired;
        this.mode = mode;
        this.title = title;
        this.mask = mask;
        this.brand = brand;
        this.nameOnCard = nameOnCard;
        this.subType = subType;
        this.compactLabel = compactLabel;

    }

    /**
     * Reads must mirror writeToParcel exactly: adding, removing or moving a field in one without
     * the other shifts every later value into the wrong field.
     */
    protected InstrumentAttributes(Parcel in) {
        subTitle = in.readString();
        expiry_year = in.readString();
        expiry_month = in.readString();
        type = in.readString();
        token = in.readString();
        isExpired = in.readString();
        mode = in.readString();
        title = in.readString();
        mask = in.readString();
        brand = in.readString();
        subType = in.readString();
        nameOnCard = in.readString();
        compactLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads back, and
        // writeString preserves null values.
        dest.writeString(subTitle);
        dest.writeString(expiry_year);
        dest.writeString(expiry_month);
        dest.writeString(type);
        dest.writeString(token);
        dest.writeString(isExpired);
        dest.writeString(mode);
        dest.writeString(title);
        dest.writeString(mask);
        dest.writeString(brand);
        dest.writeString(subType);
        dest.writeString(nameOnCard);
        dest.writeString(compactLabel);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android's unparcelling looks up this static CREATOR field by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<InstrumentAttributes> CREATOR = new Creator<InstrumentAttributes>() {
        @Override
        public InstrumentAttributes createFromParcel(Parcel in) {
            return new InstrumentAttributes(in);
        }

        @Override
        public InstrumentAttributes[] newArray(int size) {
            return new InstrumentAttributes[size];
        }
    };

}
