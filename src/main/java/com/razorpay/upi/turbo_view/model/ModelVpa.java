/*
 * Read-only, serializable snapshot of an SDK Vpa for binding. It pairs the address, handle,
 * username and status flags with a bank account model that the caller supplies.
 */
package com.razorpay.upi.turbo_view.model;

import androidx.databinding.BaseObservable;

import com.razorpay.upi.Vpa;

import java.io.Serializable;

public class ModelVpa extends BaseObservable implements Serializable {
    private String id;
    private String address;
    private String handle;
    private String username;
    private boolean active;
    private boolean validated;
    private ModelBankAccount bankAccount;
    private boolean defaultVpa;

    /**
     * The bank account comes from the second argument, not from vpa, so the caller must have
     * converted it already; a null argument is stored as null. vpa must be non-null.
     */
    public ModelVpa(Vpa vpa, ModelBankAccount modelBankAccount) {
        id = vpa.getId();
        address = vpa.getAddress();
        handle = vpa.getHandle();
        username = vpa.getUsername();
        active = vpa.isActive();
        validated = vpa.isValidated();
        bankAccount = modelBankAccount;
        defaultVpa = vpa.isDefaultVpa();
    }

    public String getAddress() {
        return address;
    }

    public ModelBankAccount getBankAccount() {
        return bankAccount;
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

    public boolean isDefaultVpa() {
        return defaultVpa;
    }

    public boolean isValidated() {
        return validated;
    }
}
