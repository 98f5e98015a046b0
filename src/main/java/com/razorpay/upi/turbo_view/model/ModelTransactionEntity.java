/*
 * Serializable, read-only copy of a TransactionEntity's identifiers, address, handle, user and
 * beneficiary names, four status flags and creation time, all taken in the constructor. With no
 * setters, the values show the entity only as it was when copied.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.TransactionEntity;

import java.io.Serializable;

public class ModelTransactionEntity extends BaseObservable implements Serializable {

    private String address;

    private boolean active;

    private String beneficiaryName;

    private long createdAt;

    private boolean defaultState;

    private String entity;

    private String handle;

    private String id;

    private String username;

    private boolean validated;

    private boolean verified;

    /**
     * transactionEntity must be non-null; all eleven fields are copied from it.
     */
    public ModelTransactionEntity(TransactionEntity transactionEntity) {
        this.entity = transactionEntity.getEntity();
        this.id = transactionEntity.getId();
        this.address = transactionEntity.getAddress();
        this.handle = transactionEntity.getHandle();
        this.username = transactionEntity.getUsername();
        this.beneficiaryName = transactionEntity.getBeneficiaryName();
        // The four flags are copied independently, and no relationship between them is enforced
        // here.
        this.active = transactionEntity.isActive();
        this.validated = transactionEntity.isValidated();
        this.verified = transactionEntity.isVerified();
        this.defaultState = transactionEntity.isDefaultState();
        // Stored as the long the entity returns, with no conversion.
        this.createdAt = transactionEntity.getCreatedAt();
    }

    public String getAddress() {
        return address;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getEntity() {
        return entity;
    }

    public String getHandle() {
        return handle;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDefaultState() {
        return defaultState;
    }

    public boolean isValidated() {
        return validated;
    }

    public boolean isVerified() {
        return verified;
    }
}
