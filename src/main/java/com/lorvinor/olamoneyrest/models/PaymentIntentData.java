/*
 * Holds the result of a payment intent (status, header, message, transaction id and an optional
 * follow-up NetworkAction) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same five fields in the same order,
 * because a Parcel stores values by position, not by name.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentIntentData implements Parcelable {
    public String status;
    public String header;
    public String message;
    public String transactionId;
    /**
     * The public constructor leaves this null; writeParcelable and readParcelable carry a null
     * value across unchanged.
     */
    public NetworkAction nextAction;

    public PaymentIntentData(String status, String header, String message, String transactionId) {
        this.status = status;
        this.header = header;
        this.message = message;
        this.transactionId = transactionId;
    }

    public static final Creator<PaymentIntentData> CREATOR = new Creator<PaymentIntentData>() {
        @Override
        public PaymentIntentData createFromParcel(Parcel in) {
            return new PaymentIntentData(in);
        }

        @Override
        public PaymentIntentData[] newArray(int size) {
            return new PaymentIntentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(header);
        dest.writeString(message);
        dest.writeString(transactionId);
        dest.writeParcelable(nextAction, flags);
    }
    protected PaymentIntentData(Parcel in) {
        this.status = in.readString();
        this.header = in.readString();
        this.message = in.readString();
        this.transactionId = in.readString();
        // NetworkAction's class loader is passed so that the nested Parcelable type can be
        // resolved while unparcelling.
        this.nextAction = in.readParcelable(NetworkAction.class.getClassLoader());
    }
}
