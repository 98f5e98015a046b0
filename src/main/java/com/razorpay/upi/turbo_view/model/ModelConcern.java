/*
 * Serializable, read-only copy of a Concern's transaction id, status, comment, gateway reference,
 * response code, response description and creation time, taken once in the constructor. It extends
 * BaseObservable but has no setters, so it never sends change notifications itself.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.Concern;

import java.io.Serializable;

public class ModelConcern extends BaseObservable implements Serializable {

    private String comment;

    private long createdAt;

    private String gatewayReferenceId;

    private String responseCode;

    private String responseDescription;

    private String status;

    private String transactionId;

    /**
     * concern must be non-null, since every field is read from it.
     */
    public ModelConcern(Concern concern) {
        this.transactionId = concern.getTransactionId();
        this.status = concern.getStatus();
        this.comment = concern.getComment();
        this.gatewayReferenceId = concern.getGatewayReferenceId();
        this.responseCode = concern.getResponseCode();
        this.responseDescription = concern.getResponseDescription();
        this.createdAt = concern.getCreatedAt();

    }

    public String getComment() {
        return comment;
    }

    /**
     * Returned exactly as the Concern supplied it, with no unit conversion.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public String getGatewayReferenceId() {
        return gatewayReferenceId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
