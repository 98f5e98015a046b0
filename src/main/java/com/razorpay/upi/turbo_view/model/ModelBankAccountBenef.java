/*
 * Serializable holder for a beneficiary account's address, name, id, type and validated flag, all
 * set once through the constructor and only read afterwards.
 */
package com.razorpay.upi.turbo_view.model;

import java.io.Serializable;

public class ModelBankAccountBenef implements Serializable {
    private String address;
    private String beneficiaryName;
    private String id;
    private String type;
    private boolean validated;

    /**
     * Parameter order is not field order: validated comes first and the name last, and the name is
     * stored as beneficiaryName.
     */
    public ModelBankAccountBenef(boolean validated, String type, String id, String address, String name) {
        this.validated = validated;
        this.type = type;
        this.id = id;
        this.address = address;
        this.beneficiaryName = name;
    }

    public String getAddress() {
        return address;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isValidated() {
        return validated;
    }
}
