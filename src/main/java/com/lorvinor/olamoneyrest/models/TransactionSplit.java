/*
 * Parcelable part of a transaction split: an amount and its balance type, exposed only through
 * getters. The single constructor reads from a Parcel, and writeToParcel writes the double and
 * then the string, the same order that constructor reads them.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionSplit implements Parcelable {
    private double amount;
    private String balanceType;

    protected TransactionSplit(Parcel in) {
        amount = in.readDouble();
        balanceType = in.readString();
    }

    /**
     * Rebuilds splits through the protected Parcel constructor; Transaction uses it to recreate
     * its split array.
     */
    public static final Creator<TransactionSplit> CREATOR = new Creator<TransactionSplit>() {
        @Override
        public TransactionSplit createFromParcel(Parcel in) {
            return new TransactionSplit(in);
        }

        @Override
        public TransactionSplit[] newArray(int size) {
            return new TransactionSplit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getBalanceType() {
        return balanceType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(balanceType);
    }
}
