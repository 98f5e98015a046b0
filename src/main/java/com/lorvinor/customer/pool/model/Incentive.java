/*
 * Carries one incentive as two strings, a type and a value, and moves it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the two strings in
 * the same order: type first, then value.
 */
package com.lorvinor.customer.pool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Incentive implements Parcelable {
    private String type;
    private String value;


    protected Incentive(Parcel in) {
        type = in.readString();
        value = in.readString();

    }

    public Incentive(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Leaves both fields null, so both getters then return null.
     */
    public Incentive(){

    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(value);
    }

    /**
     * Rebuilds each instance through the Parcel constructor. PassengerTrackRideIncentive also
     * reads its incentive array through this creator.
     */
    public static final Creator<Incentive> CREATOR = new Creator<Incentive>() {
        @Override
        public Incentive createFromParcel(Parcel in) {
            return new Incentive(in);
        }

        @Override
        public Incentive[] newArray(int size) {
            return new Incentive[size];
        }
    };
}
