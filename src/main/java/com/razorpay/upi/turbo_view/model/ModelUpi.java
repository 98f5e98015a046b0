/*
 * Read-only, serializable snapshot of a transaction's UPI network details: reference id and URL,
 * merchant category code, network transaction id, reference number, gateway error code and
 * description, and creation time.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.UpiEntity;

import java.io.Serializable;

public class ModelUpi extends BaseObservable implements Serializable {
    private String referenceId;
    private String referenceUrl;
    private String mcc;
    private String networkTransactionId;
    private String referenceNumber;
    private String gatewayErrorCode;
    private String gatewayErrorDescription;
    private long createdAt;

    /**
     * upi is read right away, so it must be non-null; ModelTransactionResponse only builds this
     * when getUpiEntity returns a value.
     */
    public ModelUpi(UpiEntity upi) {
        referenceId = upi.getReferenceId();
        referenceUrl = upi.getReferenceUrl();
        mcc = upi.getMcc();
        networkTransactionId = upi.getNetworkTransactionId();
        referenceNumber = upi.getReferenceNumber();
        gatewayErrorCode = upi.getGatewayErrorCode();
        gatewayErrorDescription = upi.getGatewayErrorDescription();
        createdAt = upi.getCreatedAt();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getGatewayErrorCode() {
        return gatewayErrorCode;
    }

    public String getGatewayErrorDescription() {
        return gatewayErrorDescription;
    }

    public String getMcc() {
        return mcc;
    }

    public String getNetworkTransactionId() {
        return networkTransactionId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getReferenceUrl() {
        return referenceUrl;
    }
}
