/*
 * Parcelable bill summary: bill number and dates, bill amount text, customer name, convenience
 * charges, tax, amount, total, a KeyValue list of extra fields and a flag for showing them.
 * writeToParcel and the Parcel constructor handle all eleven fields in one shared order. The list
 * travels through writeTypedList and createTypedArrayList with KeyValue.CREATOR.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UtilityDisplayFields implements Parcelable {
    public String billNo;
    public String billDate;
    public String billDueDate;
    public String billAmount;
    public String customerName;
    public double convenienceCharges;
    public double tax;
    public double amount;
    public double totalAmount;
    public List<KeyValue> additionalFields;
    public boolean showAdditionalFields;

    public static final Parcelable.Creator<UtilityDisplayFields> CREATOR = new Parcelable.Creator<UtilityDisplayFields>() {
        @Override
        public UtilityDisplayFields createFromParcel(Parcel in) {
            return new UtilityDisplayFields(in);
        }

        @Override
        public UtilityDisplayFields[] newArray(int size) {
            return new UtilityDisplayFields[size];
        }
    };

    /**
     * Leaves every field at its default: null strings and list, 0.0 numbers and a false flag.
     */
    public UtilityDisplayFields() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.billNo);
        dest.writeString(this.billDate);

        dest.writeString(this.billDueDate);
        dest.writeString(this.billAmount);
        dest.writeString(this.customerName);
        dest.writeDouble(this.convenienceCharges);
        dest.writeDouble(this.tax);
        dest.writeDouble(this.amount);
        dest.writeDouble(this.totalAmount);
        // A null list is written as a marker and read back as null; otherwise each KeyValue is
        // flattened in list order.
        dest.writeTypedList(this.additionalFields);
        dest.writeBoolean(this.showAdditionalFields);
    }

    /**
     * Reads the eleven values in writeToParcel's order: five strings, four doubles, the list, then
     * the boolean last.
     */
    protected UtilityDisplayFields(Parcel in) {
        this.billNo = in.readString();
        this.billDate = in.readString();
        this.billDueDate = in.readString();
        this.billAmount = in.readString();
        this.customerName = in.readString();
        this.convenienceCharges = in.readDouble();
        this.tax = in.readDouble();
        this.amount = in.readDouble();
        this.totalAmount = in.readDouble();
        this.additionalFields = in.createTypedArrayList(KeyValue.CREATOR);
        this.showAdditionalFields = in.readBoolean();
    }
}
