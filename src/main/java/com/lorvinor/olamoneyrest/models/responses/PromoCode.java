/*
 * Promo code with a description and a long expiry value, passed between Android components as a
 * Parcelable.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoCode implements Parcelable {
    public String code;
    public String description;
    public long expiry;

    /**
     * The only constructor reads a Parcel, field by field in the order writeToParcel writes them.
     * Changing one side alone corrupts every later field.
     */
    protected PromoCode(Parcel in) {
        code = in.readString();
        description = in.readString();
        expiry = in.readLong();
    }

    public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {
        @Override
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        @Override
        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeLong(expiry);
    }
}
