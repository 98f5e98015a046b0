/*
 * Holds bill fetch parameters and can be passed through an Android Parcel. writeToParcel and the
 * Parcel constructor handle the six fields in the same order, and CREATOR rebuilds an instance
 * from that stream.
 */
package com.lorvinor.olamoneyrest.models.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.models.KeyValue;

import java.util.List;

public class FetchBillRequest implements Parcelable {

    public String deviceType;

    public String deviceNumber;

    public String operatorId;

    public boolean isBBPSTransaction;

    public String amountToBePaid;

    public List<KeyValue> SubscriptionDetails;

    public FetchBillRequest() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor, because Parcel values carry
        // no names; swapping two string writes would swap their values.
        parcel.writeString(this.deviceType);
        parcel.writeString(this.deviceNumber);
        parcel.writeString(this.operatorId);
        // A boolean is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (this.isBBPSTransaction ? 1 : 0));
        parcel.writeString(this.amountToBePaid);
        // A null list is written as length -1 and read back as null.
        parcel.writeTypedList(this.SubscriptionDetails);
    }

    public static final Parcelable.Creator<FetchBillRequest> CREATOR =
            new Parcelable.Creator<FetchBillRequest>() {
                @Override
                public FetchBillRequest createFromParcel(Parcel source) {
                    return new FetchBillRequest(source);
                }

                @Override
                public FetchBillRequest[] newArray(int size) {
                    return new FetchBillRequest[size];
                }
            };

    protected FetchBillRequest(Parcel in) {
        this.deviceType = in.readString();
        this.deviceNumber = in.readString();
        this.operatorId = in.readString();
        // Any non-zero byte reads as true.
        this.isBBPSTransaction = in.readByte() != 0;
        this.amountToBePaid = in.readString();
        this.SubscriptionDetails = in.createTypedArrayList(KeyValue.CREATOR);
    }


}
