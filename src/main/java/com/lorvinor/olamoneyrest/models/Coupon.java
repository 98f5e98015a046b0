/*
 * Describes a coupon that Gson reads from JSON and that is passed between Android components as a
 * Parcelable. A Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. CREATOR is the hook Android uses to rebuild instances.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Coupon implements Parcelable{

    public String code;

    public String description;

    public String name;

    /**
     * Bound to the JSON key display_name rather than to the field name.
     */
    @SerializedName("display_name")
    public String displayName;

    public String mode;

    public String imageName;

    public String startDate;

    public ArrayList<String> tnc;

    public String cta;

    @SerializedName("ctalink")
    public String ctaLink;

    public String address;

    public String distance;

    public String distanceMetric;

    public long expiry;

    public String couponType;

    public String shortAddress;

    public String imagePath;

    /**
     * Required by Parcelable. createFromParcel hands off to the Parcel constructor, and newArray
     * allocates a typed array of null entries.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel parcel) {
            return new Coupon(parcel);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 17 fields in a fixed order, with tnc as a string list and expiry as a long. A new
     * field must go in here and in the Parcel constructor at the same position, or every later
     * read is shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(description);
        parcel.writeString(name);
        parcel.writeString(displayName);
        parcel.writeString(mode);
        parcel.writeString(imageName);
        parcel.writeString(startDate);
        parcel.writeStringList(tnc);
        parcel.writeString(cta);
        parcel.writeString(ctaLink);
        parcel.writeString(address);
        parcel.writeString(distance);
        parcel.writeString(distanceMetric);
        parcel.writeLong(expiry);
        parcel.writeString(couponType);
        parcel.writeString(shortAddress);
        parcel.writeString(imagePath);

    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. createStringArrayList
     * rebuilds tnc and gives null when a null list was written.
     */
    protected Coupon(Parcel in) {
        code = in.readString();
        description = in.readString();
        name = in.readString();
        displayName = in.readString();
        mode = in.readString();
        imageName = in.readString();
        startDate = in.readString();
        tnc = in.createStringArrayList();
        cta = in.readString();
        ctaLink = in.readString();
        address = in.readString();
        distance = in.readString();
        distanceMetric = in.readString();
        expiry = in.readLong();
        couponType = in.readString();
        shortAddress = in.readString();
        imagePath = in.readString();
    }

    /**
     * for android deserialization
     */
    public Coupon() {

    }
}
