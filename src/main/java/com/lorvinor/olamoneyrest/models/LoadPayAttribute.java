/*
 * Carries an amount and a message as strings, and can be passed through an Android Parcel.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadPayAttribute implements Parcelable{
    public String amount;
    public String message;

    public LoadPayAttribute(String amount, String message) {
        this.amount = amount;
        this.message = message;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads amount first and then
        // message.
        dest.writeString(this.amount);
        dest.writeString(this.message);
    }

    /**
     * Called by CREATOR to rebuild an instance from a parcel, reading fields in the same order
     * writeToParcel wrote them.
     */
    protected LoadPayAttribute(Parcel in) {
        this.amount = in.readString();
        this.message = in.readString();
    }

    /**
     * Required by Parcelable. newArray only allocates an array of the given size, with every slot
     * null.
     */
    public static final Parcelable.Creator<LoadPayAttribute> CREATOR = new Parcelable.Creator<LoadPayAttribute>() {
        @Override
        public LoadPayAttribute createFromParcel(Parcel source) {
            return new LoadPayAttribute(source);
        }

        @Override
        public LoadPayAttribute[] newArray(int size) {
            return new LoadPayAttribute[size];
        }
    };
}
