/*
 * Pairs a message string with an array of Incentive objects and parcels both. The array goes
 * element by element through Incentive's own writeToParcel and CREATOR, so the two classes must
 * keep a matching layout.
 */
package com.lorvinor.customer.pool.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassengerTrackRideIncentive implements Parcelable{

    private String message;
    private Incentive[] incentive;

    public PassengerTrackRideIncentive() {
    }

    protected PassengerTrackRideIncentive(Parcel in) {
        message = in.readString();
        // createTypedArray expects the length-prefixed layout that writeTypedArray produces. A
        // null array written on the other side comes back here as null, not as an empty array.
        incentive = in.createTypedArray(Incentive.CREATOR);
    }

    public String getMessage() {
        return message;
    }

    public Incentive[] getIncentive() {
        return incentive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeTypedArray(incentive, i);
    }

    public static final Creator<PassengerTrackRideIncentive> CREATOR = new Creator<PassengerTrackRideIncentive>() {
        @Override
        public PassengerTrackRideIncentive createFromParcel(Parcel in) {
            return new PassengerTrackRideIncentive(in);
        }

        @Override
        public PassengerTrackRideIncentive[] newArray(int size) {
            return new PassengerTrackRideIncentive[size];
        }
    };

}
