/*
 * Parcelable detail block that Transaction parcels inside itself. It carries the amount, status,
 * creation time, parties, operator and service fields, image paths and free-form text.
 * writeToParcel and the Parcel constructor handle nineteen strings, one double and one long in the
 * same sequence. Parcel values carry no names, so adding, removing or reordering a field on only
 * one side shifts every later read.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionsDetails implements Parcelable {
    public String childTransaction;
    public double amount;
    public String status;
    public String merchant;
    public String comments;
    public long createdAt;
    public String imagePath;
    public String imagesBasePath;
    public String initiator;
    public String acceptor;
    public String uniqueBillId;
    public String serviceAccountId;
    public String operatorId;
    public String operatorTransactionId;
    public String transactionId;
    public String displayMessage;
    public String operatorType;
    public String operator;
    public String operatorDesc;
    public String serviceType;
    public String udf;

    /**
     * Reads in writeToParcel's exact order: childTransaction, the amount double, three strings,
     * the createdAt long, then fifteen strings ending with udf.
     */
    protected TransactionsDetails(Parcel in) {
        childTransaction = in.readString();
        amount = in.readDouble();
        status = in.readString();
        merchant = in.readString();
        comments = in.readString();
        createdAt = in.readLong();
        imagePath = in.readString();
        imagesBasePath = in.readString();
        initiator = in.readString();
        acceptor = in.readString();
        uniqueBillId = in.readString();
        serviceAccountId = in.readString();
        operatorId = in.readString();
        operatorTransactionId = in.readString();
        transactionId = in.readString();
        displayMessage = in.readString();
        operatorType = in.readString();
        operator = in.readString();
        operatorDesc = in.readString();
        serviceType = in.readString();
        udf = in.readString();
    }

    /**
     * Transaction's readParcelable call, given this class's loader, reaches this creator to
     * rebuild the nested details.
     */
    public static final Creator<TransactionsDetails> CREATOR = new Creator<TransactionsDetails>() {
        @Override
        public TransactionsDetails createFromParcel(Parcel in) {
            return new TransactionsDetails(in);
        }

        @Override
        public TransactionsDetails[] newArray(int size) {
            return new TransactionsDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must go in the same position here and in the Parcel constructor, or every later
     * field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(childTransaction);
        dest.writeDouble(amount);
        dest.writeString(status);
        dest.writeString(merchant);
        dest.writeString(comments);
        dest.writeLong(createdAt);
        dest.writeString(imagePath);
        dest.writeString(imagesBasePath);
        dest.writeString(initiator);
        dest.writeString(acceptor);
        dest.writeString(uniqueBillId);
        dest.writeString(serviceAccountId);
        dest.writeString(operatorId);
        dest.writeString(operatorTransactionId);
        dest.writeString(transactionId);
        dest.writeString(displayMessage);
        dest.writeString(operatorType);
        dest.writeString(operator);
        dest.writeString(operatorDesc);
        dest.writeString(serviceType);
        dest.writeString(udf);
    }
}
