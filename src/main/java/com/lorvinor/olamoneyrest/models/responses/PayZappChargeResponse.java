/*
 * Outcome of a PayZapp charge, passed between Android components as a Parcelable; the status is
 * one of two enum values, success or failure.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class PayZappChargeResponse implements Parcelable {
    public enum StatusEnum {
        success, failure
    }

    public StatusEnum status;
    public String txnid;
    public String wpayTxnId;
    public String message;
    public long amount;

    /**
     * Reads the fields in the order writeToParcel writes them. The enum comes back as a
     * Serializable and is cast, so a null status stays null.
     */
    protected PayZappChargeResponse(Parcel in) {
        status = (StatusEnum) in.readSerializable();
        txnid = in.readString();
        wpayTxnId = in.readString();
        message = in.readString();
        amount = in.readLong();
    }

    public static final Creator<PayZappChargeResponse> CREATOR = new Creator<PayZappChargeResponse>() {
        @Override
        public PayZappChargeResponse createFromParcel(Parcel in) {
            return new PayZappChargeResponse(in);
        }

        @Override
        public PayZappChargeResponse[] newArray(int size) {
            return new PayZappChargeResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written with writeSerializable, which the constructor's cast relies on;
        // reordering these writes breaks that read.
        dest.writeSerializable(status);
        dest.writeString(txnid);
        dest.writeString(wpayTxnId);
        dest.writeString(message);
        dest.writeLong(amount);
    }
}
