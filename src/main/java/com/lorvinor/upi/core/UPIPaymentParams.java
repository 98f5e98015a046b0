/*
 * Carries the inputs of one UPI action in public, mutable fields that a caller fills before
 * passing the object to UpiFlowController or UpiRestClient, and each of those reads only the
 * fields its action needs. toString reports a fixed subset of fields and leaves out vpa,
 * instrumentId, authStatus, preAuthAmount, isExternal, data and the collect terms.
 */
package com.lorvinor.upi.core;

import android.net.Uri;

import com.lorvinor.upi.rest.model.PaymentDetails;

public class UPIPaymentParams {
    public String mobileNo;
    public String userId;
    public String emailId;
    public String vpa;
    public String instrumentId;
    public String authStatus;
    public String preAuthAmount;
    public String totalAmount;
    public String transactionDetail;
    public PaymentDetails paymentDetails;
    public boolean isExternal;
    public String orderId;
    public String carCategory;
    public String bookingId;
    /** The upi://pay link of an intent payment. */
    public Uri data;
    /** A collect request's terms, as the pending list gives them. */
    public String amount, remarks, expiry, payerVpa, payeeVpa, payeeName, gatewayTransactionId, checksum,
            customResponse, transactionTimestamp, merchantId, merchantCustomerId;
    @Override
    public String toString() {
        // Unset fields print as the word null, because string concatenation renders a null
        // reference that way; paymentDetails prints through its own toString.
        String params = "";
        params += "mobileNo: " + this.mobileNo;
        params += ", userId: " + this.userId;
        params += ", emailId: " + this.emailId;
        params += ", totalAmount: " + this.totalAmount;
        params += ", transactionDetail: " + this.transactionDetail;
        params += ", paymentDetails: " + this.paymentDetails;
        params += ", orderId: " + this.orderId;
        params += ", carCategory: " + this.carCategory;
        params += ", bookingId: " + this.bookingId;
        return params;
    }
}
