/*
 * Parcelable transaction record holding its type and subtype, amount, creation time, id, action,
 * nested TransactionsDetails, an array of TransactionSplit parts and image info. writeToParcel and
 * the Parcel constructor handle the fields in one fixed order, so the two must change together.
 * The image resource type is the one private field, reached through its getter and setter. The
 * single constructor is the protected Parcel one, which CREATOR calls.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {
    public String transactionType;
    public String transactionSubType;
    public double amount;
    public String udf;
    public long createdAt;
    public String transactionId;
    public TransactionsDetails details;
    public TransactionSplit[] split;
    public String action;
    private int mImageResourceType;
    public String mImagePath;

    protected Transaction(Parcel in) {
        transactionType = in.readString();
        transactionSubType = in.readString();
        amount = in.readDouble();
        udf = in.readString();
        createdAt = in.readLong();
        transactionId = in.readString();
        // Reads the nested details with its own class loader so its CREATOR can be found; a null
        // details written by writeParcelable comes back as null.
        details = in.readParcelable(TransactionsDetails.class.getClassLoader());
        // Rebuilds the split array through TransactionSplit.CREATOR; a null array written by
        // writeTypedArray is read back as null.
        split = in.createTypedArray(TransactionSplit.CREATOR);
        action = in.readString();
        mImageResourceType = in.readInt();
        mImagePath = in.readString();
    }

    public int getImageResourceType() {
        return mImageResourceType;
    }

    public void setImageResourceType(int mImageResourceType) {
        this.mImageResourceType = mImageResourceType;
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionType);
        dest.writeString(transactionSubType);
        dest.writeDouble(amount);
        dest.writeString(udf);
        dest.writeLong(createdAt);
        dest.writeString(transactionId);
        dest.writeParcelable(details, flags);
        dest.writeTypedArray(split, flags);
        dest.writeString(action);
        dest.writeInt(mImageResourceType);
        dest.writeString(mImagePath);
    }
}
