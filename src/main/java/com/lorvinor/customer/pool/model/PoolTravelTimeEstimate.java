/*
 * Holds a travel-time range as three strings, min, max and unit, and parcels them in that order.
 * The Parcel constructor reads them back in the same order.
 */
package com.lorvinor.customer.pool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PoolTravelTimeEstimate implements Parcelable {

    private String min;
    private String max;
    private String unit;

    /**
     * All three reads are readString, so if the order here ever differs from writeToParcel,
     * nothing fails. Each value simply lands in the wrong field, for example min and max swapped.
     */
    protected PoolTravelTimeEstimate(Parcel source) {
        min = source.readString();
        max = source.readString();
        unit = source.readString();
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(min);
        parcel.writeString(max);
        parcel.writeString(unit);
    }

    public static final Creator<PoolTravelTimeEstimate> CREATOR = new Creator<PoolTravelTimeEstimate>() {
        @Override
        public PoolTravelTimeEstimate createFromParcel(Parcel source) {
            return new PoolTravelTimeEstimate(source);
        }

        @Override
        public PoolTravelTimeEstimate[] newArray(int size) {
            return new PoolTravelTimeEstimate[size];
        }
    };
}
