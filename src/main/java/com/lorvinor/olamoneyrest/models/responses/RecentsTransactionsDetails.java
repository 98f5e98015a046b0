/*
 * Details of one recent transaction, covering merchant, operator, card, bank and vpa fields,
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * list all twenty-one fields in the same order with matching types, because a Parcel is read by
 * position. Adding a field means adding it to both methods at the same place.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecentsTransactionsDetails implements Parcelable {
    public String date;
    public String transactionType;
    public double amount;
    public String acceptorOrignalId;
    public String merchant;
    public String imagePath;
    public String serviceAccountId;
    public String transactionId;
    public String operator;
    public String serviceType;
    public String operatorType;
    public String maskedCard;
    public String cardToken;
    public String bankCode;
    public String mode;
    public String bankName;
    public String expiryYear;
    public String expiryMonth;
    public String cardBrand;
    /**
     * The only field here with an explicit JSON name.
     */
    @SerializedName("payment_method")
    public String paymentMethod;
    public String vpa;

    /**
     * amount is the only double, read between two strings. Moving it, or any read, shifts every
     * later value.
     */
    protected RecentsTransactionsDetails(Parcel in) {
        date = in.readString();
        transactionType = in.readString();
        amount = in.readDouble();
        acceptorOrignalId = in.readString();
        merchant = in.readString();
        imagePath = in.readString();
        serviceAccountId = in.readString();
        transactionId = in.readString();
        operator = in.readString();
        serviceType = in.readString();
        operatorType = in.readString();
        maskedCard = in.readString();
        cardToken = in.readString();
        bankCode = in.readString();
        mode = in.readString();
        bankName = in.readString();
        expiryYear = in.readString();
        expiryMonth = in.readString();
        cardBrand = in.readString();
        paymentMethod = in.readString();
        vpa = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the Parcel constructor above reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(transactionType);
        dest.writeDouble(amount);
        dest.writeString(acceptorOrignalId);
        dest.writeString(merchant);
        dest.writeString(imagePath);
        dest.writeString(serviceAccountId);
        dest.writeString(transactionId);
        dest.writeString(operator);
        dest.writeString(serviceType);
        dest.writeString(operatorType);
        dest.writeString(maskedCard);
        dest.writeString(cardToken);
        dest.writeString(bankCode);
        dest.writeString(mode);
        dest.writeString(bankName);
        dest.writeString(expiryYear);
        dest.writeString(expiryMonth);
        dest.writeString(cardBrand);
        dest.writeString(paymentMethod);
        dest.writeString(vpa);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the class from a Parcel.
     */
    public static final Parcelable.Creator<RecentsTransactionsDetails> CREATOR = new Parcelable.Creator<RecentsTransactionsDetails>() {

        @Override
        public RecentsTransactionsDetails createFromParcel(Parcel source) {
            return new RecentsTransactionsDetails(source);
        }

        @Override
        public RecentsTransactionsDetails[] newArray(int size) {
            return new RecentsTransactionsDetails[size];
        }


    };


}
