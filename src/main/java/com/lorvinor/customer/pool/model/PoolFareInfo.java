/*
 * Holds a fare as two text fields, a unit and a value, and parcels them with the unit first and
 * the value second. The Parcel constructor is the only constructor declared, so within this class
 * an instance is built only from a Parcel, in the same order writeToParcel uses.
 */
package com.lorvinor.customer.pool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PoolFareInfo implements Parcelable {

    private String unit;
    private String value;

    protected PoolFareInfo(Parcel source) {
        unit = source.readString();
        value = source.readString();
    }

    public String getUnit() {
        return unit;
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
        parcel.writeString(unit);
        parcel.writeString(value);
    }

    public static final Creator<PoolFareInfo> CREATOR = new Creator<PoolFareInfo>() {
        @Override
        public PoolFareInfo createFromParcel(Parcel source) {
            return new PoolFareInfo(source);
        }

        @Override
        public PoolFareInfo[] newArray(int size) {
            return new PoolFareInfo[size];
        }
    };
}
