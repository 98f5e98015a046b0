/*
 * Carries the amount, hashes, keys, callback URLs, transaction id, product info and user-defined
 * fields needed to start a payment, and can cross process or screen boundaries as a Parcel.
 * writeToParcel and the Parcel constructor work as a pair: the amount is written as a double, then
 * all 22 string fields in a fixed order that differs from the declaration order. The reader must
 * consume values in that exact sequence, so any field that is added, removed or reordered must be
 * changed in both places at the same position.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class GetBillResponse implements Parcelable {
    public double amount;

    public String paymentHash;

    public String merchantKey;

    public String ibiboCodesHash;

    public String userCredentialKey;

    public String vasHash;

    public String merchantCodeHash;

    public String paymentRelatedDetailsForMobileSdk;

    public String deleteUserCardHash;

    public String editUserCardHash;

    public String getUserCardHash;

    public String saveUserCardHash;

    public String sUrl;

    public String fUrl;

    public String domesticCardCheckHash;

    public String transactionId;

    public String productInfo;

    public String udf1;

    public String udf2;

    public String udf3;

    public String udf4;

    public String udf5;

    public String udf;

    public GetBillResponse() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every declared field is written; getUserCardHash precedes editUserCardHash, and udf
        // precedes udf1 through udf5, unlike the declaration order.
        dest.writeDouble(this.amount);
        dest.writeString(this.paymentHash);
        dest.writeString(this.ibiboCodesHash);
        dest.writeString(this.vasHash);
        dest.writeString(this.merchantCodeHash);
        dest.writeString(this.deleteUserCardHash);
        dest.writeString(this.getUserCardHash);
        dest.writeString(this.editUserCardHash);
        dest.writeString(this.saveUserCardHash);
        dest.writeString(this.paymentRelatedDetailsForMobileSdk);
        dest.writeString(this.domesticCardCheckHash);
        dest.writeString(this.transactionId);
        dest.writeString(this.merchantKey);
        dest.writeString(this.userCredentialKey);
        dest.writeString(this.sUrl);
        dest.writeString(this.fUrl);
        dest.writeString(this.productInfo);
        dest.writeString(this.udf);
        dest.writeString(this.udf1);
        dest.writeString(this.udf2);
        dest.writeString(this.udf3);
        dest.writeString(this.udf4);
        dest.writeString(this.udf5);
    }

    protected GetBillResponse(Parcel in) {
        // Reads back in the write order; a string written as null comes back as null.
        this.amount = in.readDouble();
        this.paymentHash = in.readString();
        this.ibiboCodesHash = in.readString();
        this.vasHash = in.readString();
        this.merchantCodeHash = in.readString();
        this.deleteUserCardHash = in.readString();
        this.getUserCardHash = in.readString();
        this.editUserCardHash = in.readString();
        this.saveUserCardHash = in.readString();
        this.paymentRelatedDetailsForMobileSdk = in.readString();
        this.domesticCardCheckHash = in.readString();
        this.transactionId = in.readString();
        this.merchantKey = in.readString();
        this.userCredentialKey = in.readString();
        this.sUrl = in.readString();
        this.fUrl = in.readString();
        this.productInfo = in.readString();
        this.udf = in.readString();
        this.udf1 = in.readString();
        this.udf2 = in.readString();
        this.udf3 = in.readString();
        this.udf4 = in.readString();
        this.udf5 = in.readString();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GetBillResponse> CREATOR = new Parcelable.Creator<GetBillResponse>() {
        @Override
        public GetBillResponse createFromParcel(Parcel source) {
            return new GetBillResponse(source);
        }

        @Override
        public GetBillResponse[] newArray(int size) {
            return new GetBillResponse[size];
        }
    };
}
