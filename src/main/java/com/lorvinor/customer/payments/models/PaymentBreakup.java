/*
 * Carries one breakup entry between Gson, which fills the fields by their serialized names, and
 * Android parcels, which copy the same ten strings. Parcels hold no field names, so writeToParcel
 * and the Parcel constructor must keep exactly the same field order. CREATOR is what the platform
 * calls to rebuild an instance from a parcel. The class is also Serializable, so it can travel
 * through plain Java serialization, and its getters only read the public fields.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One share of a payment: the vertical it is paid for, its amount and currency, the transaction it
 * belongs to and the free user-defined fields passed on to the payment SDK.
 */
public class PaymentBreakup implements Parcelable, java.io.Serializable {

    @SerializedName("vertical")
    public String vertical;

    /**
     * The amount stays as the string it arrived as and is never parsed here, so nothing is rounded
     * or reformatted.
     */
    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;

    @SerializedName("transaction_ref_id")
    public String transactionRefId;

    @SerializedName("transaction_sub_type")
    public String transactionSubType;

    @SerializedName("udf1")
    public String udf1;

    @SerializedName("udf2")
    public String udf2;

    @SerializedName("udf3")
    public String udf3;

    @SerializedName("udf4")
    public String udf4;

    @SerializedName("udf5")
    public String udf5;

    /**
     * Every field starts null until Gson or the caller sets it.
     */
    public PaymentBreakup() {
    }

    /**
     * Reads fields back in writeToParcel's order: vertical, amount, currency, the two transaction
     * fields, then udf1 to udf5. A new field must go at the same position in both methods, or
     * every later field lands in the wrong slot.
     */
    protected PaymentBreakup(Parcel in) {
        vertical = in.readString();
        amount = in.readString();
        currency = in.readString();
        transactionRefId = in.readString();
        transactionSubType = in.readString();
        udf1 = in.readString();
        udf2 = in.readString();
        udf3 = in.readString();
        udf4 = in.readString();
        udf5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vertical);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(transactionRefId);
        dest.writeString(transactionSubType);
        dest.writeString(udf1);
        dest.writeString(udf2);
        dest.writeString(udf3);
        dest.writeString(udf4);
        dest.writeString(udf5);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<PaymentBreakup> CREATOR = new Creator<PaymentBreakup>() {
        @Override
        public PaymentBreakup createFromParcel(Parcel in) {
            return new PaymentBreakup(in);
        }

        @Override
        public PaymentBreakup[] newArray(int size) {
            // Returns an array of nulls for the platform to fill.
            return new PaymentBreakup[size];
        }
    };

    public String getVertical() {
        return vertical;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    public String getTransactionSubType() {
        return transactionSubType;
    }

    public String getUdf1() {
        return udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public String getUdf5() {
        return udf5;
    }
}
